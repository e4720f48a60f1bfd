/*
 * Builds the tile in code from two children: a centred square icon sized by app_icon_size, and a
 * small delete label in the top-right corner sized by delete_btn_size. The delete button starts
 * GONE. Callers switch it with showDeleteBtn and hideDeleteBtn and give it a click listener. The
 * icon is set either from a bitmap or by passing a URL to ImageLoaderHelper.
 */
package org.jz.virtual.views.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.jz.virtual.R;
import org.jz.virtual.utils.ImageLoaderHelper;

/**
 * An app icon with a delete button in its top right corner; the button shows only in edit mode.
 */
public class AppIconWithDeleteBtn extends FrameLayout {

    private ImageView iconView;
    private TextView deleteBtn;

    public AppIconWithDeleteBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(size, size, Gravity.CENTER));
        deleteBtn = new TextView(context);
        // The id lets holders and tests find the button with findViewById(R.id.delete_btn).
        deleteBtn.setId(R.id.delete_btn);
        deleteBtn.setText(R.string.delete_mark);
        deleteBtn.setTextColor(getResources().getColor(R.color.white));
        deleteBtn.setGravity(Gravity.CENTER);
        deleteBtn.setBackgroundResource(R.drawable.delete_btn_bg);
        int btnSize = getResources().getDimensionPixelSize(R.dimen.delete_btn_size);
        addView(deleteBtn, new LayoutParams(btnSize, btnSize, Gravity.TOP | Gravity.RIGHT));
        // Hidden until a caller asks for it with showDeleteBtn.
        deleteBtn.setVisibility(View.GONE);
    }

    public void setDeleteBtnListener(OnClickListener listener) {
        deleteBtn.setOnClickListener(listener);
    }

    public void showDeleteBtn() {
        deleteBtn.setVisibility(View.VISIBLE);
    }

    public void hideDeleteBtn() {
        deleteBtn.setVisibility(View.GONE);
    }

    public void setIconImageBitmap(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setIconByUrl(String url) {
        // Loading and placing the image is left to the shared ImageLoaderHelper for this view's
        // context.
        ImageLoaderHelper.getInstance(getContext()).displayImage(url, iconView);
    }
}
