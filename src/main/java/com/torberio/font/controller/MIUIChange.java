/*
 * Applies fonts on MIUI. changeFont shows a progress dialog and builds the font package with
 * MIUIChangeFont on a worker thread. The resulting code is posted to a handler that dismisses the
 * dialog and reacts to it. recorverFont only posts a code that shows a tip. context and
 * currentFont are shared with the handler and hold the latest call's values.
 */
package com.torberio.font.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.utils.ToastUtils;
import com.torberio.module.tracker.XMTracker;

/**
 * MIUI的换字体和恢复默认字体的动作;
 * 
 * 
 */
public class MIUIChange extends ChangeFont {

	private Context context;
	private Font currentFont;
	public ProgressDialog pd;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * dialog and toast work runs there rather than on the worker thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// Codes other than 7, 8 and 31 only dismiss the dialog.
			switch (msg.what) {
			case 7:
				saveCurrentInfo(currentFont, context);
				ActivityJumpController.jumpToMIUIFontSetting(context, R.string.string_miui_zip_success);
				break;
			case 8:
				Toast.makeText(context, context.getString(R.string.string_miui_zip_failed), Toast.LENGTH_LONG).show();
				break;
				
			case 31:
				ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
				break;
			}
		}
	};

	@Override
	public void changeFont(final Context context, final Font font) {
		XMTracker.onEvent(context, "change_font", "MIUI");
		this.context = context;
		pd = new ProgressDialog(context);
		pd.setCancelable(false);
		currentFont = font;
		// A font id of -1 skips building and goes straight to the MIUI font settings.
		if (font.getFontId()==-1){
			ActivityJumpController.jumpToMIUIFontSetting(context, R.string.samsung_install_jump);
			return;
		}
		pd.setMessage(FontApp.getInstance().getString(R.string.string_miui_zip_mes));
		pd.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				int mFontGot = MIUIChangeFont.installMIUIFont(
						FontApp.getInstance().getApplicationContext(),
						font.getFontName(), font.getZhLocalPath(),
						font.getEnLocalPath());
				// The install result code becomes the message's what, which selects the branch in
				// handleMessage.
				handler.sendEmptyMessage(mFontGot);
			}
		}).start();
	}

	@Override
	public void changeCustomFont( final Context context, Font font) {
		changeFont(context,font);
	}
	@Override
	public void recorverFont(Context context) {
		this.context = context;
		Message message = new Message();
		message.what = 31;
		handler.sendMessage(message);
		
	}

}
