/*
 * Shows a Font's preview slides in a SliderLayout. setData stores the font and
 * initFontPreviewImage rebuilds the slides from it. setData therefore has to come first, and the
 * view must already exist, because onCreateView is where the slider is looked up. With loadOne
 * false each preview image URL becomes a slide. With loadOne true only the first URL is used, and
 * a slide rendered from the font's local files is appended.
 */
package com.torberio.font.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;

import java.util.ArrayList;
import java.util.List;

public class FontPreviewFragment extends Fragment{
    private View view;
    private SliderLayout sliderLayout;
    private Font currentFont;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and cached. A view can have only one parent, so the cached
        // root is detached from any old parent before being returned.
        if(view == null)
            view = inflater.inflate(R.layout.font_preview_layout,null);
        ViewGroup v = (ViewGroup) view.getParent();
        if(v != null){
            v.removeView(view);
        }
        initView(view);
        return view;
    }

    private void initView(View view){
        sliderLayout = (SliderLayout) view.findViewById(R.id.slidder_banner);
        sliderLayout.getPagerIndicator().setIndicatorStyleResource(R.drawable.tip_selected, R.drawable.tip_unselected);
    }

    public void initFontPreviewImage(boolean loadOne){
        // Removing the existing slides first makes each call replace the slideshow rather than
        // append to it.
        sliderLayout.removeAllSliders();
        List<BaseSliderView> previews = new ArrayList<>();
        String fontNum = currentFont.getFontIdNo();
        // Remote images are added only when the font has a non-empty id, so without an id and with
        // loadOne false no slides are produced.
        if (fontNum != null && !"".equals(fontNum)) {
            String[] attachFiles = currentFont.getFontPreviewImg();
            if (attachFiles != null && attachFiles.length >= 1) {
                for (String file: attachFiles) {
                    FontPreviewImageView fpv = new FontPreviewImageView(getActivity(), file, currentFont,false);
                    previews.add(fpv);
                    if(loadOne){
                        break;
                    }
                }
            }
        }
        // For a font with three preview URLs, loadOne true yields two slides (the first URL plus
        // the local preview) and loadOne false yields three.
        if(loadOne) {
            FontPreviewImageView fpv = new FontPreviewImageView(getActivity(), currentFont, true);
            previews.add(fpv);
        }

        for (BaseSliderView v : previews) {
            sliderLayout.addSlider(v);
        }
        sliderLayout.setFocusable(true);
    }

    public void setData(Font font){
        // A null argument is ignored, keeping the previously set font.
        if(font != null){
            currentFont = font;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }
}
