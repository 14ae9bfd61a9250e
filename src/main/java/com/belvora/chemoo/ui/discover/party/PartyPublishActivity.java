/*
 * Collects a new party's topic, start time, destination, target gender, fee type and remark, then
 * posts it through PartyAPI. The radio listeners and the time picker write straight into the
 * shared Party object. The text fields are read only when gatherContent or checkForm runs. A
 * single CommonDialog field serves both the leave-without-publishing prompt and the publish
 * confirmation, so each caller resets its message and listeners before showing it. On a successful
 * post, the id at the end of the Location header is used to build a Party that is broadcast before
 * the screen closes.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CommonDialog;
import com.belvora.chemoo.widget.MyAlertDialog;
import com.belvora.chemoo.wheel.widget.adapter.NumericWheelAdapter;
import com.belvora.chemoo.wheel.widget.OnWheelScrollListener;
import com.belvora.chemoo.wheel.widget.WheelView;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PartyPublishActivity extends TitleActivity implements TextWatcher {

    private EditText topicEt;
    private TextView timeTv;
    private EditText destEt, remarkEt;
    private RadioGroup sexGroup;
    private RadioButton nosexRb, manRb, womanRb;
    private RadioGroup payGroup;
    private RadioButton aaRb, myPayRb, youPayRb;
    private TextView countTv;

    /**
     * Built in initData and filled in place by the radio listeners, the time picker and publish;
     * it is the object actually sent to PartyAPI.post.
     */
    private Party party;
    private CommonDialog dialog;

    private String feeType;
    private String targetGender;

    /**
     * Set only by gatherContent, and read right after it by the back handlers to choose between
     * the discard prompt and a plain close.
     */
    private boolean hasContent = false;
    private String topic, destDesc, remark;
    private Long beginTime;

    @Override
    protected int getContentResId() {
        return R.layout.activity_party_publish;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        topicEt = (EditText) findViewById(R.id.party_topic);
        timeTv = (TextView) findViewById(R.id.party_timeTv);
        destEt = (EditText) findViewById(R.id.party_destination);

        sexGroup = (RadioGroup) findViewById(R.id.party_sex_group);
        nosexRb = (RadioButton) findViewById(R.id.party_nosex);
        manRb = (RadioButton) findViewById(R.id.party_man);
        womanRb = (RadioButton) findViewById(R.id.party_woman);

        payGroup = (RadioGroup) findViewById(R.id.party_pay_group);
        aaRb = (RadioButton) findViewById(R.id.party_aa);
        myPayRb = (RadioButton) findViewById(R.id.party_mypay);
        youPayRb = (RadioButton) findViewById(R.id.party_youpay);

        remarkEt = (EditText) findViewById(R.id.party_remark);
        countTv = (TextView) findView(R.id.party_count);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.party);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setRigthText(R.string.post);

        // The year wheel is built from these bounds, so it offers only the current and the next
        // year; this assignment replaces the field's initial maxYear.
        minYear = Calendar.getInstance().get(Calendar.YEAR);
        maxYear = minYear + 1;
        dialog = new CommonDialog(this, "您的活动还没有发布，确认要返回吗？",
                "继续发布", null, "返回", null);

        // Gender and fee default to "A" here because the radio listeners write only on a change,
        // so untouched groups still send a value.
        party = new Party();
        party.setTargetGender("A");
        party.setFeeType("A");
    }

    @Override
    protected void setListener() {
        remarkEt.addTextChangedListener(this);
        timeTv.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(sexGroupListener);
        payGroup.setOnCheckedChangeListener(payGroupListener);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.party_timeTv:
                showTimeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh dialog and picker view on every tap, so the wheels always reopen at the
     * current time rather than at the last choice; the local dialog shadows the shared
     * CommonDialog field.
     */
    private void showTimeDialog() {
        MyAlertDialog dialog = new MyAlertDialog(this).builder();
        dialog.setTitle("请选择出发时间")
                .setView(getDatePicker())
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Each wheel index is turned back into a value by reversing the
                            // offsets getDatePicker applied, e.g. year index 1 with minYear 2024
                            // gives 2024 + 1 = 2025, and month index 0 gives month 1.
                            int year = yearView.getCurrentItem() + minYear;
                            int month = monthView.getCurrentItem() + 1;
                            int day = dayView.getCurrentItem() + 1;
                            int hour = hourView.getCurrentItem();
                            int min = minView.getCurrentItem();
                            String time = year + "-" + month + "-" + day + " " + hour + ":" + min;

                            // The built string is unpadded, e.g. "2025-3-7 9:5". SimpleDateFormat
                            // still parses it because the fields are separated. Being lenient by
                            // default, it rolls an impossible day forward, so "2025-4-31 10:0"
                            // becomes May 1.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm", Locale.getDefault());
                            Date testDate = dateFormat.parse(time);
                            // The time is stored before the future check, so a past choice still
                            // reaches the Party. checkForm rejects it later through its beginTime
                            // comparison, even when timeTv still shows an earlier valid time.
                            party.setBeginTime(testDate.getTime());
                            String newDate = dateFormat.format(testDate);
                            testDate.getTime();

                            // Only a future time updates the label, and newDate is the
                            // re-formatted, zero-padded form of the parse result.
                            if (testDate.getTime() > System.currentTimeMillis()) {
                                timeTv.setText(newDate);
                            } else {
                                T.showMsgS(PartyPublishActivity.this, "活动时间必须大于当前时间!");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    @Override
    protected void onLeftClick(View leftTv) {
        // Refreshes the field snapshot first so hasContent reflects what is typed now, not at the
        // last check.
        gatherContent();
        if (hasContent) {
            dialog.setMessage("您的活动还没有发布，确认要返回吗？")
                    .setConfirmText("继续发布")
                    .setCancelText("返回");
            dialog.setConfirmListener(null);
            dialog.setCancelListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onLeftClick(leftTv);
        }
    }

    @Override
    protected void onRightClick(View rigthTv) {
        super.onRightClick(rigthTv);
        // Both listeners are set here, so none set earlier by the back handlers stays on the
        // shared dialog.
        dialog.setMessage("你的帖子一旦发送将无法修改,确定请点击确认")
                .setConfirmText("确认")
                .setCancelText("取消");
        dialog.setCancelListener(null);
        dialog.setConfirmListener(new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                publish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Same flow as onLeftClick, so the system back key and the title-bar back icon ask the
        // same question before leaving.
        gatherContent();
        if (hasContent) {
            dialog.setMessage("您的活动还没有发布，确认要返回吗？").setConfirmText("继续发布")
                    .setCancelText("返回");
            dialog.setConfirmListener(null);
            dialog.setCancelListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Copies the trimmed text fields and the Party's begin time into the shared fields, which
     * publish and checkForm also use.
     */
    private void gatherContent() {
        topic = topicEt.getText().toString().trim();
        beginTime = party.getBeginTime();
        destDesc = destEt.getText().toString().trim();
        remark = remarkEt.getText().toString().trim();

        // The screen counts as empty only when all four fields are blank and no begin time above
        // zero is set; any one filled field makes leaving ask for confirmation.
        if (TextUtils.isEmpty(topic) && beginTime <= 0 && TextUtils.isEmpty(destDesc)
                && TextUtils.isEmpty(remark)) {
            hasContent = false;
        } else {
            hasContent = true;
        }
    }

    /**
     * Runs only from the confirm button of the publish dialog. checkForm must pass first, since it
     * is what refreshes topic, destDesc and remark from the inputs.
     */
    private void publish() {
        hideSoftInput();
        if (checkForm()) {
            // Copies the validated text into the Party just before the request; gender, fee and
            // begin time were set there earlier by the listeners and the picker.
            party.setTopic(topic);
            party.setDestDesc(destDesc);
            party.setRemark(remark);
            PartyAPI.post(PartyPublishActivity.this, party, new ResponseHandler() {

                @Override
                public void onStart() {
                    if (!progress.isShowing()) {
                        progress.show();
                    }
                }

                @Override
                public void onSuccess(String responseString) {
                    // Takes the value of the first Location header, matched case-insensitively. If
                    // none is present, loc stays empty and no broadcast is sent.
                    Header[] headers = getHeaders();
                    String loc = "";
                    for (Header h : headers) {
                        if ("Location".equalsIgnoreCase(h.getName())) {
                            loc = h.getValue();
                            break;
                        }
                    }
                    // 发布活动成功后发通知
                    if (loc.contains("/")) {
                        // The new party's id is the text after the last slash, e.g.
                        // ".../party/123" gives "123", which is then parsed as a long.
                        String pid = loc.substring(loc.lastIndexOf("/") + 1);
                        Intent intent = new Intent("com.belvora.chemahe.action.PARTY_PUBLISH_SUCCESS");
                        UsersInfo ui = UserManager.getInstance().parseUserInfo(PartyPublishActivity.this);
                        if (ui != null) {
                            // Combines the server id with the signed-in user's profile and the
                            // submitted fields, using the current time for both timestamp slots.
                            // No broadcast goes out when parseUserInfo returns null.
                            Party p = new Party(Long.parseLong(pid), topic, ui.getId(),
                                    ui.getNickname(), ui.getGender(), ui.getAvatarFile(),
                                    party.getTargetGender(), party.getFeeType(),
                                    party.getDestDesc(), party.getDestLatitude(),
                                    party.getDestLongitude(), party.getBeginTime(),
                                    party.getRegDeadline(), System.currentTimeMillis(),
                                    System.currentTimeMillis(), 99, party.getRemark(),
                                    "NORMAL", 0, 0, false, PartyAPI.PartyType.USER.name(), null);
                            intent.putExtra("party", p);
                            sendBroadcast(intent);
                        }
                    }
                    // The success toast and finish run even when no broadcast was sent.
                    T.showMsgS(PartyPublishActivity.this, "发布成功");
                    finish();
                }

                @Override
                public void onFailure(String responseString, String exceptionString) {
                    T.showMsgS(PartyPublishActivity.this, "发布失败");
                }

                @Override
                public void onFinish() {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }

            });
        }
    }

    /**
     * Checks fields in a fixed order and shows a toast only for the first failure: topic, then the
     * time label, then a begin time not in the past, then destination. The remark is optional.
     */
    private boolean checkForm() {
        boolean valid = false;
        topic = topicEt.getText().toString().trim();
        destDesc = destEt.getText().toString().trim();
        remark = remarkEt.getText().toString().trim();
        beginTime = party.getBeginTime();

        // Reads the inputs again instead of relying on gatherContent, so the values checked are
        // the ones publish then copies into the Party.
        if (TextUtils.isEmpty(topic)) {
            T.showMsgS(PartyPublishActivity.this, "请输入活动主题");
        } else if (TextUtils.isEmpty(timeTv.getText().toString().trim())) {
            T.showMsgS(PartyPublishActivity.this, "请选择活动时间");
        } else if (beginTime < System.currentTimeMillis()) {
            T.showMsgS(PartyPublishActivity.this, "请选择正确活动时间");
        } else if (TextUtils.isEmpty(destDesc)) {
            T.showMsgS(PartyPublishActivity.this, "请输入活动地点");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Sets up five wheels whose item index is offset from the value it shows, so the save handler
     * in showTimeDialog must reverse the same offsets. Year index is year minus minYear, month
     * index is Calendar.MONTH (0-11), day index is day minus 1, and hour and minute map one to
     * one.
     */
    private View getDatePicker() {
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH);
        int curDay = c.get(Calendar.DATE);
        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMin = c.get(Calendar.MINUTE);

        LayoutInflater layoutInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = layoutInflate.inflate(R.layout.wheel_date_time_picker, null);
        yearView = (WheelView) pickerView.findViewById(R.id.year);
        // Covers minYear to maxYear inclusive, giving two items, since initData sets maxYear to
        // minYear + 1.
        yearView.setAdapter(new NumericWheelAdapter(minYear, maxYear));// 设置年
        yearView.setLabel("年");// 添加文字
        yearView.setCyclic(true);// 是否可循环滑动
        yearView.addScrollingListener(scrollListener);

        monthView = (WheelView) pickerView.findViewById(R.id.month);// 月
        monthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        monthView.setLabel("月");
        monthView.setCyclic(true);
        monthView.addScrollingListener(scrollListener);

        dayView = (WheelView) pickerView.findViewById(R.id.day);
        // Calendar.MONTH is zero-based, getDay expects 1-12
        dayView.setAdapter(new NumericWheelAdapter(1, getDay(curYear, curMonth + 1), "%02d"));
        dayView.setLabel("日");
        dayView.setCyclic(true);
        dayView.addScrollingListener(scrollListener);

        hourView = (WheelView) pickerView.findViewById(R.id.hour);
        hourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourView.setLabel("时");
        hourView.setCyclic(true);
        hourView.addScrollingListener(scrollListener);

        minView = (WheelView) pickerView.findViewById(R.id.min);
        minView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minView.setLabel("分");
        minView.setCyclic(true);
        minView.addScrollingListener(scrollListener);

        // 设置当前系统时间为起始显示时间
        yearView.setCurrentItem(curYear - minYear);// 年
        // Calendar.MONTH is already zero-based, which matches the month wheel's index with no
        // adjustment.
        monthView.setCurrentItem(curMonth);
        dayView.setCurrentItem(curDay - 1);
        hourView.setCurrentItem(curHour);
        minView.setCurrentItem(curMin);

        return pickerView;
    }

    /**
     * Returns the number of days in a 1-based month, e.g. getDay(2024, 2) gives 29 and
     * getDay(2025, 4) gives 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        // Any year divisible by 4 counts as a leap year here, with no century rule applied.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }

        // Months outside 1-12 fall into the default branch and get 30 days.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * maxYear's initial value is overwritten in initData before any picker is built.
     */
    private int minYear, maxYear = 2025;
    private WheelView yearView, monthView, dayView, hourView, minView;
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    /**
     * Maps the checked button to the gender code stored on the Party: "A" for no preference, "M"
     * for man and "F" for woman. Any other id leaves the current value unchanged.
     */
    RadioGroup.OnCheckedChangeListener sexGroupListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.party_nosex:
                    party.setTargetGender("A");
                    break;
                case R.id.party_man:
                    party.setTargetGender("M");
                    break;
                case R.id.party_woman:
                    party.setTargetGender("F");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the checked button to the fee code: "A" for splitting the bill, "M" for party_mypay and
     * "Y" for party_youpay. Any other id leaves the current value unchanged.
     */
    RadioGroup.OnCheckedChangeListener payGroupListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.party_aa:
                    party.setFeeType("A");
                    break;
                case R.id.party_mypay:
                    party.setFeeType("M");
                    break;
                case R.id.party_youpay:
                    party.setFeeType("Y");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only the remark field registers this watcher, so the counter tracks remark length, e.g. 12
     * characters shows "12/50". It is first updated on the first edit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int len = s.length();
        countTv.setText(len + "/50");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
