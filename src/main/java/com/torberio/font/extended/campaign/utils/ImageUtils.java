/*
 * Reads image facts for content or file URIs: pixel dimensions through a bounds-only decode, the
 * media store's orientation column, and the EXIF orientation tag. The size checks first turn a URI
 * into a file path through getRealPathFromURI, which queries the media store and falls back to the
 * URI's own path. The EXIF helpers read the orientation tag as degrees and write it back as a raw
 * value.
 */
package com.torberio.font.extended.campaign.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class ImageUtils {
	/**
	 * 验证图片尺寸是否不小于 px x py
	 */
	public static boolean isImageSizeLegal(Context context, Uri path, int px, int py) {
		if (path == null) return false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels; if the file
		// cannot be decoded both are -1, so any positive minimum fails.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(getRealPathFromURI(context, path), opts);
		final int width = opts.outWidth;
		final int height = opts.outHeight;
        if((width < px) || (height < py)) {
            return false;
        }
        return true;
	}

	/**
	 * Returns 0 for a null URI and -1 when the resolved file cannot be decoded; getImageHeight
	 * below works the same way for height.
	 */
	public static int getImageWidth(Context context, Uri path) {
		if (path == null) return 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(getRealPathFromURI(context, path), opts);
		return opts.outWidth;
	}

	public static int getImageHeight(Context context, Uri path) {
		if (path == null) return 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(getRealPathFromURI(context, path), opts);
		return opts.outHeight;
	}

	//获得系统相册中的图片路径
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null) return null;
		// Only the first row is read; with no cursor or no rows, the URI's path component is
		// returned, which for a file URI is the file path.
		Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        String path;
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		} else {
			if (cursor != null) cursor.close();
			path = contentUri.getPath();
		}
		return path;
	}

	public static int getOrientation(Context context, Uri path) {
		// Returns -1 for a null URI or when the query yields no row; otherwise it returns the
		// media store's stored orientation value.
		if (path == null) return -1;
		int orientation = -1;
		final Cursor cursor = context.getContentResolver().query(path, new String[] { MediaStore.Images.Media.ORIENTATION }, null, null, null);

		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
		}
		if (cursor != null) {
			cursor.close();
		}

		return orientation;
	}

	public static int getExifRotation(File filePath) {
		if (filePath == null) return 0;
		return getExifRotation(filePath.getAbsolutePath());
	}
	
	public static int getExifRotation(String filePath) {
		if (filePath == null) return 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			// The standard EXIF orientation codes 3, 6 and 8 map to 180, 90 and 270 degrees; any
			// other code, a missing tag or an unreadable file gives 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case 3:
				return 180;
			case 6:
				return 90;
			case 8:
				return 270;
			}
		} catch (IOException e) {
		}
		return 0;
	}
	
	public static boolean setExifRotation(String filePath, int rotation) {
		if (filePath == null) return false;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			// The value is written as given, with no conversion between degrees and EXIF codes,
			// and saveAttributes rewrites the file; an IOException returns false.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation));
			exif.saveAttributes();
			return true;
		} catch (IOException e) {
		}
		return false;
	}
}
