/*
 * Drives the comment area of a post's detail screen: it loads the comments, shows them under a
 * header holding the post view, and sends new comments or replies. Loading goes out through
 * CampaignCommentRequestHelper and comes back to onQuerySuccess, which rebuilds the shared list
 * and corrects the post's comment count. Sending checks the text, then the nickname, and reports
 * its progress through the send callbacks; after a success the list is loaded again. The host
 * activity must pass its onActivityResult calls in for the nickname step to finish.
 */
package com.torberio.font.extended.campaign.ui.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.bean.CampaignComment;
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.extended.campaign.data.UserInfo;
import com.torberio.font.extended.campaign.helper.CampaignCommentComposeHelper;
import com.torberio.font.extended.campaign.helper.CampaignCommentRequestHelper;
import com.torberio.font.extended.campaign.ui.detail.adapter.CampaignCommentAdapter;
import com.torberio.font.extended.campaign.ui.produce.PostValidateHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment part of a detail screen: the threaded comment list under the post, the input box and
 * its send button. A tap on a comment makes the next one a reply to it. Sending needs a campaign
 * nickname; without one the nickname register screen opens (request code 1004) and the host calls
 * send() again when it returns.
 */
class CampaignCommentPanel implements AdapterView.OnItemClickListener, View.OnClickListener,
        CampaignCommentRequestHelper.QueryCommentsCallback, CampaignCommentRequestHelper.SendCommentCallback {

    private final BaseActivity activity;
    private final BaseBean post;
    /**
     * Run whenever this panel changes the post's comment count, so the host can redraw its own
     * view of the post.
     */
    private final Runnable onCountChanged;
    private final ListView listView;
    private final TextView titleTV;
    private final EditText inputET;
    private final Button sendBtn;
    /**
     * The adapter was handed this same list, so it must be cleared and refilled in place, then
     * notified, never replaced.
     */
    private final List<CampaignComment> comments = new ArrayList<>();
    private final CampaignCommentAdapter adapter;
    /**
     * Null means the next comment is top-level; set by tapping a comment and cleared after a
     * successful send.
     */
    private CampaignComment replyTo;

    /**
     * postView goes in the list header; onCountChanged runs when the post's comment count changed.
     */
    CampaignCommentPanel(BaseActivity activity, BaseBean post, View postView, Runnable onCountChanged) {
        this.activity = activity;
        this.post = post;
        this.onCountChanged = onCountChanged;
        listView = (ListView) activity.findViewById(R.id.lv_comments);
        inputET = (EditText) activity.findViewById(R.id.et_comment);
        sendBtn = (Button) activity.findViewById(R.id.btn_send);

        // The post view sits inside the list header, so it scrolls along with the comments.
        View header = View.inflate(activity, R.layout.campaign_detail_header, null);
        ((android.view.ViewGroup) header.findViewById(R.id.fl_post)).addView(postView);
        titleTV = (TextView) header.findViewById(R.id.tv_comment_title);
        // Added before setAdapter, as ListView requires on older Android versions; passing false
        // makes the header unselectable, so taps on it give no item clicks.
        listView.addHeaderView(header, null, false);
        adapter = new CampaignCommentAdapter(activity);
        adapter.setData(comments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sendBtn.setOnClickListener(this);
        // Shows the count the post arrived with until a load corrects it.
        updateTitle();
    }

    /**
     * The result arrives later at onQuerySuccess or onQueryFailed.
     */
    void load() {
        CampaignCommentRequestHelper.loadComments(post.getTopicType(), post.getCampaignId(), this);
    }

    void focusInput() {
        inputET.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service can be null, so the keyboard is shown only when it exists; focus is
        // requested either way.
        if (imm != null) {
            imm.showSoftInput(inputET, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void updateTitle() {
        titleTV.setText(String.format(activity.getString(R.string.campaign_comment_title), post.getCommentNum()));
    }

    @Override
    public void onQuerySuccess(List<CampaignComment> commentsList) {
        // Skips any result that arrives after the screen has started to close.
        if (activity.isFinishing()) {
            return;
        }
        comments.clear();
        // The helper fills comments from the server list, so the shown order is whatever it
        // composes rather than the raw order.
        CampaignCommentComposeHelper.result(commentsList, comments);
        adapter.notifyDataSetChanged();
        // The loaded list is trusted over the stored count: a post showing 5 that receives 7
        // comments becomes 7, gets a new title and notifies the host. A null list skips this.
        if (commentsList != null && commentsList.size() != post.getCommentNum()) {
            post.setCommentNum(commentsList.size());
            updateTitle();
            onCountChanged.run();
        }
    }

    /**
     * On failure the comments already shown are kept.
     */
    @Override
    public void onQueryFailed() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header offset; the instanceof check ignores anything
        // that isn't a comment.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CampaignComment) {
            replyTo = (CampaignComment) item;
            inputET.setHint(String.format(activity.getString(R.string.campaign_reply_hint), replyTo.getNickname()));
            focusInput();
        }
    }

    @Override
    public void onClick(View v) {
        send();
    }

    /**
     * Checks the text and the nickname, then sends the comment (a reply when a comment was tapped).
     */
    void send() {
        // Trimmed, so text that is only whitespace counts as empty.
        String content = inputET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            activity.showMessage(activity.getString(R.string.campaign_comment_empty));
            return;
        }
        if (!PostValidateHelper.isContentLegal(content)) {
            activity.showAlertMsg(activity.getString(R.string.campaign_comment_illegal));
            return;
        }
        String nickname = UserInfo.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            // The typed text stays in the box, so the send() after the register screen returns
            // picks it up again.
            UserInfo.inputNickname(activity);
            return;
        }
        CampaignComment comment = new CampaignComment();
        comment.setDeviceId(AppInfo.getInstance().getDeviceId());
        comment.setNickname(nickname);
        comment.setCommentType(post.getTopicType());
        comment.setCampaignId(post.getCampaignId());
        comment.setCommentContent(content);
        // Stamped with the device clock at send time.
        comment.setCreatedTime(System.currentTimeMillis());
        // A reply carries the tapped comment's id and author nickname; otherwise the parent fields
        // stay unset.
        if (replyTo != null) {
            comment.setCommentParentId(replyTo.getCommentId());
            comment.setParentNickname(replyTo.getNickname());
        }
        CampaignCommentRequestHelper.sendComment(comment, this);
    }

    /**
     * The nickname register screen came back: keep the nickname it gave and send the waiting comment.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancel or a missing Intent are ignored, and the comment stays
        // unsent.
        if (requestCode != CampaignConstants.REQUEST_NICKNAME || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String nickname = data.getStringExtra(CampaignConstants.CAMPAIGN_NICKNAME);
        if (!TextUtils.isEmpty(nickname)) {
            // Saved under SPHelper NICKNAME before send() runs, which takes the nickname from
            // UserInfo.
            SPHelper.getInstance().put(SPHelper.SpKey.NICKNAME, nickname);
            send();
        }
    }

    @Override
    public void onSendStart() {
        // Disabled until success or failure re-enables it, which stops double sends.
        sendBtn.setEnabled(false);
    }

    @Override
    public void onSendSuccess(CampaignComment comment) {
        sendBtn.setEnabled(true);
        inputET.setText("");
        inputET.setHint(R.string.campaign_comment_hint);
        replyTo = null;
        // The count goes up by one locally; the next load corrects it if the server disagrees.
        post.setCommentNum(post.getCommentNum() + 1);
        updateTitle();
        onCountChanged.run();
        activity.showMessage(activity.getString(R.string.campaign_comment_sent));
        // Reload so the new comment shows in its thread with the id the server gave it.
        load();
    }

    @Override
    public void onSendFailed(CampaignComment comment) {
        // The text and reply target are kept, so the user can tap send again to retry.
        sendBtn.setEnabled(true);
        activity.showAlertMsg(activity.getString(R.string.campaign_comment_failed));
    }
}
