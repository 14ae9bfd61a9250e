package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Every signed-in job rests on HttpUtil sending the token that login stored. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private String body;
    private String failure;
    private boolean finished;

    @Test
    public void storedTokenIsSent() {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.start();
        JSONObject user = Backend.store().all("users").get(0);
        JSONObject session = new JSONObject();
        // nanoTime makes the token unique, so it cannot match a session left by another test in
        // the shared store.
        session.put("token", "t-" + System.nanoTime());
        session.put("userId", user.getLongValue("id"));
        session.put("expireTime", Backend.now() + 60000);
        Backend.store().insert("sessions", session);
        CookieUtils.set("X-Access-Auth-Token", session.getString("token"), app);

        HttpUtil.getInstance().get(app, HostManager.getApiHost() + "/user/info", null, new ResponseHandler() {
            @Override
            public void onSuccess(String responsText) {
                body = responsText;
            }

            @Override
            public void onFailure(String errorMsg, String errorType) {
                failure = errorType;
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        });
        // The handler's fields are set on the main looper, which idleUntil drives until onFinish
        // has run; body then tells whether it succeeded.
        assertTrue(AppRunner.idleUntil(() -> finished, 10000));
        assertNotNull("request failed: " + failure, body);
        assertEquals(user.getString("username"), JSON.parseObject(body).getString("username"));
    }
}
