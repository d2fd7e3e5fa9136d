// Stands in for Umeng feedback's FeedbackFragment: a plain screen listing the sent replies, with a box to send one.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {

    private static final String KEY_CONVERSATION_ID = "conversation_id";

    private Conversation conversation;
    private LinearLayout replyList;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String id = getArguments() != null ? getArguments().getString(KEY_CONVERSATION_ID) : null;
        conversation = id != null ? new Conversation(getActivity(), id)
                : new FeedbackAgent(getActivity()).getDefaultConversation();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getActivity());
        replyList = new LinearLayout(getActivity());
        replyList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(replyList);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // The reply only goes into the local conversation. Unlike the SDK's fragment,
                    // nothing is sent to a feedback server and no developer replies ever show up.
                    conversation.addUserReply(content);
                    input.setText("");
                    refresh();
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);
        refresh();
        return root;
    }

    /** Shows the conversation's replies again. */
    public void refresh() {
        if (replyList == null) {
            return;
        }
        replyList.removeAllViews();
        for (String reply : conversation.getReplyList()) {
            TextView item = new TextView(getActivity());
            item.setText(reply);
            item.setPadding(24, 16, 24, 16);
            replyList.addView(item);
        }
    }
}
