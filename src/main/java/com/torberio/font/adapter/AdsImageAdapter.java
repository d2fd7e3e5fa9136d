package com.torberio.font.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.DisplayUtil;

import java.util.List;

/**
 * The preview strip of a recommended app: one image per url, side by side in a HorizontalListView.
 * Each image is as tall as the strip and 3:5 wide; the position is what the tap opens in
 * SoftAdImgPreviewActivity.
 */
public class AdsImageAdapter extends BaseAdapter {
    private List<String> imgs;
    private Context context;

    public AdsImageAdapter(List<String> imgs, Context context) {
        this.imgs = imgs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imgs == null ? 0 : imgs.size();
    }

    @Override
    public String getItem(int position) {
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = DisplayUtil.dip2px(context, 4);
            imageView.setPadding(padding, 0, padding, 0);
            int height = parent.getHeight() > 0 ? parent.getHeight() : DisplayUtil.dip2px(context, 240);
            imageView.setLayoutParams(new AbsListView.LayoutParams(height * 3 / 5, height));
        }
        ImageLoaderHelper.loadImage(imageView, getItem(position), context);
        return imageView;
    }
}
