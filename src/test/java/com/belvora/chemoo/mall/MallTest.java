package com.belvora.chemoo.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.GoodsDetailActivity;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** J86-J95: the mall, goods detail, buying and paying, addresses, orders, review, return and after-sale. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Before
    public void cleanServer() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void mallListsGoodsAndOpensTheDetail() {
        ListView mall = openMall(AppRunner.login("13800000001", "123456"));
        assertEquals(3, mall.getAdapter().getCount());
        assertEquals("镀晶洗车套装", text(mall.getAdapter().getView(0, null, mall), R.id.tv_topic));
        assertEquals("¥88.0", text(mall.getAdapter().getView(0, null, mall), R.id.tv_price));
        GoodsDetailActivity detail = openDetail(mall, 2);
        assertEquals("车载手机支架", text(detail, R.id.tv_name));
        assertEquals("¥39.0", text(detail, R.id.tv_sprice));
        assertEquals("库存200个", text(detail, R.id.tv_kucun));
    }

    @Test
    public void detailShowsCommentsFollowsAndOpensTheParams() {
        GoodsDetailActivity detail = openDetail(openMall(AppRunner.login("13800000001", "123456")), 2);
        assertTrue(AppRunner.idleUntil(() -> "评价（1）".equals(text(detail, R.id.tv_comment_num)), 10000));
        ListView comments = (ListView) detail.findViewById(R.id.listView);
        View first = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        assertEquals("很稳，手机不会掉", text(first, R.id.tv_content));
        assertEquals("关注", text(detail, R.id.btn_gz));
        detail.findViewById(R.id.btn_gz).performClick();
        assertTrue(AppRunner.idleUntil(() -> "已关注".equals(text(detail, R.id.btn_gz)), 10000));
        assertEquals(1, Backend.store().count("goodsFollows", f -> f.getLongValue("userId") == 1 && f.getLongValue("goodsId") == 1));
        detail.findViewById(R.id.btn_gz).performClick();
        assertTrue(AppRunner.idleUntil(() -> "关注".equals(text(detail, R.id.btn_gz)), 10000));
        assertTrue(Backend.store().all("goodsFollows").isEmpty());
        detail.findViewById(R.id.rl_params).performClick();
        WebViewActivity params = AppRunner.next(detail, WebViewActivity.class);
        assertEquals("http://static.example/goods/1.html", params.getIntent().getStringExtra("webview_url"));
    }

    private static GoodsDetailActivity openDetail(ListView mall, int row) {
        mall.getAdapter().getView(row, null, mall).performClick();
        GoodsDetailActivity detail = AppRunner.next((MainActivity) mall.getContext(), GoodsDetailActivity.class);
        AppRunner.idleUntil(() -> text(detail, R.id.tv_name).length() > 0, 10000);
        return detail;
    }

    private static ListView openMall(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.main_discover_tab)).performClick();
        AppRunner.idleUntil(() -> main.findViewById(R.id.rb_mall) != null, 3000);
        ((RadioButton) main.findViewById(R.id.rb_mall)).performClick();
        AppRunner.idleUntil(() -> main.findViewById(R.id.lv) != null && ((ListView) main.findViewById(R.id.lv)).getAdapter() != null, 10000);
        return (ListView) main.findViewById(R.id.lv);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
