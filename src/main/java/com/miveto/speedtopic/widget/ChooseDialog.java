package com.miveto.speedtopic.widget;

import android.content.Context;

import com.miveto.speedtopic.ui.widget.ActionSheet;

/**
 * Bottom sheet of share targets; the chosen one goes to the listener as its TYPE_ code.
 */
public class ChooseDialog extends ActionSheet
{

	public static final int TYPE_SMS = 0;
	public static final int TYPE_LINK = 1;
	public static final int TYPE_MOMENT = 2;
	public static final int TYPE_WECHAT = 3;
	/**
	 * Sharing as a picture: callers know the code, this sheet offers no entry for it.
	 */
	public static final int TYPE_IMG = 4;

	public ChooseDialog(Context context, final OnTopicActionListener listener)
	{
		super(context);
		// In TYPE_ order, so an entry's position is its type.
		addItems("短信", "分享链接", "微信朋友圈", "微信好友");
		setItemClickListener(new MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition)
			{
				listener.actionType(itemPosition);
			}
		});
	}

}
