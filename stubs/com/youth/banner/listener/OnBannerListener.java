/*
 * Stand-in for com.youth.banner.listener.OnBannerListener (the Banner library, not served by any
 * registry; own-written).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position is the index of the clicked image in the list given to setImages. */
    void OnBannerClick(int position);
}
