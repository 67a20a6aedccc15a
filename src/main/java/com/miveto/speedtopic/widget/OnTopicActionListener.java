package com.miveto.speedtopic.widget;

/**
 * Gets the share target picked in a ChooseDialog, as one of its TYPE_ codes.
 */
public interface OnTopicActionListener
{
	void actionType(int type);
}
