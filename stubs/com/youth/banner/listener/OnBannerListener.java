/*
 * Replacement for the banner library's click listener (the real library is not available to this
 * build). Banner calls it with the index of the image that was clicked.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
