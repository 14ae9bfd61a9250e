/*
 * Tests how ResponseHandler turns failed replies into what the screens see. Direct calls to its
 * four-argument onFailure check that error bodies become readable messages passed as errorType
 * without starting anything; real requests to the user info endpoint from a running MainActivity
 * check that a bad or absent token clears the token cookie and opens LoginActivity. Cookies are
 * cleared before each test so no token carries over from another.
 */
package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** How server errors reach the screens: a message for onFailure, or a logout to LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

    private static final String TOKEN = "X-Access-Auth-Token";

    private final Application app = RuntimeEnvironment.getApplication();
    private String failure;
    private boolean finished;

    private final ResponseHandler handler = new ResponseHandler() {
        @Override
        public void onSuccess(String responsText) { }

        @Override
        public void onFailure(String errorMsg, String errorType) {
            failure = errorType;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    };

    @Before
    public void clearCookies() {
        CookieUtils.getCookieStore(app).clear();
    }

    /**
     * Only the status field varies; it carries the app's error code, which need not match the HTTP
     * status.
     */
    private static String errorBody(int status) {
        return "{\"timestamp\":1,\"status\":" + status + ",\"error\":\"Bad Request\",\"message\":\"m\",\"path\":\"/p\"}";
    }

    @Test
    public void errorBodiesBecomeMessages() {
        // HTTP 400 with body status 1003 gives "wrong username or password", so the message
        // follows the body's code, not the HTTP one.
        handler.onFailure(400, null, errorBody(1003), new IOException("400"));
        assertEquals("用户名或密码错误", failure);

        handler.onFailure(404, null, errorBody(404), new IOException("404"));
        assertEquals("资源不存在", failure);

        // A non-JSON body falls back to the generic "network error" message.
        handler.onFailure(502, null, "<html>Bad Gateway</html>", new IOException("502"));
        assertEquals("网络异常", failure);
        // None of these errors logs out.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The app runs on its main screen (HttpUtil and the logout need a screen on ActivityManager's stack). */
    private void onMainScreen() {
        AppRunner.start();
        AppRunner.idleUntil(() -> false, 1000);
        // Each call removes one queued intent, so this empties the queue and leaves only what the
        // logout starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @Test
    public void rejectedTokenLogsOut() {
        onMainScreen();
        // A token with no session behind it.
        CookieUtils.set(TOKEN, "no-such-session", app);
        HttpUtil.getInstance().get(app, HostManager.getApiHost() + "/user/info", null, handler);
        assertTrue(AppRunner.idleUntil(() -> finished, 10000));
        assertLoggedOut();
    }

    @Test
    public void guestOnLoginOnlyRequestLogsOut() {
        onMainScreen();
        // No token cookie at all, on an endpoint that needs login.
        HttpUtil.getInstance().get(app, HostManager.getApiHost() + "/user/info", null, handler);
        assertTrue(AppRunner.idleUntil(() -> finished, 10000));
        assertLoggedOut();
    }

    private void assertLoggedOut() {
        assertNull(CookieUtils.get(TOKEN, app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("LoginActivity not started", started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
