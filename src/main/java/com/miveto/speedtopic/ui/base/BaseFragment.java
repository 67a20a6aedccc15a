/*
 * Fragment base that counts the fragment as active only while it is both resumed and visible to
 * the user. It calls onFragmentResume or onFragmentPause after every change to either state.
 */
package com.miveto.speedtopic.ui.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    private boolean isResume = false;
    private boolean isVisibleToUser = false;

    public BaseFragment() {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        updateIsActive();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResume = true;

        updateIsActive();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResume = false;

        updateIsActive();
    }

    /**
     * No previous state is kept, so the same callback can fire twice in a row. For example,
     * onFragmentPause runs on setUserVisibleHint(false) and again on a later onPause.
     */
    private void updateIsActive() {
        if (isResume && isVisibleToUser) {
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    protected void onFragmentPause() {
        // do nothing
    }

    protected void onFragmentResume() {
        // do nothing
    }
}
