/*
 * Shows one page of a guide: page 0 loads a remote image with a download check box and the app
 * name, and every other page shows a local drawable without the check box. The host activity must
 * implement OnGuideCheck and is told each time the check box state changes. Page data is set by
 * newInstance and carried across recreation through the saved-state bundle.
 */
package com.torberio.font.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.NetworkTools;

public final class GuideFragment extends Fragment {

    private static final String key = "guide_image_res";

    private static final String KEY_POSITION = "guide_position";

    private static final String KEY_IMAGE_URL = "guide_image_url";

    private static final String KEY_APP_NAME = "guide_app_name";

    private ImageView guide_down_check_iv;

    private TextView guide_down_ad_text;

    private LinearLayout guide_check_layout;

    private int imageRes;

    private String imageUrl;

    private String appName;

    private OnGuideCheck checkedListener;

    private int position;

    /**
     * Values are set directly on fields and kept in onSaveInstanceState.
     */
    public static GuideFragment newInstance(int imageRes, int position, String imageUrl, String appName) {
        GuideFragment fragment = new GuideFragment();
        fragment.imageRes = imageRes;
        fragment.imageUrl = imageUrl;
        fragment.appName = appName;
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host activity implements OnGuideCheck.
        checkedListener = (OnGuideCheck) getActivity();
        // Restored values replace the field defaults of a fragment the system recreated without
        // newInstance.
        if (savedInstanceState != null) {
            this.imageRes = savedInstanceState.getInt(key);
            this.position = savedInstanceState.getInt(KEY_POSITION);
            this.imageUrl = savedInstanceState.getString(KEY_IMAGE_URL);
            this.appName = savedInstanceState.getString(KEY_APP_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (position == 0) {
            view = inflater.inflate(R.layout.fragment_guide_item_ads, null);
        } else {
            view = inflater.inflate(R.layout.fragment_guide_item_layout, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.guide_iv);
        guide_down_check_iv = (ImageView) view.findViewById(R.id.guide_down_check_iv);
        guide_down_ad_text = (TextView) view.findViewById(R.id.guide_down_ad_text);
        guide_check_layout = (LinearLayout) view.findViewById(R.id.guide_check_layout);
        // Appends the app name to the label text from the layout, so the layout supplies the
        // prefix.
        guide_down_ad_text.setText(guide_down_ad_text.getText() + appName);

        // When checkNetworkStatus returns 1 the box starts checked and the activity is told true;
        // otherwise it starts unchecked and no initial state is reported.
        if (NetworkTools.checkNetworkStatus(getActivity()) == 1) {
            guide_down_check_iv.setSelected(true);
            checkedListener.changeState(true);
        }
        // Each tap flips the selected state and reports the new value, so the activity's state
        // follows the box.
        guide_down_check_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guide_down_check_iv.isSelected()) {
                    guide_down_check_iv.setSelected(false);
                    checkedListener.changeState(false);
                } else {
                    guide_down_check_iv.setSelected(true);
                    checkedListener.changeState(true);
                }
            }
        });
        if (position == 0) {
            // Clears any bitmap so the default drawable background shows until ImageLoaderHelper
            // delivers the remote image.
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(R.drawable.guide_ad_default);
            ImageLoaderHelper.loadImage(imageView, imageUrl, getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            guide_check_layout.setVisibility(View.VISIBLE);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A failing image resource is only logged, leaving the page without an image.
            try {
                imageView.setImageResource(imageRes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Removes any background so only the resource image shows; the check box row is hidden
            // on these pages.
            imageView.setBackgroundDrawable(null);
            guide_check_layout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //如果配置发生改变，将图片的ID传递给其新建的Fragment
        outState.putInt(key, imageRes);
        // Keys match those read in onCreate, so all four values survive recreation.
        outState.putInt(KEY_POSITION, position);
        outState.putString(KEY_IMAGE_URL, imageUrl);
        outState.putString(KEY_APP_NAME, appName);
    }

    public interface OnGuideCheck {
        public void changeState(boolean state);
    }
}
