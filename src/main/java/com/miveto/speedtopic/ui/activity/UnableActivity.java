/*
 * Shows a screen for when the server can't be reached, in one of two modes chosen by the boolean
 * that newIntent stores. In maintenance mode it sends an action=get_tips request to the app_boot
 * endpoint under the configured server URL and hands the reply to TipsResponseListener. Otherwise
 * it only reveals the reason layout. onCreate must read the flag and run initViews before
 * loadTips, because loadTips uses reasonLayout.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.a.a.a_2;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.RequestParams;

public class UnableActivity extends BaseActivity{

	/**
	 * Decides whether loadTips requests tips or just shows the reason layout.
	 */
	private boolean isMaintenance = false;
	TextView tipsView;
	TextView titleView;
	View reasonLayout;
	
	public static Intent newIntent(Context ctx, boolean isMaintenance) {
		Intent intent = new Intent(ctx, UnableActivity.class);
		intent.putExtra("key_is_maintenance", isMaintenance);
		return intent;
	}
	
	private void initViews(){
		((TextView) findViewById(R.id.tvTopTitle)).setText("无法连接服务器");
		((Button) findViewById(R.id.btnTopRightBtn)).setText("关闭");
		titleView = (TextView) findViewById(R.id.tv_unable_title);
		reasonLayout = findViewById(R.id.layout_reason);
		tipsView = (TextView) findViewById(R.id.tv_tips);
	}
	
	private void initListeners(){
		findViewById(R.id.btnTopRightBtn).setOnClickListener(new CloseClickListener(this));
	}
	
	private void loadTips(){
		// The tips request is sent only in maintenance mode, with base parameters plus
		// action=get_tips; the reason layout stays in its layout-defined state here.
		if(isMaintenance){
			RequestParams params = new RequestParams();
			params.addBaseParams(context);
			params.addParam("action", "get_tips");
			a_2 httpClient = new a_2(25000);
			String url = getString(R.string.server_url) + "/app_boot";
			httpClient.a(com.a.a.c.b.d.GET, url, params, new TipsResponseListener(this));
		}else{
			reasonLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unable);
		// Defaults to false, so an intent built without newIntent opens the plain reason mode.
		isMaintenance = getIntent().getBooleanExtra("key_is_maintenance", false);
		initViews();
		initListeners();
		loadTips();
	}

}
