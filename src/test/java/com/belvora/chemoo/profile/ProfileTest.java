/*
 * Drives the app's profile screens end to end under Robolectric and checks both what the screens
 * show and what lands in the backend store. Each test starts from a fresh backend, logs a seeded
 * user in by phone number, then taps through screens. The helpers at the bottom chain the screens:
 * open taps a view and takes the activity it started, and pick taps an adapter row. answer waits
 * for the child screen to finish and hands its result to the parent, so the parent's result
 * handling runs. A call to idleUntil with a condition that never holds serves as a fixed wait of
 * that many milliseconds.
 */
package com.belvora.chemoo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.HdActivity;
import com.belvora.chemoo.activity.MyDynamicActivity;
import com.belvora.chemoo.hot.HotTest;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.common.RegionSelectActivity;
import com.belvora.chemoo.ui.user.AgeWheelActivity;
import com.belvora.chemoo.ui.user.AlbumActivity;
import com.belvora.chemoo.ui.user.CarAgeActivity;
import com.belvora.chemoo.ui.user.CarTypeActivity;
import com.belvora.chemoo.ui.user.ChooseDataActivity;
import com.belvora.chemoo.ui.user.CustomLableActivity;
import com.belvora.chemoo.ui.user.FillFormActivity;
import com.belvora.chemoo.ui.user.MyFragment;
import com.belvora.chemoo.ui.user.PersonalInfoActivity;
import com.belvora.chemoo.ui.user.SignActivity;
import com.belvora.chemoo.ui.user.TrendsActivity;
import com.belvora.chemoo.ui.user.UserLabelActivity;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.vo.CarType;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshGridView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import backend.Backend;

