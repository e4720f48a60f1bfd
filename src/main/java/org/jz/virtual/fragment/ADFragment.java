/*
 * Shows the splash layout while an AdSplash runs, then opens MainActivity and finishes the host
 * activity. The AdSplash is built in onActivityCreated with adListener. Its onFinished callback
 * and any new intent passed to handleIntent both lead to jumpToMain. The canJump flag lets only
 * the first of these start MainActivity, and onDestroy sets it back to true.
 */
package org.jz.virtual.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jz.virtual.R;
import org.jz.virtual.activity.MainActivity;
import org.jz.virtual.splash.AdSplash;
import org.jz.virtual.splash.SplashBase;
import org.jz.virtual.splash.SplashCallback;
import org.jz.virtual.utils.Logger;

public class ADFragment extends BaseFragment {

    private SplashBase adLauncher;
    /**
     * The first successful jump sets this to false, so a later finish callback or new intent does
     * not start MainActivity a second time.
     */
    private boolean canJump = true;
    private String TAG = "ADFragment";

    private SplashCallback adListener = new SplashCallback() {
        @Override
        public void onFinished() {
            jumpToMain();
        }
    };

    /**
     * Synchronized so that two callers arriving together cannot both pass the canJump test.
     * Nothing happens before onAttach has set activity.
     */
    private synchronized void jumpToMain() {
        if (canJump && activity != null) {
            canJump = false;
            Intent intent = new Intent(activity, MainActivity.class);
            // Passes the splash's target URI, when it has one, to MainActivity as the intent data.
            if (adLauncher != null && adLauncher.targetUri != null) {
                intent.setData(adLauncher.targetUri);
            }
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        jumpToMain();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The listener given here is what later calls jumpToMain, and adLauncher must be set for
        // its targetUri to be forwarded.
        adLauncher = new AdSplash(getActivity(), adListener);
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose(TAG, "ADFragment onCreate ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "ADFragment onDestroy ");
        // Resets the single-jump guard when the fragment is destroyed.
        canJump = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose(TAG, "ADFragment onPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose(TAG, "ADFragment onResume ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.verbose(TAG, "ADFragment onStop ");
    }
}
