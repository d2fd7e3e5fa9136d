/*
 * Builds one page of an image carousel for a recommended-font banner. It inflates a banner layout,
 * loads the banner image into it and labels the page by banner kind. It also wires a click that
 * either reports an ad click or logs two tracking events and passes the banner to BannerFilter.
 */
package com.torberio.font.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.torberio.font.R;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.BannerFilter;
import com.torberio.module.tracker.XMTracker;

public class BannerImageView extends BaseSliderView {

    /**
     * Banner shown by this page; it is read each time getView runs and again on every click.
     */
    private RecommendFont temprecommend;

    private Activity activity;
    /**
     * Position of this page in the carousel, used only as the suffix of the "轮播_" tracking value;
     * for example, index 2 is sent as "轮播_2".
     */
    private int index;

    public BannerImageView(Activity act, RecommendFont recommend, int index) {
        super(act);
        activity = act;
        temprecommend = recommend;
        this.index = index;
    }

    @Override
    public View getView() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.banner_type_image, null);
        final ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView tag = (TextView) v.findViewById(R.id.description_tag);
        bindEventAndShow(v, target);

        ImageLoaderHelper.loadImage(target, temprecommend.getBannerImgUrl(), activity);

        // Banner kind 20 gets the "广告" tag and every other kind gets "精品"; the same test chooses
        // the click branch below.
        if (temprecommend.getBannerKindInt() == 20) {
            tag.setText("广告");
        } else {
            tag.setText("精品");
        }

        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temprecommend == null) {
                    return;
                }

                // Kind 20 only records an ad click. Other kinds log the banner name and carousel
                // position, then hand the banner to BannerFilter with the source "carousel".
                if (temprecommend.getBannerKindInt() == 20) {
                    XMTracker.clickFontMessageBanner(activity, "冉时广告点击");
                } else {
                    XMTracker.onEvent(activity, "zh_click_recommend_banner", temprecommend.getBannerName());
                    XMTracker.onEvent(activity, "ch_click_carousel", "轮播_" + index);
                    BannerFilter.clickBanner(activity, temprecommend, "carousel");
                }
            }
        });

        return v;
    }
}
