/*
 * Extends the right-side text cell with a quote card. After the parent sets the text, the card is
 * sized from the measured content bubble, filled with the quote's type name, title, description
 * and thumbnail, and given a tap handler. Measuring after the parent's binding lets the width
 * follow this message's content. A missing thumbnail URL falls back to a background color.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import com.miveto.speedtopic.utils.ScreenUtil;

public class ChatRightTextQuoteCell extends ChatRightTextCell {
    private RelativeLayout layoutQuote;
    private TextView tvQuoteName;
    private TextView tvQuoteTitle;
    private TextView tvQuoteDescription;
    private ImageView imgQuoteThumbnail;
    private LinearLayout layoutContent;

    public ChatRightTextQuoteCell(@NonNull View itemView) {
        super(itemView);
        layoutQuote = (RelativeLayout) itemView.findViewById(R.id.layout_quote);
        tvQuoteName = (TextView) itemView.findViewById(R.id.tv_quote_name);
        tvQuoteTitle = (TextView) itemView.findViewById(R.id.tv_quote_title);
        tvQuoteDescription = (TextView) itemView.findViewById(R.id.tv_quote_description);
        imgQuoteThumbnail = (ImageView) itemView.findViewById(R.id.img_quote_thumbnail);
        layoutContent = (LinearLayout) itemView.findViewById(R.id.layout_content);
    }

    @Override
    public void assign(Context context, @NonNull final Message message, @NonNull final ActionListener actionListener) {
        super.assign(context, message, actionListener);

        final MessageQuoteObject quoteObject = message.realmGet$quoteObject();
        if (quoteObject != null) {

            // 计算气泡视图的宽度
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Unbounded specs make the bubble report the width its content wants.
            layoutContent.measure(widthSpec, heightSpec);
            int width = layoutContent.getMeasuredWidth();
            width = width - ScreenUtil.dip2px(context, 7);
            int preferredWidth = ScreenUtil.dip2px(context, 200);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutQuote.getLayoutParams();
            // Card width is the bubble width less 7dp, with a floor of 200dp. For example, a 500px
            // bubble with 7dp = 21px and 200dp = 600px gives max(600, 479) = 600px.
            lp.width = Math.max(preferredWidth, width);
            layoutQuote.setLayoutParams(lp);

            tvQuoteName.setText(quoteObject.typeName());
            tvQuoteTitle.setText(quoteObject.title());
            tvQuoteDescription.setText(quoteObject.infoDescription());
            // The color fallback also replaces any thumbnail left from the message this cell
            // showed before.
            if (!TextUtils.isEmpty(quoteObject.thumbnailImageURLString())) {
                String url = DkURLHelper.imageURL(quoteObject.thumbnailImageURLString());
                Glide.with(context).load(url).into(imgQuoteThumbnail);
            } else {
                imgQuoteThumbnail.setImageResource(R.color.page_bg);
            }
        }
        // Rebound on each assign to capture the current quote; a tap is ignored when the message
        // has none.
        layoutQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quoteObject != null) {
                    actionListener.tapQuote(quoteObject);
                }
            }
        });
    }
}
