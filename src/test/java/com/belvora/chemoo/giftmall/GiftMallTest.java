/*
 * Tests the gold mall's web pages and the exchange flow through Robolectric. Web pages are not
 * run: the test reads what a WebView was asked to load, fetches that page's HTML with
 * AppRunner.page, and plays a page link by calling the JavaScript interface the activity
 * registered, via reflection. Screens are chained by taking each started intent and building the
 * target activity. openMall must run first, since it sets mallCtl and mallUrl which clickGift and
 * the pause and resume later use. me is user 1's live store row, so writing to it changes what the
 * server sees.
 */
package com.belvora.chemoo.giftmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.base.BaseWebViewActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.game.GameEntranceActivity;
import com.belvora.chemoo.ui.mall.ExchangeActivity;
import com.belvora.chemoo.ui.mall.ExchangeRecordActivity;
import com.belvora.chemoo.ui.mall.ExchangeResultActivity;
import com.belvora.chemoo.ui.mall.GoldMallActivity;
import com.belvora.chemoo.ui.mall.GoldMallDetailActivity;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** The gold mall page, a gift's page, exchanging it, the result, the exchange records. */
@RunWith(RobolectricTestRunner.class)
public class GiftMallTest {

    /**
     * User 1's live row: changing usableGoldCount here changes the gold the server checks and
     * takes.
     */
    private JSONObject me;
    /**
     * Controller of the last opened mall, kept so a test can pause and resume it.
     */
    private ActivityController<GoldMallActivity> mallCtl;
    /**
     * The mall's loaded URL; clickGift reads the page from it to find gift links.
     */
    private String mallUrl;

    @Before
    public void cleanState() {
        AppRunner.freshBackend();
        // The app's activity stack is static and outlives a test (a null entry makes sure it exists).
        ActivityManager.getInstance().addActivity(null);
        // Clears screens left by earlier tests, so isFinishing checks see only this test's
        // activities.
        ActivityManager.getInstance().finishAllActivity();
        me = Backend.store().get("users", 1);
        // Every test starts with 500 usable gold, enough for the 300-gold gift and not for the
        // other one.
        me.put("usableGoldCount", 500);
    }

    @Test
    public void mallPageListsTheGiftsAndItsLinkOpensOne() throws Exception {
        GoldMallActivity mall = openMall();
        String url = shadowOf(mall.webView).getLastLoadedUrl();
        // The mall URL carries the user's gold and id as query parameters.
        assertTrue(url, url.endsWith("/shopping?gameGoldCount=500&userId=1"));
        String page = AppRunner.page(url);
        assertTrue(page.contains("我的金币：<span id=\"gold\">500</span>") && page.contains("应急启动电源"));
        GoldMallDetailActivity detail = clickGift(mall, "车载香薰");
        assertTrue(shadowOf(detail.webView).getLastLoadedUrl().endsWith("/shopping/detail/1"));
    }

    @Test
    public void giftPageShowsTheGiftAndItsPicturesOpenTheGallery() throws Exception {
        GoldMallDetailActivity detail = clickGift(openMall(), "车载香薰");
        String page = AppRunner.page(shadowOf(detail.webView).getLastLoadedUrl());
        assertTrue(page.contains("<title>车载香薰</title>") && page.contains("300 金币") && page.contains("出风口夹式香薰"));
        // Captures the JSON argument of each browsePictures call in the page; the two finds leave
        // group(1) on the second call.
        Matcher pic = Pattern.compile("browsePictures\\(JSON.stringify\\((.*?)\\)\\)").matcher(page);
        assertTrue(pic.find() && pic.find());
        bridge(detail, "GoodsDetail", "browsePictures", pic.group(1));
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The second call's argument opens the gallery with two paths, starting at index 1.
        assertEquals(2, gallery.getStringArrayListExtra("imgPaths").size());
        assertEquals(1, gallery.getIntExtra("key_item_index", 0));
    }

