// Stand-in for MobTools' MobUIShell: the screen on which ShareSDK shows a platform's authorise page. The page is built
// by the AuthorizeAdapter that the meta-data "AuthorizeAdapter" of this activity's manifest entry names (the plain
// adapter when none is named); its body offers the stand-in account, and the answer goes back to the Platform.
package com.mob.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * The library's MobUIShell hosts the SDK's own pages, such as a platform's login web page; this
 * stub builds the authorise page itself, makes no network login, and grants or refuses on one tap
 * (back refuses).
 */
public class MobUIShell extends Activity {

    public static final String EXTRA_PLATFORM = "platform";

    private Platform platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        platform = Platform.authorizing();
        AuthorizeAdapter adapter = adapter();
        adapter.setActivity(this);
        adapter.onCreate();
        String name = title(getIntent().getStringExtra(EXTRA_PLATFORM));
        adapter.getTitleLayout().getTvTitle().setText(name + "授权");
        adapter.getTitleLayout().getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = com.mob.tools.utils.R.dipToPx(this, 24);
        body.setPadding(pad, pad, pad, pad);
        TextView ask = new TextView(this);
        ask.setText("车么 将使用你的" + name + "账号（"
                + System.getProperty("chemoo.oauth.nickname", "车友_" + getIntent().getStringExtra(EXTRA_PLATFORM))
                + "）登录");
        ask.setTextSize(16);
        body.addView(ask);
        Button grant = new Button(this);
        grant.setText("授权并登录");
        grant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        body.addView(grant);
        ((FrameLayout) adapter.getBodyView()).addView(body);
        setContentView(adapter.getPage());
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean granted) {
        if (platform != null) {
            platform.authorized(granted);
            platform = null;
        }
        finish();
    }

    private AuthorizeAdapter adapter() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString("AuthorizeAdapter");
            if (name != null) {
                return (AuthorizeAdapter) Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: the plain page
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the AuthorizeAdapter", e);
        }
        return new AuthorizeAdapter();
    }

    private static String title(String platform) {
        if ("Wechat".equals(platform)) {
            return "微信";
        }
        if ("QZone".equals(platform)) {
            return "QQ";
        }
        if ("SinaWeibo".equals(platform)) {
            return "新浪微博";
        }
        return String.valueOf(platform);
    }
}
