/*
 * An empty activity screen that adds nothing to what BaseActivity provides.
 */
package com.miveto.speedtopic.ui.more.shake;

import com.miveto.speedtopic.ui.base.BaseActivity;

public class ShakeActivity extends BaseActivity {

    public ShakeActivity() {
    }
}
