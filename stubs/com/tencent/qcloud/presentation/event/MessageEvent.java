// Stand-in for the Tencent chat UI's MessageEvent: the in-memory chat service (each chat user's conversations, their messages and
// unread counts; a one-to-one message sent reaches the peer's side too); listeners hear of each change on the main thread.
package com.tencent.qcloud.presentation.event;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.timchat.utils.Foreground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageEvent {

    private static final MessageEvent instance = new MessageEvent();

    /** Per chat user (UserInfo's id): the conversations, latest activity last. */
    private final Map<String, Map<String, Conversation>> users = new HashMap<String, Map<String, Conversation>>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public static MessageEvent getInstance() {
        return instance;
    }

    /** Conversations, the most recent first. */
    public synchronized List<Conversation> getConversations() {
        List<Conversation> list = new ArrayList<Conversation>(conversations().values());
        Collections.reverse(list);
        return list;
    }

    public synchronized Conversation getConversation(TIMConversationType type, String peer) {
        return conversations().get(key(type, peer));
    }

    /** Sends as the signed-in chat user; a one-to-one message also arrives, unread, in the peer's conversation. */
    public void send(TIMConversationType type, String peer, String text) {
        String me = UserInfo.getInstance().getId();
        synchronized (this) {
            touch(conversationsOf(me), type, peer).messages.add(new Message(me, text, true));
            if (type == TIMConversationType.C2C && me != null && !me.equals(peer)) {
                Conversation theirs = touch(conversationsOf(peer), type, me);
                theirs.messages.add(new Message(me, text, false));
                theirs.unread++;
            }
        }
        changed();
    }

    /** Stand-in hook: a message from someone else arrives; raises an offline push while the app is in the background. */
    public void receive(TIMConversationType type, String peer, String sender, String text) {
        synchronized (this) {
            Conversation conversation = touch(conversations(), type, peer);
            conversation.messages.add(new Message(sender, text, false));
            conversation.unread++;
        }
        Foreground foreground = Foreground.get();
        if (foreground != null && !foreground.isForeground()) {
            TIMManager.getInstance().pushOffline(
                    new TIMOfflinePushNotification(sender, text, TIMGroupReceiveMessageOpt.ReceiveAndNotify));
        }
        changed();
    }

    public void markRead(TIMConversationType type, String peer) {
        synchronized (this) {
            Conversation conversation = conversations().get(key(type, peer));
            if (conversation == null || conversation.unread == 0) {
                return;
            }
            conversation.unread = 0;
        }
        changed();
    }

    /** Drops one of the signed-in chat user's conversations with its messages; false if there is none. */
    public boolean delete(TIMConversationType type, String peer) {
        synchronized (this) {
            if (conversations().remove(key(type, peer)) == null) {
                return false;
            }
        }
        changed();
        return true;
    }

    public synchronized long getTotalUnread() {
        long total = 0;
        for (Conversation conversation : conversations().values()) {
            total += conversation.unread;
        }
        return total;
    }

    public synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        synchronized (this) {
            users.clear();
        }
        changed();
    }

    private Map<String, Conversation> conversations() {
        return conversationsOf(UserInfo.getInstance().getId());
    }

    private Map<String, Conversation> conversationsOf(String user) {
        Map<String, Conversation> conversations = users.get(String.valueOf(user));
        if (conversations == null) {
            conversations = new LinkedHashMap<String, Conversation>();
            users.put(String.valueOf(user), conversations);
        }
        return conversations;
    }

    private static Conversation touch(Map<String, Conversation> conversations, TIMConversationType type, String peer) {
        String key = key(type, peer);
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(type, peer);
        }
        conversations.put(key, conversation);
        return conversation;
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    private void changed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Listener> copy;
                synchronized (MessageEvent.this) {
                    copy = new ArrayList<Listener>(listeners);
                }
                for (Listener listener : copy) {
                    listener.onChanged();
                }
            }
        });
    }

    public interface Listener {
        void onChanged();
    }

    public static class Conversation {

        private final TIMConversationType type;
        private final String peer;
        private final List<Message> messages = new ArrayList<Message>();
        private long unread;

        Conversation(TIMConversationType type, String peer) {
            this.type = type;
            this.peer = peer;
        }

        public TIMConversationType getType() {
            return type;
        }

        public String getPeer() {
            return peer;
        }

        public List<Message> getMessages() {
            return new ArrayList<Message>(messages);
        }

        public long getUnread() {
            return unread;
        }
    }

    public static class Message {

        private final String sender;
        private final String text;
        private final boolean self;

        Message(String sender, String text, boolean self) {
            this.sender = sender;
            this.text = text;
            this.self = self;
        }

        public String getSender() {
            return sender;
        }

        public String getText() {
            return text;
        }

        public boolean isSelf() {
            return self;
        }
    }
}
