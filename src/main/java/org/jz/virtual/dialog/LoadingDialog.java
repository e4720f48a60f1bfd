/*
 * Loading dialog with a transparent window background and one message line, cancelable by back
 * press or an outside touch. showWithMessage sets the text, shows the dialog only if hidden, then
 * stretches the window to the screen width. It sets its layout directly in the constructor, so it
 * needs no build step.
 */
package org.jz.virtual.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.jz.virtual.R;

/**
 * 加载提示对话框
 *
 */
public class LoadingDialog extends Dialog {

	private Activity activity;
    private TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        Window window = getWindow();
        // Color 0 is fully transparent, so only the layout's own drawing appears.
        window.setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.loading_view);
        messageView = (TextView) this.findViewById(R.id.message);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

	public LoadingDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	public void showWithMessage(String message) {
		messageView.setText(message);
		if (!isShowing()) {
			show();
		}

		Window window = getWindow();
		// Width comes from the activity's default display, e.g. a 1080-pixel-wide screen gives a
		// 1080-pixel-wide dialog.
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = display.getWidth(); // 设置宽度为屏宽
		window.setAttributes(layoutParams);
	}

}
