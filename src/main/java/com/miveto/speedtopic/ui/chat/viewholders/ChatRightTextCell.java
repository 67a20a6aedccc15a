/*
 * Right-side text cell that binds the text content and caps its width at the screen width less
 * 140dp, leaving room beside the bubble.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.utils.ScreenUtil;

public class ChatRightTextCell extends ChatRightBaseCell {
    protected TextView tvTextContent;

    public ChatRightTextCell(@NonNull View itemView) {
        super(itemView);
        tvTextContent = (TextView) itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void assign(Context context, @NonNull final Message message, @NonNull ActionListener actionListener) {
        super.assign(context, message, actionListener);
        int margins = ScreenUtil.dip2px(context, 140);
        // If dip2px gives 420 for 140dp on a 1080px-wide screen, the text wraps at 660px.
        tvTextContent.setMaxWidth(ScreenUtil.screenWidthPixels(context) - margins);
        tvTextContent.setText(message.realmGet$textContent());
    }
}
