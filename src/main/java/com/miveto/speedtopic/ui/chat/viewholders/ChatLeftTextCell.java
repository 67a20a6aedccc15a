/*
 * Binds an incoming text message: after the shared header, it caps the text width and sets the
 * message text.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.utils.ScreenUtil;

/**
 * 聊天列表中左侧文字cell
 **/
public class ChatLeftTextCell extends ChatBaseCell
{
    protected TextView tvTextContent;

    public ChatLeftTextCell(@NonNull View itemView)
    {
        super(itemView);
        this.tvTextContent = (TextView)itemView.findViewById(R.id.tv_content);
    }

    public void assign(Context context, @NonNull Message message, ActionListener actionListener)
    {
        super.assign(context, message.realmGet$fromFriend(), actionListener);

        // Middle
        int maxWidth = ScreenUtil.screenWidthPixels(context) - ScreenUtil.dip2px(context, 140);
        // The cap is the screen width minus 140 dp. For example, on a 1080 px screen where 140 dp
        // converts to 420 px, text wraps at 660 px.
        this.tvTextContent.setMaxWidth(maxWidth);
        this.tvTextContent.setText(message.realmGet$textContent());
    }
}
