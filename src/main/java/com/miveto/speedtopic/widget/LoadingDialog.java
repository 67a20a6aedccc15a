package com.miveto.speedtopic.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal spinner on a dark rounded box, with the message under it when there is one. Callers show
 * it while a request runs and dismiss it when the answer comes. ui.widget.LoadingProgress is the
 * same dialog under its TP name.
 */
public class LoadingDialog extends Dialog
{

	public LoadingDialog(Context context, String message)
	{
		super(context);
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(pad / 2);
		box.setBackground(background);
		box.addView(new ProgressBar(getContext()));
		// The callers pass "", which shows the spinner alone.
		if (!TextUtils.isEmpty(message)) {
			TextView text = new TextView(getContext());
			text.setText(message);
			text.setTextColor(Color.WHITE);
			text.setPadding(0, pad / 2, 0, 0);
			box.addView(text);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Centred at its own size in the dialog window, which the theme may make wider.
		setContentView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

}
