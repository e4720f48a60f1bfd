/*
 * The grid always mirrors AppInfoService. loadApps replaces the adapter's list on each resume and
 * when handler reports loading done, and onDragFinished writes every item back after a reorder.
 * The add tile opens a dialog of the phone's installed packages, and its adapter reports progress
 * through handler. Banner ads arrive asynchronously from NetInterfaceManager. Any intent with
 * data, whether the one the activity is created with or a later one through onNewIntent, forwards
 * its URI to DetailsActivity.
 */
package org.jz.virtual.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.StatusCodes;
import org.jz.virtual.adapter.AppListAdapter;
import org.jz.virtual.adapter.MainAppAdapter;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.dialog.LoadingDialog;
import org.jz.virtual.download.DownloadFacade;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.manager.BannerViewManager;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.share.ShareManager;
import org.jz.virtual.upgrade.UpgradeChecker;
import org.jz.virtual.views.drag.BaseDragAdapter;
import org.jz.virtual.views.drag.DragStartListener;

/**
 * The main screen: the grid of added apps with its "add" tile, the two banners, and the menu.
 */
public class MainActivity extends FragmentActivity implements DragStartListener {

    /**
     * Item ids checked in onOptionsItemSelected.
     */
    private static final int MENU_SHARE = 1;
    private static final int MENU_UPGRADE = 2;
    /**
     * With 4 columns, for example, 9 tiles fill 3 rows.
     */
    private static final int COLUMNS = 4;

    private MainAppAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private BannerViewManager bannerViewManager;
    private LoadingDialog loadingDialog;
    /**
     * One AppManager serves openApp, showAppList and the list adapter.
     */
    private AppManager appManager = new AppManager();

    /**
     * Progress of an add or open started from the app list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than these three are ignored. LOADING_DONE also reloads the grid so a
            // newly added app shows.
            switch (msg.what) {
                case StatusCodes.CODE_ADDING_APP:
                    loadingDialog.showWithMessage(getString(R.string.adding_app));
                    break;
                case StatusCodes.CODE_OPENING_APP:
                    loadingDialog.showWithMessage(getString(R.string.opening_app));
                    break;
                case StatusCodes.CODE_LOADING_DONE:
                    loadingDialog.dismiss();
                    loadApps();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before the grid or list can post to handler, which uses it for every code.
        loadingDialog = new LoadingDialog(this);

        RecyclerView grid = (RecyclerView) findViewById(R.id.app_grid);
        adapter = new MainAppAdapter(grid, this, this);
        adapter.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppList();
            }
        });
        adapter.setOnItemClickListener(new BaseDragAdapter.OnItemClickListener<AppInfo>() {
            @Override
            public void onItemClick(AppInfo model) {
                openApp(model);
            }
        });
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        grid.setAdapter(adapter);
        // onStartDrag routes drags to this helper, and DragCallback applies moves to the adapter.
        itemTouchHelper = new ItemTouchHelper(new BaseDragAdapter.DragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(grid);

        // The manager finds both banners through the decor view.
        bannerViewManager = new BannerViewManager(getWindow().getDecorView(), this);
        // The listener runs later, after onCreate has returned.
        NetInterfaceManager.getInstance().requestBannerAd(new Response.Listener<List<BannerADBean>>() {
            @Override
            public void onResponse(List<BannerADBean> response) {
                bannerViewManager.setBannerAd(response);
            }
        });

        DownloadFacade.getInstance().setActivity(this);
        UpgradeChecker.getInstance().checkUpgrade(this);
        // The launching intent may carry an ad URL from the splash.
        openDetails(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this newest intent rather than the one the activity was
        // created with.
        setIntent(intent);
        openDetails(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up apps that UpdateService stored while this screen was
        // away.
        loadApps();
    }

    /**
     * An ad's URL handed over by the splash opens in DetailsActivity.
     */
    private void openDetails(Intent intent) {
        Uri url = intent.getData();
        if (url != null) {
            Intent details = new Intent(this, DetailsActivity.class);
            details.setData(url);
            startActivity(details);
        }
    }

    private void loadApps() {
        List<AppInfo> apps = AppInfoService.getInstance().searchApps(null);
        // Fills the adapter's own list in place and then redraws the whole grid.
        adapter.getAllItem().clear();
        adapter.getAllItem().addAll(apps);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens an app of the engine; a feed app the engine lacks is downloaded or installed first.
     */
    private void openApp(AppInfo model) {
        // An app that is neither installed nor has a description is ignored.
        if (appManager.isAppInstalled(model.packageName)) {
            appManager.openApk(model);
        } else if (!TextUtils.isEmpty(model.description)) {
            appManager.installAppOnline(model);
        }
    }

    /**
     * The phone's own apps, to add to the engine.
     */
    private void showAppList() {
        List<AppInfo> apps = appManager.convertPackageInfoToAppData(this,
                getPackageManager().getInstalledPackages(0), false);
        ListView listView = new ListView(this);
        listView.setAdapter(new AppListAdapter(apps, this, handler, appManager));
        new AlertDialog.Builder(this).setTitle(R.string.add_app).setView(listView).show();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Saves the order the drag left, so it survives a restart.
     */
    @Override
    public void onDragFinished() {
        // Every item is written, not just the moved one, so n apps mean n updates per drag.
        for (AppInfo info : adapter.getAllItem()) {
            AppInfoService.getInstance().updateAppInfo(info);
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back leaves edit mode, and only a second Back leaves the screen.
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order 0 and 1 put Share before the update check.
        menu.add(0, MENU_SHARE, 0, R.string.share);
        menu.add(0, MENU_UPGRADE, 1, R.string.check_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            ShareManager.getInstance(this).showShareDialog(null);
            return true;
        } else if (item.getItemId() == MENU_UPGRADE) {
            UpgradeChecker.getInstance().checkWithDialog(this);
            return true;
        }
        // Returns true above for handled items, and passes any other item to the framework.
        return super.onOptionsItemSelected(item);
    }
}
