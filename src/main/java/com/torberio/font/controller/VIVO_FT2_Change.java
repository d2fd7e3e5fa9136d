/*
 * Applies a chosen font on vivo devices in stages. changeFont stores the context and font in
 * shared fields, shows a progress dialog and starts MemoryThread, which compares the font size
 * with free space and posts a code to handler. On the code for enough space, handler either asks
 * for an install mode through installNormal or starts ChangeFontThread directly. That worker runs
 * VIVO_FT2_ChangeFont off the main thread and posts its result back, and handler then shows a
 * reboot prompt, opens the vivo theme font page or reports the error. changeCustomFont first
 * copies the font files into a temporary folder.
 */
package com.torberio.font.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.activity.WebViewActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.MemoryStatus;
import com.torberio.font.utils.RootUtils;
import com.torberio.font.utils.ToastUtils;
import com.torberio.font.utils.WindowUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;

public class VIVO_FT2_Change extends ChangeFont {
	private Context context;

	private Font font;
	public ProgressDialog pd;

	/**
	 * Created without a Looper, so it runs on the thread that builds this object; both worker
	 * threads post here so that dialogs and toasts are shown from that thread. Every message first
	 * dismisses the progress dialog, so a branch that keeps working must show it again, as case 26
	 * does.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 3:
			case 6:
				showErrInfo(msg.arg1);
				showErrorAlert(context, R.string.failed_mes);
				break;
			case 2:
				saveCurrentInfo(font, context);
				// arg2 carries the install mode the worker ran with: mode 1 ends with a reboot
				// prompt, and any other mode hands over to the vivo theme app's font page.
				if (msg.arg2 != 1) {
					openVivoFont();
				} else {
					showRebootAlert(context, R.string.succes_mes_all);
				}
				break;
			case 4:
				saveCurrentInfo(font, context);
				showRebootAlert(context, R.string.succes_mes_zh);
				break;
			case 17:
			case 18:
				showErrInfo(msg.arg1);
				break;
			case 23: // free space in the font directory is not enough
				showNoMemoryAlert(context, (String) msg.obj);
				break;
			case 24: // free space is less than twice the font size
				showEnoughMemoryAlert(context, (String) msg.obj);
				break;
			case 25: // internal storage is too small
				showEnoughMemoryAlert(context, (String) msg.obj);
				break;
			case 26: // enough space, start changing the font
				// When canFTLMode() is true the user picks a mode first through installNormal;
				// otherwise the worker starts at once with mode 0.
				if (VIVO_FT2_ChangeFont.canFTLMode()) {
					VIVO_FT2_Change.this.installNormal(context, font);
				} else {
					if (pd != null) {
						pd.setMessage(context.getString(R.string.string_dialog_wait));
						pd.show();
					}
					new ChangeFontThread(font.getZhLocalPath(), font.getFontName(), 0).start();
				}
				break;
			case 20:
				RootUtils.showNotRootWindow(context, font);
				XMTracker.sendEvent(context, "zh_font_changes", "root_permission_fail", "mobile_brand-" + Build.BRAND);
				break;
			case 19:
				installNormal(context, font);
				XMTracker.sendEvent(context, "zh_font_changes", "root_permission_success", "mobile_brand-" + Build.BRAND);
				break;
			case 31:
				ToastUtils.showAlert(context.getString(R.string.string_mes_recorverfont_tips));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 打开vivo主题中的字体页面
	 */
	private void openVivoFont() {
		// Each fallback runs only when starting the previous component throws, so at most one
		// screen is opened; FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
		// Activity.
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.bbk.theme", "com.bbk.theme.mixmatch.font.FontMain"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.bbk.theme", "com.bbk.theme.Theme"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e2) {
				try {
					Intent intent = new Intent();
					intent.setClassName("com.bbk.theme", "com.bbk.theme.LocalListActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		} finally {
			// Because this is in finally, the overlay for the font name is shown even when none of
			// the three screens could be started.
			WindowUtils.showView4Vivo(context, font.getFontName());
		}
	}

	/**
	 * 提示错误信息
	 * @param err_info
	 */
	private void showErrInfo(int err_info) {
		// Codes 1 to 4 from the worker's error_ pick a specific message; any other value falls
		// back to this generic text.
		int id = R.string.install_font_err_othererr;
		switch (err_info) {
			case 1:
				id = R.string.install_font_err_momeryerr;
			break;
			case 2:
				id = R.string.install_font_err_copyerr;
			break;
			case 3:
				id = R.string.install_font_err_renameerr;
			break;
			case 4:
				id = R.string.install_font_err_remounterr;
			break;
		}
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void changeFont(Context context, Font font) {
		// handler and both threads read these fields later, so they must be set before
		// MemoryThread starts.
		this.context = context;
		this.font = font;
		pd = new ProgressDialog(context);
		pd.setCancelable(false);
		pd.setMessage(context.getString(R.string.getting_root));
		pd.show();
		new MemoryThread().start();
	}

	/**
	 * vivo新刷机模式
	 * @param context
	 * @param font
	 */
	public void installNormal(final Context context, final Font font) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Tracks which single-choice row is checked; it starts as {true, false} to match the
		// preselected row 0. The index of the true entry becomes the mode passed to
		// ChangeFontThread.
		final boolean[] b = {true, false};
		try {
			String[] vivochangeitem = context.getResources().getStringArray(R.array.string_vivo_change_item);
			dialog.setTitle(R.string.flashmode_dialog_title_text).setSingleChoiceItems(vivochangeitem, 0, new DialogInterface
					.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					for (int i = 0; i < b.length; i++) {
						b[i] = false;
					}
					b[whichButton] = true;
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					XMTracker.onEvent(VIVO_FT2_Change.this.context, "zh_intsall_font_cancel");
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					XMTracker.onEvent(VIVO_FT2_Change.this.context, "zh_intsall_font_ok");
					if (b[0] || b[1]) {
						int i = 0;
						for (i = 0; i < b.length; i++) {
							if (b[i]) {
								break;
							}
						}
						// Reuses the progress dialog created by changeFont, which handler
						// dismissed when the space check arrived.
						pd.setMessage(context.getString(R.string.string_dialog_wait));
						pd.show();
						new ChangeFontThread(font.getZhLocalPath(), font.getFontName(), i).start();
					} else {
						Toast.makeText(FontApp.getInstance(), R.string.string_choose_none_tip, Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
		} catch (Exception e) {
			Toast.makeText(FontApp.getInstance(), R.string.load_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将自定义字体复制到临时目录后再安装
	 * @param context
	 * @param font
	 */
	@Override
	public void changeCustomFont(Context context, Font font) {
		String zhPath = font.getZhLocalPath();
		Font tempFont = new Font();
		tempFont.setLanguage(font.getLanguage());
		if (!TextUtils.isEmpty(zhPath)) {
			// For example, "/sdcard/fonts/Kai.ttf" gives the display name "Kai.ttf".
			tempFont.setFontName(zhPath.substring(zhPath.lastIndexOf('/') + 1));
		} else {
			// With no Chinese path, a fixed default name is used instead.
			tempFont.setFontName("\u5b57\u4f53\u7ba1\u5bb6Aa");
		}
		File tempDir = new File(Constant.FOLDER_TEMPFONT);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		if (!"".equals(zhPath)) {
			// The temporary file is named by the MD5 of the source path, so different sources get
			// different files and the same source overwrites its earlier copy.
			tempFont.setZhLocalPath(Constant.FOLDER_TEMPFONT + MD5Generate.getMD5Pass(zhPath));
			try {
				FileUtils.copyFile(zhPath, tempFont.getZhLocalPath());
			} catch (Exception e) {
				e.printStackTrace();
				// Set here because handler reads this.context and changeFont has not run on this
				// path; arg1 2 makes showErrInfo show the copy error toast.
				this.context = context;
				handler.obtainMessage(17, 2, 0).sendToTarget();
				return;
			}
		}
		String enPath = font.getEnLocalPath();
		if (!"".equals(enPath)) {
			tempFont.setEnLocalPath(Constant.FOLDER_TEMPFONT + MD5Generate.getMD5Pass(enPath));
			try {
				FileUtils.copyFile(enPath, tempFont.getEnLocalPath());
			} catch (Exception e) {
				// A failed copy of the Latin file is only logged, and installation continues with
				// the Chinese file.
				e.printStackTrace();
			}
		}
		changeFont(context, tempFont);
	}

	/**
	 * 安装结果提示
	 * @param context
	 * @param resId
	 */
	protected void showRebootAlert(Context context, final int resId) {
		if (context == null) {
			return;
		}
		// Skips the dialog when the Activity is finishing or, from API 17 where isDestroyed
		// exists, already destroyed, since a dialog cannot be attached to such a window.
		if (context instanceof Activity) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
				return;
			} else if (((Activity) context).isFinishing()) {
				return;
			}
		}
		new AlertDialog.Builder(context).setTitle(R.string.title).setMessage(resId).setNegativeButton(R.string.reboot_later, null).setPositiveButton
				(R.string.reboot_now, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RootUtils.rebootPhone();
			}
		}).show();
	}

	/**
	 * 提示错误信息
	 * @param context
	 * @param messageId
	 */
	protected void showErrorAlert(final Context context, final int messageId) {
		new AlertDialog.Builder(context).setTitle(R.string.title).setMessage(messageId).setNegativeButton(R.string.cancel, null).setPositiveButton(R
				.string.menu_help, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("title", context.getString(R.string.menu_help));
				intent.putExtra("url", Constant.getHelpUrl());
				context.startActivity(intent);
			}
		}).show();
	}

	/**
	 * 手机内存不够提示
	 * @param context
	 * @param memoryMess
	 */
	protected void showNoMemoryAlert(final Context context, String memoryMess) {
		String mess;
		String fontmemory = context.getString(R.string.fontmemorynotenough);
		// memoryMess is "fontSize:freeSpace" as built by MemoryThread, so XXX in the template
		// becomes the font size and ZZZ the free space.
		String[] messSize = memoryMess.split(":");
		mess = fontmemory.replaceAll("XXX", messSize[0]).replaceAll("ZZZ", messSize[1]);
		new AlertDialog.Builder(context).setTitle(R.string.title).setMessage(mess).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string
				.gotoadapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Uses the field context rather than the parameter; calls from handler pass that
				// same field, so both are the same object.
				Intent intent = new Intent(VIVO_FT2_Change.this.context, MainActivity.class);
				intent.putExtra("notify_task", "adapter");
				VIVO_FT2_Change.this.context.startActivity(intent);
			}
		}).show();
	}

	/**
	 * 空闲内存不足提示
	 * @param context
	 * @param memoryMess
	 */
	protected void showEnoughMemoryAlert(final Context context, String memoryMess) {
		String mess;
		String fontmemory = context.getString(R.string.fontmemorynotenoughx);
		String[] messSize = memoryMess.split(":");
		mess = fontmemory.replaceAll("XXX", messSize[0]).replaceAll("ZZZ", messSize[1]);
		// Unlike showNoMemoryAlert, this dialog has no cancel button, only the shortcut to the
		// adapter screen.
		new AlertDialog.Builder(context).setTitle(R.string.title).setMessage(mess).setPositiveButton(R.string.gotoadapter, new DialogInterface
				.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(VIVO_FT2_Change.this.context, MainActivity.class);
				intent.putExtra("notify_task", "adapter");
				VIVO_FT2_Change.this.context.startActivity(intent);
			}
		}).show();
	}

	@Override
	public void recorverFont(Context context) {
		this.context = context;
		// Only posts code 31, so the tip toast is shown from handler's thread.
		Message msg = new Message();
		msg.what = 31;
		handler.sendMessage(msg);
	}

	class ChangeFontThread extends Thread {

		private String zhPath;

		private String fontName;
		private int changeMod;

		public ChangeFontThread(String path, String name, int mode) {
			zhPath = path;
			fontName = name;
			changeMod = mode;
		}

		@Override
		public void run() {
			// Runs the actual replacement on this background thread. The returned code becomes
			// msg.what, error_ becomes arg1, and the mode is echoed in arg2 for handler.
			VIVO_FT2_ChangeFont change = new VIVO_FT2_ChangeFont(context, changeMod);
			int result = change.changeFont(zhPath, fontName);
			Message msg = new Message();
			msg.arg1 = change.error_;
			msg.what = result;
			msg.arg2 = changeMod;
			handler.sendMessage(msg);
		}
	}

	class MemoryThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			long systemsize = MemoryStatus.getTotalInternalMemorySize();
			long availablesize = MemoryStatus.getFontDriMemorySize();
			// Combined size in bytes of the Latin and Chinese files.
			long fontsize = (new File(font.getEnLocalPath())).length() + (new File(font.getZhLocalPath())).length();
			msg.obj = MemoryStatus.formatSize(fontsize) + ":" + MemoryStatus.formatSize(availablesize);
			// Order matters because the range check runs first. With a 3 MB font, 5 MB free gives
			// 24 (5 ≤ 6 and 5 > 3), 3 MB free gives 23, and 10 MB free falls through to the
			// storage check.
			if ((availablesize <= (2 * fontsize)) && (availablesize > fontsize)) {
				msg.what = 24;
			} else if (availablesize <= fontsize) {
				msg.what = 23;
			} else if (systemsize < 50 * 1024 * 1024) {
				msg.what = 25;
			} else {
				msg.what = 26;
			}
			handler.sendMessage(msg);
		}
	}
}
