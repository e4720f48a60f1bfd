/*
 * Configures WebView settings and keeps the registered ones in step with the space preferences. A
 * single instance is created when the class loads, and its constructor registers a preference
 * listener. register applies the full configuration and keeps a weak reference to the settings. On
 * any space preference change, each registered settings object still alive gets text zoom,
 * geolocation and image loading re-applied, and collected ones are dropped. Further methods build
 * the user agent and clear the WebView's process-wide icons, storage, cookies, form data and saved
 * passwords.
 */
package org.jz.virtual.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.download2.NetworkHelper;
import org.jz.virtual.utils.device.DeviceInfo;

public class BrowserSettingsManager {
  public static final String NO_IMAGE_MODE = "no_image_mode";
  public static final int TEXT_ZOOM = 100;
  private static final String TAG = "BrowserSettings";
  private static final String DATABASES_DIR = "databases";
  private static final String GEOLOCATION_DIR = "geolocation";
  private static final String APPCACHE_DIR = "appcache";

  /**
   * Created when the class loads, so the listener is registered as soon as the class is first
   * used.
   */
  private static BrowserSettingsManager instance = new BrowserSettingsManager();

  /**
   * Weak references let WebViews be garbage-collected while still registered; the list also serves
   * as the lock for register and change handling.
   */
  private LinkedList<WeakReference<WebSettings>> settingsList;
  private String appCachePath;
  private String userAgent;

  /**
   * Held in a field because SharedPreferences keeps its listeners only weakly, so a listener with
   * no other reference could be collected.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      onPreferenceChanged(key);
    }
  };

  private BrowserSettingsManager() {
    settingsList = new LinkedList<>();
    Preferences.getSpacePrefs().registerOnSharedPreferenceChangeListener(preferenceListener);
  }

  public static BrowserSettingsManager getInstance() {
    return instance;
  }

  /**
   * The key is ignored: every change re-applies all basic settings.
   */
  private void applyPreference(WebSettings webSettings, String key) {
    applyBasicSettings(webSettings);
  }

  /**
   * The iterator's remove drops entries whose WebSettings were collected, so the list does not
   * fill up with dead references.
   */
  private void onPreferenceChanged(String key) {
    synchronized (settingsList) {
      Iterator<WeakReference<WebSettings>> it = settingsList.iterator();
      while (it.hasNext()) {
        WebSettings webSettings = it.next().get();
        if (webSettings == null) {
          it.remove();
          continue;
        }
        applyPreference(webSettings, key);
      }
    }
  }

  /**
   * Called by applyWebViewDefaults. It sets a subset of what applySettings sets and does not
   * register the settings for later updates.
   */
  private void applyViewSettings(WebView webView) {
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDefaultFontSize(16);
    settings.setDefaultFixedFontSize(13);
    settings.setNeedInitialFocus(false);
    settings.setEnableSmoothTransition(true);
    settings.setAllowContentAccess(true);
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowUniversalAccessFromFileURLs(false);
      settings.setAllowFileAccessFromFileURLs(false);
    }
    settings.setUserAgentString(getUserAgent());
    settings.setTextZoom(TEXT_ZOOM);

