/*
 * Download listener that passes its arguments to DownloadSupportListener and keeps the context, so
 * that on prepared it also calls AdsUtils.showRootToolDownloading after the parent's handling.
 */
package com.torberio.font.download;

import android.content.Context;

import com.torberio.font.data.bean.SupportSoftware;
import com.torberio.font.download.listener.DownloadSupportListener;
import com.torberio.font.utils.AdsUtils;

public class PreviewDownloadSupportListener extends DownloadSupportListener {

	private Context context;
	public PreviewDownloadSupportListener(Context context, SupportSoftware supportSoftware,
			String previewUrl, String savePath) {
        super(context,supportSoftware,previewUrl,savePath);
		this.context = context;
	}
	@Override
	public void prepared(DownloadInfo info) {
		super.prepared(info);
		AdsUtils.showRootToolDownloading(context);
	}

}
