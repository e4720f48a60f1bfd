/*
 * Backs a list of apps, each row showing an icon, a title and a state label; tapping the row or
 * the label passes that row's AppInfo to handlerAppInfo, which works on the ThreadPool. An app
 * VirtualCore already has is launched through openApk, and any other is installed through
 * AppManager and then stored via AppInfoService. Progress goes out as StatusCodes messages to the
 * Handler given at construction. The isInstalling and isOpening flags gate new installs and
 * launches while one is under way. The Context must be an Activity, since UI work is posted
 * through runOnUiThread after a cast.
 */
package org.jz.virtual.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.StatusCodes;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.utils.AppInfoComparator;
import org.jz.virtual.utils.BitmapUtil;
import org.jz.virtual.utils.ImageLoaderHelper;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.ThreadPool;

public class AppListAdapter extends BaseAdapter {

	private final String TAG = "AppListAdapter";
	/**
	 * Kept as passed in, so changes the caller makes to this list show on the next getCount and
	 * getView.
	 */
	public List<AppInfo> list;
	public Context mContext;
	/**
	 * Set to true only after startActivity returns, and cleared by onAppOpened or by a failed
	 * launch; while it is true, openApk ignores further taps.
	 */
	public boolean isOpening = false;
	protected LayoutInflater mLayoutInflater;
	private Handler mHandler;
	private AppManager mAppManager;
	private AppInfoComparator appInfoComparator = new AppInfoComparator();
	/**
	 * True from the start of installPackage until its result arrives; a tap on an uninstalled app
	 * meanwhile starts nothing and only clears isOpening.
	 */
	private boolean isInstalling = false;
	/**
	 * The app whose install or launch began most recently.
	 */
	public AppInfo mCurrentAppInfo;
	private PluginCallback mCallback;

