package com.dalvitro.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Dialogs that close themselves.
 */
public class DialogHelper
{
	/** Time after which an open dialog closes itself. */
	private static final long AUTO_CLOSE_MS = 30000;

	/**
	 * Lets the dialog close itself 30 seconds after this call (shown right after it). It is
	 * cancelled, so its OnCancelListener runs as if the user had left it.
	 *
	 * @return the same dialog
	 */
	public static Dialog autoClose(final Dialog dialog)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, AUTO_CLOSE_MS);
		return dialog;
	}
}
