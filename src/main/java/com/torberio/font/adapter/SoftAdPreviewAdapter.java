/*
 * Supplies a pager with one full-size ImageView per image address in the list, loading each
 * through ImageLoaderHelper. instantiateItem adds the new view to the container and returns that
 * same view as the page key, so isViewFromObject compares by identity and destroyItem removes
 * exactly that view.
 */
package com.torberio.font.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberio.font.helper.ImageLoaderHelper;

import java.util.List;

public class SoftAdPreviewAdapter extends PagerAdapter {
    private Context context;
    private List<String> list;

    public SoftAdPreviewAdapter(Context ctx, List<String> list){
        this.context=ctx;
        this.list=list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero pages instead of throwing.
        return list==null?0: list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView ivImg = new ImageView(context);
        ivImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ImageLoaderHelper.loadImage(ivImg, list.get(position), context);
        container.addView(ivImg);
        return ivImg;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
