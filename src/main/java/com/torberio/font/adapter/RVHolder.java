/*
 * RecyclerView holder with helpers that find child views by id and cache them, read resources and
 * strings from the item's context, and start activities from that context. The view cache is a
 * SparseArray kept in the item view's tag and created on the first lookup.
 */
package com.torberio.font.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RVHolder extends RecyclerView.ViewHolder {

    public RVHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * The item view's tag is reserved for this cache; any other tag object makes the cast fail.
     * The returned type is unchecked, so asking for the wrong view class fails at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        SparseArray<View> cacheViews = (SparseArray<View>)itemView.getTag();
        if (cacheViews == null) {
            cacheViews = new SparseArray<View>();
            itemView.setTag(cacheViews);
        }

        View view = cacheViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            cacheViews.put(id, view);
        }

        return (T) view;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    public Button getButton(int id) {
        return getView(id);
    }

    public ImageView getImageView(int id) {
        return getView(id);
    }

    /**
     * Returns the holder so several text settings can be chained.
     */
    public RVHolder setTextView(int id, CharSequence text) {
        getTextView(id).setText(text);
        return this;
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<? extends  Activity> cls, Bundle data) {
        Intent intent = new Intent(getContext(), cls);
        // A null bundle starts the activity without extras.
        if (data != null) {
            intent.putExtras(data);
        }

        getContext().startActivity(intent);
    }
}
