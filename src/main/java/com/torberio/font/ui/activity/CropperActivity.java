/*
 * Turns the picture at the "Path" extra into a HEAD_SIZE square, uploads it, and records the
 * uploaded key as the user's figure url. The steps run in order: cropHead writes a JPEG to the
 * cache folder, upload sends it through UploadProxy, and on success saveFigureUrl posts the key to
 * the user-edit endpoint before changing the stored user. Any failing step, including a missing
 * user or picture, ends in failed(), which closes with RESULT_CANCELED. Only an errorCode of 0
 * from the server gives RESULT_OK.
 */
package com.torberio.font.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;

import com.calroro.fontwidget.dialog.NProgressDialog;
import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.proxy.UploadProxy;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Makes the new head picture from the image at extra "Path": the centred square, scaled to
 * HEAD_SIZE, uploaded through UploadProxy and saved as the user's figure url on the server and
 * in the stored user. RESULT_OK when all of that went through.
 */
public class CropperActivity extends BaseActivity {

    private static final int HEAD_SIZE = 300;
    /**
     * The save key is passed unchanged to playUploadImage together with the head file's path.
     */
    private static final String HEAD_SAVE_KEY = "/head/{random32}{.suffix}";

    /**
     * Set only once a head file exists; dismissProgress clears it, so it is dismissed at most
     * once.
     */
    private NProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        setTitle(R.string.account_cropper_title);

        UserObject user = AccountInfo.getUserInfo();
        // With no signed-in user the crop is skipped, so a missing user and a missing picture both
        // reach failed().
        File head = user == null ? null : cropHead(getIntent().getStringExtra("Path"));
        if (head == null) {
            failed();
            return;
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(head.getPath()));
        mProgressDialog = getShowProgressDialog();
        upload(head, user);
    }

    /** The centred square of the picture, HEAD_SIZE wide, as a JPEG in the cache folder. */
    private File cropHead(String path) {
        if (path == null || !new File(path).isFile()) {
            LOG.e("no picture at " + path);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Picks the largest power-of-two sample that keeps the short side at least HEAD_SIZE. For
        // a 4000x3000 image: 3000/2=1500, 3000/4=750 and 3000/8=375 pass, then 3000/16=187 stops
        // the loop. The sample is 8 and the decoded image is 500x375. If the bounds cannot be
        // read, the size is -1 and the sample stays 1.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= HEAD_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        // The square spans the whole short side, centred on the long one: 500x375 gives side 375,
        // left 62, top 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        Bitmap head = Bitmap.createBitmap(HEAD_SIZE, HEAD_SIZE, Bitmap.Config.ARGB_8888);
        new Canvas(head).drawBitmap(source, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, HEAD_SIZE, HEAD_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The source is freed here and the head bitmap in the finally, so only the file on disk
        // remains.
        source.recycle();
        File out = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                head.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            LOG.e("head not saved: " + e);
            return null;
        } finally {
            head.recycle();
        }
        return out;
    }

    private void upload(final File head, final UserObject user) {
        UploadProxy uploadProxy = new UploadProxy();
        uploadProxy.setOnUploadProcessListener(new UploadProxy.UploadProcessListener() {
            @Override
            public void onSuccess(String msg, String oss_key) {
                // The local head file is deleted on either outcome of the upload.
                head.delete();
                saveFigureUrl(user, oss_key);
            }

            @Override
            public void onProcess(int percent) {
                LOG.i("percent is " + percent);
            }

            @Override
            public void onFailure(int errorno, String msg) {
                head.delete();
                failed();
            }
        });
        uploadProxy.playUploadImage(head.getPath(), HEAD_SAVE_KEY);
    }

    /** The server keeps the new figure url first; only then does the stored user change. */
    private void saveFigureUrl(final UserObject user, final String figureUrl) {
        OkHttpUtils.post().url(UrlConstants.getHostAddress() + UrlConstants.PERSONACENTER_USEREDIT)
                .addParams("figure_url", figureUrl)
                .addParams("uid", user.getUid())
                .addParams("signature", user.getSignature())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        failed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A missing errorCode reads as -1, and a response that is not JSON
                            // lands in the catch; both fall through to failed().
                            if (new JSONObject(response).optInt("errorCode", -1) == 0) {
                                user.setFigure_url(figureUrl);
                                AccountInfo.updateInfo(user);
                                dismissProgress();
                                setResult(RESULT_OK);
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            LOG.e("figure url not saved: " + e);
                        }
                        failed();
                    }
                });
    }

    private void failed() {
        dismissProgress();
        ToastUtils.showAlert(getString(R.string.account_head_upload_failed));
        setResult(RESULT_CANCELED);
        finish();
    }

    private void dismissProgress() {
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dismiss was skipped, so a later call does nothing.
        mProgressDialog = null;
    }
}
