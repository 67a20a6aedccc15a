/*
 * Builds list rows for FeedConversation items: each row shows its feed's body, a red dot while
 * unread, the last comment or a placeholder, and the feed's first image or a default icon. Row
 * views are cached in a ViewHolder stored as the view's tag. Each bind sets every view it shows,
 * because a recycled row still holds the previous item's state.
 */
package com.miveto.speedtopic.ui.topics.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.FeedConversation;
import com.miveto.speedtopic.realms.ImageAttachment;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.widget.MyTextView;

import java.util.List;

public class FeedConversationAdapter extends BaseArrayAdapter<FeedConversation> {

    public FeedConversationAdapter(Context ctx,List<FeedConversation> feedConversations){
        super(ctx,feedConversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedConversation item = getItem(position);
        ViewHolder holder = null;
        if (convertView==null){
            convertView = mInflater.inflate(R.layout.item_conversation_feed,parent,false);
            holder = new ViewHolder();
            holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (MyTextView) convertView.findViewById(R.id.tv_content);
            holder.img_red_point = (ImageView) convertView.findViewById(R.id.img_red_point);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(item.realmGet$feed().realmGet$body());
        // Visibility is set in both branches so a recycled row that was unread does not keep its
        // dot.
        if (!item.realmGet$readed()){
            holder.img_red_point.setVisibility(View.VISIBLE);
        }else {
            holder.img_red_point.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty covers null and empty alike; either case shows a fixed placeholder
        // text.
        if (!TextUtils.isEmpty(item.realmGet$lastCommentWithName())){
            holder.tv_content.setText(item.realmGet$lastCommentWithName());
        }else {
            holder.tv_content.setText("暂无消息");
        }
        // Only the first attachment is loaded, through Glide with the full URL from DkURLHelper;
        // with none, the default messenger icon replaces any image left from the previous item.
        if (item.realmGet$feed().realmGet$imageAttachments().size()>0){
            ImageAttachment imageAttachment = item.realmGet$feed().realmGet$imageAttachments().first();
            Glide.with(mCtx).load(DkURLHelper.imageURL(imageAttachment.realmGet$URLString())).into(holder.img_avatar);
        }else {
            holder.img_avatar.setImageResource(R.drawable.icon_messenger);
        }

        return convertView;
    }

    /**
     * Holds child views looked up once at inflation, so rebinding skips findViewById.
     */
    private class ViewHolder{

        private ImageView img_avatar;
        private ImageView img_red_point;
        private TextView tv_name;
        private MyTextView tv_content;
        private TextView tv_time;
        private RelativeLayout layout_main;
    }
}
