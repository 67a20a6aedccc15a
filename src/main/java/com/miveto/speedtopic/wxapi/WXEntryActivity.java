/*
 * Receives callbacks from the WeChat SDK. onCreate registers an IWXAPI and passes the launching
 * intent to it, with this activity as the handler. onResp logs the result code, shows a toast for
 * the share outcome, and closes the activity.
 */
package com.miveto.speedtopic.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.miveto.speedtopic.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private final String tag = getClass().getSimpleName();
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String appId = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		// handleIntent sends any request or response carried by the intent to onReq or onResp
		// here.
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.log(tag, "resp.errCode:" + resp.errCode + ",resp.errStr:" + resp.errStr);
		// ERR_AUTH_DENIED and every unlisted code show the same failure message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		}
		// The activity closes after any response, whatever the result.
		finish();
	}
}
