/*
 * Shows the preview images of a RecommendFont passed in the intent as swipeable ViewPager pages,
 * opening on the page index also passed in. initData reads both extras and builds the adapter from
 * the keys of the font's preview-image map. onCreate then attaches that adapter to the pager. The
 * screen closes when the background layout is tapped or an ACTION_OUTSIDE touch reaches
 * onTouchEvent.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torberio.font.R;
import com.torberio.font.adapter.SoftAdPreviewAdapter;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoftAdImgPreviewActivity extends BaseActivity {
	private ViewPager vp_img;
	private int position;
	private SoftAdPreviewAdapter adapter;
	private LinearLayout ll_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adpreview);
		// Must run before setAdapter below, since it creates the adapter; calling it later would
		// hand the pager a null adapter.
		initData();

		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		vp_img = (ViewPager) findViewById(R.id.vp_img);
		vp_img.setAdapter(adapter);
		// position defaults to 0 when the caller passed no "position" extra, so the first image is
		// shown.
		vp_img.setCurrentItem(position); // 默认显示该指定位置图片,

		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean showToolBar() {
		return false;
	}

	private void initData() {
		Intent intent = getIntent();
		// The caller must supply "recomFont"; without it bean is null and the next call on it
		// throws.
		RecommendFont bean = (RecommendFont) intent.getSerializableExtra("recomFont");
		position = intent.getIntExtra("position", 0);

		// Only the map's keys reach the adapter, in the map's own iteration order, which decides
		// the page order that position indexes into.
		Iterator it = bean.getPreviewImg().keySet().iterator();
		ImageView imageView;
		List imgsList = new ArrayList();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		while (it.hasNext()) { // 在此循环中创建 ViewPager 每个页面对应的一个ImageView 对象
			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imgsList.add(it.next());
		}

		adapter = new SoftAdPreviewAdapter(this, imgsList);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action= event.getAction();
		// An outside touch finishes the activity and is consumed; every other touch gets the
		// default handling.
		if (MotionEvent.ACTION_OUTSIDE == action) {
			finish();
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

}
