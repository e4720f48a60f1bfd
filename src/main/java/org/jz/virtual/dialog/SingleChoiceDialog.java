/*
 * List chooser on BaseDialog: tapping a row first notifies an optional ItemClickCallback, then
 * marks the row in the adapter and records its position. The positive button hands the recorded
 * position to the positive DialogCallback's onSelected and dismisses. Each show restyles the
 * title, button, text and dividers from resources and refreshes the adapter, so setAdapter has to
 * be called before show; taps are also wired only there.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.jz.virtual.R;

public class SingleChoiceDialog extends BaseDialog {

	public interface ItemClickCallback {
		public abstract void onItemChosen(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Reported by the positive button; set by a tap or by setSelectedIndex, otherwise 0.
	 */
	private int selectedIndex;
	private ItemClickCallback itemClickCallback;
	protected View titleDivider;
	private TextView titleView;
	protected View listContainer;
	protected View bottomDivider;
	private TextView positiveButton;
	private View.OnClickListener positiveListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private BaseListAdapter adapter;
	private ListView listView;

	public SingleChoiceDialog(Context context) {
		super(context);
	}

	private int colorOf(int colorId) {
		// Resolves the color resource against the dialog's context without a theme.
		return context.getResources().getColor(colorId);
	}


	/**
	 * Called from onShown, so these backgrounds replace whatever the layout declares each time the
	 * dialog is shown.
	 */
	private void applyTitleBackground() {
		if (hasCustomTitle()) {
		}
		titleView.setBackgroundResource(R.color.dialog_title_bgcolor);
		positiveButton.setBackgroundResource(R.color.dialog_title_bgcolor);
	}


	private void applyButtonBackground() {
		if (hasCustomTitle()) {
		}
		// Runs after applyTitleBackground in onShown, so this selector replaces the plain color
		// just set on the positive button.
		positiveButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
	}

	private void applyTextColors() {
		final int contentTextColor = colorOf(R.color.content_textcolor);
		final int mainColor = colorOf(R.color.main_color);
		if (hasCustomTitle()) {
		}
		titleView.setTextColor(contentTextColor);
		positiveButton.setTextColor(mainColor);
	}

	private void applyDividerBackground() {
		if (hasCustomTitle()) {
		}
		titleDivider.setBackgroundResource(R.color.dialog_divider);
		bottomDivider.setBackgroundResource(R.color.dialog_divider);
	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initListeners() {
		positiveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveCallback != null) {
					positiveCallback.onSelected(selectedIndex);
				}
				// Dismisses even when no positive callback is set.
				dialog.dismiss();
			}
		};

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before the adapter and selectedIndex change, so anything it
				// reads from the adapter still reflects the previous selection.
				if (itemClickCallback != null) {
					itemClickCallback.onItemChosen(parent, view, position, id);
				}

				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				selectedIndex = position;

			}
		};
	}

	public void setSelectedIndex(int index) {
		// Changes only what the positive button reports; the adapter's selected row is set only by
		// taps.
		selectedIndex = index;
	}

	public void setPositiveButton(int titleId, DialogCallback callback) {
		positiveButton.setText(titleId);
		positiveCallback = callback;
	}

    public void setItemClickCallback(ItemClickCallback callback) {
        itemClickCallback = callback;
    }

	public void setAdapter(BaseListAdapter itemAdapter) {
		adapter = itemAdapter;
		listView.setAdapter(adapter);
		// The item listener is attached only here, so without setAdapter taps do nothing.
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void bindViews() {
		titleDivider = contentView.findViewById(R.id.dialog_title_divider);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		// Same id as listView below, so listContainer and listView are the same view.
		listContainer = contentView.findViewById(R.id.dialog_center_listview);
		bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);
		positiveButton = (TextView) contentView.findViewById(R.id.positive);
		listView = (ListView) contentView.findViewById(R.id.dialog_center_listview);
		positiveButton.setOnClickListener(positiveListener);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_adapter;
	}

	@Override
	public void onShown() {
		super.onShown();
		// Styling runs on every show after BaseDialog has centered the window; refreshAdapter
		// needs an adapter set beforehand.
		applyTitleBackground();
		applyButtonBackground();
		applyTextColors();
		applyDividerBackground();
		refreshAdapter();
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

}
