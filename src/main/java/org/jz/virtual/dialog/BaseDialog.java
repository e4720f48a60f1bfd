/*
 * Template for the app's dialogs: the constructor runs initListeners, inflates the layout named by
 * getLayoutResId, then calls bindViews, so subclasses create listener objects before bindViews
 * attaches them. The listener setters only record listeners, and buildDialog sets the content view
 * and registers them, so callers configure first and call buildDialog before show. show centers
 * the window and then calls onShown, where subclasses apply their styling.
 */
package org.jz.virtual.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.jz.virtual.R;

public abstract class BaseDialog extends Dialog implements DialogLifecycle {
	protected Context context;
	/**
	 * Null until buildDialog assigns this; subclass button listeners dismiss through it, so they
	 * rely on buildDialog having run.
	 */
	protected BaseDialog dialog;
	protected View contentView;
	protected OnDismissListener dismissListener;
	protected OnShowListener showListener;
	protected OnCancelListener cancelListener;

	protected DialogCallback positiveCallback;
	protected DialogCallback neutralCallback;
	protected DialogCallback negativeCallback;

	public BaseDialog(Context context) {
		this(context, R.style.lyDialog);
	}

	public BaseDialog(Context context, int style) {
		super(context, style);
		// Runs inside the superclass constructor, before subclass field initializers; a subclass
		// field given an initializer would overwrite what initListeners or bindViews stored in it.
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		// Order matters: bindViews attaches listeners that initListeners creates, so swapping them
		// would leave the buttons with null listeners.
		initListeners();
		inflateContentView();
		bindViews();
	}

	private void onPrepare() {

	}

	@Override
	public void onShown() {

	}


    public abstract void initListeners();

	public boolean hasCustomTitle() {
		return false;
	}

	public void moveCursorToEnd(EditText editText) {
		final Editable text = editText.getText();
		// Puts the caret after the last character, e.g. text of length 5 gets selection 5.
		Selection.setSelection(text, text.length());
	}

	public abstract void bindViews();

	public abstract int getLayoutResId();

	public void inflateContentView() {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so layout_ attributes on the layout's root element are not
		// applied.
		contentView = inflater.inflate(getLayoutResId(), null);
	}

	public BaseDialog buildDialog() {
		setContentView(contentView);
		dialog = this;
		// The overridden setters below only store the listeners, so register them on the Dialog itself
		if (dismissListener != null) {
			super.setOnDismissListener(dismissListener);
		}
		if (cancelListener != null) {
			super.setOnCancelListener(cancelListener);
		}
		if (showListener != null) {
			super.setOnShowListener(showListener);
		}
		return dialog;
	}

	public void setCenterGravity() {
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		cancelListener = listener;
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public void setOnShowListener(OnShowListener listener) {
		showListener = listener;
	}

	@Override
	public void show() {
		super.show();
		setCenterGravity();
		onPrepare();
		// onShown runs after the dialog is visible on each call to show, so subclass styling is
		// reapplied every time.
		onShown();
	}

}
