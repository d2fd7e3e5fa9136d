/*
 * Provides a slider page that shows either a remote preview image or sample text drawn with the
 * font's own local typeface files. The isLocal flag set at construction chooses the branch in
 * getView. The URL constructor supplies an image address, while the other constructor leaves
 * imageUrl null, and FontPreviewFragment uses it with local set to true. Each getView call builds
 * a new view and does not reuse one from an earlier call.
 */
package com.torberio.font.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.helper.ImageLoaderHelper;

public class FontPreviewImageView extends BaseSliderView {

	private String imageUrl;
	private RelativeLayout  contentView;
	private ImageView previewIV;
	private Font font;
	protected boolean isLocal;
	private Activity activity;

	public FontPreviewImageView(Activity activity,String url,Font font,boolean local) {
		super(activity);
		this.activity = activity;
		this.imageUrl = url;
		this.font = font;
		this.isLocal = local;
	}

	public FontPreviewImageView(Activity activity, Font font, boolean local) {
		super(activity);
		this.activity = activity;
		this.font = font;
		this.isLocal = local;

	}
	
	@Override
	public View getView() {
		// Local slides render text with the font files; the other slides load an image by URL.
		if (isLocal) {
			return getLocalFontPreview();
		}else{		
			initFontPreviewImageView();
			return contentView;
		}
	}

	private void initFontPreviewImageView() {
		// A new RelativeLayout and ImageView are created on every call, replacing the ones stored
		// from any earlier call.
		contentView = new RelativeLayout(activity);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		
		previewIV = new ImageView(activity);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams
				(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		previewIV.setLayoutParams(relParams);
		// FIT_XY stretches the image to fill the slide regardless of aspect ratio, and the
		// background drawable shows whenever no image is drawn.
		previewIV.setScaleType(ImageView.ScaleType.FIT_XY);
		previewIV.setBackgroundResource(R.drawable.font_preview_bg);
		contentView.addView(previewIV);
		// With a null or empty URL the slide shows only the background of the image view.
		if(imageUrl != null && !"".equals(imageUrl)){
			ImageLoaderHelper.loadImage(previewIV,imageUrl, new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					// Returning false from both listener methods lets Glide do its default
					// handling and set the loaded image or the error drawable on the target
					// itself.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					return false;
				}
			}, activity);
		}

	}
	
	protected View getLocalFontPreview(){
		View v = View.inflate(activity,R.layout.local_font_preview_layout, null);
		TextView title = (TextView) v.findViewById(R.id.new_title);
		TextView en_summary = (TextView) v.findViewById(R.id.new_en);
		TextView zh_summary = (TextView) v.findViewById(R.id.new_zh);
		Typeface zh_tf = null;
		Typeface en_tf = null;
		// Each typeface is loaded in its own try block, so one failing file does not stop the
		// other from being used.
		try{
			zh_tf = Typeface.createFromFile(font.getZhLocalPath());
		}catch (Exception e){
			e.printStackTrace();
		}

		try{
			en_tf = Typeface.createFromFile(font.getEnLocalPath());
		}catch (Exception e){
			e.printStackTrace();
		}
		if(zh_tf != null) {
			title.setTypeface(zh_tf);
			zh_summary.setTypeface(zh_tf);
		}
		// en_summary falls back to the zh typeface when the en file fails to load. If both fail,
		// all three texts keep the layout's default typeface.
		if(en_tf != null){
			en_summary.setTypeface(en_tf);
		}else if(zh_tf != null){
			en_summary.setTypeface(zh_tf);
		}

		return v;
	}

}
