/*
 * Drives a draggable RecyclerView grid of apps kept in BaseDragAdapter's mDatas, binding a title,
 * an icon and a delete button that appears only in edit mode. A delete tap removes the entry at
 * once and uninstalls the package and deletes its record on the ThreadPool. A drag move shifts the
 * entry in mDatas and then rewrites the category values, so each index keeps the category it held
 * before the move. The add and remove helpers mutate mDatas and redraw the whole grid.
 */
package org.jz.virtual.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;

import java.util.ArrayList;

import org.jz.virtual.R;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.utils.BitmapUtil;
import org.jz.virtual.utils.ThreadPool;
import org.jz.virtual.views.drag.AppIconWithDeleteBtn;
import org.jz.virtual.views.drag.BaseDragAdapter;
import org.jz.virtual.views.drag.DragStartListener;

public class MainAppAdapter extends BaseDragAdapter<AppInfo>{

	private static final String TAG = "MainAppAdapter";
	private Context mContext;
	private final static int UPDATA = 0;
	/**
	 * Created on the constructing thread. UPDATA sent here runs notifyDataSetChanged on this
	 * thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATA){
				notifyDataSetChanged();
			}
		}
	};
	/**
	 * mDragStartListener and mRecyclerView are fields inherited from BaseDragAdapter.
	 */
	public MainAppAdapter(RecyclerView recyclerView, Context context, DragStartListener mDragStartListener) {
		this.mContext = context;
		this.mDragStartListener = mDragStartListener;
		mRecyclerView = recyclerView;
	}

	public class ViewHolder extends BaseDragAdapter.DragViewHolder {
		public TextView mTitleText;
		public AppIconWithDeleteBtn mImage;

		public ViewHolder(View itemView) {
			super(itemView);
			mTitleText = (TextView) itemView.findViewById(R.id.item_title);
			mImage = (AppIconWithDeleteBtn) itemView.findViewById(R.id.item_img);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, viewGroup, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBind(RecyclerView.ViewHolder viewHolder, final int position, final AppInfo model) {
		// Holders of other types are left untouched.
		if(viewHolder instanceof ViewHolder){
			final ViewHolder view = (ViewHolder)viewHolder;
			view.mTitleText.setText(model.iconUrl);
			setIcon(view, model);
			// The listener keeps the position of this bind; the data change after a removal
			// rebinds rows with their new positions.
			view.mImage.setDeleteBtnListener(new DeleteOnClickListener(position));
			// The delete button shows only in edit mode and only for apps whose minVersion is 1.
			if (isEditMode() && model.minVersion == 1) {
				view.mImage.showDeleteBtn();
			} else {
				view.mImage.hideDeleteBtn();
			}
		}
	}

	private class DeleteOnClickListener implements View.OnClickListener {
		int mPosition;

		public DeleteOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG,"notifyItemRemoved: " + mPosition + " mDatas size = " + mDatas.size());
			// The size checks skip a stale position that no longer falls inside mDatas.
			if(mDatas.size() == 0){
				return;
			}
			if(mPosition < mDatas.size()){
				// The entry is removed here on the UI thread, and this listener is dropped so a
				// second tap before the rebind removes nothing more. The package is then
				// uninstalled and its record deleted in the background.
				final AppInfo item = mDatas.remove(mPosition);
				v.setOnClickListener(null);
				notifyDataSetChanged();
				ThreadPool.execute(new Runnable() {
					
					@Override
					public void run() {
						VirtualCore.get().uninstallPackage(item.packageName);
						AppInfoService.getInstance().deleteAppInfo(item);
					}
				});
			}
		}
	}

	/**
	 * A non-empty downloadUrl is loaded by the icon view itself; otherwise the stored bytes are
	 * decoded, and the launcher drawable is used when that yields null.
	 */
	private void setIcon(ViewHolder holder, AppInfo appinfo) {
		String url = appinfo.downloadUrl;
		if (!TextUtils.isEmpty(url)) {
			holder.mImage.setIconByUrl(url);
		} else {
			setIconByBitmap(holder, appinfo);
		}
	}

