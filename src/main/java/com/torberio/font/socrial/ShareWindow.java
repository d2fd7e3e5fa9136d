/*
 * Shows a three-column dialog of share targets and sends the configured message to whichever
 * target the user taps. Callers first set the text, an optional URL, the content type and a
 * tracking action through the setters, then call show(). getSharedList builds the grid from the
 * ShareType constants whose package answers a generic SEND intent. ItemClickLisenter routes the
 * tapped item to one share2* method and then dismisses the dialog. Each share2* method logs a
 * tracker event under mAction and shapes content, targetUrl and mContentType for its target. Image
 * shares take a file Uri from getShareImageUri, which renders shotscreenView when one was given
 * and otherwise falls back to a copied asset icon.
 */
package com.torberio.font.socrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 分享的内容，这里统一管理
 */
public class ShareWindow {

	/**
	 * Assigned in show() and read by ItemClickLisenter to map a clicked position back to its
	 * ShareItem, so it must be set before any click arrives.
	 */
	ShareGridAdapter shareGridAdapter;

	/**
	 * Raw message text from setMessage; getContent calls contains on it, so setMessage must run
	 * before any share is triggered.
	 */
	private String content;
	/**
	 * Optional link from setMessage; when it is empty, share2QQ and share2WECHAT fall back to
	 * getTencentUrl().
	 */
	private String targetUrl;
	private Activity mActivity;
	/**
	 * Selects how each share2* method shapes its payload; share2SINA also passes it to
	 * SocialActivity as an Intent extra, which works because enums are Serializable.
	 */
	public enum ContentType {
		TEXT, WEB, IMAGE, APP
	}

	// 当前分享的图片的截图
	View shotscreenView = null;
	// 当前分享的类型
	ContentType mContentType = ContentType.TEXT;
	// 统计事件action
	String mAction = "UNKNOWN";

	/**
	 * Leaves mActivity null, so usable instances come only from the public constructors.
	 */
	private ShareWindow(){

	}

	public ShareWindow(Activity activity){
		mActivity=activity;
	}

	/**
	 * Supplying a view makes image shares render that view instead of the bundled icon.
	 */
	public ShareWindow(Activity mActivity, View view) {
		this.mActivity = mActivity;
		this.shotscreenView = view;
	}

	/**
	 * Returns content unchanged when it contains "http", and otherwise appends a fixed attribution
	 * suffix; for example "abc" gets the suffix, while text that contains a link is returned as
	 * is.
	 */
	private String getContent() {
		if (content.contains("http")) {
			return content;
		}
		return content + " (分享自@字体管家安卓版)";
	}

	/**
	 * 显示分享对话框
	 */
	public void show() {
		Dialog dialog = null;

		GridView gridView = new GridView(mActivity);

		// A transparent cache hint and selector remove the default grid highlight; pressed
		// feedback comes from the adapter's ColorStateList instead.
		gridView.setCacheColorHint(0);
		gridView.setFocusableInTouchMode(true);
		gridView.setFocusable(true);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(3);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);

