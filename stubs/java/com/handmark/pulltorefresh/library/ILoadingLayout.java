/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the texts of a loading
 * layout, the label above or below the list while it is pulled and while it refreshes.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing, until onRefreshComplete. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once the pull is far enough that releasing it refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);
}
