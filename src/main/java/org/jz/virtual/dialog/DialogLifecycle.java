/*
 * Single hook, onShown, which BaseDialog.show calls once the dialog is displayed.
 */
package org.jz.virtual.dialog;

/**
 * 生命周期方法
 */
public interface DialogLifecycle {
	public abstract void onShown();
}