		ArrayList<ShareItem> arrayList = getSharedList(mActivity);
		shareGridAdapter = new ShareGridAdapter(arrayList);
		gridView.setAdapter(shareGridAdapter);
		// Returns before showing if the activity is gone, since a destroyed or finishing activity
		// cannot host a dialog; isDestroyed exists only from API 17, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity.isDestroyed()) {
			return;
		}
		if (mActivity.isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.share)
				.setView(gridView).show();

		// The listener is attached after show() so that it can hold the created dialog and dismiss
		// it after dispatching.
		gridView.setOnItemClickListener(new ItemClickLisenter(dialog));
	}

	/**
	 * Rounds to the nearest pixel: with density 1.5, 3dp gives 4.5 + 0.5 = 5.0, which casts to 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Wraps one ShareType as a single grid cell.
	 */
	static class ShareItem {
		private ShareType type;

		public ShareType getType() {
			return type;
		}

		public void setType(ShareType type) {
			this.type = type;
		}
	}

	/**
	 * 获取当前机器分享的项目
	 * 
	 * @param activity
	 * @return ArrayList<ShareItem>
	 */
	private ArrayList<ShareItem> getSharedList(Activity activity) {
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.setType("*/*");
		ShareType[] shareTypes = ShareType.values();

		ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

		// 获取当前机器上安装的分享应用
		PackageManager pManager = activity.getPackageManager();
		List<ResolveInfo> appList = pManager.queryIntentActivities(shareIntent,
				0);

		// 匹配显示的icon
		int len = shareTypes.length - 1;
		// Looping over ShareType on the outside keeps the grid in declaration order, and the break
		// adds each type at most once, even when several activities share its package.
		for (int i = 0; i < len; i++) {
			for (ResolveInfo resolveInfo : appList) {
				String packageName = resolveInfo.activityInfo.packageName;
				ShareType shareType = shareTypes[i];
				// 短信没有包名
				if (shareType.getPackageName() != null
						&& !shareType.getPackageName().equals(packageName)) {
					// A type with a null package (SMS) skips this check and matches the first
					// resolved activity. It therefore appears whenever the query returns anything,
					// and when nothing resolves only MORE is shown.
					continue;
				}
				ShareItem shareItem = new ShareItem();
				shareItem.setType(shareType);
				shareItems.add(shareItem);
				break;
			}
		}
		// 更多永远显示，所以直接添加进去
		ShareItem shareItem = new ShareItem();
		shareItem.setType(shareTypes[shareTypes.length - 1]);
		shareItems.add(shareItem);

		return shareItems;
	}

	class ItemClickLisenter implements AdapterView.OnItemClickListener {

		private final Dialog mDialog;

		public ItemClickLisenter(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions map directly to menuList, so the switch sees the same types the grid
			// displays; QZONE and WECIRCLE reuse the QQ and WeChat methods with the flag set to
			// true.
			ShareItem item = (ShareItem) shareGridAdapter.getItem(position);
			switch (item.getType()) {
			case SMS:
				share2SMS();
				break;
			case QQ:
				share2QQ(false);
				break;
			case WECHAT:
				share2WECHAT(false);
				break;
			case SINA:
				share2SINA();
				break;
			case QZONE:
				share2QQ(true);
				break;
			case WECIRCLE:
				share2WECHAT(true);
				break;
			case MORE:
				share2MORE();
				break;
			}
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 分享短信
	 */
	public void share2SMS() {
		XMTracker.onEvent(mActivity, mAction, "短信分享");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");

		String content = getContent();
		// TEXT and WEB send the raw content followed by a space and then targetUrl, or a blank
		// when there is no URL; for example "hi" with no URL becomes "hi  ". IMAGE and APP send
		// the suffixed getContent text.
		if (mContentType == ContentType.TEXT || mContentType == ContentType.WEB) {
			content = this.content + " "
					+ (TextUtils.isEmpty(this.targetUrl) ? " " : this.targetUrl);
		} else if (mContentType == ContentType.IMAGE) {
			content = getContent();
		} else if (mContentType == ContentType.APP) {
			content = getContent();
		}
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(Intent.createChooser(intent, "字体管家"));
	}

	public void share2MORE() {
		XMTracker.onEvent(mActivity, mAction, "更多");
		Intent moreintent = new Intent(Intent.ACTION_SEND);
		moreintent.putExtra(Intent.EXTRA_STREAM, getShareImageUri());
		moreintent.setType("*/*");
		moreintent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		moreintent.putExtra(Intent.EXTRA_TEXT, getContent());
		moreintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(Intent.createChooser(moreintent, "字体管家"));
	}

	/**
	 * 分享新浪微博
	 */
	public void share2SINA() {
		XMTracker.onEvent(mActivity, mAction, "微博分享");

		// A local copy lets the fallback branch switch to TEXT without changing mContentType; that
		// branch runs only when mContentType is null, for example after setType(null).
		ContentType contentType = mContentType;
		String strContent = "";
		if (contentType == ContentType.TEXT) {
			strContent = getContent();
		} else if (contentType == ContentType.WEB) {
			// WEB sends the raw content because the link travels separately as targetUrl.
			strContent = content;
		} else if (contentType == ContentType.IMAGE) {
			strContent = "#字体管家#" + getContent();
		} else if (contentType == ContentType.APP) {
			strContent = getContent();
		} else {
			strContent = getContent();
			contentType = ContentType.TEXT;

		}

		// SocialActivity reads the extras "type", "description", "targetUrl" and "imagePath", so
		// these keys must match on both sides.
		Intent intent = new Intent(mActivity, SocialActivity.class);
		intent.putExtra("type", contentType);
		intent.putExtra("description", strContent);
		intent.putExtra("targetUrl", targetUrl);
		if (contentType == ContentType.IMAGE) {
			intent.putExtra("imagePath", getShareImageUri().getPath());
		}
		mActivity.startActivity(intent);
		return;
	}

	/**
	 * Last image path produced by share2WECHAT or share2QQ; each image share overwrites it.
	 */
	private String imgpath;

	/**
	 * true is passed for WECIRCLE items and false for WECHAT ones; the flag goes to setToFriends
	 * and also picks the tracker label.
	 */
	public void share2WECHAT(boolean isWechat) {
		XMTracker.onEvent(mActivity, mAction, isWechat ? "朋友圈分享" : "微信分享");
		// The launcher icon serves as the thumbnail for every content type.
		Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(),
				R.mipmap.ic_launcher);
		WeixinShare.Builder builder = new WeixinShare.Builder();

		if (mContentType == ContentType.TEXT) {
			builder.setType(WeixinShare.Type.TEXT).setTitle(content)
					.setDescription("字体管家");
		} else if (mContentType == ContentType.WEB) {
			builder.setType(WeixinShare.Type.WEBPAGE)
					.setPageUrl(TextUtils.isEmpty(targetUrl) ? getTencentUrl() : targetUrl)
					.setTitle(content).setDescription("字体管家");
		} else if (mContentType == ContentType.IMAGE) {
			imgpath = getShareImageUri().getPath();
			builder.setType(WeixinShare.Type.IMAGE);
			builder.setImageType(WeixinShare.ImageType.LOCATION);
			builder.setImagePath(imgpath);
		} else if (mContentType == ContentType.APP) {
			// For APP, the flag swaps title and description: true puts content in the title, while
			// false puts it in the description under a fixed title.
			builder.setType(WeixinShare.Type.WEBPAGE)
					.setPageUrl(TextUtils.isEmpty(targetUrl) ? getTencentUrl() : targetUrl)
					.setTitle(isWechat ? content: "字体管家")
					.setDescription(isWechat ? "字体管家" : content);
		}
		builder.setToFriends(isWechat).setThumbBitmap(thumb).share();
	}

	/**
	 * isQZone selects the SDK target type and also swaps the title and summary below.
	 */
	public void share2QQ(boolean isQZone) {
		QQSDKShare.Builder builder = new QQSDKShare.Builder();
		if(isQZone){
			builder.setQQSDKType(QQSDKShare.QQSDKType.SHARE_TO_QZONE);
		}else{
			builder.setQQSDKType(QQSDKShare.QQSDKType.SHARE_TO_QQ);
		}
		XMTracker.onEvent(mActivity, mAction, isQZone ? "QQ空间分享" : "QQ分享");
		// Cleared first so that only IMAGE shares carry an image; every type still sends a target
		// link, either targetUrl or the fallback URL.
		builder.setImageUrl(null);
		if (mContentType == ContentType.TEXT) {
			builder.setShareType(1);
			builder.setTargetUrl(TextUtils.isEmpty(targetUrl) ? getTencentUrl() : targetUrl);
		} else if (mContentType == ContentType.WEB) {
			builder.setShareType(1);
			builder.setTargetUrl(TextUtils.isEmpty(targetUrl) ? getTencentUrl() : targetUrl);
		} else if (mContentType == ContentType.IMAGE) {
			imgpath = getShareImageUri().getPath();
			// QQ空间用1，QQ用5
			builder.setShareType(isQZone ? 1 : 5);
			builder.setImageUrl(imgpath);
			builder.setTargetUrl(TextUtils.isEmpty(targetUrl) ? getTencentUrl() : targetUrl);
		} else if (mContentType == ContentType.APP) {
			builder.setShareType(1);
			builder.setTargetUrl(TextUtils.isEmpty(targetUrl) ? getTencentUrl() : targetUrl);
		}
		// QZone gets a fixed title with content plus attribution as its summary; QQ gets content
		// plus attribution as the title with a fixed summary.
		builder.setTitle(isQZone ? "字体管家"
				: content + " (分享自 @字体管家)")
				.setSummary(isQZone ? content + " (分享自@字体管家)"
						: "字体管家").setIUiListener(new IUiListener() {

					@Override
					public void onError(UiError error) {
						Log.d("onError", "----" + error.toString() + "----"
								+ error.errorCode + "---" + error.errorDetail
								+ "----" + error.errorMessage);

						// Toasts use the application instance, so they can still show when the SDK
						// calls back after the activity has closed.
						Toast toast = Toast.makeText(FontApp.getInstance(),
								"分享失败了", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}

					@Override
					public void onComplete(Object o) {
						Log.d("onComplete", o.toString());

						Toast toast = Toast.makeText(FontApp.getInstance(),
								"成功分享", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}

					@Override
					public void onCancel() {
						Log.d("onCancel", "onCancel");

					}
				}).share(mActivity);
	}

	/**
	 * Renders shotscreenView into an image file when one was supplied; if there is no view, or
	 * rendering returns null, it falls back to the bundled icon.
	 */
	private Uri getShareImageUri() {
		Uri iconUri = null;
		if (shotscreenView != null) {
			iconUri = new ShareImageUriCreator.Builder()
					.setContentView(shotscreenView)
					.setSaveGallery(false)
					.setStyle(ShareImageUriCreator.HeaderStyle.NORMAL).create();
			// 截屏成功，则使用截屏生成的图片
			if (iconUri != null) {
				return iconUri;
			}
		}
		// 截屏失败，则使用缺省的分享图片
		String buffPath = FontApp.getInstance().getExternalFilesDir(null)
				+ "/icon.png";
		File buffFile = new File(buffPath);
		if (!buffFile.isFile()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = FontApp.getInstance().getAssets().open("icon.png");
				os = new FileOutputStream(buffFile);
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				byte[] bytes = new byte[1024];
				int i = 0;
				while ((i = is.read(bytes)) != -1) {
					os.write(bytes, 0, i);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the partly written file is deleted, so the next call retries the copy
				// instead of reusing a truncated file.
				IOUtils.closeQuietly(os);
				buffFile.delete();
			} finally {
				// closeQuietly tolerates null and already-closed streams, so closing os again
				// after the catch does no harm.
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(os);
			}
		}
		iconUri = Uri.fromFile(buffFile);
		return iconUri;
	}

	/**
	 * Grid adapter over the ShareItem list; item text turns colorPrimary while pressed and is
	 * text_color_lv2 otherwise.
	 */
	class ShareGridAdapter extends BaseAdapter {
		private final ArrayList<ShareItem> menuList;
		private ColorStateList mColorStateList;

		public ShareGridAdapter(ArrayList<ShareItem> menuList) {
			super();
			this.menuList = menuList;
			// -state_pressed means "not pressed"; each state row pairs with the colour at the same
			// index in colors.
			final int[][] state = { { -android.R.attr.state_pressed },
					{ android.R.attr.state_pressed } };
			final int[] colors = { mActivity.getResources().getColor(
					R.color.text_color_lv2), mActivity.getResources().getColor(R.color.colorPrimary) };
			mColorStateList = new ColorStateList(state, colors);
		}

		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: child views are looked up once per inflated cell and reused from the
			// tag when the grid recycles convertView.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.share_item, parent, false);
				holder.iView = (ImageView) convertView.findViewById(R.id.iv);
				holder.tView = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShareType shareItem = menuList.get(position).getType();
			holder.tView.setText(shareItem.getName());
			holder.tView.setTextColor(mColorStateList);

			holder.iView.setImageResource(shareItem.getIcon());
			return convertView;
		}

		class ViewHolder {
			private TextView tView;
			private ImageView iView;
		}
	}

	/**
	 * Delegates with a null url, so targets that need a link use their fallbacks.
	 */
	public void setMessage(String title, String text) {
		setMessage(title, text, null);
	}

	public void setMessage(String title, String text, String url) {
		content = text;
		targetUrl = url;
	}

	public void setAction(String action){
		mAction = action;
	}

	public void setType(ContentType contentType) {
		mContentType = contentType;
	}

	/**
	 * Fallback link used by share2QQ and share2WECHAT when targetUrl is empty.
	 */
	private String getTencentUrl() {
		return "http://a.app.qq.com/o/simple.jsp?pkgname=com.torberio.font";
	}

	/**
	 * Declaration order sets the grid order, and MORE must stay last because getSharedList treats
	 * the final constant as always shown. Constants that share a package (QQ and QZONE, WECHAT and
	 * WECIRCLE) appear together when that package is installed.
	 */
	public enum ShareType {
		QQ("com.tencent.mobileqq", R.drawable.share_qq_selector, "QQ"), QZONE(
				"com.tencent.mobileqq", R.drawable.share_kongjian_selector, "空间"), SMS(
				null, R.drawable.share_duanxin_selector, "短信"), WECHAT(
				"com.tencent.mm", R.drawable.share_weixin_selector, "微信"), SINA(
				"com.sina.weibo", R.drawable.share_xinlang_selector, "新浪"), WECIRCLE(
				"com.tencent.mm", R.drawable.share_pengyouquan_selector, "朋友圈"), MORE(
				"", R.drawable.share_gengduo_selector, "更多"),

		;

		private String packageName;
		private int iconRes;
		private String name;

		ShareType(String pkg, int icon, String shareName) {
			packageName = pkg;
			iconRes = icon;
			name = shareName;
		}

		public String getPackageName() {
			return packageName;
		}

		public int getIcon() {
			return iconRes;
		}

		public String getName() {
			return name;
		}
	}

}
