/*
 * Holds only the item view through ChatBaseCell and adds no binding of its own.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.view.View;

public class ChatLeftTextURLCell extends ChatBaseCell {
    public ChatLeftTextURLCell(View itemView) {
        super(itemView);
    }
}