    applyCacheSettings(settings);
    applyImageLoading(settings);
  }

  /**
   * Only the OS version and device model come from DeviceInfo; the rest of the string is fixed.
   */
  public static String buildUserAgent() {
    return String.format("Mozilla/5.0 (Linux; Android %s; %s Build/MRA58N)" +
                    " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36",
            DeviceInfo.getOsVersion(), DeviceInfo.getDeviceModel());
  }

  /**
   * The part of the configuration that depends on preferences or network type, re-applied after
   * every preference change.
   */
  private void applyBasicSettings(WebSettings webSettings) {

    webSettings.setTextZoom(TEXT_ZOOM);
    webSettings.setGeolocationEnabled(isGeolocationEnabled());
    applyImageLoading(webSettings);
  }

  private void applyUserAgent(WebSettings webSettings) {
    webSettings.setUserAgentString(getUserAgent());
  }

  private void applyImageLoading(WebSettings settings) {
    boolean blockNetworkImage = Preferences.getSpaceBoolean(NO_IMAGE_MODE);
    boolean loadImage = shouldLoadImages(blockNetworkImage);
    // Also records the decision in the space preferences under key_load_image_able.
    Preferences.setSpaceBoolean("key_load_image_able", loadImage);
    settings.setLoadsImagesAutomatically(loadImage);
  }


  private void applyCacheSettings(WebSettings settings) {
    settings.setAppCacheEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setAppCachePath(getAppCachePath());
    // getDir creates the directory when missing. These two paths are looked up on every call,
    // while the app cache path is cached.
    settings.setDatabasePath(SpaceApp.getApplication().getDir(DATABASES_DIR, Context.MODE_PRIVATE).getPath());
    settings.setGeolocationDatabasePath(SpaceApp.getApplication().getDir(GEOLOCATION_DIR, Context.MODE_PRIVATE).getPath());
  }

  private String getAppCachePath() {
    if (appCachePath == null) {
      appCachePath = SpaceApp.getApplication().getDir(APPCACHE_DIR, Context.MODE_PRIVATE).getPath();
    }
    return appCachePath;
  }

  /**
   * Configures the settings while holding the list lock, so a preference change cannot run on a
   * half-configured instance.
   */
  public void register(WebSettings webSettings) {
    synchronized (settingsList) {
      applySettings(webSettings);
      applyBasicSettings(webSettings);
      settingsList.add(new WeakReference<>(webSettings));
    }
  }

  /**
   * Sets scrolling and WebView settings without registering them, so later preference changes do
   * not reach this WebView.
   */
  public void applyWebViewDefaults(WebView webView) {
    webView.setScrollbarFadingEnabled(true);
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    applyViewSettings(webView);
  }

  /**
   * Images are blocked only when block mode is on and the network type equals
   * NetworkHelper.MOBILE; with block mode on and any other network type, they still load.
   */
  public boolean shouldLoadImages(boolean isBlockMode) {
    int currentNetworkType = NetworkHelper.getInstance().getNetworkType(SpaceApp.getApplication());
    boolean isMobileNetwork = NetworkHelper.MOBILE == currentNetworkType;
    return !(isBlockMode && isMobileNetwork); // block mode if needed
  }

  /**
   * Builds the user agent once and caches it; each call logs it at debug level.
   */
  public String getUserAgent() {
      if (TextUtils.isEmpty(userAgent)) {
          userAgent = buildUserAgent();
      }
    Logger.debug(TAG, "ua = " + userAgent);
    return userAgent;
  }

  /**
   * The full configuration used by register; the lint suppression covers enabling JavaScript.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public void applySettings(WebSettings settings) {

    settings.setGeolocationEnabled(isGeolocationEnabled());

    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setDefaultFontSize(16);
    settings.setDefaultFixedFontSize(13);
    settings.setTextZoom(TEXT_ZOOM);
    settings.setLoadWithOverviewMode(true);
    settings.setNeedInitialFocus(false);
    settings.setSupportMultipleWindows(true);
    settings.setEnableSmoothTransition(true);
    settings.setAllowContentAccess(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setUseWideViewPort(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setSavePassword(true);
    settings.setSaveFormData(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      settings.setAllowUniversalAccessFromFileURLs(false);
      settings.setAllowFileAccessFromFileURLs(false);
    }
    settings.setUserAgentString(getUserAgent());
    applyCacheSettings(settings);
    applyImageLoading(settings);
  }

  /**
   * Always true, so geolocation is enabled wherever this is applied.
   */
  public boolean isGeolocationEnabled() {
    return true;
  }

    public void clearIconDatabase() {
        WebIconDatabase.getInstance().removeAllIcons();
    }

    /**
     * WebStorage is process-wide, so this deletes stored data for every origin across all
     * WebViews.
     */
    public void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    public void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    public void clearFormData() {
        WebViewDatabase.getInstance(SpaceApp.getApplication()).clearFormData();
    }

    /**
     * Clears both saved form logins and HTTP authentication credentials.
     */
    public void clearUsernamePassword() {
        WebViewDatabase database = WebViewDatabase.getInstance(SpaceApp.getApplication());
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }

}
