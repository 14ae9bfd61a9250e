/*
 * Shows and edits the signed-in user's profile, working on one UsersInfo object that starts as the
 * cached profile and collects every change. Each profile row opens a picker screen with
 * startActivityForResult, and onActivityResult writes the picked value both to its TextView and to
 * that object. Picking an avatar goes from gallery or camera to a crop step, then saves the
 * cropped bitmap as a JPEG and uploads it, which stores the returned URL on the object. Submitting
 * checks the required fields, sends the object through UserAPI.updateUserData and, on success,
 * re-caches it as JSON. Leaving compares the object with a fresh parse of the cache to decide
 * whether to ask before discarding changes.
 */
package com.belvora.chemoo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.RegionSelectActivity;
import com.belvora.chemoo.util.CarBrandUtil;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.PhotoUtil;
import com.belvora.chemoo.util.PictureUploadCloud;
import com.belvora.chemoo.util.RegionDBUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.vo.CarType;
import com.belvora.chemoo.vo.Region;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.ActionSheetDialog;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalInfoActivity extends BaseActivity {
    /**
     * Each TextView below shows one profile value, and the LinearLayout rows further down are the
     * click targets that open the matching picker.
     */
    private TextView nameTv;// 用户名字
    private CircleImageView avatarImg;// 用户头像
    private TextView ageTv;// 用户年龄
    private TextView sexTv;// 用户性别
    private TextView cityTv;// 用户所在城市
    private TextView driveStyleTv;// 用户驾驶风格
    private TextView driveAgeTv;// 用户驾龄
    private TextView professionTv;// 用户职业
    private TextView educationTv;// 用户学历
    private TextView bloodTv;// 用户血型
    private TextView consTv;// 用户星座
    private TextView signTv;// 用户签名
    private TextView carmodelTv;// 用户车型
    /**
     * Filled from the login record in initData, and left at 0 when no login is cached.
     */
    private long userId;
    private String nick;

    private UserLogin userLogin;
    private LinearLayout nameLayout;
    private LinearLayout ageLayout;
    private LinearLayout sexLayout;
    private LinearLayout professionLayout;
    private LinearLayout educationLayout;
    private LinearLayout bloodLayout;
    private LinearLayout consLayout;
    private LinearLayout signLayout;
    private LinearLayout cityLayout;
    private LinearLayout driveAgeLayout;
    private LinearLayout driveStyleLayout;
    private LinearLayout carmodelLayout;
    /**
     * Set only when the user chooses to take a photo; the REQUEST_CODE_TAKE_PHOTO result later
     * crops this same file, so it must be set before the camera returns.
     */
    private File photoFile;

    /**
     * Scratch index that every single-choice result overwrites, so it only means something inside
     * the case that just set it.
     */
    private int position;// 记住某一个选项

    private Uri imageUri = null;// 照片路径

    /**
     * Request codes that onActivityResult switches on; each picker screen is started with one of
     * these and its result is routed back by the same number.
     */
    public static final int REQUESTCODE_SEX = 1000; // 性别
    public static final int REQUESTCODE_AGE = 1001; // 年龄
    public static final int REQUESTCODE_CITY = 1002; // 城市
    public static final int REQUESTCODE_CAR = 1003; // 车型
    public static final int REQUESTCODE_DRIVE = 1004; // 考取驾照时间
    public static final int REQUESTCODE_PROFESSION = 1005;// 职业
    public static final int REQUESTCODE_EDUCATION = 1006;// 学历
    public static final int REQUESTCODE_BLOOD = 1007;// 血型
    public static final int REQUESTCODE_CONSTELLATION = 1008;// 星座
    public static final int REQUESTCODE_SIGN = 1009;// 签名
    public static final int REQUESTCODE_DRIVE_STYLE = 2001; // 驾驶风格
    public static final int REQUESTCODE_NICK = 3001; // 昵称
    /**
     * Working copy of the profile; every picker result and the avatar upload write into it, and
     * submitInfo sends it.
     */
    private UsersInfo userinfo;// 用户基本信息
    /**
     * Holds the profile parsed fresh from the cache by the last edited() call.
     */
    private UsersInfo ui;
    /**
     * First URL returned by the last successful avatar upload.
     */
    private String uploadPicUrl;
    private ImageView iv_back;
    private ImageView iv_submit;

    @Override
    protected int getLayoutResId() {
        // Resource that initView looks views up in; the ids below must exist in it.
        return R.layout.activity_personal_information;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Only looks up views; values are filled later in initData and click handling is wired in
        // setListener.
        nameLayout = (LinearLayout) findView(R.id.personInfo_nicknameLayout);
        ageLayout = (LinearLayout) findView(R.id.personInfo_ageLayout);
        sexLayout = (LinearLayout) findView(R.id.personInfo_sexLayout);
        cityLayout = (LinearLayout) findView(R.id.personInfo_cityLayout);
        driveStyleLayout = (LinearLayout) findView(R.id.personInfo_driveStyleLayout);
        driveAgeLayout = (LinearLayout) findView(R.id.personInfo_carageLayout);
        professionLayout = (LinearLayout) findView(R.id.personInfo_jobLayout);
        educationLayout = (LinearLayout) findView(R.id.personInfo_educationLayout);
        bloodLayout = (LinearLayout) findView(R.id.personInfo_bloodLayout);
        consLayout = (LinearLayout) findView(R.id.personInfo_constellationLayout);
        signLayout = (LinearLayout) findView(R.id.personInfo_singnatureLayout);
        carmodelLayout = (LinearLayout) findView(R.id.personInfo_carmodelLayout);
        nameTv = (TextView) findView(R.id.personInfo_nickname);
        avatarImg = (CircleImageView) findView(R.id.personInfo_IconId);
        ageTv = (TextView) findView(R.id.personInfo_age);
        sexTv = (TextView) findView(R.id.personInfo_sex);
        cityTv = (TextView) findView(R.id.personInfo_city);
        driveStyleTv = (TextView) findView(R.id.personInfo_driveStyle);
        driveAgeTv = (TextView) findView(R.id.personInfo_carage);
        professionTv = (TextView) findView(R.id.personInfo_job);
        educationTv = (TextView) findView(R.id.personInfo_education);
        bloodTv = (TextView) findView(R.id.personInfo_blood);
        consTv = (TextView) findView(R.id.personInfo_constellation);
        signTv = (TextView) findView(R.id.personInfo_singnature);
        carmodelTv = (TextView) findView(R.id.personInfo_carmodel);
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_submit = (ImageView) findView(R.id.iv_submit);
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Only delegates to the superclass and changes nothing.
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Both records come from UserManager's cache; the login is parsed twice, and userId is
        // read only when that second parse is non-null.
        userinfo = UserManager.getInstance().parseUserInfo(this);
        userLogin = UserManager.getInstance().parseUserLogin(this);
        if (UserManager.getInstance().parseUserLogin(this) != null) {
            userId = userLogin.getId();
        }

        if (userinfo != null) {
            nick = userinfo.getNickname();
            // The avatar loads from the cached URL with the app-wide avatar display options.
            ImageLoader.getInstance().displayImage(userinfo.getAvatarFile(), avatarImg, CheMaHeApp.getAvatarOption());

            nameTv.setText(userinfo.getNickname());

            // Gender is kept as a code, M or F, and shown as 男 or 女; any other value leaves the
            // field unchanged.
            if ("M".equals(userinfo.getGender())) {
                sexTv.setText("男");
            } else if ("F".equals(userinfo.getGender())) {
                sexTv.setText("女");
            }

            // A birthday of 0 or less counts as unset and shows nothing; otherwise the computed
            // age gets 岁 appended, so a birthday 30 years back shows 30岁.
            ageTv.setText(userinfo != null ? userinfo.getBirthday() > 0 ? TimeFormater.getAgeByBirthday(new Date(userinfo.getBirthday()))
                    + "岁" : "" : "");
            // 通过 cityid 查询城市名称
            RegionDBUtil dbUtil = new RegionDBUtil(this);

            // Province, city and area are stored as ids and turned into names through the local
            // region database; the names are also copied into userinfo.
            String province = dbUtil.queryNameById(userinfo.getProvinceId());
            String city = dbUtil.queryNameById(userinfo.getCityId());
            userinfo.setProvince(province);
            userinfo.setCity(city);
            String area = "";
            if (!TextUtils.isEmpty(String.valueOf(userinfo.getAreaId()))) {
                area = dbUtil.queryNameById(userinfo.getAreaId());
            }
            cityTv.setText(province + " " + city + " " + area);
            driveStyleTv.setText(userinfo.getDriveStyle());
            if (!TextUtils.isEmpty(String.valueOf(userinfo.getCarBrandId()))) {
                // Brand and model names appear only when both lookups find a match; otherwise the
                // car row keeps its layout text.
                CarBrandVO brand = CarBrandUtil.getCarBrandById(userinfo.getCarBrandId());
                CarType model = CarBrandUtil.getCarModelById(userinfo.getCarModelId(), brand);
                if (brand != null && model != null) {
                    carmodelTv.setText(brand.getName() + " " + model.getName());
                    userinfo.setCarBrand(brand.getName());
                    userinfo.setCarModel(model.getName());
                }
            }
            // Driving years are counted from the licensing time with the same helper that counts
            // age, and a negative result, as for a time in the future, is clamped to 0.
            int carYear = 0;
            if (userinfo.getLicensingTime() > 0) {
                carYear = TimeFormater.getAgeByBirthday(new Date(userinfo.getLicensingTime()));
                if (carYear < 0) {
                    carYear = 0;
                }
            }

            // An unset licensing time shows an empty field rather than 0年.
            driveAgeTv.setText(userinfo.getLicensingTime() > 0 ? carYear + "年" : "");
            // These four fields hold type codes, and UserAPI.TYPE.getDesc turns each code into
            // display text; onActivityResult maps the other way with getType.
            bloodTv.setText(UserAPI.TYPE.getDesc(userinfo.getBloodType()));
            professionTv.setText(UserAPI.TYPE.getDesc(userinfo.getJobType()));
            educationTv.setText(UserAPI.TYPE.getDesc(userinfo.getEducation()));
            consTv.setText(UserAPI.TYPE.getDesc(userinfo.getConstellation()));
            signTv.setText(userinfo.getSignature());
        } else {
            // Without a cached profile an empty object is created, so the setters in
            // onActivityResult and the form check always have an object to work on.
            userinfo = new UsersInfo();
        }

    }

    @Override
    protected void setListener() {
        // The nickname text itself is the click target, while the other fields use their whole
        // row; the avatar and the two toolbar icons are also routed to onViewClick.
        nameTv.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        driveAgeLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        bloodLayout.setOnClickListener(this);
        consLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        avatarImg.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        driveStyleLayout.setOnClickListener(this);
        carmodelLayout.setOnClickListener(this);
        iv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        // One Intent is built per click and filled only by the case that starts a picker; the
        // back, submit and avatar cases never use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.iv_submit:
                submitInfo();
                break;
            // 头像
            case R.id.personInfo_IconId:
                // Both sheet items start screens whose results come back to onActivityResult under
                // PhotoUtil's request codes.
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this);
                actionSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("从图库中选择", new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                PhotoUtil.selectPhoto(PersonalInfoActivity.this);
                            }
                        }).addSheetItem("拍照选择", new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The camera writes to a fixed avatar.jpg under the cache's upload folder,
                        // so each new photo replaces the last one.
                        photoFile = new File(Constants.BASE_CACHE + "/upload", "avatar.jpg");
                        PhotoUtil.takePhoto(PersonalInfoActivity.this, photoFile);
                    }
                }).show();
                break;
            // 昵称
            case R.id.personInfo_nickname:
                intent.setClass(PersonalInfoActivity.this, FillFormActivity.class);
                intent.putExtra(FillFormActivity.EXTRA_TITLE, "填写昵称");
                intent.putExtra(FillFormActivity.EXTRA_FORM_HINT, "请输入昵称");
                // The current nickname is passed so the form opens pre-filled; its result comes
                // back under REQUESTCODE_NICK.
                intent.putExtra(FillFormActivity.EXTRA_FORM_CONTENT, nameTv.getText().toString().trim());
                startActivityForResult(intent, REQUESTCODE_NICK);
                break;
            // 性别
            case R.id.personInfo_sexLayout:
                intent.setClass(PersonalInfoActivity.this, ChooseDataActivity.class);
                // ChooseDataActivity is shared by several rows, and the TAG extra tells it which
                // list to show; results come back as an index into the matching string array.
                intent.putExtra("TAG", "sex");
                startActivityForResult(intent, REQUESTCODE_SEX);
                break;
            // 年龄
            case R.id.personInfo_ageLayout:
                intent.setClass(PersonalInfoActivity.this, AgeWheelActivity.class);
                intent.putExtra("TAG", "age");
                // The picker gets the stored birthday in millis, or 0 when unset, plus the shown
                // age and constellation text with a space appended.
                intent.putExtra("DATA", userinfo.getBirthday() > 0 ? userinfo.getBirthday() : 0);
                intent.putExtra("age", ageTv.getText() + " ");
                intent.putExtra("cons", consTv.getText() + " ");
                startActivityForResult(intent, REQUESTCODE_AGE);
                break;
            // 所在城市
            case R.id.personInfo_cityLayout:
                intent.setClass(PersonalInfoActivity.this, RegionSelectActivity.class);
                startActivityForResult(intent, REQUESTCODE_CITY);
                break;
            // 驾驶风格
            case R.id.personInfo_driveStyleLayout:
                intent.setClass(PersonalInfoActivity.this, ChooseDataActivity.class);
                intent.putExtra("TAG", "driveStyle");
                startActivityForResult(intent, REQUESTCODE_DRIVE_STYLE);
                break;
            // 车型
            case R.id.personInfo_carmodelLayout:
                intent.setClass(PersonalInfoActivity.this, ChooseDataActivity.class);
                intent.putExtra("TAG", "car");
                startActivityForResult(intent, REQUESTCODE_CAR);
                break;
            // 驾龄
            case R.id.personInfo_carageLayout:
                // With a known birthday, the earliest licence year offered is the birth year plus
                // 18; someone born in 1990 gets MinYear 2008.
                if (userinfo.getBirthday() > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(userinfo.getBirthday());
                    intent.putExtra("MinYear", calendar.get(Calendar.YEAR) + 18);
                }
        /* 计算年龄 */
                int age_year = TimeFormater.getAgeByBirthday(new Date(userinfo.getBirthday()));
                // The drive-age picker opens only when the computed age is 18 or more; younger
                // users get a message instead.
                if (18 > age_year) {
                    T.showMsgL(this, "还未到考驾照年龄!");
                } else {
                    intent.setClass(PersonalInfoActivity.this, CarAgeActivity.class);
                    intent.putExtra("TAG", "driveAge");
                    // carAgeMill carries the stored licensing time, or 0 when unset.
                    intent.putExtra("carAgeMill", userinfo.getLicensingTime() > 0 ? userinfo.getLicensingTime() : 0);
                    String da = driveAgeTv.getText().toString().trim();
                    // The shown text has the form 5年 or 5 年, so the part before 年 is trimmed and
                    // passed as DATA, here 5; an empty field is skipped by the length check.
                    if (da.length() >= 2) {
                        intent.putExtra("DATA", da.subSequence(0, da.indexOf("年")).toString().trim());
                    }
                    startActivityForResult(intent, REQUESTCODE_DRIVE);
                }
                break;
            // 职业
            case R.id.personInfo_jobLayout:
                intent.setClass(PersonalInfoActivity.this, ChooseDataActivity.class);
                intent.putExtra("TAG", "profession");
                startActivityForResult(intent, REQUESTCODE_PROFESSION);
                break;
            // 学历
            case R.id.personInfo_educationLayout:
                intent.setClass(PersonalInfoActivity.this, ChooseDataActivity.class);
                intent.putExtra("TAG", "education");
                startActivityForResult(intent, REQUESTCODE_EDUCATION);
                break;
            // 血型
            case R.id.personInfo_bloodLayout:
                intent.setClass(PersonalInfoActivity.this, ChooseDataActivity.class);
                intent.putExtra("TAG", "blood");
                startActivityForResult(intent, REQUESTCODE_BLOOD);
                break;
            // 签名
            case R.id.personInfo_singnatureLayout:
                // The current signature is passed so the editor opens with it.
                intent.putExtra("signcontent", signTv.getText().toString());
                intent.setClass(PersonalInfoActivity.this, SignActivity.class);
                startActivityForResult(intent, REQUESTCODE_SIGN);
                break;
        }
    }

    /**
     * Edited means the cached profile is missing or no longer equal, by UsersInfo.equals, to the
     * working copy; right after a successful submit the two match again.
     */
    private boolean edited() {
        ui = UserManager.getInstance().parseUserInfo(this);
        return ui == null || !ui.equals(userinfo);
    }

    // 返回上一界面
    private void back() {
        // With unsaved changes a dialog offers 继续编辑, which only closes the dialog, or 放弃, which
        // finishes the activity; with no changes it finishes at once.
        if (edited()) {
            CommonDialog dialog = new CommonDialog(this, "是否放弃对资料的修改?", "继续编辑", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    dialog.dismiss();
                }
            }, "放弃", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    PersonalInfoActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    // 提交用户资料
    private void submitInfo() {
        // 判断昵称字数不能超过8位
        if (nameTv.getText().toString().trim().length() > 8) {
            // The 8-character limit is checked on the trimmed text, so surrounding spaces do not
            // count against it.
            T.showMsgL(getApplicationContext(), "昵称不能超过8位");
        } else {
            // The nickname is taken from the view before the check, while the other fields were
            // already copied into userinfo as each picker returned.
            userinfo.setNickname(nameTv.getText().toString());
            if (checkForm(userinfo)) {
                UserAPI.updateUserData(this, userinfo, new ResponseHandler() {
                    @Override
                    public void onStart() {
                        // The shared progress dialog is shown on start and dismissed in onFinish,
                        // and each call is guarded by isShowing so neither acts twice.
                        if (!progress.isShowing()) {
                            progress.show();
                        }
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        // 设置用户已完善信息
                        UserManager.getInstance().setFillInfo(UserManager.FillInfoFlag.TRUE, PersonalInfoActivity.this);
                        // The submitted object becomes the new cached profile, which is also what
                        // edited() later compares against.
                        String json = JSON.toJSONString(userinfo);
                        UserManager.getInstance().cacheUserInfo(json, PersonalInfoActivity.this);
                        L.d("TAG", "updateUserData缓存更新的信息json::" + json);
                        T.showMsgS(PersonalInfoActivity.this, "修改成功");
                        // MainActivity is started with RefreshUserInfo set to true and this screen
                        // closes; with an empty nickname the user stays here after the success
                        // message.
                        if (!TextUtils.isEmpty(userinfo.getNickname())) {
                            Intent intent = new Intent(PersonalInfoActivity.this, MainActivity.class);
                            intent.putExtra("RefreshUserInfo", true);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        T.showMsgS(PersonalInfoActivity.this, "资料修改失败");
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
    }

    /**
     * Checks the required fields in a fixed order and shows a message only for the first missing
     * one. A birthday of 0 or a province id of 0 or less counts as missing, while car, job,
     * education, blood type, constellation and signature are optional.
     */
    private boolean checkForm(UsersInfo user) {
        boolean check = false;
        if (user == null) {
            T.showMsgS(PersonalInfoActivity.this, "请完成必填项");
        } else if (TextUtils.isEmpty(user.getNickname())) {
            T.showMsgS(this, "请输入昵称");
        } else if (TextUtils.isEmpty(user.getGender())) {
            T.showMsgS(this, "请选择性别");
        } else if (user.getBirthday() == 0) {
            T.showMsgS(this, "请选择年龄");
        } else if (user.getProvinceId() <= 0) {
            T.showMsgS(this, "请选择所在的城市");
        } else if (TextUtils.isEmpty(user.getDriveStyle())) {
            T.showMsgS(this, "请选择驾驶风格");
        } else {
            check = true;
        }
        return check;
    }

    @Override
    public void onBackPressed() {
        // Same confirmation flow as back(), so the system back key and the toolbar back icon
        // behave alike.
        if (edited()) {
            CommonDialog dialog = new CommonDialog(this, "是否放弃对资料的修改?", "继续编辑", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    dialog.dismiss();
                }
            }, "放弃", new CommonDialog.DialogClickListener() {
                @Override
                public void onClick(CommonDialog dialog) {
                    PersonalInfoActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * 上传图片
     *
     * @param localPath 图片的本地路径
     */
    private void uploadPicture(List<String> localPath) {
        // The upload runs through PictureUploadCloud with the list of local paths; here the list
        // always holds the one cropped avatar file.
        PictureUploadCloud pictureUploadCloud = new PictureUploadCloud(localPath);
        pictureUploadCloud.upload(this, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onSuccess(ArrayList<String> listUpload) {
                super.onSuccess(listUpload);
                // Only the first URL is used, and it is stored on userinfo, so the new avatar
                // reaches the server only when the profile is submitted.
                uploadPicUrl = listUpload.get(0);
                userinfo.setAvatarFile(uploadPicUrl);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // On failure the image already shown stays in place, but userinfo keeps its
                // previous avatar URL.
                T.showMsgL(PersonalInfoActivity.this, "图片上传失败");
            }
        });
    }

    /**
     * Results other than RESULT_OK return early, so cancelling any picker changes neither the
     * views nor userinfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode)
            return;

        if (userinfo == null)
            userinfo = new UsersInfo();

        // REQUEST_CODE_SELECT, REQUEST_CODE_SELECT_KITKAT and REQUEST_CODE_TAKE_PHOTO come back
        // from the photo choices and each one leads to a crop. REQUEST_CODE_CROP is the crop
        // result, which is saved and uploaded.
        switch (requestCode) {

            // 选取照片后裁剪
            case PhotoUtil.REQUEST_CODE_SELECT:
                imageUri = data.getData();
                // The picked content Uri goes straight to the crop step.
                PhotoUtil.cropPicture(this, imageUri);
                break;
            // 按本地路径选取照片后裁剪
            case PhotoUtil.REQUEST_CODE_SELECT_KITKAT:
                imageUri = data.getData();
                // Here the Uri is first resolved to a file path and then wrapped as a file Uri
                // before cropping.
                String imagePath = PhotoUtil.getInstance().getPath(this, imageUri);
                PhotoUtil.cropPicture(this, Uri.fromFile(new File(imagePath)));
                break;
            // 拍照后裁剪
            case PhotoUtil.REQUEST_CODE_TAKE_PHOTO:
                PhotoUtil.cropPicture(this, Uri.fromFile(photoFile));
                break;
            // 裁剪完成,保存并上传头像
            case PhotoUtil.REQUEST_CODE_CROP:
                // The crop screen returns the cropped image as a Bitmap in the data extra; it is
                // shown at once, before any upload.
                Bitmap bitmap = data.getParcelableExtra("data");
                avatarImg.setImageBitmap(bitmap);
                // mkdir creates only the temp folder itself, so the cache's base folder must
                // already exist.
                File dir = new File(Constants.BASE_CACHE + "/temp");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The file is named by the current time in milliseconds, so each crop writes a new
                // file instead of replacing the last.
                File f = new File(dir.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                try {
                    FileOutputStream fo = new FileOutputStream(f);
                    // JPEG at quality 100; the upload starts only when compress reports success,
                    // and a failed file open only prints the stack trace.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo)) {
                        List<String> paths = new ArrayList<>();
                        paths.add(f.getAbsolutePath());
                        uploadPicture(paths);
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }
                break;
            // 性别
            case REQUESTCODE_SEX:

                // The returned index selects the label in the sex string array; 男 is stored as M,
                // and any other non-empty label as F.
                String[] sexs = getResources().getStringArray(R.array.sex);
                position = data.getIntExtra("index", -1);
                String gender = sexs[position];
                sexTv.setText(gender);
                if (!TextUtils.isEmpty(gender)) {
                    if ("男".equals(gender)) {
                        userinfo.setGender("M");
                    } else {
                        userinfo.setGender("F");
                    }
                }
                break;
            // 年龄
            case REQUESTCODE_AGE:
                // 设置年龄
                ageTv.setText(TextUtils.isEmpty(data.getStringExtra("age")) ? "" : data.getStringExtra("age") + " 岁");

                // Age and constellation text come back ready-made; an empty age clears the field
                // instead of showing a bare 岁.
                consTv.setText(TextUtils.isEmpty(data.getStringExtra("cons")) ? "" : data.getStringExtra("cons"));

                try {
                    // The birthday comes as yyyy-MM-dd and is parsed in the default locale and
                    // time zone, so 1990-05-20 becomes local midnight of that day in millis. The
                    // constellation code is stored only in this branch, and a parse failure leaves
                    // both fields unchanged.
                    if (!TextUtils.isEmpty(data.getStringExtra("birthday"))) {
                        String str = data.getStringExtra("birthday");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        long time = format.parse(str).getTime();
                        userinfo.setBirthday(time);
                        userinfo.setConstellation(UserAPI.TYPE.getType(data.getStringExtra("cons")));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // 城市
            case REQUESTCODE_CITY:
                // Region ids arrive as strings and are parsed to longs; the view shows province,
                // city and district separated by spaces.
                Region region = (Region) data.getSerializableExtra("region");
                cityTv.setText(region.province + " " + region.city + " " + region.district);
                userinfo.setProvince(region.province);
                userinfo.setCity(region.city);
                userinfo.setProvinceId(Long.parseLong(region.provinceId));
                userinfo.setCityId(Long.parseLong(region.cityId));
                if (!TextUtils.isEmpty(region.districtId)) {
                    userinfo.setAreaId(Long.parseLong(region.districtId));
                } else {
                    // With no district id, an area id of 0 is stored.
                    userinfo.setAreaId(0l);
                }
                break;
            // 驾驶风格
            case REQUESTCODE_DRIVE_STYLE:
                String[] styles = getResources().getStringArray(R.array.driveStyle);
                position = data.getIntExtra("index", -1);
                // A negative index, including the -1 default when index is missing, leaves the
                // style unchanged.
                if (position >= 0) {
                    String style = styles[position];
                    driveStyleTv.setText(style);
                    userinfo.setDriveStyle(style);
                }
                break;
            // 车型
            case REQUESTCODE_CAR:
                // An empty brand or type still leaves its slot in the shown text, so the view
                // joins whichever parts are present with a space.
                String carName = data.getStringExtra("carName");
                String carType = data.getStringExtra("carType");
                carmodelTv.setText((TextUtils.isEmpty(carName) ? "" : carName) + " "
                        + (TextUtils.isEmpty(carType) ? "" : carType));
                // The brand and model are kept by name and by id.
                userinfo.setCarBrand(carName);
                userinfo.setCarModel(carType);
                // When an id extra is missing, the current id is kept, so the names can change
                // while the ids stay the same.
                userinfo.setCarBrandId(data.getLongExtra("carBrandId", userinfo.getCarBrandId()));
                userinfo.setCarModelId(data.getLongExtra("carModelId", userinfo.getCarModelId()));
                break;
            // 驾龄
            case REQUESTCODE_DRIVE:
                try {
                    // The licensing date is parsed the same way as the birthday; a date earlier
                    // than the birthday is rejected with a message, and nothing is stored.
                    if (!TextUtils.isEmpty(data.getStringExtra("licensingTime"))) {
                        String str = data.getStringExtra("licensingTime");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        long time = format.parse(str).getTime();
                        if (time < userinfo.getBirthday()) {
                            T.showMsgS(PersonalInfoActivity.this, "驾龄不能大于年龄");
                        } else {
                            String carAge = data.getStringExtra("age");
                            driveAgeTv.setText(TextUtils.isEmpty(carAge) ? "" : carAge + " 年");
                            userinfo.setLicensingTime(time);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            // 职业
            case REQUESTCODE_PROFESSION:
                // Job, education and blood type each map the chosen label to a type code through
                // UserAPI.TYPE.getType, which is what getDesc reverses when the screen loads.
                String[] profession = getResources().getStringArray(R.array.job);
                position = data.getIntExtra("index", -1);
                String job = profession[position];
                professionTv.setText(job);
                userinfo.setJobType(UserAPI.TYPE.getType(job));
                break;
            // 学历
            case REQUESTCODE_EDUCATION:
                String[] educations = getResources().getStringArray(R.array.education);
                position = data.getIntExtra("index", -1);
                String education = educations[position];
                educationTv.setText(education);
                userinfo.setEducation(UserAPI.TYPE.getType(education));
                break;
            // 血型
            case REQUESTCODE_BLOOD:
                String[] bloods = getResources().getStringArray(R.array.blood);
                position = data.getIntExtra("index", -1);
                String blood = bloods[position];
                bloodTv.setText(blood);
                userinfo.setBloodType(UserAPI.TYPE.getType(blood));
                break;
            // 签名
            case REQUESTCODE_SIGN:
                // The signature is stored as returned, including null if the extra is absent.
                String signString = data.getStringExtra("sign");
                signTv.setText(signString);
                userinfo.setSignature(signString);
                break;
            case REQUESTCODE_NICK:
                // The nickname is stored untrimmed; the length check happens only on submit.
                String content = data.getStringExtra(FillFormActivity.EXTRA_FORM_CONTENT);
                nameTv.setText(content);
                userinfo.setNickname(content);
                break;
        }

    }
}
