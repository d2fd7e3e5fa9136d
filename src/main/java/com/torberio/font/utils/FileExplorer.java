/*
 * Starts the camera or a gallery picker for an image and maps a returned Uri to a file path.
 * Camera calls make the output file's folder, pass its file Uri as the output and hand that Uri
 * back. contentPathConverter sorts Uris by scheme and document authority, and every content lookup
 * ends in queryData reading the _data column.
 */
package com.torberio.font.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera or the album for a picture, and turns the Uri they return into a file path.
 */
public class FileExplorer {

    /**
     * Photo into a new file under the public picture folder.
     */
    public static Uri takePhoto(Activity activity, int requestCode) {
        // The current time in milliseconds names the file, e.g. 123456.jpg.
        File file = new File(StorageUtil.getPublicPictureStorage(), System.currentTimeMillis() + ".jpg");
        return takePhoto(activity, file, requestCode);
    }

    /**
     * Asks the camera to write the photo to file and returns its file Uri, which the result
     * handler reads once the camera is done.
     */
    public static Uri takePhoto(Activity activity, File file, int requestCode) {
        File parent = file.getParentFile();
        // Missing folders are made before the camera starts so the output path can be written.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // When no camera app can be started only a stack trace is printed, and the Uri is still
        // returned.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static void takeAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // When nothing handles ACTION_PICK, GET_CONTENT is tried instead; a failure there is
            // not caught and reaches the caller.
            Intent get = new Intent(Intent.ACTION_GET_CONTENT);
            get.setType("image/*");
            activity.startActivityForResult(get, requestCode);
        }
    }

    /**
     * file: Uris give their path; content Uris (media store, documents of the media and
     * downloads providers) are looked up for their _data column. Returns null when none is found.
     */
    public static String contentPathConverter(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // Document Uris exist only from KitKat on, so older systems go straight to the direct
            // query below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // Ids read volume:path and only the primary volume is mapped, e.g.
                    // primary:Fonts/a.ttf becomes the external storage root plus /Fonts/a.ttf;
                    // other volumes fall through to the direct query.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // A non-numeric document id makes parseLong throw, and the catch below returns
                    // null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    // The text after the last colon of the type:id document id is matched as an
                    // image _ID.
                    return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
                }
            }
            return queryData(context, uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives the _data value of the first matching row, or null when the query fails, yields no
     * cursor or has no rows; the cursor is closed in every case.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
