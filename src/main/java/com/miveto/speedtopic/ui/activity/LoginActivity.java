package com.miveto.speedtopic.ui.activity;

import com.miveto.speedtopic.ui.BaseActivity;

/**
 * Adds nothing; all behaviour comes from BaseActivity.
 */
public class LoginActivity extends BaseActivity {

}
