/*
 * Plain holder, not a cell subclass, that shows a message's creation time formatted by
 * AppUtil.getChatLogTime using the application context.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.realms.Message;

public class ChatSectionDateCell {

    public ChatSectionDateCell(View itemView) {
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
    }

    public void assign(Message message) {
        tvTime.setText(AppUtil.getChatLogTime(MfApplication.getContext(), message.realmGet$createdUnixTime()));
    }

    private TextView tvTime;
}
