/*
 * Message dialog with a title, body text and negative and positive buttons. One shared listener
 * routes a tap by view id to negativeCallback or positiveCallback and then dismisses for either
 * button. Text and callbacks go onto views bound in the constructor, buildDialog registers the
 * content, and every show reapplies fixed backgrounds and colors. DialogUtils builds its upgrade
 * prompt this way.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.jz.virtual.R;

/**
 * 文本弹框， 可在中间显示一段文本
 *
 */
public class TextDialog extends BaseDialog {

	private TextView titleView;
	private TextView messageView;
	private TextView negativeButton;
	private TextView positiveButton;
	protected View titleDivider;
	protected View bottomDivider;
	protected View bottomCenterDivider;
	/**
	 * One instance serves both buttons and tells them apart by view id.
	 */
	private View.OnClickListener buttonListener;

	public TextDialog(Context context) {
		super(context);
	}

	private int colorOf(int colorId) {
		// Resolves the color resource against the dialog's context without a theme.
		return context.getResources().getColor(colorId);
	}

	private Drawable drawableOf(int drawableId) {
		return context.getResources().getDrawable(drawableId);
	}

	/**
	 * Called from onShown, so the title and message backgrounds are reset on every show regardless
	 * of the layout.
	 */
	private void applyTitleBackground() {
		if (hasCustomTitle()) {
		}
		titleView.setBackgroundResource(R.color.dialog_title_bgcolor);
		messageView.setBackgroundResource(R.color.white);
	}

	private void applyButtonBackground() {
		if (hasCustomTitle()) {
		}
		negativeButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
		positiveButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
	}

	private void applyDividerBackground() {
		if (hasCustomTitle()) {
		}
		titleDivider.setBackgroundResource(R.color.dialog_divider);
		bottomDivider.setBackgroundResource(R.color.dialog_divider);
		bottomCenterDivider.setBackgroundResource(R.color.dialog_divider);
	}

	private void applyTextColors() {
		final int contentTextColor = colorOf(R.color.content_textcolor);
		// Same resource as the title color, so title and message always match.
		final int messageTextColor = colorOf(R.color.content_textcolor);
		final int mainColor = colorOf(R.color.main_color);
		if (hasCustomTitle()) {
		}
		titleView.setTextColor(contentTextColor);
		messageView.setTextColor(messageTextColor);
		negativeButton.setTextColor(contentTextColor);
		positiveButton.setTextColor(mainColor);
	}

	@Override
	public void initListeners() {
		buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				// bindViews finds the buttons by these same ids; a view with any other id skips
				// both callbacks but still dismisses.
				if(id == R.id.negative) {
                    if(negativeCallback != null) {
                        negativeCallback.onViewClick(v);
                    }
				} else if (id == R.id.positive) {
					
                    if(positiveCallback != null) {
                        positiveCallback.onViewClick(v);
                    }
				}
                // Dismissal follows the callback, so a callback that opens another dialog runs
                // while this one is still open.
                dialog.dismiss();
			}
		};
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
	
	/**
	 * Two setMessage overloads: this one takes a string resource id, the one below a literal
	 * String; both replace the body text.
	 */
	public void setMessage(int textId) {
		messageView.setText(textId);
	}
	
	public void setNegativeButton(int textId, DialogCallback callback){
		negativeButton.setText(textId);
        // A null callback is allowed; the button then only dismisses.
        this.negativeCallback = callback;
	}
	
	public void setPositiveButton(int textId, DialogCallback callback){
		positiveButton.setText(textId);
        this.positiveCallback = callback;
	}
	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	public void bindViews() {
		titleDivider = contentView.findViewById(R.id.dialog_title_divider);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		messageView = (TextView) contentView.findViewById(R.id.message_confirm);
		negativeButton = (TextView) contentView.findViewById(R.id.negative);
		positiveButton = (TextView) contentView.findViewById(R.id.positive);
		bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);
		// hideNegativeButton hides this same view, looking it up again by id, together with the
		// negative button.
		bottomCenterDivider = contentView.findViewById(R.id.dialog_bottom_center_divider);

		// Both buttons share buttonListener, which initListeners created earlier in the
		// constructor.
		negativeButton.setOnClickListener(buttonListener);
		positiveButton.setOnClickListener(buttonListener);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_textview;
	}

	@Override
	public void onShown() {
		super.onShown();
		applyTitleBackground();
		applyButtonBackground();
		applyDividerBackground();
		applyTextColors();
	}

	/**
	 * 设置文字靠左对齐
	 */
	public void alignMessageLeft() {
		// Replaces the whole gravity; with no vertical part given, TextView adds top alignment, so
		// any vertical centering from the layout is lost.
		messageView.setGravity(Gravity.LEFT);
	}

    /**
     * 隐藏取消按钮
     */
    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
		// GONE removes the views from layout as well as hiding them, so they take up no space.
		contentView.findViewById(R.id.dialog_bottom_center_divider).setVisibility(View.GONE);
	}

    @Override
    public void setTitle(int titleId) {
        // Writes into the layout's title view instead of the window title; setTitleText is the
        // String counterpart.
        titleView.setText(titleId);
    }

}
