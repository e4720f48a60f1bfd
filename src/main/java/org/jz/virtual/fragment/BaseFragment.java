/*
 * Keeps the attached Activity for subclasses and gives them an empty handleIntent hook to
 * override.
 */
package org.jz.virtual.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected Activity activity;

    public void handleIntent(Intent intent) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null until attach, so subclasses check it before use.
        this.activity = activity;
    }

}
