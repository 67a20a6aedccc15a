/*
 * Closes the about screen by finishing its activity.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭关于我们
 */
class AboutUsBackClickListener implements View.OnClickListener {

	private final AboutUsActivity activity;

	AboutUsBackClickListener(AboutUsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
