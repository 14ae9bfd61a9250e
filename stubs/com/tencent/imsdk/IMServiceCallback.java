// Stand-in for the Tencent IM service's callbacks to the app's server. The real service calls the app server's
// callback URL on group events; this stand-in has no service behind it, so the SDK's group calls post the event
// there themselves (CallbackCommand, GroupId, Operator_Account = the signed-in chat user, ...) and answer their
// caller on the main thread once the server has answered {"ActionStatus": "OK"} (otherwise with its ErrorCode and
// ErrorInfo). The URL is a setting: the system property chemoo.im.callbackUrl, by default on the app's development
// API host.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.timchat.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class IMServiceCallback {

    private IMServiceCallback() {
    }

    /** The event of a call on the group. */
    public static JSONObject event(String groupId) {
        JSONObject event = new JSONObject(true);
        event.put("GroupId", groupId);
        return event;
    }

    /** The member list of an exit event. */
    public static JSONArray members(List<String> accounts) {
        JSONArray list = new JSONArray();
        for (String account : accounts) {
            JSONObject member = new JSONObject(true);
            member.put("Member_Account", account);
            list.add(member);
        }
        return list;
    }

    public static void post(final String command, final JSONObject event, final TIMCallBack cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String me = UserInfo.getInstance().getId();
        if (me == null || me.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(6014, "not signed in");
                }
            });
            return;
        }
        event.put("CallbackCommand", command);
        event.put("Operator_Account", me);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String info;
                try {
                    String url = System.getProperty("chemoo.im.callbackUrl", "http://api-dev.example/im/callback");
                    HttpURLConnection c = (HttpURLConnection) new URL(url + "?CallbackCommand=" + command
                            + "&contenttype=json").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(event.toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                        in.transferTo(body);
                    }
                    JSONObject answer = JSON.parseObject(body.toString(StandardCharsets.UTF_8.name()));
                    code = "OK".equals(answer.getString("ActionStatus")) ? 0 : answer.getIntValue("ErrorCode");
                    info = answer.getString("ErrorInfo");
                } catch (Exception e) {
                    code = 6012;
                    info = String.valueOf(e);
                }
                final int error = code;
                final String desc = info;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == 0) {
                            cb.onSuccess();
                        } else {
                            cb.onError(error, desc);
                        }
                    }
                });
            }
        }).start();
    }
}