    @Test
    public void exchangingAGiftSendsTheFormAndTakesTheGold() throws Exception {
        ExchangeActivity form = exchangeForm(clickGift(openMall(), "车载香薰"));
        // Name, phone and address are filled before the region, and the region is picked with the
        // wheel dialog.
        fill(form, "张三", "13912345678", "文三路 90 号");
        pickZhejiangHangzhou(form);
        assertEquals("浙江省 杭州市 上城区", text(form, R.id.mall_exchange_region));
        form.findViewById(R.id.mall_exchange_submit).performClick();
        AppRunner.next(form, ExchangeResultActivity.class);
        JSONObject order = Backend.store().first("giftOrders", "userId", 1);
        assertEquals("车载香薰", order.getString("giftName"));
        assertEquals("张三 13912345678 杭州市 上城区 文三路 90 号", order.getString("receiveName") + " "
                + order.getString("receiveCellnumber") + " " + order.getString("city") + " " + order.getString("area")
                + " " + order.getString("address"));
        // The province id stored in the order comes from the wheel, not from the region text.
        assertEquals(330000, order.getLongValue("provinceId"));
        // Trace: 500 gold minus the 300-gold gift leaves 200, and the gift's stock falls from 10
        // to 9.
        assertEquals(200, me.getLongValue("usableGoldCount"));
        assertEquals(9, Backend.store().get("gifts", 1).getLongValue("store"));

        // The form is remembered for the next exchange (after more gold was won).
        me.put("usableGoldCount", 500);
        ExchangeActivity again = exchangeForm(clickGift(openMall(), "车载香薰"));
        // The phone and region are filled from the last exchange.
        assertEquals("13912345678", text(again, R.id.mall_exchange_phone));
        assertEquals("浙江省 杭州市 上城区", text(again, R.id.mall_exchange_region));
    }

    @Test
    public void resultShowsTheGoldLeftAndLeadsBackToTheMallOrToTheGame() throws Exception {
        GoldMallActivity mall = openMall();
        GoldMallDetailActivity detail = clickGift(mall, "车载香薰");
        ExchangeActivity form = exchangeForm(detail);
        fill(form, "张三", "13912345678", "文三路 90 号");
        pickZhejiangHangzhou(form);
        form.findViewById(R.id.mall_exchange_submit).performClick();
        ExchangeResultActivity result = AppRunner.next(form, ExchangeResultActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_mall_result_succed_info).getVisibility());
        assertEquals("200", text(result, R.id.mall_result_gold_left));
        result.findViewById(R.id.mall_result_rightTv).performClick();
        // The right button on the result closes result, form and detail, while the mall itself
        // stays open.
        assertTrue(result.isFinishing() && detail.isFinishing() && form.isFinishing() && !mall.isFinishing());
        // Resuming the mall makes it push the new gold, 200, to its page with a javascript URL.
        mallCtl.pause().resume();
        assertEquals("javascript:updateGoldCount(200)", shadowOf(mall.webView).getLastLoadedUrl());

        // Too little gold: the detail goes to the failure result, which offers the game.
        ExchangeResultActivity poor = next(exchangeButton(clickGift(mall, "应急启动电源")), ExchangeResultActivity.class);
        assertEquals(View.VISIBLE, poor.findViewById(R.id.layout_mall_result_fail).getVisibility());
        assertEquals(View.GONE, poor.findViewById(R.id.layout_mall_result_succed_info).getVisibility());
        poor.findViewById(R.id.mall_result_game).performClick();
        assertEquals(GameEntranceActivity.class.getName(),
                shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        // Going to the game from the failure result also closes the mall.
        assertTrue(mall.isFinishing());
    }

