/*
 * Lists CampaignBean entries for a topic. It keeps one list shared by reference with a
 * CampaignListAdapter and fills it page by page from parsed JSON. A tap opens a detail screen,
 * whose returned counts are merged back into the list. A receiver for "has_new_post" is registered
 * after the base view is built and removed in onDestroy; in the "new" list only, it puts the
 * posted bean at the top.
 */
package com.torberio.font.extended.campaign.ui.list.frament;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignPicOrTextDetailActivity;
import com.torberio.font.extended.campaign.ui.list.adapter.CampaignListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CampaignPicOrTextBaseListFragment extends CampaignListBaseFragment {

    private List<CampaignBean> campaignBeans;
    private CampaignListAdapter campaignListAdapter;
    private PageReceiver pageReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        registerReceiver();
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver() {
        pageReceiver = new PageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("has_new_post");
        // From Android 13, runtime receivers need an export flag; RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(pageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(pageReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(pageReceiver);
    }

    @Override
    protected void initListData() {
        // The adapter gets this same list instance, so later edits here only need
        // notifyDataSetChanged.
        campaignBeans = new ArrayList<CampaignBean>();
        campaignListAdapter = new CampaignListAdapter(getActivity(), campaignTopic, sortType);
        campaignListAdapter.setData(campaignBeans);
        campaignLV.getRefreshableView().setAdapter(campaignListAdapter);
    }

    @Override
    protected String getUrl() {
        // Passes the sort type, page size 20, page index, topic id and device id, in this order,
        // into the list URL.
        return String.format(CampaignUrlConstants.CAMPAIGN_LIST_URL, sortType,
                20,
                pageNo,
                campaignTopic.getId(),
                AppInfo.getInstance().getDeviceId());
    }

    @Override
    protected boolean isListEmpty() {
        return campaignBeans.isEmpty();
    }

    @Override
    protected int parseData(String result) {
        int size = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Any status other than "success", or empty data, leaves the list unchanged and
            // reports zero new items.
            if (!"success".equals(jsonObject.optString("status"))) {
                return size;
            }
            List<CampaignBean> tempCampaignBeans = CampaignBean.createListFrom(jsonObject.optString("data"));
            if (tempCampaignBeans == null || tempCampaignBeans.isEmpty()) {
                return size;
            }
            boolean result1 = true;
            // A refresh is rejected when the list already has items and the newest returned entry
            // is not newer than the current first one. For example, a refresh from page 3 sets
            // lastPageNo to 3 and pageNo to 0. If both first entries have created time 100, pageNo
            // goes back to 3 and the old list stays; at 120 against 100, the list is replaced.
            if (!(pageNo <= 0 && !campaignBeans.isEmpty() && tempCampaignBeans.get(
                    0).getCreatedTime() <= campaignBeans.get(0).getCreatedTime())) {
                result1 = true;
            } else {
                result1 = false;
            }
            if (!result1) {
                pageNo = lastPageNo;
                return size;
            }

            // Page 0 replaces the list; later pages append to it.
            if (this.pageNo == 0) {
                campaignBeans.clear();
            }
            for(CampaignBean campaignBean : tempCampaignBeans){
                campaignBean.setTopicId(campaignTopic.getId());
            }
            campaignBeans.addAll(tempCampaignBeans);
            campaignListAdapter.notifyDataSetChanged();
            size = tempCampaignBeans.size();
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the method returns zero.
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        jumpToDetail(campaignBeans.get(position));
    }

    private void jumpToDetail(CampaignBean campaignBean) {
        Intent intent = new Intent(getActivity(), CampaignPicOrTextDetailActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        intent.putExtra("campaign_bean", campaignBean);
        // Started from the fragment with code 1003, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return ;
        }
        if(requestCode == 1003
                && data != null && data.hasExtra("campaign_bean")){
            CampaignBean campaignBean = (CampaignBean)data.getSerializableExtra("campaign_bean");
            updateView(campaignBean);
        }
    }

    private void updateView(CampaignBean campaignBean) {
        boolean updated = false;
        for (CampaignBean p : campaignBeans) {
            // Entries are matched by campaign id; the first match takes the comment count, like
            // count and liked flag, and the adapter is refreshed only if a match was found.
            if (p.getCampaignId() != campaignBean.getCampaignId()) {
                continue;
            }
            p.setCommentNum(campaignBean.getCommentNum());
            p.setLikeCount(campaignBean.getLikeCount());
            p.setLiked(campaignBean.isLiked());
            updated = true;
            break;
        }
        if (updated) {
            campaignListAdapter.notifyDataSetChanged();
        }
    }

    private class PageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts only in the "new" list and only to this action carrying a bean; the bean goes
            // to position 0 without a reload.
            if (!"new".equals(sortType) || !"has_new_post".equals(action)
                    || !intent.hasExtra("campaign_bean")) {
                return ;
            }
            CampaignBean campaignBean = (CampaignBean)intent.getSerializableExtra("campaign_bean");

            campaignBeans.add(0, campaignBean);
            campaignListAdapter.notifyDataSetChanged();
        }
    }
}