/** The My tab, the profile edit with its pickers, the older My page's sign-in, my posts, activities,
 *  album, timeline, labels. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void freshData() {
        // Runs before every test, so edits a test makes to store records (such as emptying a
        // score) never reach the next test.
        AppRunner.freshBackend();
    }

    @Test
    public void myHomeShowsProfileScoresAndAlbum() {
        // User 1 has a full profile; user 4, below, is checked for its own signature text and the
        // visible picture hint.
        MainActivity main = myTab("13800000001");
        assertEquals("老司机阿杰", text(main, R.id.my_name));
        assertEquals("周末自驾走起", text(main, R.id.my_personal_signature));
        ViewGroup scores = (ViewGroup) main.findViewById(R.id.layout_mainActivity_circular2);
        assertEquals(5, scores.getChildCount());
        assertEquals("80.0", ((TextView) scores.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        ViewGroup album = (ViewGroup) main.findViewById(R.id.my_album_pic);
        // The album pictures arrive after the name does, so the test polls for the two pictures
        // instead of checking at once.
        assertTrue(AppRunner.idleUntil(() -> album.getChildCount() == 2, 5000));

        MainActivity newcomer = myTab("13800000004");
        assertEquals("我的个性我做主", text(newcomer, R.id.my_personal_signature));
        assertEquals(View.VISIBLE, newcomer.findViewById(R.id.my_pic_hint).getVisibility());
    }

    /** A score the server sends empty shows as 0 on the My tab's chart, beside the other four. */
    @Test
    public void anEmptyScoreShowsAsZeroOnMyTab() {
        // The record is changed before logging in, so the /user/info reply the My tab loads
        // already carries the empty score.
        Backend.store().get("users", 1).put("value3", "");
        MainActivity main = myTab("13800000001");
        ViewGroup scores = (ViewGroup) main.findViewById(R.id.layout_mainActivity_circular2);
        assertEquals(5, scores.getChildCount());
        // Index 2 is the emptied score; index 3 keeps 70.0, so the empty value neither drops a
        // chart entry nor shifts the later ones.
        assertEquals("0.0", ((TextView) scores.getChildAt(2).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("70.0", ((TextView) scores.getChildAt(3).findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void editNicknameCityAndAvatarThenSeeThemOnMyTab() throws Exception {
        MainActivity main = myTab("13800000001");
        // Tapping the head icon on the My tab opens the profile editor.
        PersonalInfoActivity info = open(main, R.id.my_headicon, PersonalInfoActivity.class);

        FillFormActivity form = open(info, R.id.personInfo_nickname, FillFormActivity.class);
        ((EditText) form.findViewById(R.id.input_edit)).setText("阿杰");
        form.findViewById(R.id.title_right_tv).performClick();
        // The save tap finishes the form; answer passes its result back so the editor's nickname
        // field updates.
        answer(info, form);

        RegionSelectActivity region = open(info, R.id.personInfo_cityLayout, RegionSelectActivity.class);
        ListView regions = (ListView) region.findViewById(R.id.region_listview);
        // The same list steps down a level after each pick (province, then city, then district),
        // so the three picks must come in this order.
        pick(regions, "河北省");
        pick(regions, "石家庄市");
        pick(regions, "长安区");
        answer(info, region);
        // The editor joins the three picked names with single spaces.
        assertEquals("河北省 石家庄市 长安区", text(info, R.id.personInfo_city));

        SignActivity sign = open(info, R.id.personInfo_singnatureLayout, SignActivity.class);
        ((EditText) sign.findViewById(R.id.sign_et)).setText("山高路远");
        sign.findViewById(R.id.title_right_tv).performClick();
        answer(info, sign);

        // Avatar: a picture from the device's pictures, cropped, then uploaded through the upload stand-in. The crop
        // is saved under <sdcard>/CheMaHe, which the app makes at start.
        info.findViewById(R.id.personInfo_IconId).performClick();
        // The dialog's gallery option starts a content picker; the picture file is written next,
        // before any result is delivered.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从图库中选择");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getNextStartedActivity removes the intent from the queue, so the later call returns the
        // crop request that the picked picture starts.
        Intent chosen = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chosen.getAction());
        // Returning the file URI as the picker's result is what makes the editor start the crop.
        shadowOf(info).receiveResult(chosen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop screen returns the cropped image as a Bitmap in the "data" extra, which the
        // editor saves and uploads.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // A fixed 1.5 s wait gives the save and upload time to finish before submitting.
        AppRunner.idleUntil(() -> false, 1500);

        // Submitting returns to MainActivity with RefreshUserInfo set, telling it to reload the
        // user.
        MainActivity back = open(info, R.id.iv_submit, MainActivity.class);
        assertTrue(back.getIntent().getBooleanExtra("RefreshUserInfo", false));
        JSONObject me = Backend.store().get("users", 1);
        assertEquals("阿杰", me.getString("nickname"));
        assertEquals("河北省", me.getString("province"));
        assertEquals("石家庄市", me.getString("city"));
        // The stored avatar is a file URI whose path must point to a file that exists.
        assertTrue(me.getString("avatarFile").startsWith("file://"));
        assertTrue(new File(Uri.parse(me.getString("avatarFile")).getPath()).isFile());

        ((RadioButton) back.findViewById(R.id.main_my_tab)).performClick();
        // Selecting the My tab again reloads the profile; the name changes only after that reply
        // arrives, hence the poll.
        assertTrue(AppRunner.idleUntil(() -> "阿杰".equals(text(back, R.id.my_name)), 5000));
        assertEquals("山高路远", text(back, R.id.my_personal_signature));
    }

    @Test
    public void pickersFillTheFormAndTheFormChecksItsFields() {
        // User 4 starts with empty pickers, so submitting at once fails validation.
        MainActivity main = myTab("13800000004");
        PersonalInfoActivity info = open(main, R.id.my_headicon, PersonalInfoActivity.class);
        info.findViewById(R.id.iv_submit).performClick();
        // Of the empty fields, the drive-style message is the toast shown last.
        assertEquals("请选择驾驶风格", ShadowToast.getTextOfLatestToast());

        ChooseDataActivity choose = open(info, R.id.personInfo_sexLayout, ChooseDataActivity.class);
        pick((ListView) choose.findViewById(R.id.choose_listview), "男");
        answer(info, choose);
        choose = open(info, R.id.personInfo_driveStyleLayout, ChooseDataActivity.class);
        pick((ListView) choose.findViewById(R.id.choose_listview), "运动型");
        answer(info, choose);
        choose = open(info, R.id.personInfo_carmodelLayout, ChooseDataActivity.class);
        // The car list's items are CarBrandVO objects, not strings, so the row is matched by the
        // brand name through a cast.
        pick((ListView) choose.findViewById(R.id.choose_listview), b -> "宝马".equals(((CarBrandVO) b).getName()));
        // Picking a brand starts the model list from the chooser rather than returning to the
        // editor.
        CarTypeActivity model = AppRunner.next(choose, CarTypeActivity.class);
        pick((ListView) model.findViewById(R.id.choose_listview), m -> "3系".equals(((CarType) m).getName()));
        // Results go back innermost first: the model to the brand chooser, then the chooser to the
        // editor; the other order would hand the editor a result with no model in it.
        answer(choose, model);
        answer(info, choose);
        assertEquals("男", text(info, R.id.personInfo_sex));
        assertEquals("运动型", text(info, R.id.personInfo_driveStyle));
        assertEquals("宝马 3系", text(info, R.id.personInfo_carmodel));

        // Birthday 2000-01-14: one year on along the year wheel.
        AgeWheelActivity age = open(info, R.id.personInfo_ageLayout, AgeWheelActivity.class);
        // One item on the year wheel moves the birthday a year later, to 2001-01-14.
        drag((WheelView) age.findViewById(R.id.year), 1);
        // Whole years from 2001-01-14 to today; this is how the wheel screen's age label is
        // computed, e.g. on 2025-01-13 it is 23 and a day later 24.
        int years = Period.between(LocalDate.of(2001, 1, 14), LocalDate.now()).getYears();
        assertEquals(years + "岁", text(age, R.id.choose_age));
        age.getRightTv().performClick();
        answer(info, age);
        // The editor shows the age with a space before the unit, unlike the wheel screen.
        assertEquals(years + " 岁", text(info, R.id.personInfo_age));
        // The constellation follows from the January 14 birthday and does not change with the
        // year.
        assertEquals("摩羯座", text(info, R.id.personInfo_constellation));

        // The licence date: from the year of turning 18 on.
        CarAgeActivity licence = open(info, R.id.personInfo_carageLayout, CarAgeActivity.class);
        // The lower bound is the birth year 2001 plus 18, which gives 2019.
        assertEquals(2019, licence.getIntent().getIntExtra(CarAgeActivity.KEY_EXTRA_MIN_YEAR, 0));
        drag((WheelView) licence.findViewById(R.id.year), 1);
        licence.getRightTv().performClick();
        answer(info, licence);
        // The licence year depends on today's date, so only the unit suffix is checked.
        assertTrue(text(info, R.id.personInfo_carage).endsWith(" 年"));

        FillFormActivity form = open(info, R.id.personInfo_nickname, FillFormActivity.class);
        ((EditText) form.findViewById(R.id.input_edit)).setText("新手小白的名字太长");
        form.getRightTv().performClick();
        answer(info, form);
        RegionSelectActivity region = open(info, R.id.personInfo_cityLayout, RegionSelectActivity.class);
        ((RadioButton) region.findViewById(R.id.region_city)).performClick();
        assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
        // The first pick of this name chooses the province, the second the city of the same name.
        pick((ListView) region.findViewById(R.id.region_listview), "北京市");
        pick((ListView) region.findViewById(R.id.region_listview), "北京市");
        pick((ListView) region.findViewById(R.id.region_listview), "海淀区");
        answer(info, region);
        info.findViewById(R.id.iv_submit).performClick();
        // Validation fails, so the stored nickname stays the old one.
        assertEquals("昵称不能超过8位", ShadowToast.getTextOfLatestToast());
        assertEquals("新手小白", Backend.store().get("users", 4).getString("nickname"));

        ((TextView) info.findViewById(R.id.personInfo_nickname)).setText("小白");
        info.findViewById(R.id.iv_submit).performClick();
        // With every field valid, submitting starts MainActivity.
        AppRunner.next(info, MainActivity.class);
        JSONObject me = Backend.store().get("users", 4);
        // The picked sex is stored as the code M, not the label.
        assertEquals("M", me.getString("gender"));
        assertEquals("宝马", me.getString("carBrand"));
        assertEquals("3系", me.getString("carModel"));
        assertEquals("运动型", me.getString("driveStyle"));
        // The birthday is stored as epoch milliseconds of local midnight on the picked date.
        assertEquals(LocalDate.of(2001, 1, 14).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                me.getLongValue("birthday"));
        // The licence date is only checked to be on or after the first day of the minimum year.
        assertTrue(me.getLongValue("licensingTime") >= LocalDate.of(2019, 1, 1).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli());
    }

    @Test
    public void savedJobEducationBloodCityAndCarShowOnReopeningAndASignatureAloneSavesAgain() {
        MainActivity main = myTab("13800000001");
        PersonalInfoActivity info = open(main, R.id.my_headicon, PersonalInfoActivity.class);
        String[] labels = {"计算机/互联网/通信", "大专/大学", "AB型血"};
        int[] rows = {R.id.personInfo_jobLayout, R.id.personInfo_educationLayout, R.id.personInfo_bloodLayout};
        // labels[i] is the option picked on the row rows[i]; the two arrays must stay the same
        // length and order.
        for (int i = 0; i < rows.length; i++) {
            ChooseDataActivity choose = open(info, rows[i], ChooseDataActivity.class);
            pick((ListView) choose.findViewById(R.id.choose_listview), labels[i]);
            answer(info, choose);
        }
        RegionSelectActivity region = open(info, R.id.personInfo_cityLayout, RegionSelectActivity.class);
        for (String place : new String[]{"浙江省", "杭州市", "西湖区"}) {
            pick((ListView) region.findViewById(R.id.region_listview), place);
        }
        answer(info, region);
        ChooseDataActivity choose = open(info, R.id.personInfo_carmodelLayout, ChooseDataActivity.class);
        pick((ListView) choose.findViewById(R.id.choose_listview), b -> "宝马".equals(((CarBrandVO) b).getName()));
        CarTypeActivity model = AppRunner.next(choose, CarTypeActivity.class);
        pick((ListView) model.findViewById(R.id.choose_listview), m -> "X3".equals(((CarType) m).getName()));
        answer(choose, model);
        answer(info, choose);
        info.findViewById(R.id.iv_submit).performClick();
        // Submitting starts the next screen only once the save is done, so the test waits for that
        // start before reading saved data.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null, 10000));
        // The profile saved on the device holds the picked car's ids, before any server copy arrives.
        assertEquals(203, UserManager.getInstance().parseUserInfo(info).getCarModelId());
        MainActivity back = AppRunner.next(info, MainActivity.class);
        JSONObject me = Backend.store().get("users", 1);
        assertEquals("COMPUTER", me.getString("jobType"));
        assertEquals("UNIVERSITY", me.getString("education"));
        assertEquals("AB", me.getString("bloodType"));

        // The My tab caches the server's copy, which the editor reads on reopening: the server is sent no
        // district, so its copy has none.
        ((RadioButton) back.findViewById(R.id.main_my_tab)).performClick();
        // An areaId of 0 shows that the server's copy, which has no district, has replaced the one
        // saved locally.
        assertTrue(AppRunner.idleUntil(() -> UserManager.getInstance().parseUserInfo(back).getAreaId() == 0, 5000));
        PersonalInfoActivity again = open(back, R.id.my_headicon, PersonalInfoActivity.class);
        assertEquals(labels[0], text(again, R.id.personInfo_job));
        assertEquals(labels[1], text(again, R.id.personInfo_education));
        assertEquals(labels[2], text(again, R.id.personInfo_blood));
        // With no district, the city text keeps its trailing space after the city name.
        assertEquals("浙江省 杭州市 ", text(again, R.id.personInfo_city));
        assertEquals("宝马 X3", text(again, R.id.personInfo_carmodel));
        SignActivity sign = open(again, R.id.personInfo_singnatureLayout, SignActivity.class);
        ((EditText) sign.findViewById(R.id.sign_et)).setText("湖边兜风");
        sign.findViewById(R.id.title_right_tv).performClick();
        answer(again, sign);
        // Submitting with only the signature changed must still pass validation and save, since
        // the other fields came from the cached copy.
        open(again, R.id.iv_submit, MainActivity.class);
        assertEquals("湖边兜风", Backend.store().get("users", 1).getString("signature"));
        // The city id saved by the first submit survives the second, which changed only the
        // signature.
        assertEquals(330100, Backend.store().get("users", 1).getLongValue("cityId"));
    }

    @Test
    public void ageFromBirthdayAndRegionNamesFromRegionDb() {
        // DATA holds the birthday in epoch milliseconds of local midnight; the screen derives age
        // and constellation from it when created.
        AgeWheelActivity age = Robolectric.buildActivity(AgeWheelActivity.class, new Intent().putExtra("DATA",
                LocalDate.of(1990, 3, 12).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())).setup().get();
        assertEquals(Period.between(LocalDate.of(1990, 3, 12), LocalDate.now()).getYears() + "岁", text(age, R.id.choose_age));
        assertEquals("双鱼座", text(age, R.id.choose_cons));
        // A birthday two days ahead of today is in the future, so confirming is refused.
        AgeWheelActivity unborn = Robolectric.buildActivity(AgeWheelActivity.class, new Intent().putExtra("DATA",
                LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())).setup().get();
        unborn.getRightTv().performClick();
        assertEquals("请选择正确的日期!", ShadowToast.getTextOfLatestToast());
        // The refused screen stays open instead of finishing.
        assertFalse(unborn.isFinishing());

        // The profile holds region ids; the screen shows their names from region.db.
        JSONObject ids = new JSONObject();
        ids.put("provinceId", 330000);
        ids.put("cityId", 330100);
        ids.put("areaId", 330106);
        // Only ids are stored, before login; the names the editor shows must come from looking
        // these ids up in region.db.
        Backend.store().update("users", 2, ids);
        MainActivity main = myTab("13800000002");
        PersonalInfoActivity info = open(main, R.id.my_headicon, PersonalInfoActivity.class);
        assertEquals("浙江省 杭州市 西湖区", text(info, R.id.personInfo_city));
    }

    @Test
    public void myPostsAndActivitiesOpenFromMyTab() {
        MainActivity main = myTab("13800000001");
        MyDynamicActivity posts = open(main, R.id.my_album, MyDynamicActivity.class);
        // rows counts adapter items without header and footer rows, so 2 means exactly two posts.
        assertTrue(AppRunner.idleUntil(() -> rows(posts, R.id.refresh_listView) == 2, 5000));
        // Neither post is a video: no row shows the video cover box (the text-only one is just its date).
        ListView shown = ((PullToRefreshListView) posts.findViewById(R.id.refresh_listView)).getRefreshableView();
        // dated only sees rows currently laid out, so this waits until both post rows have been
        // drawn.
        assertTrue(AppRunner.idleUntil(() -> dated(shown).size() == 2, 5000));
        // The two-picture row draws its first picture right below its date.
        int withPictures = 0;
        for (View row : dated(shown)) {
            assertFalse(row.findViewById(R.id.iv_video_cover_pic).isShown());
            ViewGroup pictures = row.findViewById(R.id.moment_item_image_layout1);
            if (pictures.getChildCount() > 0) {
                withPictures++;
                View date = row.findViewById(R.id.tv_date);
                int[] dateAt = new int[2], pictureAt = new int[2];
                date.getLocationInWindow(dateAt);
                pictures.getChildAt(0).getLocationInWindow(pictureAt);
                // Window y positions: the picture's top must equal the date's bottom, that is, no
                // gap and no overlap between them.
                assertEquals(dateAt[1] + date.getHeight(), pictureAt[1]);
            }
        }
        // Exactly one of the two rows has pictures.
        assertEquals(1, withPictures);

        HdActivity parties = open(main, R.id.cmrl_hd, HdActivity.class);
        // The activities list is expected to show every record in the parties table.
        int all = Backend.store().all("parties").size();
        assertTrue(AppRunner.idleUntil(() -> rows(parties, R.id.refresh_listView) == all, 5000));
    }

    /** 约请 and a club's 活动 page through the activities: a pull-up adds the next page, not the first again. */
    @Test
    public void activityListsPullUpForTheNextPage() {
        for (int i = 0; i < 21; i++) {
            // Each copy drops its id so insert gives it a new one; the table then holds 23
            // records.
            JSONObject copy = (JSONObject) Backend.store().get("parties", 2).clone();
            copy.remove("id");
            Backend.store().insert("parties", copy);
        }
        HdActivity mine = open(myTab("13800000001"), R.id.cmrl_hd, HdActivity.class);
        // type 2 with infoid "1" opens club 1's activity list instead of the user's own.
        Intent club = new Intent(RuntimeEnvironment.getApplication(), HdActivity.class).putExtra("type", 2).putExtra("infoid", "1");
        HdActivity clubs = Robolectric.buildActivity(HdActivity.class, club).setup().get();
        // All 23 activities, or the 22 of club 1.
        for (HdActivity list : new HdActivity[]{mine, clubs}) {
            // 23 rows for the user's list, 22 for club 1's, as the test expects after the copies.
            int all = list == mine ? 23 : 22;
            // The first page holds 20 rows; after the pull-up the count rises to the total, while
            // reloading the first page would keep it at 20.
            assertTrue(AppRunner.idleUntil(() -> rows(list, R.id.refresh_listView) == 20, 5000));
            HotTest.pullUp((PullToRefreshListView) list.findViewById(R.id.refresh_listView));
            assertTrue(AppRunner.idleUntil(() -> rows(list, R.id.refresh_listView) == all, 5000));
        }
    }

    @Test
    public void albumAndTimelineOpenedByTheHost() {
        AppRunner.login("13800000001", "123456");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), AlbumActivity.class.getName())
                        .putExtra("userId", 1L)).setup().get();
        GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.album_gridview)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 2, 5000));
        // Clicking position 1 must open the gallery at that index with both picture paths.
        grid.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(album).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("key_item_index", -1));
        assertEquals(2, gallery.getStringArrayListExtra("imgPaths").size());

        // TabMyFragment's my_chufa case (no listener): the timeline of my moments.
        TrendsActivity trends = Robolectric.buildActivity(TrendsActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), TrendsActivity.class.getName())
                        .putExtra("tabIndex", 1)).setup().get();
        // tabIndex 1 selects the tab that lists the user's own moments.
        assertTrue(AppRunner.idleUntil(() -> rows(trends, R.id.refresh_listView) == 2, 5000));
    }

    /** The older My page (nothing creates it) signs in once a day, on the task centre's sign records. */
    @Test
    public void oldMyPageSignsInOnceADay() {
        // The page compares the server's sign time with the device clock, which Robolectric starts in 1970.
        SystemClock.setCurrentTimeMillis(Backend.now());
        AppRunner.login("13800000002", "123456");
        MyFragment page = oldMyPage();
        // Both pages load before any sign-in, so this one still shows the unsigned state when
        // tapped later.
        MyFragment openedEarlier = oldMyPage();
        page.getView().findViewById(R.id.my_signin_layout).performClick();
        assertTrue(AppRunner.idleUntil(() -> "今日已签到".equals(hint(page)), 10000));
        assertEquals("确定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.checkin_ok)).getText().toString());
        // Signing in adds points to the user's integral, which the test expects to be 155
        // afterwards.
        assertEquals(155, Backend.store().get("users", 2).getIntValue("integral"));

        openedEarlier.getView().findViewById(R.id.my_signin_layout).performClick();
        // The stale page's second sign-in is refused by the server and shown as a toast.
        assertTrue(AppRunner.idleUntil(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Still one sign record for user 2, and the refusal does not log the user out.
        assertEquals(1, Backend.store().count("signs", r -> r.getLongValue("userId") == 2));
        assertTrue(UserManager.getInstance().isLogin(RuntimeEnvironment.getApplication()));

        MyFragment later = oldMyPage();
        assertTrue(AppRunner.idleUntil(() -> "今日已签到".equals(hint(later)), 10000));
        // A page loaded after signing shows the signed hint and its sign-in row no longer takes
        // clicks.
        assertFalse(later.getView().findViewById(R.id.my_signin_layout).isClickable());
    }

    @Test
    public void labelsPickAFixedOneOrAddACustomOne() {
        AppRunner.login("13800000002", "123456");
        // TabMyFragment's my_label case (no listener).
        UserLabelActivity labels = Robolectric.buildActivity(UserLabelActivity.class).setup().get();
        // A fixed wait lets the label list load before searching it for text.
        AppRunner.idleUntil(() -> false, 1000);
        clickText(labels.getWindow().getDecorView(), "\u60c5\u4fa3");
        // Tapping a fixed label sets it as the picker's result at once.
        assertEquals("\u60c5\u4fa3", shadowOf(labels).getResultIntent().getStringExtra(UserLabelActivity.KEY_EXTRA_LABEL));

        labels = Robolectric.buildActivity(UserLabelActivity.class).setup().get();
        ((View) find(labels.getWindow().getDecorView(), "自定义标签").getParent()).performClick();
        CustomLableActivity custom = AppRunner.next(labels, CustomLableActivity.class);
        clickText(custom.getWindow().getDecorView(), "确认");
        // Confirming an empty field is refused with a toast.
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        // The input field is found by position as the root's second-to-last child; a layout change
        // moves it.
        EditText field = (EditText) ((ViewGroup) custom.getRootView()).getChildAt(custom.getRootView().getChildCount() - 2);
        field.setText("山路爱好者");
        clickText(custom.getWindow().getDecorView(), "确认");
        // The screen finishes only after the label is saved, so the store is checked after this
        // wait.
        assertTrue(AppRunner.idleUntil(custom::isFinishing, 5000));
        assertEquals("山路爱好者", Backend.store().first("labels", "userId", 2).getString("content"));
        // The custom screen's result is passed back, and the picker then sets the same label as
        // its own result.
        answer(labels, custom);
        assertEquals("山路爱好者", shadowOf(labels).getResultIntent().getStringExtra(UserLabelActivity.KEY_EXTRA_LABEL));

        // Opened again, the picker lists the user's own label first, right below the custom-label row.
        View again = Robolectric.buildActivity(UserLabelActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(AppRunner.idleUntil(() -> find(again, "山路爱好者") != null, 5000));
        // Index 1 in the row holding the fixed labels, after the custom-label row at index 0.
        assertEquals(1, ((ViewGroup) find(again, "\u60c5\u4fa3").getParent()).indexOfChild(find(again, "山路爱好者")));
    }

    /** The licence date's day follows the month: the 31st of January, moved on to April, is sent as the 30th. */
    @Test
    public void licenceDayStaysWithinTheMonth() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarAgeActivity.class)
                .putExtra(CarAgeActivity.KEY_EXTRA_MIN_YEAR, 2019)
                .putExtra("carAgeMill", new GregorianCalendar(2020, Calendar.JANUARY, 31).getTimeInMillis());
        CarAgeActivity licence = Robolectric.buildActivity(CarAgeActivity.class, intent).setup().get();
        // Three items on the month wheel move January to April, which has only 30 days.
        drag((WheelView) licence.findViewById(R.id.month), 3);
        licence.getRightTv().performClick();
        // The day is clamped to the month's last day, so the result reads 2020-04-30.
        assertEquals("2020-04-30", shadowOf(licence).getResultIntent().getStringExtra("licensingTime"));
    }

    /** In a comma-decimal locale the licence screen opens on the saved date and shows the years since it. */
    @Test
    public void licenceAgeShowsInACommaDecimalLocale() {
        // The default locale is saved and restored in finally, so later tests run under the usual
        // locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Calendar saved = Calendar.getInstance();
            saved.add(Calendar.YEAR, -3);
            // Three years and ten days back, so the whole-year count is 3 on any day the test
            // runs.
            saved.add(Calendar.DAY_OF_MONTH, -10);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarAgeActivity.class)
                    .putExtra("carAgeMill", saved.getTimeInMillis());
            CarAgeActivity licence = Robolectric.buildActivity(CarAgeActivity.class, intent).setup().get();
            // With a German default locale, decimals would be written with a comma; the label must
            // still read as 3 years.
            assertEquals("3年", text(licence, R.id.choose_age));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Drags the wheel by whole items as a finger would (positive: on to later items), slowly, then lets go. */
    static void drag(WheelView wheel, int items) {
        // One fifth of the inner height is taken as one item's height; e.g. a 500 px wheel with no
        // padding gives 100 px, and items 2 moves the finger up 200 px.
        float step = (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 5f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // The events are a second apart, so the drag is slow and the wheel does not fling past the
        // target.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y - items * step, 0));
        // Gives the wheel time to settle on the item before its value is read.
        AppRunner.idleUntil(() -> false, 500);
    }

    /** Taps the view and returns the screen it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // AppRunner.next takes the screen that the tap started, as the given type.
        return AppRunner.next(from, type);
    }

    /** The older My page, hosted in a bare activity as the Android host would, once the user's data has loaded. */
    private static MyFragment oldMyPage() {
        MyFragment page = new MyFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page is added to the host's content view, as a layout container would hold it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // The page counts as loaded only when its view exists and the user's name is filled in.
        assertTrue(AppRunner.idleUntil(() -> page.getView() != null && text(host, R.id.my_name).length() > 0, 5000));
        // An extra short wait lets the rest of the page's data arrive after the name.
        AppRunner.idleUntil(() -> false, 300);
        return page;
    }

    private static String hint(MyFragment page) {
        // String.valueOf turns a missing hint into "null", which never matches the expected text.
        return String.valueOf(((TextView) page.getView().findViewById(R.id.my_signin_hint)).getHint());
    }

    /** Logs in and opens the My tab, waiting for /user/info. */
    private static MainActivity myTab(String phone) {
        // login returns the MainActivity shown after signing in.
        MainActivity main = AppRunner.login(phone, "123456");
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        // No assertion here: if the name never loads, the tab is returned anyway and the caller's
        // checks fail instead.
        AppRunner.idleUntil(() -> text(main, R.id.my_name).length() > 0, 5000);
        return main;
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    static void answer(Activity parent, Activity child) {
        // The child must finish first; otherwise its result code and data are not yet final.
        assertTrue(AppRunner.idleUntil(child::isFinishing, 10000));
        // The child's own intent is the one the parent started, so the result reaches the matching
        // request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the list row whose item reads as the text. */
    static void pick(ListView list, String text) {
        // The item's string form must equal the text exactly, so it suits adapters that hold
        // strings.
        pick(list, item -> text.equals(String.valueOf(item)));
    }

    static void pick(ListView list, Predicate<Object> row) {
        // A short wait lets the adapter fill before it is searched.
        AppRunner.idleUntil(() -> false, 200);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (row.test(adapter.getItem(i))) {
                // A fresh row view is built for the click, so rows that are off screen can still
                // be picked.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // No matching row fails the test, naming the predicate.
        throw new AssertionError("no row " + row);
    }

    static void clickText(View root, String text) {
        View view = find(root, text);
        // A missing view fails with the text in the message instead of a null pointer.
        assertNotNull("no view reads " + text, view);
        view.performClick();
    }

    static View find(View root, String text) {
        // An exact whole-text match; partial text does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first, children in order, so the first match in layout order wins; null when none
        // is found.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data rows of a pull-to-refresh list (headers and footers not counted). */
    /** The list's rows on screen that show a date (the 我的动态 rows). */
    private static List<View> dated(ListView list) {
        // Only children currently laid out are seen, not every adapter item.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_date) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static int rows(Activity a, int id) {
        ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // With no adapter the count is 0; otherwise the adapter's count includes header and footer
        // rows, so they are subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(Activity a, int id) {
        // The view must be a TextView or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
