/*
 * Declares a screen with no behaviour of its own beyond BaseActivity.
 */
package com.miveto.speedtopic.ui.activitys;

import com.miveto.speedtopic.ui.base.BaseActivity;

public class FindPasswordByEmailActivity extends BaseActivity {
}