	/**
	 * The context is later cast to Activity, so passing any other Context fails when a UI update
	 * is posted.
	 */
	public AppListAdapter(List<AppInfo> list, Context context, Handler handler, AppManager appManager) {

		this.list = list;
		this.mContext = context;
		this.mHandler = handler;
		this.mAppManager = appManager;
		mLayoutInflater = LayoutInflater.from(context);

	}

	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Runs off the click thread, so the isAppInstalled check, the install and the launch setup do
	 * not block the list.
	 */
	private void handlerAppInfo(final AppInfo info, final ViewsHolder holder) {

		ThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (VirtualCore.get().isAppInstalled(info.packageName)) {
					openApk(info);
				} else {
					if (isInstalling) {
						isOpening = false;
					} else {
						isInstalling = true;
						mCurrentAppInfo = info;
						// CODE_ADDING_APP is sent before installPackage is called, so the Handler hears
						// of the install before any result comes back.
						mHandler.sendEmptyMessage(StatusCodes.CODE_ADDING_APP);
						mAppManager.installPackage(mCurrentAppInfo, new AppManager.InstallPackageCallback() {

							@Override
							public void result(boolean result) {
								if (result) {
									List<AppInfo> appList = AppInfoService.getInstance().searchApps(null);
									if (appList == null) {
										appList = new ArrayList<AppInfo>();
									}
									// On success the app is written through AppInfoService before
									// CODE_LOADING_DONE is sent and before the row label changes.
									AppInfoService.getInstance().insertAppInfo(info);
									appList.add(info);
									mHandler.sendEmptyMessage(StatusCodes.CODE_LOADING_DONE);
									((Activity) mContext).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The row may have been recycled for another app meanwhile.
											if (holder != null && holder.mInstall.getTag() == info) {
												holder.mInstall.setText("已安装");
											}

										}
									});
								} else {
									// A failed install closes the loading dialog too.
									mHandler.sendEmptyMessage(StatusCodes.CODE_LOADING_DONE);
								}
								// Cleared on either result, so a later tap can install again.
								isInstalling = false;

							}
						}, false);
					}

				}
			}
		});
	}

	/**
	 * 打开apk
	 */
	private void openApk(AppInfo appinfo) {
		try {
			// A second tap while a launch is pending is dropped here, with no message sent.
			if (!isOpening) {
				mHandler.sendEmptyMessage(StatusCodes.CODE_OPENING_APP);
				String pkn = appinfo.packageName;
				mCurrentAppInfo = appinfo;
				Logger.verbose(TAG, "打开ing***********" + pkn);

				Intent intent = VirtualCore.get().getLaunchIntent(pkn, 0);
				// The callback is registered on the intent before the launch, so onAppOpened can
				// clear isOpening and send CODE_LOADING_DONE when the app comes up.
				VirtualCore.get().setUiCallback(intent, mUiCallback);

				VirtualCore.get().preOpt(pkn);
				VActivityManager.get().startActivity(intent, 0);
				// Only reached when startActivity did not throw, so a failed launch never leaves
				// the flag set.
				isOpening = true;
				Logger.verbose(TAG, "打开ing***********1" + pkn);
			}

		} catch (Exception e) {
			// Any exception in the launch path sends CODE_LOADING_DONE, clears isOpening and shows
			// a toast on the UI thread.
			mHandler.sendEmptyMessage(StatusCodes.CODE_LOADING_DONE);
			Logger.verbose(TAG, "打开ing***********2" + e.toString());
			isOpening = false;
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();

				}
			});

		}
	}

	/**
	 * Registered per launch intent in openApk; when the launched app comes up it clears isOpening,
	 * sends CODE_LOADING_DONE and reports OEPNRESULT to mCallback if one is set.
	 */
	private final VirtualCore.UiCallback mUiCallback = new VirtualCore.UiCallback() {
		@Override
		public void onAppOpened(String packageName, int userId) {
			Logger.verbose(TAG, "打开成功 packageName = " + packageName);
			isOpening = false;
			mHandler.sendEmptyMessage(StatusCodes.CODE_LOADING_DONE);
			if(mCallback != null) {
				mCallback.onResult(PluginCallback.OEPNRESULT);
			}
		}
	};

	private void setDefaultIcon(final ViewsHolder holder) {

		Bitmap bm = getBitmapFromResources(mContext, R.drawable.ic_launcher);
		holder.mIcon.setImageBitmap(bm);
	}

	/**
	 * A non-empty downloadUrl loads the icon through ImageLoaderHelper; otherwise the stored icon
	 * bytes are decoded, and the launcher drawable is used when decoding yields null. In that
	 * branch appinfo.icon must not be null.
	 */
	private void setIcon(ViewsHolder holder, AppInfo appinfo) {
		String url = appinfo.downloadUrl;
		if (!TextUtils.isEmpty(url)) {
			setIconByUrl(url, holder);
		} else {
			setIconByBitmap(holder, appinfo);
		}
	}

	private void setIconByBitmap(ViewsHolder holder, AppInfo appinfo) {
		Bitmap bm = BitmapUtil.toBitmap(appinfo.icon.getData());

		if (bm != null) {
			// 本地文件
			holder.mIcon.setImageBitmap(bm);

		} else {
			setDefaultIcon(holder);
		}
	}

	/**
	 * Both listeners are replaced on every bind, so a recycled row always acts on the AppInfo it
	 * currently shows.
	 */
	private void setListener(final ViewsHolder holder, final AppInfo info) {
		holder.mInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerAppInfo(info, holder);
			}
		});

		holder.mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerAppInfo(info, holder);
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewsHolder holder;
		// A new row is inflated only when there is no view to recycle; its holder is kept as the
		// view's tag and read back on reuse.
		if (convertView == null) {
			holder = new ViewsHolder();
			convertView = mLayoutInflater.inflate(R.layout.applist_item, null);
			holder.mRootView = (RelativeLayout) convertView.findViewById(R.id.item_root);
			holder.mTitleText = (TextView) convertView.findViewById(R.id.name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mInstall = (TextView) convertView.findViewById(R.id.state);

			convertView.setTag(holder);
		} else {
			holder = (ViewsHolder) convertView.getTag();
		}

		AppInfo info = list.get(position);
		// The title text comes from info.iconUrl.
		holder.mTitleText.setText(info.iconUrl);

		// Checked against VirtualCore on every bind, so the label follows installs made elsewhere
		// once the row is redrawn.
		boolean installed = VirtualCore.get().isAppInstalled(info.packageName);
		if (installed) {
			Logger.verbose(TAG, "已安装，直接打开");
			holder.mInstall.setText("已添加");
		} else {
			holder.mInstall.setText("添加");
		}

		// The install callback compares this tag with its own AppInfo before changing the label.
		holder.mInstall.setTag(info);
		setListener(holder, info);
		setIcon(holder, info);
		return convertView;
	}

	/**
	 * 网络
	 * 
	 * @param url
	 * @param holder
	 */
	public void setIconByUrl(String url, final ViewsHolder holder) {
		ImageLoaderHelper.getInstance(mContext).displayImage(url, holder.mIcon);
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	protected static class ViewsHolder {

		protected RelativeLayout mRootView;
		protected TextView mTitleText;
		protected ImageView mIcon;
		protected TextView mInstall;

		protected ViewsHolder() {

		}
	}
	
	/**
	 * Of these codes, only OEPNRESULT is sent by this adapter.
	 */
	public interface PluginCallback {
		public static final int INSTALL_SUCCEEDED = 0;
		public static final int INSTALL_FAIL = 1;
		public static final int INSTALLED = 2;
		public static final int UNINSTALLED = 3;
		public static final int DELETE_SUCCEEDED = 4;

		public static final int CONNECTED = 5;
		public static final int DISCONNECTED = 6;

		public static final int DOWNLOAD_SCCEEDED = 7;
		public static final int DOWNLOAD_FAIL = 8;
		public static final int DOWNLOADING = 9;
		public static final int DOWNLOAD = 10;
		public static final int OEPNRESULT = 11;
		void onResult(int result);
	}
}
