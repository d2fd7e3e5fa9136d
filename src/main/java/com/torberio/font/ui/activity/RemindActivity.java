package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calroro.fontwidget.viewpagerindicator.CirclePageIndicator;
import com.torberio.font.R;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends Activity {
	private int[] remindImage;
	private int[][] remindImages = {{R.drawable.xiaomi_remind1}, {R.drawable.xiaomi_remind2}, {R.drawable.xiaomi_remind3}};
	private ViewPager viewpager;
	private CirclePageIndicator indicator;
	private Button iKnow;
	private Button next;
	private int position;
	private Context context = this;
	private int remindPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_remind);

		// The extra is 1-based: a value of 2 selects remindImages[1]. Callers must pass 1 to 3 for
		// the lookup to stay in range.
		remindPage = getIntent().getIntExtra("remind_page", 0) - 1;
		remindImage = remindImages[remindPage];
		initView();
	}

	private void initView() {
		iKnow = (Button) findViewById(R.id.bt_iknow);
		next = (Button) findViewById(R.id.bt_next);
		RemindButtonOnClickListener remindButtonOnClickListener = new RemindButtonOnClickListener();
		iKnow.setOnClickListener(remindButtonOnClickListener);
		next.setOnClickListener(remindButtonOnClickListener);
		viewpager = (ViewPager) findViewById(R.id.vp_viewPager);
		indicator = (CirclePageIndicator) findViewById(R.id.cpi_indicator);
		// The adapter constructor sets the indicator's visibility, so the indicator must be looked
		// up before the adapter is created.
		viewpager.setAdapter(new ViewPagerAdapter(remindImage));
		indicator.setViewPager(viewpager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stored for the "next" button, which advances one page from here.
				RemindActivity.this.position = position;
				if (position == RemindActivity.this.remindImage.length - 1) {
					RemindActivity.this.iKnow.setVisibility(View.VISIBLE);
					RemindActivity.this.next.setVisibility(View.GONE);
				} else {
					RemindActivity.this.iKnow.setVisibility(View.GONE);
					RemindActivity.this.next.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (remindPage == 1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(0, 0, 0, 200);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		iKnow.setLayoutParams(layoutParams);
		// Sets the buttons for the first page directly, since the page listener only reacts to
		// page changes.
		if (remindImage.length > 1) {
			iKnow.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
		} else {
			iKnow.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private class RemindButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_iknow:
					finish();
					break;
				case R.id.bt_next:
					try {
						viewpager.setCurrentItem(position + 1, true);
					} catch (Exception e) {
					}
					break;

			}
		}
	}

	/**
	 * Builds one ImageView per resource id up front. instantiateItem adds the stored view for a
	 * position and returns that view itself, and destroyItem removes it. This is why
	 * isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<ImageView> imageViews = new ArrayList<>();

		public ViewPagerAdapter(int[] imageResIds) {
			// With a single image there is nothing to page through, so the indicator is hidden.
			if (imageResIds.length > 1) {
				indicator.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.GONE);
			}
			for (int i = 0; i < imageResIds.length; i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(imageResIds[i]);
				imageViews.add(imageView);
			}
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position), 0);
			return imageViews.get(position);
		}
	}
}
