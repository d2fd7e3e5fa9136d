/*
 * Runs the first-launch guide and can offer an ad app for download before handing off to
 * MainActivity. initAD reads the "guide_ad" JSON config and fills the ad fields and adShow, and
 * initView builds the pager from them, so initAD must run first. Without an ad, initView calls
 * nextStep at once and the guide closes. With an ad, the jump button calls nextStep, which checks
 * isCheck (set by GuideFragment through changeState). If set, it opens an already cached APK in
 * the installer or downloads it with GuideAdsDownloadListener, which shows progress in a
 * notification and launches the installer on success.
 */
package com.torberio.font.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calroro.fontwidget.viewpagerindicator.IconPageIndicator;
import com.torberio.font.R;
import com.torberio.font.adapter.GuideFragmentAdapter;
import com.torberio.font.data.DataCenter;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadListener;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.utils.FailReason;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.PackageHelper;
import com.torberio.font.receiver.InstallFontApkReceiver;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.ui.fragment.GuideFragment;
import com.torberio.font.utils.ArrayUtils;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DownloadUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements
		GuideFragment.OnGuideCheck {

	private GuideFragmentAdapter guideFragmentAdapter;

	private ViewPager guidePager;
	private IconPageIndicator guideIndicator;

	private ImageView jumpIV;

	/**
	 * These are set only in initAD: optString yields "" for a missing key, and they stay null if
	 * the config is empty or cannot be parsed.
	 */
	private String imageUrl;
	private String appName;
	private String packageName;
	private String downUrl;
	private String channel;
	private String open;
	/**
	 * True only when open is "true", channel is non-empty, packageName is not installed and the
	 * build's channel appears in the channel list.
	 */
	private boolean adShow;
	/**
	 * Written by the guide fragment's checkbox callback; tryDownloadGuideAds does nothing unless
	 * it is true.
	 */
	private boolean isCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		initAD();
		initView();
	}

	private void initAD() {
		final String oInfo = DataCenter.getConfigParams(this,
				"guide_ad");

		if (!TextUtils.isEmpty(oInfo)) {
			try {
				JSONObject object = new JSONObject(oInfo);
				appName = object.optString("appName");
				packageName = object.optString("packageName");
				downUrl = object.optString("downUrl");
				imageUrl = object.optString("imageUrl");
				channel = object.optString("channel");
				open = object.optString("open");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If JSON parsing threw, open is still null, so this check fails and no ad is shown.
			if ("true".equals(open) && !TextUtils.isEmpty(channel)) {
				if (!PackageUtils.isPackageInstalled(this, packageName)) {
					// The config lists channels separated by commas; a value of "," splits to an
					// empty array, which the next branch treats as no ad.
					String[] channels = channel.split(",");
					if (channels.length <= 0) {
						adShow = false;
					} else {
						int index = ArrayUtils.getIndex(channels,
								PackageHelper.getChannel());
						if (index == -1) {
							adShow = false;
						} else {
							adShow = true;
							// Starts loading the ad image early, into an ImageView that is never
							// attached to a layout.
							ImageLoaderHelper.loadImage(new ImageView(this),
									imageUrl, this);
						}
					}
				}
			}
		}
	}

	private void initView() {
		guidePager = (ViewPager) findViewById(R.id.guide_viewpager);
		guideIndicator = (IconPageIndicator) findViewById(R.id.guide_icon_indicator);
		jumpIV = (ImageView) findViewById(R.id.guide_go_iv);

		// The adapter receives adShow together with the ad image and name, so the pages it builds
		// depend on the result of initAD.
		guideFragmentAdapter = new GuideFragmentAdapter(
				getSupportFragmentManager(), imageUrl, appName, adShow);
		guidePager.setAdapter(guideFragmentAdapter);
		guideIndicator.setViewPager(guidePager);

		jumpIV.setOnClickListener(clickListener);

		if (adShow) {
			jumpIV.setImageResource(R.drawable.guide_go_ad_selector);
			jumpIV.setVisibility(View.VISIBLE);
			guideIndicator.setVisibility(View.GONE);
		} else {
			// With no ad to show, the guide does not wait for the user; it records the version and
			// leaves at once.
			nextStep();
		}
	}

	private void nextStep() {
		// Stores 405 under VERSION_CODE before MainActivity starts.
		SPHelper.getInstance().put(XMSpKey.VERSION_CODE, 405);
		startActivity(new Intent(this, MainActivity.class));
		// This runs before finish(), so the activity is still a usable Context for the installer
		// intent and for the listener it registers.
		tryDownloadGuideAds();
		finish();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == jumpIV) {
				nextStep();
			}
		}
	};

	/*
	 * checkbox 事件
	 */
	@Override
	public void changeState(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * 开始下载广告
	 */
	private void tryDownloadGuideAds() {
		if (isCheck && adShow) {// 如果显示广告的情况下
			// 这里需要判断手机本地是不是已经有了这个广告，
			File file = new File(Constant.FOLDER_SOFTWARE);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The file name is the MD5 of downUrl, which is the same path downloadGuideAds saves
			// to, so an earlier download of the same URL is found here.
			String md5Pass = Constant.FOLDER_SOFTWARE + "/"
					+ MD5Generate.getMD5Pass(downUrl) + ".apk";
			File adsFile = new File(md5Pass);
			if (adsFile.exists()) {
				try {
					ZipFile zipFile = new ZipFile(adsFile);
					// 如果这个 apk 文件 已经在 文件系统中 存在 则不去下载了
					if (!zipFile.isValidZipFile()) {
						downloadGuideAds();
					} else {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(Uri.parse("file://" + md5Pass),"application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} catch (Exception e) {
					downloadGuideAds();
					e.printStackTrace();
				}
			} else {
				downloadGuideAds();
			}
		}
	}

	/**
	 * 下载 广告
	 */
	private void downloadGuideAds() {
		DownloadManager downloadManager = DownloadManager.getInstance();
		Downloader downloader = downloadManager.getDownloader(downUrl);
		CustomStatUtils.statisticsAds(this,"firstPage","点击",appName);
		// A non-null downloader means one already exists for this URL, so nothing new is started
		// and only the click statistic is recorded.
		if (downloader == null) {
			CustomStatUtils.statisticsAds(this,"firstPage","开始下载",appName);
			String save = Constant.FOLDER_SOFTWARE + "/"
					+ MD5Generate.getMD5Pass(downUrl) + ".apk";
			Downloader dd = downloadManager.fetchDownloader(downUrl, save);
			dd.setPriority(1);// 优先级
			// The listener keeps this activity as its Context and keeps running after nextStep has
			// finished the activity.
			dd.putListener(new GuideAdsDownloadListener(GuideActivity.this));
			downloadManager.start(dd);
		}
	}

	@Override
	protected boolean showToolBar() {
		return false;
	}

	/**
	 * Turns download callbacks into a progress notification under the guide notification id, plus
	 * tracking events; waited, paused and canceled change nothing.
	 */
	class GuideAdsDownloadListener implements DownloadListener {

		private Context ctx;

		public GuideAdsDownloadListener(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void successed(Downloader downloader, DownloadInfo info) {
			// "notification" is the literal value of Context.NOTIFICATION_SERVICE; the progress
			// notification is removed before the installer opens.
			NotificationManager mNM = (NotificationManager) ctx.getSystemService("notification");
			mNM.cancel(Constant.GUIDE_ACTIVITY_TAOBAO_ID);

			XMTracker.onEvent(GuideActivity.this, "guide_ad_down_success", appName);
			CustomStatUtils.statisticsAds(GuideActivity.this,"firstPage","下载成功",appName);
			// Records the source so that InstallFontApkReceiver can attribute the later install to
			// the first page.
			InstallFontApkReceiver.setSource("firstPage",appName);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse("file://" + info.getSavePath()),"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}

		@Override
		public void failed(Downloader downloader, DownloadInfo info, int reason) {
			DownloadUtils.notifyAPKFailed(ctx, appName, FailReason.valueOf(reason),Constant.GUIDE_ACTIVITY_TAOBAO_ID);
			XMTracker.onEvent(GuideActivity.this, "guide_ad_down_fail", appName);
			CustomStatUtils.statisticsAds(GuideActivity.this,"firstPage","下载失败",appName);
		}

		@Override
		public void processing(DownloadInfo info) {
			int progress = info.getPercent();
			DownloadUtils.notifyAPK(ctx, progress, appName,Constant.GUIDE_ACTIVITY_TAOBAO_ID);
		}

		@Override
		public void prepared(DownloadInfo info) {
			// The notification starts at 0 percent and is then updated from processing with
			// info.getPercent().
			DownloadUtils.notifyAPK(ctx, 0, appName, Constant.GUIDE_ACTIVITY_TAOBAO_ID);
		}

		@Override
		public void waited(DownloadInfo info) {
		}

		@Override
		public void paused(Downloader downloader, DownloadInfo info) {
		}

		@Override
		public void canceled(Downloader downloader, DownloadInfo info) {
		}

	}
}
