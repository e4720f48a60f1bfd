/*
 * SingleChoiceDialog with identical behavior but a different layout resource, which must contain
 * the same view ids SingleChoiceDialog.bindViews looks up.
 */
package org.jz.virtual.dialog;

import android.content.Context;

import org.jz.virtual.R;

public class MaxHeightListDialog extends SingleChoiceDialog {

	public MaxHeightListDialog(Context context) {
		super(context);
		
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_listview_max_height;
	}
}
