// Stand-in for the Tencent chat UI's ConversationFragment: lists the in-memory conversations (opening one starts ChatActivity) and reports the unread total to its FragmentInteraction activity.
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment implements MessageEvent.Listener {

    private FragmentInteraction interaction;
    private ArrayAdapter<String> adapter;
    private List<MessageEvent.Conversation> conversations = new ArrayList<MessageEvent.Conversation>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteraction) {
            interaction = (FragmentInteraction) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageEvent.Conversation conversation = conversations.get(position);
                ChatActivity.navToChat(getActivity(), conversation.getPeer(), conversation.getType());
            }
        });
        TextView empty = new TextView(getActivity());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(empty);
        listView.setEmptyView(empty);
        MessageEvent.getInstance().addListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        onChanged();
    }

    @Override
    public void onDestroyView() {
        MessageEvent.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interaction = null;
    }

    @Override
    public void onChanged() {
        conversations = MessageEvent.getInstance().getConversations();
        adapter.clear();
        for (MessageEvent.Conversation conversation : conversations) {
            List<MessageEvent.Message> messages = conversation.getMessages();
            String name = conversation.getType() == TIMConversationType.Group
                    ? "群 " + conversation.getPeer() : conversation.getPeer();
            String last = messages.isEmpty() ? "" : messages.get(messages.size() - 1).getText();
            String unread = conversation.getUnread() > 0 ? "  (" + conversation.getUnread() + ")" : "";
            adapter.add(name + ": " + last + unread);
        }
        if (interaction != null) {
            interaction.process(MessageEvent.getInstance().getTotalUnread());
        }
    }

    public interface FragmentInteraction {
        void process(long num);
    }
}
