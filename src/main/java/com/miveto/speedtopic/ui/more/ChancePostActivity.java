/*
 * An empty screen that takes all its behaviour from BaseActivity.
 */
package com.miveto.speedtopic.ui.more;

import com.miveto.speedtopic.ui.base.BaseActivity;

public class ChancePostActivity extends BaseActivity {

}
