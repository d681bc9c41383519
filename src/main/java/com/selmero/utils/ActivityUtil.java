package com.selmero.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts and dialogs shown by the screens.
 */
public class ActivityUtil {

	/** A short toast. */
	public static void show(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/** A long toast. */
	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/** A confirm dialog: 确定 runs callBack.doConfirm(), 取消 only closes it. */
	public static void showDialog(Context ctx, String message, final DialogEventCallBack callBack) {
		new AlertDialog.Builder(ctx).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callBack.doConfirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** A loading dialog with the message, not shown yet. */
	public static ProgressDialog getLoadingDialog(Context ctx, String msg) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}
}
