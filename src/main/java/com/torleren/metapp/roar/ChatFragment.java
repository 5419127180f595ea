/*
 * Chat screen: a list bound to an in-memory message list, plus an input with a send button.
 * Outgoing text goes through VHClass.sendChat, and the host appends incoming chats through
 * updateData, which refreshes the list once its view exists.
 */
package com.torleren.metapp.roar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.ChatServer;
import com.torleren.metapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论:聊天列表和发送
 */
public class ChatFragment extends Fragment {
    /**
     * The list lives in the fragment, not the view, so messages survive the view being rebuilt.
     * Each onCreateView binds a new adapter to this list.
     */
    private final List<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText inputView;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, messages);
        ((ListView) view.findViewById(R.id.chatList)).setAdapter(adapter);
        inputView = view.findViewById(R.id.chatInput);
        view.findViewById(R.id.chatSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChat();
            }
        });
        return view;
    }

    private void sendChat() {
        String text = inputView.getText().toString();
        // Only a completely empty input is skipped; input made only of whitespace is still sent.
        if (text.isEmpty()) {
            return;
        }
        VHClass.getInstance().sendChat(text, new VHClass.RequestCallback() {
            @Override
            public void onSuccess() {
                // The input is cleared only on success, so a failed message stays in the box for
                // another try.
                inputView.setText("");
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void updateData(ChatServer.ChatInfo chatInfo) {
        // Each entry is shown as "name: text". Entries added before the view exists appear once
        // the adapter is bound.
        messages.add(chatInfo.user_name + ": " + chatInfo.msgData.text);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
