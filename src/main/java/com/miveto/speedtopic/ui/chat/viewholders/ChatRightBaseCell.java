/*
 * Shared base for right-side message cells. It binds the base cell with the message's
 * realmGet$fromFriend() value and shows the state icon only for a failed send.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.realms.Message;

public abstract class ChatRightBaseCell extends ChatBaseCell {

    ChatRightBaseCell(@NonNull View itemView) {
        super(itemView);
        imgState = (ImageView) itemView.findViewById(R.id.img_state);
    }

    protected void assign(Context context, @NonNull Message message, @NonNull ActionListener actionListener) {
        super.assign(context, message.realmGet$fromFriend(), actionListener);

        Message.MessageSendState sendState = Message.MessageSendState.valueOf(message.realmGet$sendState());
        switch (sendState) {
            case Failed:
                imgState.setVisibility(View.VISIBLE);
                break;
            default:
                // INVISIBLE rather than GONE keeps the icon's space, so the bubble does not shift
                // between send states.
                imgState.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected ImageView imgState;
}
