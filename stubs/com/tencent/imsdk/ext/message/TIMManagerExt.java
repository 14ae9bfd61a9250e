// Stand-in for the Tencent IM SDK's TIMManagerExt: the signed-in chat user's conversations, as the in-memory chat
// (MessageEvent) keeps them; deleting one drops it with its messages and unread count.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;

public class TIMManagerExt {

    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        for (MessageEvent.Conversation conversation : MessageEvent.getInstance().getConversations()) {
            list.add(new TIMConversation(conversation.getType(), conversation.getPeer()));
        }
        return list;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return MessageEvent.getInstance().delete(type, peer);
    }
}
