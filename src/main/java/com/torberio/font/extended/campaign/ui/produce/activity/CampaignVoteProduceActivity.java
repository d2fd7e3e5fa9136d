package com.torberio.font.extended.campaign.ui.produce.activity;

import android.view.View;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.bean.VoteChoice;
import com.torberio.font.extended.campaign.ui.produce.PostValidateHelper;
import com.torberio.font.extended.campaign.view.VoteChoiceMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A vote: a question (text, a picture or both) and two to four choices, returned as "vote_bean".
 * The last choice's send key sends too.
 */
public class CampaignVoteProduceActivity extends CampaignProduceBaseActivity implements VoteChoiceMenu.OnSendListener {

    private VoteChoiceMenu voteChoiceMenu;

    @Override
    protected boolean hasPicture() {
        return true;
    }

    @Override
    protected boolean needsPicture() {
        return false;
    }

    @Override
    protected boolean hasText() {
        return true;
    }

    @Override
    protected boolean needsText() {
        return false;
    }

    @Override
    protected boolean hasStyle() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        voteChoiceMenu = (VoteChoiceMenu) findViewById(R.id.vote_choice_menu);
        voteChoiceMenu.setVisibility(View.VISIBLE);
        voteChoiceMenu.setOnSendListener(this);
    }

    @Override
    protected void publish(String text, String nickname) {
        VoteBean voteBean = new VoteBean();
        fillBean(voteBean, text, nickname, picturePath);
        List<VoteChoice> choices = new ArrayList<>();
        List<String> names = voteChoiceMenu.getChoices();
        for (int i = 0; i < names.size(); i++) {
            if (!PostValidateHelper.isContentLegal(names.get(i))) {
                showAlertMsg(getString(R.string.campaign_produce_illegal));
                return;
            }
            choices.add(new VoteChoice(i, names.get(i), 0));
        }
        voteBean.setChoices(choices);
        switch (voteBean.checkVoteValid()) {
            case VOTE_NO_BODY:
                showMessage(getString(R.string.campaign_produce_vote_no_body));
                return;
            case VOTE_CHOICES_NOT_SUFFICIENT:
                showMessage(getString(R.string.campaign_produce_vote_no_choices));
                return;
        }
        finishWith("vote_bean", voteBean);
    }
}
