/*
 * Starts image selection for an Activity through a photo picker, the camera or a gallery app, and
 * remembers whether the camera or the gallery was used last so reSelect can repeat it. Results
 * come back to the Activity's onActivityResult with request codes 1006, 1002 and 1005
 * respectively.
 */
package com.torberio.font.extended.campaign.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.torberio.font.R;

import java.io.File;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 帮助加载选择图片或者进行拍照
 */
public class CampaignPickImageHelper {

	public static final int SELECT_CAPTURE = 0;
	public static final int SELECT_PICK = 1;

	/**
	 * -1 means neither captureImg nor pickImg has run, and reSelect then does nothing. pick does
	 * not change this field.
	 */
	private int lastSelectWay = -1;
	/**
	 * Output file path for the camera, set only by pick. captureImg needs an earlier pick call,
	 * otherwise new File(null) throws NullPointerException before its try block.
	 */
	private String imageUrl;
	private Activity activity;

	public CampaignPickImageHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 选择图片
	 */
	public void pick(String imgUrl) {
		PhotoPickerIntent intent = new PhotoPickerIntent(activity);
		// Limits the picker to one photo and lets it offer a camera entry.
		intent.setPhotoCount(1);
		intent.setShowCamera(true);
		activity.startActivityForResult(intent, 1006);
		this.imageUrl = imgUrl;
	}

	/**
	 * 拍照
	 */
	public void captureImg() {
		lastSelectWay = SELECT_CAPTURE;
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageUrl)));
		// If no camera app can handle the intent, a short message is shown to the user.
		try {
			activity.startActivityForResult(intent, 1002);
		} catch (Exception e) {
			Toast.makeText(activity, R.string.no_app_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册选择
	 */
	public void pickImg() {
		lastSelectWay = SELECT_PICK;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
				.setType("image/*");
		try {
			activity.startActivityForResult(intent,
			                                1005);
		} catch (Exception e) { // 还真有天还没有图库的。。。
			Toast.makeText(activity, R.string.no_app_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 再次进行上次的操作
	 */
	public void reSelect() {
		switch (lastSelectWay) {
			case SELECT_CAPTURE:
				captureImg();
				break;
			case SELECT_PICK:
				pickImg();
				break;
			default:
				break;
		}
	}
}
