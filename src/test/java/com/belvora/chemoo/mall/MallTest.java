/*
 * Tests the goods mall and the order life cycle through Robolectric against a backend reset before
 * each test: listing and detail, follow, buying with balance or Alipay, addresses, shipping,
 * review, return and after-sale. Screens are reached by clicking through the main activity's tabs
 * and chained with AppRunner.next; popups and dialogs are driven through the latest popup window
 * or dialog. Results from child screens are handed back with receiveResult, because separately
 * built activities do not get each other's results. Each check looks at both screen text and the
 * backend's stored rows, whose seed orders, users and addresses the assertions rely on.
 */
package com.belvora.chemoo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.AddrManagerActivity;
import com.belvora.chemoo.activity.AddressActivity;
import com.belvora.chemoo.activity.AfterSaleActivity;
import com.belvora.chemoo.activity.GoodsCActivity;
import com.belvora.chemoo.activity.GoodsDetailActivity;
import com.belvora.chemoo.activity.MyOrderListActivity;
import com.belvora.chemoo.activity.OrderActivity;
import com.belvora.chemoo.activity.OrderCommentActivity;
import com.belvora.chemoo.activity.OrderInfoActivity;
import com.belvora.chemoo.activity.ReturnRequestActivity;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** The mall, goods detail, buying and paying, addresses, orders, review, return and after-sale. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Before
    public void cleanServer() {
        // Every test starts from the seed data, so order ids such as 4 and 5 and the balances
        // below are predictable.
        AppRunner.freshBackend();
    }

    @Test
    public void mallListsGoodsAndOpensTheDetail() {
        ListView mall = openMall(AppRunner.login("13800000001", "123456"));
        // The seeded mall has three goods; row 0 shows topic and price.
        assertEquals(3, mall.getAdapter().getCount());
        assertEquals("镀晶洗车套装", text(mall.getAdapter().getView(0, null, mall), R.id.tv_topic));
        assertEquals("¥88.0", text(mall.getAdapter().getView(0, null, mall), R.id.tv_price));
        // Row 2 of the mall list is goods 1, whose follow row and params page are checked below.
        GoodsDetailActivity detail = openDetail(mall, 2);
        assertEquals("车载手机支架", text(detail, R.id.tv_name));
        assertEquals("¥39.0", text(detail, R.id.tv_sprice));
        assertEquals("库存200个", text(detail, R.id.tv_kucun));
    }

    @Test
    public void detailShowsCommentsFollowsAndOpensTheParams() {
        GoodsDetailActivity detail = openDetail(openMall(AppRunner.login("13800000001", "123456")), 2);
        // Comments load after the detail, so the count label is awaited.
        assertTrue(AppRunner.idleUntil(() -> "评价（1）".equals(text(detail, R.id.tv_comment_num)), 10000));
        ListView comments = (ListView) detail.findViewById(R.id.listView);
        // The first comment is the row after the list's headers.
        View first = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        assertEquals("很稳，手机不会掉", text(first, R.id.tv_content));
        assertEquals("关注", text(detail, R.id.btn_gz));
        detail.findViewById(R.id.btn_gz).performClick();
        assertTrue(AppRunner.idleUntil(() -> "已关注".equals(text(detail, R.id.btn_gz)), 10000));
        // Following stores one row for user 1 and goods 1; following again removes it.
        assertEquals(1, Backend.store().count("goodsFollows", f -> f.getLongValue("userId") == 1 && f.getLongValue("goodsId") == 1));
        detail.findViewById(R.id.btn_gz).performClick();
        assertTrue(AppRunner.idleUntil(() -> "关注".equals(text(detail, R.id.btn_gz)), 10000));
        assertEquals(0, Backend.store().count("goodsFollows", f -> f.getLongValue("userId") == 1 && f.getLongValue("goodsId") == 1));
        detail.findViewById(R.id.rl_params).performClick();
        WebViewActivity params = AppRunner.next(detail, WebViewActivity.class);
        String url = shadowOf((WebView) params.findViewById(R.id.common_webview)).getLastLoadedUrl();
        // The params page is the goods' static HTML page.
        assertEquals("http://static.example/goods/1.html", url);
        String page = AppRunner.page(url);
        assertTrue(page.contains("车载手机支架") && page.contains("银色"));
    }

    /** Tapping 参数 while the goods detail is still on its way does nothing, and the detail then shows. */
    @Test
    public void paramsTappedBeforeTheDetailLoadsDoesNothing() {
        ListView mall = openMall(AppRunner.login("13800000001", "123456"));
        // Starts the detail screen; the line below builds it from the intent.
        mall.getAdapter().getView(2, null, mall).performClick();
        GoodsDetailActivity detail;
        // A slow server: while its store is held it cannot answer, so the detail is not in at the tap.
        synchronized (Backend.store()) {
            detail = AppRunner.next((MainActivity) mall.getContext(), GoodsDetailActivity.class);
            // The name is still empty, so the detail data has not arrived when the params row is
            // clicked.
            assertEquals("", text(detail, R.id.tv_name));
            detail.findViewById(R.id.rl_params).performClick();
        }
        assertTrue(AppRunner.idleUntil(() -> "车载手机支架".equals(text(detail, R.id.tv_name)), 10000));
        // The click while the data was missing started no screen, even after the detail arrived.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void buyWithBalancePaysTheOrderAndAlipayLeavesItUnpaid() {
        // One plus click and spec label 1: quantity 2 at 39.0 makes the total 78.0.
        OrderActivity order = openOrder("13800000001", 1, 1);
        assertEquals("北京市北京市朝阳区建国路88号", text(order, R.id.tv_detail_addr));
        assertEquals("¥78.0", text(order, R.id.tv_total_price));
        // Pay-style row 2 pays from the balance; the dialog then confirms.
        pay(order, 2);
        clickDialog(R.id.dialog_right);
        assertTrue(AppRunner.idleUntil(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Order 4 is the first order created after the seeded ones.
        JSONObject paid = Backend.store().get("orders", 4);
        assertEquals(2, paid.getIntValue("status"));
        // The chosen spec label is stored with the order as its param.
        assertEquals("银色", paid.getString("param"));
        assertEquals(50.5, Backend.store().get("users", 1).getDoubleValue("money"), 0);

        OrderActivity second = openOrder("13800000001", 0, 0);
        // Scripts the answer of the next Alipay call before paying.
        PayTask.setNextResultStatus("9000");
        pay(second, 0);
        assertTrue(AppRunner.idleUntil(second::isFinishing, 10000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The app shows success and closes, while the new order 5 stays at status 1 on the server.
        assertEquals(1, Backend.store().get("orders", 5).getIntValue("status"));
    }

    @Test
    public void orderWithoutAddressOrWithAShortBalanceIsRefused() {
        OrderActivity order = openOrder("13800000002", 0, 0);
        // User 2 has no address, so the add-address row is shown.
        assertEquals(View.VISIBLE, order.findViewById(R.id.rl_addr).getVisibility());
        order.findViewById(R.id.ll_pay).performClick();
        assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
        // Without an address no pay popup is shown, or the one shown has been closed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null
                || !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        order.findViewById(R.id.rl_addr).performClick();
        AddressActivity add = AppRunner.next(order, AddressActivity.class);
        ((EditText) add.findViewById(R.id.et_username)).setText("小鹿");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("1380000");
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("手机号码不合法!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13800000002");
        add.findViewById(R.id.rl_addr).performClick();
        // The region popup's finish button takes its current choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_finish).performClick();
        ((EditText) add.findViewById(R.id.et_addr)).setText("长安街1号");
        add.findViewById(R.id.tv_submit).performClick();
        assertTrue(AppRunner.idleUntil(add::isFinishing, 10000));
        // The address screen has finished; its result is handed to the order screen, which then
        // shows the new address.
        shadowOf(order).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("北京市北京市长安街1号", text(order, R.id.tv_detail_addr));

        pay(order, 2);
        clickDialog(R.id.dialog_right);
        assertTrue(AppRunner.idleUntil(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Clears the first failure toast so that the next wait needs a new one.
        ShadowToast.reset();
        // Pay-style rows 2 and 3 both fail for user 2.
        pay(order, 3);
        clickDialog(R.id.dialog_right);
        assertTrue(AppRunner.idleUntil(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Neither attempt takes money or gold, and user 2's orders stay at status 1.
        assertEquals(0, Backend.store().get("users", 2).getDoubleValue("money"), 0);
        assertEquals(20, Backend.store().get("users", 2).getIntValue("gold"));
        assertEquals(2, Backend.store().count("orders", o -> o.getIntValue("userId") == 2 && o.getIntValue("status") == 1));
    }

    @Test
    public void addressesAreAddedPickedAndDeleted() {
        OrderActivity order = openOrder("13800000001", 0, 0);
        AddrManagerActivity first = openAddresses(order);
        first.findViewById(R.id.btn_addr).performClick();
        AddressActivity add = AppRunner.next(first, AddressActivity.class);
        ((EditText) add.findViewById(R.id.et_username)).setText("李娜");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13912345678");
        add.findViewById(R.id.rl_addr).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_finish).performClick();
        // The region popup's finish takes its current choice, shown on the screen.
        assertEquals("北京市", text(add, R.id.tv_addr));
        ((EditText) add.findViewById(R.id.et_addr)).setText("人民路1号");
        add.findViewById(R.id.tv_submit).performClick();
        // Saving the address from the list updates the order screen, awaited until the new name
        // shows.
        assertTrue(AppRunner.idleUntil(() -> "李娜".equals(text(order, R.id.tv_username)), 10000));
        assertEquals("北京市北京市人民路1号", text(order, R.id.tv_detail_addr));
        JSONObject saved = Backend.store().get("addresses", 2);
        // The new address becomes the default one, status 1, and the old one drops to 0.
        assertEquals(1, saved.getIntValue("status"));
        assertEquals(0, Backend.store().get("addresses", 1).getIntValue("status"));

        AddrManagerActivity manager = openAddresses(order);
        ListView rows = (ListView) manager.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        // Picking row 1 chooses another address; the result is handed back to the order screen
        // below.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(order).receiveResult(manager.getIntent(), shadowOf(manager).getResultCode(),
                shadowOf(manager).getResultIntent());
        assertEquals("王杰", text(order, R.id.tv_username));

        AddrManagerActivity again = openAddresses(order);
        ListView list = (ListView) again.findViewById(R.id.listView);
        // Item id 1 with menu info at position 0 deletes the first listed address once the dialog
        // is confirmed.
        again.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        clickDialog(R.id.dialog_right);
        // One address remains, both in the list and in the store.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals(1, Backend.store().all("addresses").size());
        assertEquals("王杰", Backend.store().all("addresses").get(0).getString("linkman"));
    }

    @Test
    public void confirmedOrderMovesToReceivedAndShowsItsShipping() {
        MyOrderListActivity orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // Rows 0 and 2 are the seeded after-sale and shipped orders.
        assertEquals("售后详情", text(row(list, 0), R.id.tv_right));
        assertEquals("确认到货", text(row(list, 2), R.id.tv_right));
        row(list, 2).findViewById(R.id.tv_left).performClick();
        OrderInfoActivity info = AppRunner.next(orders, OrderInfoActivity.class);
        // The order info loads the shipping company and number from the server.
        assertTrue(AppRunner.idleUntil(() -> "物流公司：顺丰速运".equals(text(info, R.id.tv_company)), 10000));
        assertEquals("运单号码：SF1029384756", text(info, R.id.tv_num));

        row(list, 2).findViewById(R.id.tv_right).performClick();
        clickDialog(R.id.dialog_right);
        // A confirmed order becomes received: its left button turns to review and order 1 gets
        // status 4.
        assertTrue(AppRunner.idleUntil(() -> "评价返积分".equals(text(row(list, 2), R.id.tv_left)), 10000));
        assertEquals(4, Backend.store().get("orders", 1).getIntValue("status"));
    }

    @Test
    public void receivedOrderIsReviewedOrReturned() throws Exception {
        MyOrderListActivity orders = openOrders();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // Row 1 is the received order, order 2.
        row(list, 1).findViewById(R.id.tv_left).performClick();
        OrderCommentActivity review = AppRunner.next(orders, OrderCommentActivity.class);
        review.findViewById(R.id.btn_comment).performClick();
        // A review with neither text nor picture is refused before anything is sent.
        assertEquals("请输入评论内容或上传图片", ShadowToast.getTextOfLatestToast());
        takePhoto(review);
        ((EditText) review.findViewById(R.id.et_content)).setText("做工不错");
        review.findViewById(R.id.btn_comment).performClick();
        assertTrue(AppRunner.idleUntil(review::isFinishing, 10000));
        // The review moves order 2 to status 6 and stores a comment with the text and a file
        // picture.
        assertEquals(6, Backend.store().get("orders", 2).getIntValue("status"));
        JSONObject comment = Backend.store().get("goodsComments", 2);
        assertEquals("做工不错", comment.getString("replyContent"));
        assertTrue(comment.getJSONArray("picture").getString(0).startsWith("file:"));

        row(list, 1).findViewById(R.id.tv_right).performClick();
        ReturnRequestActivity request = AppRunner.next(orders, ReturnRequestActivity.class);
        ((RadioButton) request.findViewById(R.id.rb_huanhuo)).setChecked(true);
        request.findViewById(R.id.iv_add).performClick();
        request.findViewById(R.id.iv_add).performClick();
        // Two plus clicks give a quantity of 2, which is stored as number.
        assertEquals("2", text(request, R.id.tv_num));
        ((EditText) request.findViewById(R.id.et_content)).setText("支架松动");
        request.findViewById(R.id.btn_apply).performClick();
        assertTrue(AppRunner.idleUntil(request::isFinishing, 10000));
        // The request moves order 2 to status 7 and stores an after-sale row for it.
        assertEquals(7, Backend.store().get("orders", 2).getIntValue("status"));
        JSONObject sale = Backend.store().first("afterSales", "orderId", 2);
        assertEquals("EXCHANGE", sale.getString("type"));
        assertEquals(2, sale.getIntValue("number"));
    }

    @Test
    public void afterSaleShowsItsProgressAndReturnAddress() {
        MyOrderListActivity orders = openOrders();
        row((ListView) orders.findViewById(R.id.listView), 0).findViewById(R.id.tv_right).performClick();
        AfterSaleActivity sale = AppRunner.next(orders, AfterSaleActivity.class);
        // The after-sale screen loads its progress text and then shows the return address.
        assertTrue(AppRunner.idleUntil(() -> "商家已同意换货，请寄回商品".equals(text(sale, R.id.tv_rate)), 10000));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.ll_details).getVisibility());
        assertEquals("地址：浙江省杭州市西湖区文三路100号 售后部", text(sale, R.id.tv_addr));
    }

    /** GoodsCActivity is a screen nothing in the app opens (README): started with the extras it reads. */
    @Test
    public void goodsOfACategoryOpenTheirDetail() {
        // The app is started before the category screen is built from its intent.
        AppRunner.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsCActivity.class)
                .putExtra("infoid", 1L).putExtra("title", "车载用品");
        GoodsCActivity category = Robolectric.buildActivity(GoodsCActivity.class, intent).setup().get();
        GridView grid = (GridView) category.findViewById(R.id.gridview);
        assertTrue(AppRunner.idleUntil(() -> grid.getAdapter() != null, 10000));
        assertEquals("车载用品", text(category, R.id.tv_title));
        // Category 1 has two goods in the grid.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("行车记录仪", text(grid.getAdapter().getView(0, null, grid), R.id.tv_topic));
        grid.getAdapter().getView(1, null, grid).performClick();
        // Clicking a cell starts the detail with that goods' id as infoid.
        assertEquals(1L, shadowOf(category).getNextStartedActivity().getLongExtra("infoid", 0));
    }

    /** The grid's add cell -> 拍照选择 -> the camera writes its picture and answers OK, as the host's camera would. */
    private static void takePhoto(Activity screen) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.moment_publish_images);
        // Grid item 0 is the add cell, which opens the action sheet.
        grid.performItemClick(null, 0, 0);
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        // Child 2 of the sheet is the take-photo item.
        sheet.getChildAt(2).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The camera intent names the file to write in EXTRA_OUTPUT.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 by 30 PNG makes a real, readable picture file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null, as with a camera given EXTRA_OUTPUT, so the screen must read
        // the picture from that file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** My tab -> 我的订单, loaded (seed user 1 has orders 3, 2, 1: after-sale, received, shipped). */
    private MyOrderListActivity openOrders() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        AppRunner.idleUntil(() -> main.findViewById(R.id.cmrl_my_order) != null, 3000);
        main.findViewById(R.id.cmrl_my_order).performClick();
        MyOrderListActivity orders = AppRunner.next(main, MyOrderListActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // A ListView's wrapped adapter also counts header rows, so more than 3 entries is awaited.
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 10000);
        return orders;
    }

    /** The order row at that position (below the list's header). */
    private static View row(ListView list, int position) {
        // Each call builds a new row view, so text read after an update reflects the new data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** 修改地址 on the order screen: the address list, loaded. */
    private static AddrManagerActivity openAddresses(OrderActivity order) {
        order.findViewById(R.id.rl_modify_addr).performClick();
        AddrManagerActivity manager = AppRunner.next(order, AddrManagerActivity.class);
        ListView rows = (ListView) manager.findViewById(R.id.listView);
        // Waits until the address rows have loaded.
        AppRunner.idleUntil(() -> rows.getAdapter() != null, 10000);
        return manager;
    }

    /** Mall row -> detail -> 购买 -> quantity (plus clicks) and spec label -> 确定: the order screen, address loaded. */
    private OrderActivity openOrder(String phone, int plus, int label) {
        GoodsDetailActivity detail = openDetail(openMall(AppRunner.login(phone, "123456")), 2);
        detail.findViewById(R.id.btn_goumai).performClick();
        // Buying opens the quantity and spec popup.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < plus; i++) {
            // Each plus click raises the quantity by one.
            pop.findViewById(R.id.iv_add).performClick();
        }
        ((ViewGroup) pop.findViewById(R.id.labels)).getChildAt(label).performClick();
        pop.findViewById(R.id.btn_goumai_pop).performClick();
        OrderActivity order = AppRunner.next(detail, OrderActivity.class);
        // The wait is capped at 3 s and its result ignored, so a user without an address still
        // gets the screen.
        AppRunner.idleUntil(() -> order.findViewById(R.id.rl_modify_addr).getVisibility() == View.VISIBLE, 3000);
        return order;
    }

    /** 去支付 -> the pay-style popup -> the style's row (Alipay, row 0, comes preselected) -> 确认支付. */
    private static void pay(OrderActivity order, int style) {
        order.findViewById(R.id.ll_pay).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView styles = (ListView) pop.findViewById(R.id.lv);
        // Row 0 is already chosen, so clicking it is skipped.
        if (style > 0) {
            styles.performItemClick(styles.getAdapter().getView(style, null, styles), style, style);
        }
        pop.findViewById(R.id.btn_pay).performClick();
    }

    private static void clickDialog(int button) {
        // Always the most recent dialog, the one the last click opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static GoodsDetailActivity openDetail(ListView mall, int row) {
        mall.getAdapter().getView(row, null, mall).performClick();
        GoodsDetailActivity detail = AppRunner.next((MainActivity) mall.getContext(), GoodsDetailActivity.class);
        // The detail is returned only after its name has loaded, or after 10 s.
        AppRunner.idleUntil(() -> text(detail, R.id.tv_name).length() > 0, 10000);
        return detail;
    }

    private static ListView openMall(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.main_discover_tab)).performClick();
        AppRunner.idleUntil(() -> main.findViewById(R.id.rb_mall) != null, 3000);
        ((RadioButton) main.findViewById(R.id.rb_mall)).performClick();
        // The mall list appears inside the main activity, so both the view and its adapter are
        // awaited.
        AppRunner.idleUntil(() -> main.findViewById(R.id.lv) != null && ((ListView) main.findViewById(R.id.lv)).getAdapter() != null, 10000);
        return (ListView) main.findViewById(R.id.lv);
    }

    private static String text(Activity screen, int id) {
        // Looks in the whole window, so views outside the content view are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
