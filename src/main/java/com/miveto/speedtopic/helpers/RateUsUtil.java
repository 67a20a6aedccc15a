/*
 * Shows a non-cancelable dialog that sends the user to the app-store listing for this package. It
 * also decides from online config and usage state whether to prompt and which text to use.
 * autoForceRateUs does nothing once the user has rated or while access_rate is 0. It shows the
 * throttled normal prompt when access_rate_force is 0 or the city counts as sensitive, and
 * otherwise shows the forcing prompt. Pressing rate stores the rated state, while pressing later
 * pushes the next allowed time out 30 minutes and increments a refusal count.
 */
package com.miveto.speedtopic.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class RateUsUtil {

	/**
	 * noAppStore is true only when no activity could open the market URI.
	 */
	public interface RateUsAction {
		void onRate(boolean noAppStore);
		void onCancel();
	}
	public interface ForceRateUsAction {
		void onRate(boolean isForce, boolean noAppStore);
		void onCancel(boolean isForce);
	}
	
	
	/**
	 * Both keys go through UsageState, which stores them with the usagestate_ prefix. rateus_time
	 * holds the earliest time, in epoch seconds, when the normal prompt may show again.
	 */
	private static String keyRateUsTime = "rateus_time";
	private static String keyRateUsRefuses = "rateus_refuses";
	
	public static boolean showNormalRateDialog(final Context context, final RateUsAction rateUsAction){
		int refuses = UserSharedPreferencesUtil.UsageState.getInt(keyRateUsRefuses);
		int theTime = UserSharedPreferencesUtil.UsageState.getInt(keyRateUsTime);
		
		int nowTime = (int)(System.currentTimeMillis()/1000);
		
		
		// rateus_time defaults to 0, so the first call always shows the prompt. After "later" is
		// pressed for a dialog shown at 1,000,000, the stored value is 1,001,800, and a call at
		// 1,001,000 returns false.
		if(theTime > nowTime) {
			return false;
		}
		
		String message = "支持我们一下，给我们好评吧，让更多人来跟你抒发心事交流情感";
		showRateUsDialog(context, message, rateUsAction);
		
		return true;
	}
	
	
	public static boolean autoForceRateUs(final Context context, final ForceRateUsAction forceRateUsAction){
		// Returned on each path where no dialog is shown.
		final boolean show = false;
		boolean isRateUsState = UserSharedPreferencesUtil.UsageState.getRateUsState();
		if(isRateUsState){
			return show;
		}
		// A missing key falls back to 0, which means no prompt at all.
		int isAccessRate = OnlineConfigUtil.getInstance().getConfig(OnlineConfigUtil.CONF_ACCESS_RATE, 0);
		if(isAccessRate == 0){
			return show;
		}
		int forceRate = OnlineConfigUtil.getInstance().getConfig(OnlineConfigUtil.CONF_ACCESS_RATE_FORCE, 0);
		// Returns the throttled result, which is false inside the 30-minute window, and reports
		// isForce as false to the caller.
		if(forceRate == 0){
			//normal
			return showNormalRateDialog(context, new RateUsAction() {
				
				@Override
				public void onRate(boolean noAppStore) {
					if(forceRateUsAction != null){
						forceRateUsAction.onRate(false, noAppStore);
					}
				}
				
				@Override
				public void onCancel() {
					if(forceRateUsAction != null){
						forceRateUsAction.onCancel(false);
					}
				}
			});
		}
		//force
		boolean isSeneitive = UserSharedPreferencesUtil.getInstance().isSensitiveCity();
		// isSensitiveCity is also true when the city list or the IP city is unknown, so the
		// forcing prompt appears only for a known city that matches no configured entry.
		if(isSeneitive){
			//敏感地区
			return showNormalRateDialog(context, new RateUsAction() {
				
				@Override
				public void onRate(boolean noAppStore) {
					if(forceRateUsAction != null){
						forceRateUsAction.onRate(false, noAppStore);
					}
				}
				
				@Override
				public void onCancel() {
					if(forceRateUsAction != null){
						forceRateUsAction.onCancel(false);
					}
				}
			});
			
		}
		
		String forceMessage = "亲,求求您到应用市场给我们5星好评好吗?即可永久免费使用此功能(大家都在免费用，你也一起来吧)";
		// This path ignores rateus_time, so the forcing prompt reappears on every call that passes
		// the checks above, and it reports isForce as true.
		showRateUsDialog(context, forceMessage, new RateUsAction() {
			
			@Override
			public void onRate(boolean noAppStore) {
				if(forceRateUsAction != null){
					forceRateUsAction.onRate(true, noAppStore);
				}
			}
			
			@Override
			public void onCancel() {
				if(forceRateUsAction != null){
					forceRateUsAction.onCancel(true);
				}
			}
		});
		
		return true;
	}
	
	public static void showRateUsDialog(final Context context, String message, final RateUsAction rateUsAction){
		
		
		// Taken when the dialog is built, not when a button is pressed, so the delay counts from
		// when the dialog was shown.
		final int nowTime = (int)(System.currentTimeMillis()/1000);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("现在去好评", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//jump to market
				
				UserSharedPreferencesUtil.UsageState.setRateUsState(true);
				
				// The rated state is saved before the launch is attempted, so a device without a
				// market handler still counts as rated. That case shows a toast and reports
				// onRate(true) instead of onRate(false).
				try {
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// Needed for startActivity when context is not an Activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "error，未能启动应用市场", Toast.LENGTH_SHORT).show();
					if(rateUsAction != null){
						rateUsAction.onRate(true);
					}
					return;
				}
				
				if(rateUsAction != null){
					rateUsAction.onRate(false);
				}
			}
		})
		.setNegativeButton("下次", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// 60 * 30 = 1800 seconds, which is 30 minutes.
				int nextTime = nowTime + 60 * 30;
				UserSharedPreferencesUtil.UsageState.setInt(keyRateUsTime, nextTime);
				UserSharedPreferencesUtil.UsageState.setInt(
						keyRateUsRefuses,
						UserSharedPreferencesUtil.UsageState.getInt(keyRateUsRefuses) + 1);
				
				if(rateUsAction != null){
					rateUsAction.onCancel();
				}
			}
		})
		.show();
	}
	
	
}
