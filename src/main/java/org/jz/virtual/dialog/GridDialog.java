/*
 * Grid chooser on BaseDialog: tapping a cell marks it in the adapter, records its position and
 * forwards the tap to an optional GridItemClickCallback. The positive button passes the recorded
 * position to the positive DialogCallback's onSelected and then dismisses. Taps are wired only in
 * setAdapter, so callers set an adapter and call buildDialog before showing.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.jz.virtual.R;

public class GridDialog extends BaseDialog {

	public interface GridItemClickCallback {
		public abstract void onItemChosen(AdapterView<?> parent, View view, int position, long id);
	}

	private GridItemClickCallback itemClickCallback;
	private TextView titleView;
	/**
	 * Stays 0 until a cell is tapped, so pressing the positive button without tapping reports
	 * index 0.
	 */
	private int selectedIndex;
	protected View titleDivider;
	protected View bottomDivider;
	private TextView positiveButton;
	protected View gridContainer;
	private GridView gridView;
	private View.OnClickListener positiveListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private BaseListAdapter adapter;

	public GridDialog(Context context) {
		super(context);
	}

	@Override
	public void initListeners() {
		positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveCallback != null){
                    positiveCallback.onSelected(selectedIndex);
                }
                // Dismisses whether or not a positive callback is set.
                dialog.dismiss();
            }

        };
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike SingleChoiceDialog, the adapter and selectedIndex are updated before the
				// callback runs.
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				selectedIndex = position;
				if(itemClickCallback != null) {
					itemClickCallback.onItemChosen(parent, view, position, id);
				}
			}
		};
	}

	public void setPositiveButton(int titleId, DialogCallback callback) {
		// positiveButton exists already because the constructor ran bindViews; a null callback
		// leaves a button that only dismisses.
		positiveButton.setText(titleId);
		positiveCallback = callback;
	}

	public void setAdapter(BaseListAdapter itemAdapter) {
		adapter = itemAdapter;
		gridView.setAdapter(adapter);
		// The item listener is attached only here, so without setAdapter taps do nothing and
		// selectedIndex stays 0.
		gridView.setOnItemClickListener(itemClickListener);
	}

	public void setItemClickCallback(GridItemClickCallback callback) {
		itemClickCallback = callback;
	}

	@Override
	public void bindViews() {
		titleDivider = contentView.findViewById(R.id.dialog_title_divider);
		// Looked up with the same id as gridView, so both fields refer to the same view.
		gridContainer = contentView.findViewById(R.id.dialog_center_gridview);
		titleView = (TextView)contentView.findViewById(R.id.dialog_title);
		positiveButton = (TextView) contentView.findViewById(R.id.positive);
		gridView = (GridView) contentView.findViewById(R.id.dialog_center_gridview);
		bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);

		positiveButton.setOnClickListener(positiveListener);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_gridview;
	}

	@Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

}
