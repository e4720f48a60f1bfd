/*
 * Callback base whose click, check and menu-selection methods are all empty, so callers override
 * only the events they need.
 */
package org.jz.virtual.dialog;

import android.view.View;

public class DialogCallback {
    /**
     * 点击操作回调
     */
    public void onViewClick(View v){

    }

    /**
     * 复选框操作回调
     */
    public void onViewChecked(View v, boolean isChecked){

    }

    /**
     * 菜单操作回调
     */
    public void onSelected(int index){

    }
}
