/*
 * BaseDialog showing only a message text; setMessage writes into the inflated layout, so it works
 * before buildDialog, but nothing appears until buildDialog sets the content view.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.jz.virtual.R;

public class ProgressDialog extends BaseDialog {
    private TextView messageView;
    private View layout;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void initListeners() {

    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void bindViews() {
        layout = contentView.findViewById(R.id.progress_dialog_layout);
        messageView = (TextView) contentView.findViewById(R.id.message);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_progress;
    }

    @Override
    public void onShown() {
        super.onShown();
    }


}
