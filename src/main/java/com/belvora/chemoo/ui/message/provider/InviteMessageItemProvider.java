/*
 * Rewrites one stored invite message and reacts when a reply succeeds. updateMessageCache opens
 * the database at MESSAGE_STORAGE_PATH, wraps an action and the serialized invite into a JSON
 * string, and writes it into the content column of the row with the given id. The handler, on
 * MSG_REPLY_SUCCED, opens the matching screen for an accepted invite and then finishes whatever
 * activity is current.
 */
package com.belvora.chemoo.ui.message.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.vo.GameInvite;
import com.belvora.chemoo.vo.GameStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessageItemProvider {
	public static final String MESSAGE_DATABASE_NAME = "/storage";
	public static final String RONG_CLOUD_STORAGE_MESSAGE_TABLE_NAME = "RCT_MESSAGE";
	public static final String RONG_CLOUD_STORAGE_MESSAGE_COLUMN_ID = "id";
	public static final String RONG_CLOUD_STORAGE_MESSAGE_COLUMN_CONTENT = "content";
	public static final String RONG_CLOUD_STORAGE_MESSAGE_COLUMN_READ_STATUS = "read_status";

	private static final int MSG_REPLY_SUCCED = 0x200;

	private String MESSAGE_STORAGE_PATH;

	/**
	 * Returns the number of rows updated, which is 0 when no row has id messageId, or -1 when the
	 * database could not be opened. The invite is nested as a JSON string, not an object, for
	 * example {"content":"accept","extra":"{...}"}.
	 */
	private int updateMessageCache(String action, GameInvite gameInvite,
			int messageId) {
		SQLiteDatabase database = null;
		try {
			// Flags 0 is OPEN_READWRITE, so a missing file is not created. The open throws
			// instead, and the empty catch turns that into the -1 return below.
			database = SQLiteDatabase.openDatabase(MESSAGE_STORAGE_PATH, null,
					0);
		} catch (SQLiteException e) {
		}

		if (database == null)
			return -1;

		ContentValues values = new ContentValues();
		JSONObject json = new JSONObject();
		try {
			json.put(RONG_CLOUD_STORAGE_MESSAGE_COLUMN_CONTENT, action);
			json.put("extra", JSON.toJSONString(gameInvite));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		values.put(RONG_CLOUD_STORAGE_MESSAGE_COLUMN_CONTENT, json.toString());
		int col = database.update(RONG_CLOUD_STORAGE_MESSAGE_TABLE_NAME,
				values, "id=?", new String[] { Integer.toString(messageId) });
		database.close();
		return col;
	}

	public enum MessageStatus {
		UnRead(0), Readed(1);
		private int status;

		MessageStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return this.status;
		}
	}

	private class ViewHolder {
		private TextView descTv;
		private Button acceptBtn;
		private Button refuseBtn;
		private TextView cancelledTv;
		private View itemLayout;
		private View dividerView;
		private View selectLayout;
	}

	private void sendReplyMsg(String userid, String targetId,
			GameInvite gameInvite) {
		GameStatus gameStatus = new GameStatus();
		gameStatus.setMessageCreateTime(gameInvite.getCreateTime());
		gameStatus.setStatus(gameInvite.getStatus());
	}

	/**
	 * The callback returns true for every message, so each one counts as handled, including
	 * unknown what codes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPLY_SUCCED:
				GameInvite gameInvite = (GameInvite) msg.obj;
				Activity activity = ActivityManager.getInstance().getCurrentActivity();
				// Only an invite whose status string equals the Accept constant's name opens
				// MatchingActivity. The extras mark the user as the invitee and the invite message
				// as the source.
				if (GameInvite.InviteStatus.Accept.name().equals(gameInvite.getStatus())) {
					Intent intent = new Intent(activity, MatchingActivity.class);
					intent.putExtra("is_me_be_invited", true);
					intent.putExtra("is_from_invite_message", true);
					intent.putExtra("GameInvite", gameInvite);
					activity.startActivity(intent);
				}
				// The current activity finishes for every reply, accepted or not, after any new
				// screen has been started.
				activity.finish();
				break;
			}
			return true;
		}
	});
}
