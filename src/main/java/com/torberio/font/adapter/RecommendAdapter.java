/*
 * Shows the main page's recommended banners in a list, each row loading a banner image and, for
 * software banners, a download tag. bindView chooses per row whether the whole row or only the tag
 * reacts to clicks, and a click records a statistic before AdsUtils handles the banner. getView
 * also decides, at most once per adapter, whether to request an ad for one banner position, based
 * on ad settings, a package filter and config values from DataCenter.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberio.font.R;
import com.torberio.font.ads.AdsController;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.utils.AdsUtils;
import com.torberio.font.utils.CustomStatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * recommended banners for the main page
 * 
 */
public class RecommendAdapter extends BaseAdapter {
    /**
     * The adapter owns this list; setData replaces its contents instead of the reference.
     */
    private List<RecommendFont> recommendFonts = new ArrayList<RecommendFont>();
    protected Context context;
    /**
     * Set after the first ad request so later binds never request again.
     */
    private boolean hasAdRequested = false;
    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RecommendFont> data) {
        // data must not be null, since addAll would throw.
        this.recommendFonts.clear();
        this.recommendFonts.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recommendFonts.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendFonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_main_recommend, null);
            holder.rootRL = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            holder.bannerIV = (ImageView) convertView.findViewById(R.id.iv_banner_small);
            holder.downloadTagIV = (ImageView) convertView.findViewById(R.id.iv_download_tag);
         
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendFont recommendFont = recommendFonts.get(position);
        bindView(holder, recommendFont);

        boolean hasADs = AdsController.getInstance().hasIgnoreAds();
        // Under the OPPO filter hasADs is forced false, so the check below passes whatever
        // hasIgnoreAds returned.
        if(PackageHelper.isOPPOFillter()){
            hasADs = false;
        }
        boolean isRequestAds = DataCenter.get().getReplaceConfig("banner2_5_config");
        if (PackageHelper.isOPPOFillter() || !hasADs){
            // An ad is requested only when the banner2_5_config value is on, none was requested
            // before, the row's banner position is banner_1_5 and isShowRanshiAd returns true.
            if (isRequestAds && !hasAdRequested){
                if ("banner_1_5".equals(recommendFont.getBannerPosition())){
                    if(DataCenter.get().isShowRanshiAd()){
                        loadAd(holder);
                        hasAdRequested = true;
                    }
                }
            }
        }
        return convertView;
    }

    private void bindView(final ViewHolder holder, final RecommendFont recommendFont) {
        if (holder == null || recommendFont == null) {
            return;
        }
        ImageLoaderHelper.loadImage(holder.bannerIV, recommendFont.getBannerImgUrl(), context);
        // Listeners and clickability are reset first because rows are recycled;
        // setOnClickListener(null) alone leaves a view clickable.
        holder.rootRL.setOnClickListener(null);
        holder.rootRL.setClickable(false);
        holder.downloadTagIV.setOnClickListener(null);
        holder.downloadTagIV.setClickable(false);

        // Only banners of kind software get the tag and a click listener; all other kinds return
        // here with both views inert.
        if ("software".equals(recommendFont.getBannerkind())){
            holder.downloadTagIV.setVisibility(View.VISIBLE);
        } else {
            holder.downloadTagIV.setVisibility(View.GONE);
            return;
        }
        // Example: position banner1_5 with isReplaceBanner1_5 true makes the whole row clickable;
        // any other case attaches the listener to the tag only.
        final boolean replace = "banner1_5".equals(recommendFont.getBannerPosition()) && DataCenter.get().isReplaceBanner1_5();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomStatUtils.statisticsAds(context, recommendFont.getBannerPosition(), "点击", recommendFont.getAdsId() +
                        recommendFont.getBannerName());           
                AdsUtils.deal(context, recommendFont, replace);
            }
        };
        if(replace){
            holder.rootRL.setOnClickListener(clickListener);
        } else {
            holder.downloadTagIV.setOnClickListener(clickListener);
        }
    }

    private void loadAd(ViewHolder holder) {
        if (hasAdRequested || holder == null) {
            return;
        }
    }



    private static class ViewHolder {
        RelativeLayout rootRL;
        ImageView bannerIV;
        ImageView downloadTagIV;
    }
}
