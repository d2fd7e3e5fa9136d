/*
 * One editable vote-option row inside a VoteChoiceMenu, holding up to 16 characters. It shows
 * either a remaining-character counter or a delete icon, depending on focus and on whether the
 * menu allows deletion. On gaining focus it tells the menu its index. A delete tap passes the row
 * and its index to the listener, which the menu uses to remove the row. The menu reassigns the
 * index, hint, IME action and deletability whenever the row count changes.
 */
package com.torberio.font.extended.campaign.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.utils.StringFormatter;

public class VoteChoiceCreate extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    public interface OnDeleteListener {
        public void onDelete(VoteChoiceCreate voteChoiceCreate, int index);
    }

    public static final int MAX_COUNT = 16;

    private EditText choiceET;
    private View deleteChoiceIV;
    private TextView countTV;
    private OnDeleteListener onDeleteListener;
    /**
     * Position within the menu's list, kept current by the menu through setIndex.
     */
    private int index;
    private boolean deletable;
    private VoteChoiceMenu voteChoiceMenu;

    public VoteChoiceCreate(Context context, VoteChoiceMenu voteChoiceMenu, int curIdx) {
        super(context);
        this.index = curIdx;
        this.voteChoiceMenu = voteChoiceMenu;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.campaign_vote_choice_create, this);
        findViews();
        setListeners();
    }

    private void findViews() {
        choiceET = (EditText) findViewById(R.id.et_choice);
        deleteChoiceIV = findViewById(R.id.iv_delete_choice);
        countTV = (TextView) findViewById(R.id.tv_count);
        initViews();
    }

    /**
     * The counter starts with all 16 characters remaining.
     */
    private void initViews() {
        countTV.setText(StringFormatter.getRemainHint(MAX_COUNT, MAX_COUNT));
    }

    public void setIndex(int idx) {
        this.index = idx;
    }

    private void setListeners() {
        deleteChoiceIV.setOnClickListener(this);
        choiceET.addTextChangedListener(this);
        choiceET.setOnFocusChangeListener(this);
    }

    public void setHint(String hint) {
        choiceET.setHint(hint);
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
        updateAction();
    }

    /**
     * The delete icon shows only when the field lacks focus and deletion is allowed; otherwise the
     * counter shows.
     */
    private void updateAction() {
        if (!choiceET.hasFocus() && deletable) {
            countTV.setVisibility(GONE);
            deleteChoiceIV.setVisibility(VISIBLE);
        } else {
            countTV.setVisibility(VISIBLE);
            deleteChoiceIV.setVisibility(GONE);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        choiceET.setOnEditorActionListener(onEditorActionListener);
    }

    public void setImeOptions(int imeOptions) {
        choiceET.setImeOptions(imeOptions);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Returns the text without surrounding whitespace, empty when nothing has been typed.
     */
    public String getChoice() {
        return choiceET.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_choice:
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(this, index);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Over-long input is cut back to 16 characters with the cursor placed at the end. Pasting 20
     * characters gives remaining -4; setText then re-enters this method with 16 characters and
     * remaining 0, so the cut happens only once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int remaining = MAX_COUNT - s.length();
        countTV.setText(StringFormatter.getRemainHint(remaining, MAX_COUNT));
        if (remaining < 0) {
            choiceET.setText(s.subSequence(0, MAX_COUNT));
            choiceET.setSelection(MAX_COUNT);
        }
    }

    /**
     * A focus change switches between counter and delete icon. The menu hears about gained focus
     * only while the row is shown, so its focused index follows the row the user taps.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateAction();
        if (hasFocus && choiceET.isShown()) {
            voteChoiceMenu.setFocusedIdx(index);
        }
    }

}
