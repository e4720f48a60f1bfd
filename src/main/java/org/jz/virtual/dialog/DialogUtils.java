/*
 * Static helpers that create dialogs and track the last one of each kind in static fields so the
 * dismiss methods can close it. showUpgradeDialog dismisses any upgrade dialog still showing
 * before building its replacement. Each dismiss method checks for null and isShowing, so calling
 * it with nothing open does nothing.
 */
package org.jz.virtual.dialog;

import android.content.Context;

import org.jz.virtual.R;

public class DialogUtils {

    private static TextDialog confirmDialog;
    private static SingleChoiceDialog choiceDialog;
    private static TextDialog upgradeDialog;


	private static ProgressDialog newProgressDialog(Context context) {
		return new ProgressDialog(context);
	}
	public static ProgressDialog createProgressDialog(Context context, String message) {
		final ProgressDialog dialog = newProgressDialog(context);
		// Back press can close it; the dialog comes back unbuilt and unshown, so the caller calls
		// buildDialog before show for the layout to appear.
		dialog.setCancelable(true);
        dialog.setMessage(message);
		return dialog;
	}


	public static void dismissChoiceDialog() {
		if (choiceDialog != null && choiceDialog.isShowing()) {
			choiceDialog.dismiss();
		}
	}

	public static void showUpgradeDialog(Context context, DialogCallback callback, String message) {
		dismissUpgradeDialog();
		upgradeDialog = new TextDialog(context);
		upgradeDialog.setTitle(R.string.upgrade_install_title);
		upgradeDialog.alignMessageLeft();
		upgradeDialog.setMessage(message);
		// A null callback still yields a working button, since TextDialog's listener skips a null
		// callback and dismisses anyway.
		upgradeDialog.setNegativeButton(R.string.dialog_cancel, null);
		upgradeDialog.setPositiveButton(R.string.upgrade_start_upgrade, callback);
		// buildDialog must come first: it sets the content view and the dialog field that the
		// button listener dismisses through.
		upgradeDialog.buildDialog().show();
	}


	public static void dismissConfirmDialog() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}


	public static void dismissUpgradeDialog() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
	}
}