    @Test
    public void recordsListTheExchangesNewestFirst() {
        for (String gift : new String[]{"车载香薰", "应急启动电源"}) {
            JSONObject order = new JSONObject();
            order.put("userId", 1);
            order.put("giftName", gift);
            // Gold derived from the name's length: 4 characters give 400, 6 characters give 600.
            order.put("goldCount", gift.length() * 100);
            Backend.store().insert("giftOrders", order);
        }
        GoldMallActivity mall = openMall();
        mall.findViewById(R.id.title_right_tv).performClick();
        ExchangeRecordActivity records = AppRunner.next(mall, ExchangeRecordActivity.class);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 2, 10000));
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The later insert is shown first.
        assertEquals("应急启动电源", text(first, R.id.exchange_gift_name));
        assertEquals("600金币", text(first, R.id.exchange_gold_count));
        // Each row shows a time, set by the store when the order was inserted.
        assertFalse(text(first, R.id.exchange_time).isEmpty());
    }

    @Test
    public void formRefusesAnEmptyNameOrABadPhoneAndSendsNothing() throws Exception {
        ExchangeActivity form = exchangeForm(clickGift(openMall(), "车载香薰"));
        pickZhejiangHangzhou(form);
        // The region is already picked, so only the empty name stops the first submit.
        fill(form, "", "13912345678", "文三路 90 号");
        form.findViewById(R.id.mall_exchange_submit).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the phone check.
        fill(form, "张三", "1391234", "文三路 90 号");
        form.findViewById(R.id.mall_exchange_submit).performClick();
        assertEquals("手机格式有误", ShadowToast.getTextOfLatestToast());
        // Gives any async reply 300 ms to arrive before checking that nothing started and nothing
        // was stored.
        AppRunner.idleUntil(() -> false, 300);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(Backend.store().all("giftOrders").isEmpty());
    }

    @Test
    public void serverRefusesWhenTheGoldIsShortAndTakesNothing() throws Exception {
        ExchangeActivity form = exchangeForm(clickGift(openMall(), "车载香薰"));
        // The form was opened with 500, so only the server's check can refuse this exchange.
        me.put("usableGoldCount", 100);  // spent elsewhere since the app cached 500
        fill(form, "张三", "13912345678", "文三路 90 号");
        pickZhejiangHangzhou(form);
        form.findViewById(R.id.mall_exchange_submit).performClick();
        // String.valueOf keeps the check from failing on a null while no toast has shown yet.
        assertTrue(AppRunner.idleUntil(() -> "金币不足，兑换失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(100, me.getLongValue("usableGoldCount"));
        // A refused exchange leaves gold, stock and orders as they were.
        assertEquals(10, Backend.store().get("gifts", 1).getLongValue("store"));
        assertTrue(Backend.store().all("giftOrders").isEmpty());
    }

    /** User 1 logs in, My tab -> 金币商城. */
    private GoldMallActivity openMall() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        // The My tab's views appear after the tab is shown, so the mall entry is awaited before
        // clicking.
        AppRunner.idleUntil(() -> main.findViewById(R.id.my_mall) != null, 3000);
        main.findViewById(R.id.my_mall).performClick();
        // Keeps the controller and the URL for later clickGift calls and for pausing the mall.
        mallCtl = controller(main, GoldMallActivity.class);
        mallUrl = shadowOf(mallCtl.get().webView).getLastLoadedUrl();
        return mallCtl.get();
    }

    /** Clicks the gift's link on the mall page: the link calls ShoppingStore.goodDetail with what the page wrote. */
    private GoldMallDetailActivity clickGift(GoldMallActivity mall, String name) throws Exception {
        // Matches a goodDetail link whose text is exactly the gift name; its three quoted numbers
        // are passed on unchanged as strings.
        Matcher link = Pattern.compile("goodDetail\\('(\\d+)','(\\d+)','(\\d+)'\\)\">" + name + "<").matcher(AppRunner.page(mallUrl));
        assertTrue(link.find());
        // The call runs as the page's click would, and the mall then starts the detail screen.
        bridge(mall, "ShoppingStore", "goodDetail", link.group(1), link.group(2), link.group(3));
        return next(mall, GoldMallDetailActivity.class);
    }

    /** The detail's bottom button (a TextView the screen adds without an id). */
    private static View exchangeButton(GoldMallDetailActivity detail) {
        ArrayList<View> found = new ArrayList<>();
        // Found by its text, since the button has no id; found.get(0) throws if it is missing.
        detail.getWindow().getDecorView().findViewsWithText(found, "我要兑换", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return found.get(0);
    }

    private ExchangeActivity exchangeForm(GoldMallDetailActivity detail) {
        return next(exchangeButton(detail), ExchangeActivity.class);
    }

    /** Region field -> the wheel dialog: 浙江省, its first city and district, 确定. */
    private static void pickZhejiangHangzhou(ExchangeActivity form) {
        form.findViewById(R.id.mall_exchange_region).performClick();
        // The region dialog is a fragment shown by tag, so the test waits for it before reading
        // its view.
        AppRunner.idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag("WheelRegionDialogFragment") != null, 3000);
        View dialog = form.getSupportFragmentManager().findFragmentByTag("WheelRegionDialogFragment").getView();
        ((WheelView) dialog.findViewById(R.id.wheel_province)).setCurrentItem(10);
        dialog.findViewById(R.id.wheel_region_ok).performClick();
        // Lets the region text update before the caller reads or submits it.
        AppRunner.idleUntil(() -> false, 100);
    }

    private static void fill(ExchangeActivity form, String name, String phone, String address) {
        ((EditText) form.findViewById(R.id.mall_exchange_nick)).setText(name);
        ((EditText) form.findViewById(R.id.mall_exchange_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.mall_exchange_address)).setText(address);
    }

    /** Calls a JavaScript bridge method the activity registered, as the page's script does (Robolectric runs no JS). */
    private static void bridge(BaseWebViewActivity a, String name, String method, String... args) throws Exception {
        // The object registered under that name, as a script on the page would see it.
        Object bridge = shadowOf(a.webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge method called here takes only String parameters, one per argument.
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        // Exceptions in the bridge method come back wrapped in an InvocationTargetException and
        // fail the test.
        m.invoke(bridge, (Object[]) args);
    }

    private static <T extends Activity> T next(View clicked, Class<T> type) {
        // The clicked view's context is the activity that starts the next screen.
        return next((Activity) clicked.getContext(), type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return controller(from, type).get();
    }

    private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        // Waits up to 10 s for a started intent; if none comes, the next line gets null and the
        // test fails.
        AppRunner.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        // getNextStartedActivity consumes the intent, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is ready to click.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
