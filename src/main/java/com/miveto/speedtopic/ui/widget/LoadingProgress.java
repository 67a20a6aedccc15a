package com.miveto.speedtopic.ui.widget;

import android.content.Context;

import com.miveto.speedtopic.widget.LoadingDialog;

/**
 * The loading dialog under the name the TP screens use.
 */
public class LoadingProgress extends LoadingDialog {

    public LoadingProgress(Context context, String message) {
        super(context, message);
    }
}
