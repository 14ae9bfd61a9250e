/*
 * Runs the wallet under Robolectric against the local backend: balance, statement and withdraw
 * page, then recharge through the Alipay and WeChat paths. openWallet logs in seed user 1 once per
 * test and keeps main the same way TaskTest does. openRecharge goes through the wallet each time
 * it is called. The asserts check the screens and also the topUpOrders, walletDetails and users
 * records in Backend.store(). A direct callback post checks that an unpaid order cannot be turned
 * into money.
 */
package com.belvora.chemoo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.MoneyDetailsActivity;
import com.belvora.chemoo.activity.MyAccountActivity;
import com.belvora.chemoo.activity.RechargeActivity;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;

/** The wallet (balance, statement, withdraw page) and recharge through the Alipay and WeChat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Set by the first openWallet call in a test and reused by later calls.
     */
    private MainActivity main;

    @Before
    public void cleanServer() {
        AppRunner.freshBackend();
    }

    @Test
    public void walletShowsBalanceStatementAndWithdrawPage() throws Exception {
        MyAccountActivity wallet = openWallet();
        assertEquals("128.5元", balance(wallet));
        wallet.findViewById(R.id.rl_details).performClick();
        MoneyDetailsActivity details = AppRunner.next(wallet, MoneyDetailsActivity.class);
        ListView list = (ListView) details.findViewById(R.id.listView);
        // The footer views are subtracted, so 2 counts only the statement entries of the seed.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2, 10000));
        // Position 0 with no header offset, so this list is expected to have no header views.
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money);
        assertEquals("-71.5", first.getText().toString());

        wallet.findViewById(R.id.rl_fund).performClick();
        WebViewActivity withdraw = AppRunner.next(wallet, WebViewActivity.class);
        String url = shadowOf((WebView) withdraw.findViewById(R.id.common_webview)).getLastLoadedUrl();
        assertEquals("http://api.service-two.example/web/withdrawal", url);
        // Reuses TaskTest.fetch with no token; the withdraw page is on another host than the task
        // API.
        assertTrue(TaskTest.fetch(url, null).contains("提现"));
    }

    @Test
    public void paidAlipayAnswerTopsUpTheBalance() {
        RechargeActivity recharge = openRecharge();
        ((EditText) recharge.findViewById(R.id.et_charges)).setText("100");
        // Sets the answer the stubbed PayTask gives to the next payment; this test relies on
        // "9000" being treated as paid.
        PayTask.setNextResultStatus("9000");
        recharge.findViewById(R.id.btn_recharge).performClick();
        JSONObject user = Backend.store().get("users", 1);
        // 128.5 plus the 100 recharged gives 228.5, read from the user record.
        assertTrue(AppRunner.idleUntil(() -> user.getDoubleValue("money") == 228.5, 10000));
        assertTrue(AppRunner.idleUntil(recharge::isFinishing, 10000));
        assertEquals("PAID", Backend.store().all("topUpOrders").get(0).getString("status"));
        // The statement held two seed entries, so the recharge entry is the third, at index 2.
        assertEquals("支付宝充值", Backend.store().all("walletDetails").get(2).getString("content"));
        // openWallet reuses main and opens a fresh wallet, so this balance comes from a new
        // request.
        assertEquals("228.5元", balance(openWallet()));
    }

    @Test
    public void unpaidAlipayOrWeChatAnswerLeavesTheBalance() throws Exception {
        RechargeActivity recharge = openRecharge();
        ((EditText) recharge.findViewById(R.id.et_charges)).setText("100");
        // No result status is set, and the test expects the payment to count as failed and the
        // screen to stay open.
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertTrue(AppRunner.idleUntil(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(!recharge.isFinishing());

        recharge.findViewById(R.id.rl_wechat_pay).performClick();
        // Choosing WeChat is checked through the resource id that the selection image was created
        // from.
        assertEquals(R.drawable.img_zhifu_yixuanzhong,
                shadowOf(((ImageView) recharge.findViewById(R.id.iv_wechat_select)).getDrawable()).getCreatedFromResId());
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertTrue(AppRunner.idleUntil(() -> "正常调起支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        List<JSONObject> orders = Backend.store().all("topUpOrders");
        // One order is stored for each attempt: Alipay first, then WeChat, and neither is paid.
        assertEquals(2, orders.size());
        assertEquals("WECHAT", orders.get(1).getString("type"));
        assertTrue(orders.stream().allMatch(o -> "UNPAID".equals(o.getString("status"))));
        String token = Backend.store().first("sessions", "userId", 1).getString("token");
        String forged = "{\"result\":\"out_trade_no=" + orders.get(0).getString("orderNo") + "\"}";
        // A callback naming the first order's number but carrying no paid answer is refused with
        // 10002 in the body.
        assertTrue(post("http://api.shop.example/topUp/callback", token, forged).contains("10002"));
        // 0 is the delta: the balance must stay exactly 128.5.
        assertEquals(128.5, Backend.store().get("users", 1).getDoubleValue("money"), 0);
        assertEquals("128.5元", balance(openWallet()));
    }

    @Test
    public void rechargeEmptyOrOverTheCapIsRefused() {
        RechargeActivity recharge = openRecharge();
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertEquals("充值金额不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.et_charges)).setText("50000.01");
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertEquals("当天最多充值不能超过50000元", ShadowToast.getTextOfLatestToast());
        // Idles 500 ms so any request a refused click had sent would have reached the store before
        // checking that no order exists.
        AppRunner.idleUntil(() -> false, 500);
        assertTrue(Backend.store().all("topUpOrders").isEmpty());
    }

    /** My tab -> 钱包 for seed user 1, once the balance has loaded. */
    private MyAccountActivity openWallet() {
        if (main == null) {
            main = AppRunner.login("13800000001", "123456");
            ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
            AppRunner.idleUntil(() -> main.findViewById(R.id.cmrl_qb) != null, 3000);
        }
        main.findViewById(R.id.cmrl_qb).performClick();
        MyAccountActivity wallet = AppRunner.next(main, MyAccountActivity.class);
        // Waits until the balance text is filled in; callers then read it, suffix 元 included.
        AppRunner.idleUntil(() -> !balance(wallet).isEmpty(), 10000);
        return wallet;
    }

    /**
     * Each call opens a new wallet and starts RechargeActivity from it.
     */
    private RechargeActivity openRecharge() {
        MyAccountActivity wallet = openWallet();
        wallet.findViewById(R.id.rl_pay).performClick();
        return AppRunner.next(wallet, RechargeActivity.class);
    }

    /**
     * Always sets the token header and writes the JSON as UTF-8. Like fetch, it throws instead of
     * returning the body on an error status.
     */
    private static String post(String url, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty(Backend.TOKEN_HEADER, token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Returns the label as shown, with its 元 suffix, for example "128.5元".
     */
    private static String balance(MyAccountActivity wallet) {
        return ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString();
    }
}
