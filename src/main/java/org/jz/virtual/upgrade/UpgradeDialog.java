/*
 * Dialog that shows an upgrade check in progress and then its result. It inflates dialog_updrade,
 * which holds two alternative panels: a checking panel shown by onPrepare and a completion panel
 * shown by showCompleteLayout, which also relabels the confirm button and drops its callback.
 * clickListener must be created by initListeners before bindViews attaches it, and setTitle and
 * setConfirmButton use views that bindViews looks up. onShown applies the colors and backgrounds.
 */
package org.jz.virtual.upgrade;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.jz.virtual.R;
import org.jz.virtual.dialog.BaseDialog;
import org.jz.virtual.dialog.DialogCallback;

public class UpgradeDialog extends BaseDialog {

    /* 标题和分割线*/
    private View titleDivider;

    private View progressLayout;
    private TextView titleView;

    /* 升级的两个不同状态*/
    private View checkLayout;
    private View completeLayout;

    /* 第一个状态中的文字*/
    private TextView checkMessageText;

    /* 第二个状态中的文字*/
    private TextView completeMessageText;
    private ImageView completeImage;

    /* 第一个状态出现后，立即点击确认*/
    private TextView confirmButton;

    /* 最下面的分割线*/
    private View bottomDivider;

    private View.OnClickListener clickListener;

    public UpgradeDialog(Context context) {
        super(context);
    }

    private int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * The title gets the title background color while the center progress area gets plain white.
     */
    private void styleTitle() {
        titleView.setBackgroundResource(R.color.dialog_title_bgcolor);
        progressLayout.setBackgroundResource(R.color.white);
    }

    private void styleButton() {
        confirmButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
    }

    private void styleDividers() {
        titleDivider.setBackgroundResource(R.color.dialog_divider);
        bottomDivider.setBackgroundResource(R.color.dialog_divider);

    }


    /**
     * Title and message texts share one color; only the confirm button uses the pressed-text
     * color.
     */
    private void styleTexts() {
        int titleTextColor = getColor(R.color.content_textcolor);
        int contentTextColor = getColor(R.color.content_textcolor);
        int positiveColor = getColor(R.color.text_press);
        titleView.setTextColor(titleTextColor);
        checkMessageText.setTextColor(contentTextColor);
        completeMessageText.setTextColor(contentTextColor);
        confirmButton.setTextColor(positiveColor);
    }


    @Override
    public void initListeners() {
        // Calls the positive callback, if any, and then dismisses, so a confirm click closes the
        // dialog in either state.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveCallback != null) {
                    positiveCallback.onViewClick(v);
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * clickListener reads positiveCallback at click time, so replacing the callback also changes
     * what an already wired button does.
     */
    public void setConfirmButton(int contentResId, DialogCallback callback) {
        confirmButton.setText(contentResId);
        this.positiveCallback = callback;
    }

    @Override
    public void bindViews() {
        titleDivider = contentView.findViewById(R.id.dialog_title_divider);
        progressLayout = contentView.findViewById(R.id.dialog_center_layout_progress);
        titleView = (TextView) contentView.findViewById(R.id.dialog_title);


        checkLayout = contentView.findViewById(R.id.check_layout);
        completeLayout = contentView.findViewById(R.id.complete_layout);

        checkMessageText = (TextView) contentView.findViewById(R.id.check_message_confirm_text);
        completeMessageText = (TextView) contentView.findViewById(R.id.complete_message_confirm_text);
        completeImage = (ImageView) contentView.findViewById(R.id.complete_message_confirm_image);

        confirmButton = (TextView) contentView.findViewById(R.id.positive);


        bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);
        // Attaches the listener built in initListeners; if bindViews ran first, this would attach
        // null.
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_updrade;
    }

    @Override
    public void onShown() {
        super.onShown();
        styleTitle();
        styleButton();
        styleDividers();
        styleTexts();
    }

    /**
     * Returns the dialog to the checking state, hiding the completion panel.
     */
    public void onPrepare() {
        checkLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
    }

    public void showCompleteLayout() {
        checkLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.VISIBLE);

        // A null callback leaves the button doing nothing but closing the dialog.
        setConfirmButton(R.string.dialog_confirm, null);
    }

    @Override
    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

}
