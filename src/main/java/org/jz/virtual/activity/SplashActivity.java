/*
 * Hosts ADFragment in splash_container and passes each new intent on to it.
 */
package org.jz.virtual.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.jz.virtual.R;
import org.jz.virtual.fragment.ADFragment;

/**
 * The launcher: shows the splash ad in ADFragment, which opens MainActivity when it ends.
 */
public class SplashActivity extends FragmentActivity {

    private ADFragment adFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adFragment = new ADFragment();
        // commit() is asynchronous, so the fragment attaches on a later main-looper pass.
        getSupportFragmentManager().beginTransaction().add(R.id.splash_container, adFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // adFragment is set because onCreate always runs before onNewIntent.
        adFragment.handleIntent(intent);
    }
}
