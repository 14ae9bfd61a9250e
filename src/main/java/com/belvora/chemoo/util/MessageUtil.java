/*
 * Updates the status stored inside a game-invite message held in a local SQLite message table, and
 * builds a status message for replies. updateMessageCache finds the newest row whose content
 * contains the invite's creation time, rewrites the status inside the JSON "extra" field, marks
 * the row read and returns how many rows changed. It returns 0 when there is nothing to update or
 * the JSON cannot be parsed, and -1 when the database cannot be opened. sendReplyMsg serializes a
 * GameStatus to JSON and passes it to StatusMessage.obtain.
 */
package com.belvora.chemoo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.ui.message.msg.StatusMessage;
import com.belvora.chemoo.ui.message.provider.InviteMessageItemProvider;
import com.belvora.chemoo.vo.GameInvite;
import com.belvora.chemoo.vo.GameStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    public static int updateMessageCache(Context context, GameStatus gameStatus) {
        if (gameStatus == null || TextUtils.isEmpty(gameStatus.getStatus()))
            return 0;
        long messageCreateTime = gameStatus.getMessageCreateTime();
        // Statuses whose message is older than MatchingActivity.WAIT_TIME, measured in
        // milliseconds against the current clock, are dropped with 0.
        if (System.currentTimeMillis() - messageCreateTime > MatchingActivity.WAIT_TIME)
            return 0;
        String status = gameStatus.getStatus();
        String messagePath = UserManager.getInstance().getMessagePath(context);
        // The database path is built once, as a "storage" file under the directory that
        // FileUtil.getSecondaryPath derives from the IM id, and is saved through UserManager so
        // later calls reuse it.
        if (TextUtils.isEmpty(messagePath)) {
            messagePath = FileUtil.getSecondaryPath(context.getFilesDir().getAbsolutePath(), UserManager.getInstance().getImId(context));
            messagePath += "/storage";
            UserManager.getInstance().setMessagePath(context, messagePath);
        }
        SQLiteDatabase db = null;
        try {
            // An open failure is swallowed, so db stays null and the method returns -1 below.
            db = SQLiteDatabase.openDatabase(messagePath, null, Context.MODE_PRIVATE);
        } catch (SQLiteException e) {
        }
        if (db != null) {
            // Rows come newest id first, so the first row that matches is the most recent one.
            Cursor cursor = db.query("RCT_MESSAGE", null, null, null, null, null, "id DESC");
            int id = -1;
            String content = null;
            // 只处理内容中含有该消息创建时间的那条消息
            boolean found = false;
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
                content = cursor.getString(cursor.getColumnIndex("content"));
                // Matching is a plain substring test on the decimal creation time, so a time of
                // 123 matches any content that contains "123".
                if (!TextUtils.isEmpty(content) && content.contains(Long.toString(messageCreateTime))) {
                    found = true;
                    break;
                }
            }
            cursor.close();
            if (found && !TextUtils.isEmpty(content) && id >= 0) {
                try {
                    JSONObject json = new JSONObject(content);
                    String extra = json.optString("extra");
                    // The "extra" value is itself a JSON string: it is parsed into a GameInvite,
                    // its status is replaced, and it is written back as a string.
                    GameInvite gameInvite = JSON.parseObject(extra, GameInvite.class);
                    gameInvite.setStatus(status);
                    json.put("extra", JSON.toJSONString(gameInvite));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("content", json.toString());
                    contentValues.put("read_status", InviteMessageItemProvider.MessageStatus.Readed.getStatus());
                    // update returns the number of changed rows, which becomes the result; the
                    // database is closed before returning.
                    int result = db.update("RCT_MESSAGE", contentValues, "id=?", new String[]{Integer.toString(id)});
                    db.close();
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            db.close();
        } else {
            return -1;
        }
        return 0;
    }

    public static void sendReplyMsg(String myIMId, String targetIMId, long messageCreateTime, GameStatus.Status status) {
        GameStatus gameStatus = new GameStatus();
        // The enum constant's name is stored as the status string.
        gameStatus.setStatus(status.name());
        gameStatus.setMessageCreateTime(messageCreateTime);
        StatusMessage.obtain(JSON.toJSONString(gameStatus));
    }
}
