/*
 * Holds a vertical list of VoteChoiceCreate rows for writing vote options. The add button and the
 * delete icons keep the count between two and four. The menu tracks the row count and the index of
 * the row that should hold focus. Adding and deleting rows run onChoiceCountChanged to renumber
 * rows and refresh their hints, IME actions and deletability, and focus moves go through
 * onFocusedChanged. The keyboard's next action walks down the rows, and the send action on the
 * last row calls the send listener.
 */
package com.torberio.font.extended.campaign.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.font.R;

import java.util.ArrayList;
import java.util.List;

public class VoteChoiceMenu extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, VoteChoiceCreate.OnDeleteListener {

    public interface OnSendListener {
        public void onSend();
    }

    private LinearLayout choicesLL;
    private Button addChoiceBtn;
    private int choiceCount;
    private int minChoiceCount;
    private int maxChoiceCount;
    /**
     * Index of the row meant to hold focus; rows report it through setFocusedIdx, and it is
     * adjusted on add and delete.
     */
    private int focusedIdx;
    private OnSendListener onSendListener;
    /**
     * One hint per row position. It needs at least maxChoiceCount entries because
     * onChoiceCountChanged indexes it by row.
     */
    private String[] choicesHint;

    public VoteChoiceMenu(Context context) {
        super(context);
        init(context);
    }

    public VoteChoiceMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteChoiceMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        choiceCount = 0;
        minChoiceCount = 2;
        maxChoiceCount = 4;
        // In the layout editor preview, four placeholder hints stand in for the resource array.
        if (!isInEditMode()) {
            choicesHint = context.getResources().getStringArray(R.array.vote_hint);
        } else {
            choicesHint = new String[]{"abc", "abc", "abc", "abc"};
        }

        LayoutInflater.from(context).inflate(R.layout.campaign_vote_choice_menu, this);
        choicesLL = (LinearLayout) findViewById(R.id.ll_choices);

        addChoiceBtn = (Button) findViewById(R.id.btn_add_choice);
        addChoiceBtn.setOnClickListener(this);

        // Creates the two minimum rows, then focuses the first.
        initChoices();

        focusedIdx = 0;
        onFocusedChanged();
    }

    private void initChoices() {
        while (choiceCount < minChoiceCount) {
            addChoice();
        }
    }

    /**
     * Does nothing at the maximum. A new row takes the next index and uses this menu as its delete
     * listener.
     */
    private void addChoice() {
        if (choiceCount < maxChoiceCount) {
            VoteChoiceCreate voteChoiceCreate = new VoteChoiceCreate(getContext(), this, choiceCount);
            choicesLL.addView(voteChoiceCreate);
            voteChoiceCreate.setOnDeleteListener(this);
            choiceCount++;
            onChoiceCountChanged();
        }
    }

    /**
     * Callers must run onChoiceCountChanged afterwards to renumber the remaining rows.
     */
    private void removeChoice(VoteChoiceCreate voteChoiceCreate) {
        choicesLL.removeView(voteChoiceCreate);
        choiceCount--;
    }

    /**
     * Skips the refocus when the index is unchanged, so a row's own focus report does not loop
     * back into further focus requests.
     */
    public void setFocusedIdx(int tmpIdx) {
        if (focusedIdx != tmpIdx) {
            focusedIdx = tmpIdx;
            onFocusedChanged();
        }
    }

    /**
     * At four rows the add button is disabled and shows a limit label. Rows become deletable only
     * above two, so the delete icon cannot take the list below the minimum. The last row gets the
     * send action and the rest get next.
     */
    private void onChoiceCountChanged() {
        if (choiceCount < maxChoiceCount) {
            addChoiceBtn.setEnabled(true);
            addChoiceBtn.setText(R.string.vote_add_choice);
        } else {
            addChoiceBtn.setEnabled(false);
            addChoiceBtn.setText(R.string.vote_max_choices);
        }

        for (int i = 0; i < choicesLL.getChildCount(); i++) {
            VoteChoiceCreate voteChoiceCreate = (VoteChoiceCreate) choicesLL.getChildAt(i);
            voteChoiceCreate.setIndex(i);
            voteChoiceCreate.setDeletable(choiceCount > minChoiceCount);
            voteChoiceCreate.setHint(choicesHint[i]);
            if (i != choicesLL.getChildCount() - 1) {
                voteChoiceCreate.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                voteChoiceCreate.setImeOptions(EditorInfo.IME_ACTION_SEND);
            }
            voteChoiceCreate.setOnEditorActionListener(this);
        }
    }

    /**
     * Requests focus for the row at focusedIdx and clears it from every other row.
     */
    private void onFocusedChanged() {
        for (int i = 0; i < choicesLL.getChildCount(); i++) {
            VoteChoiceCreate voteChoiceCreate = (VoteChoiceCreate) choicesLL.getChildAt(i);
            if (i == focusedIdx) {
                voteChoiceCreate.requestFocus();
            } else {
                voteChoiceCreate.clearFocus();
            }
        }
    }

    /**
     * Returning true consumes both actions, so the keyboard does not apply its own default.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                if (onSendListener != null) {
                    onSendListener.onSend();
                }
                break;
            case EditorInfo.IME_ACTION_NEXT:
                focusedIdx++;
                onFocusedChanged();
                break;
        }
        return true;
    }

    /**
     * Rows left blank are skipped, so the list can be shorter than the row count.
     */
    public List<String> getChoices() {
        List<String> choices = new ArrayList<String>();
        for (int i = 0; i < choicesLL.getChildCount(); i++) {
            VoteChoiceCreate voteChoiceCreate = (VoteChoiceCreate) choicesLL.getChildAt(i);
            String choice = voteChoiceCreate.getChoice();
            if (!TextUtils.isEmpty(choice)) {
                choice = choice.trim();
                if (!TextUtils.isEmpty(choice)) {
                    choices.add(choice);
                }
            }
        }
        return choices;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_choice:
                // focusedIdx is set to the current count first, which is the index the new row
                // receives, so focus lands on the new row.
                focusedIdx = choiceCount;
                addChoice();
                onFocusedChanged();
                break;
        }
    }

    @Override
    public void onDelete(VoteChoiceCreate voteChoiceCreate, int index) {
        removeChoice(voteChoiceCreate);
        onChoiceCountChanged();
        // Keeps focus on the same row after renumbering. With four rows, focus on row 3 and row 1
        // deleted, the focused row becomes index 2.
        if (index < focusedIdx) {
            focusedIdx--;
            onFocusedChanged();
        }
    }


}
