package com.torberio.font.download.listener;

import android.content.Context;

import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.Font;
import com.torberio.font.download.DownloadInfo;
import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.font.download.EndTask;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.typeparser.TTFFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DownloadFontHelper {
	private static DownloadFontHelper instance;
	private DownloadManager manager;
	/**
	 * Static, yet reassigned by every constructor call; because the constructor is public, each
	 * new instance overwrites it.
	 */
	private static Context context;
	
	public DownloadFontHelper() {
		manager = DownloadManager.getInstance();
		// DownloadManager must already hold a context before the first getInstance(), or every
		// listener created here gets that null.
		context = manager.getContext();
	}
	
	public static synchronized DownloadFontHelper getInstance(){
		if(instance == null){
			synchronized (DownloadFontHelper.class) {
				if(instance == null){
					instance = new DownloadFontHelper();
				}
			}
		}
		return instance;
	}
	
	public Downloader fetchDownloader(String url, String savePath, Font font, int type , String source){
		// An existing downloader is returned unchanged, so the font, type and source of this call
		// are ignored and the first caller's listener and end task stay in place.
		Downloader downloader = manager.getDownloader(url);
		if(downloader == null){
			downloader = manager.fetchDownloader(url, savePath);
			// The end task receives the downloader's DownloadInfo, whose download object
			// FontEndTask.run casts to Font.
			downloader.setEndTask(new FontEndTask(downloader.getLoadInfo(), type));
			downloader.putListener(new DownloadFontListener(context, font, type, source));
		}
		return downloader;
	}
	
	private void unzip(Font font , int type){
		try {

			String basePath = Constant.FOLDER_FONT;

			// Files are named by the MD5 of the download URL, so one URL always yields basePath +
			// hash + ".apk", "-zh.ttf", "-en.ttf" and ".meta".
			String name = MD5Generate.getMD5Pass(font.getDownloadUr());

			String filePath = basePath + name + ".apk";

			File file = new File(filePath);
			   
			long len = 0;
			   
			InputStream is = null;
			   
			try {
				  is = new FileInputStream(file);
				  
				  // The size check uses available(); if opening fails, len stays 0.
				  len = is.available();
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				if (is != null) {
					is.close();
				}
			}

			// A missing or empty file skips everything silently and throws nothing.
			if (len != 0) {

				font.setFontLocalPath(filePath);

				font.setZhLocalPath(basePath + name + "-zh.ttf");

				font.setEnLocalPath(basePath + name + "-en.ttf");

				font.setDownloadDate(System.currentTimeMillis());

				// Paths are set before unpacking, so if unzipApk throws, the Font already carries
				// them.
				FileUtils.unzipApk(filePath, basePath, name);

				try {
					// A notice that cannot be parsed is only printed, so the font is still saved.
					TTFFile file1 = TTFFile.open(new File(font.getZhLocalPath()));
					//解析字体中的版权信息
					font.setCopyrightLicense(file1.getNotice());
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Type 3 stops after unpacking: no .meta file is written and the local list is not
				// reloaded.
				if(type == 3) return;
//				unzip完成，保存json字符串
				DataCenter.get().saveFontJsonStr(font ,basePath + name + ".meta");
				DataCenter.get().setLocalFonts(DataCenter.get().loadLocalFonts());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Downloader reports a failed end task as a decompression failure.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Inner (non-static) class so run() can call the outer private unzip().
	 */
	class FontEndTask extends EndTask{
		
		int type;
		FontEndTask(DownloadInfo loadInfo , int type) {
			super(loadInfo);
			this.type = type;
		}

		@Override
		public void run() {
			unzip((Font)loadInfo.getDownloadObj() , type);
		}
		
	}
}