	private void setIconByBitmap(ViewHolder holder, AppInfo appinfo) {
		Bitmap bm = BitmapUtil.toBitmap(appinfo.icon.getData());

		if (bm != null) {
			// 本地文件
			holder.mImage.setIconImageBitmap(bm);

		} else {
			setDefaultIcon(holder);
		}
	}
	
	private void setDefaultIcon(final ViewHolder holder) {

		Bitmap bm = getBitmapFromResources(mContext, R.drawable.ic_launcher);
		holder.mImage.setIconImageBitmap(bm);
	}
    
	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	@Override
	public void onItemDismiss(final int position) {
		// Removes just the one item with a removal animation instead of redrawing the whole grid.
		mDatas.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		Log.v(TAG, "fromPosition = " +fromPosition+" toPosition = " + toPosition);
		try{
			// Adapter positions are one more than mDatas indexes here: with fromPosition 3 and
			// toPosition 1, the entry at index 2 moves to index 0. Any exception, such as an index
			// out of range, is logged and true is still returned.
			AppInfo item = mDatas.get(fromPosition - 1);
			mDatas.remove(item);
			mDatas.add(toPosition - 1,item);
			notifyItemMoved(fromPosition, toPosition);
			swapItemsPriority(fromPosition - 1, toPosition - 1);
		}catch(Exception e){
			Log.v(TAG, "onItemMove e" +e.toString());
		}
		return true;
	}

	private int getItemPriority(int position){
		return getItemInPosition(position).category;
	}

	private int getLastItemPriority(int position){
		return getItemInPosition(position).category;
	}

	private void setItemPriority(int position,int priority){
		AppInfo item = getItemInPosition(position);
		item.category = priority;
		Log.v(TAG, "swapItem " + item.category +item.iconUrl);
	}
	
	private void delete(AppInfo item) {
	}

	/**
	 * Runs after the list move. Example: [A,B,X] with categories a,b,x becomes [X,A,B] holding
	 * x,a,b; temp takes x, the loop sets index 0 to a and index 1 to b, and index 2 gets x, giving
	 * a,b,x again by index.
	 */
	private void swapItemsPriority(int fromPosition ,int toPosition) {
		int tempPriority = getLastItemPriority(toPosition);
		if (fromPosition < toPosition) {
			swapItemsByDecrease(fromPosition, toPosition);
		} else {
			swapItemsByIncrease(fromPosition, toPosition);
		}
		setItemPriority(fromPosition, tempPriority);
	}
	/**
	 * Walks down from toPosition, copying each category from the index below; fromPosition is then
	 * set by the caller.
	 */
	private void swapItemsByDecrease(int fromPosition ,int toPosition) {
		for (int i = toPosition; i > fromPosition; i--) {
			int lastItemPriority = getItemPriority(i - 1);
			setItemPriority(i, lastItemPriority);
		}
	}
	
	/**
	 * Walks up from toPosition, copying each category from the index above; fromPosition is then
	 * set by the caller.
	 */
	private void swapItemsByIncrease(int fromPosition ,int toPosition) {
		for (int i = toPosition; i < fromPosition; i++) {
			int lastItemPriority = getItemPriority(i + 1);
			setItemPriority(i, lastItemPriority);
		}
	}

	private boolean isAddData(int items) {
		return items == (mDatas.size() - 1) ? false : true;
	}

	/**
	 * Throws IndexOutOfBoundsException if position is negative or greater than the size.
	 */
	public void add( int position ,AppInfo item) {
		mDatas.add(position, item);
		notifyDataSetChanged();
	}

	public void add( AppInfo item) {
		mDatas.add(item);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mDatas.size();
	}

	public AppInfo getItem(int position) {
		return mDatas.get(position);
	}

	public AppInfo getItemInPosition(int position) {
		return mDatas.get(position);
	}
	
	/**
	 * Returns the adapter's own list, so changes to it bypass the notify calls.
	 */
	public ArrayList<AppInfo> getAllItem(){
		return mDatas;
	}
	public void remove(AppInfo item) {
		mDatas.remove(item);
		notifyDataSetChanged();
	}
	
	public void remove(int position){
		mDatas.remove(position);
		notifyDataSetChanged();
	}
}
