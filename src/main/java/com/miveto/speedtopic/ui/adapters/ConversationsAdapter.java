package com.miveto.speedtopic.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.ConversationHelper;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.widget.BadgeView;
import com.miveto.speedtopic.ui.widget.MyTextView;

import io.realm.Realm;
import io.realm.RealmResults;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Adapter over Realm conversation results. It holds the caller's Realm and queries it on every
 * bind, so that Realm must stay open for as long as the list can draw rows.
 */
public class ConversationsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Realm realm;
    private RealmResults<Conversation> conversations = null;
    private int count = 0;

    public ConversationsAdapter(Context context, Realm realm) {
        this.context = context;
        this.realm = realm;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Until this and notifyDataSetChanged are called the list is empty. getCount reports 0, so
     * getView is never asked for a row.
     */
    public void setData(RealmResults<Conversation> data) {
        this.conversations = data;
    }

    /**
     * The count is taken when the list is told of a change: the results change as soon as another
     * thread stores a message, before its broadcast reaches the list.
     */
    @Override
    public void notifyDataSetChanged() {
        count = conversations == null ? 0 : conversations.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }


    @Override
    public Object getItem(int position) {
        return conversations == null ? null : conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the results change order.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_conversation, parent, false);
            holder = new ViewHolder();

            holder.img_avator = (ImageView) convertView.findViewById(R.id.img_avator);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (MyTextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);

            // The badge is created once per inflated row and attached to layout_main. Recycled
            // rows reuse it and only change its text and visibility.
            holder.badger = new BadgeView(context, holder.layout_main);
            holder.badger.setBadgePosition(4);
            holder.badger.setBadgeBackgroundColor(Color.parseColor("#FFFF3600"));
            holder.badger.setTextSize(12.0f);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Conversation conversation = conversations.get(position);
        final User friend = conversation.realmGet$withFriend();

        if (friend != null) {
            Glide.with(context).load(DkURLHelper.imageURL(friend.bigAvatarURLString()))
                    .bitmapTransform(new CropCircleTransformation(context)).into(holder.img_avator);
            holder.tv_name.setText(friend.realmGet$nickname());

        } else {
            // A recycled row must not keep the previous conversation's person.
            Glide.clear(holder.img_avator);
            holder.tv_name.setText("");
        }


        Message msg = conversation.latestValidMessage(realm);


        if (msg != null) {
            // The text content is set first. A media type with a placeholder then overwrites it,
            // so media messages show the placeholder instead.
            holder.tv_content.setText(msg.realmGet$textContent());


            Message.MessageMediaType mediaType = Message.MessageMediaType.valueOf(msg.realmGet$mediaType());
            if (mediaType != null) {

                String placeholder = mediaType.placeholder();
                if (placeholder != null) {

                    holder.tv_content.setText(placeholder);
                }
            }

            holder.tv_time.setText(AppUtil.getChatLogTime(context, msg.realmGet$createdUnixTime()));


        } else {
            // With no valid message, the conversation's own update time stands in for the message
            // time.
            holder.tv_content.setText("暂无消息");
            holder.tv_time.setText(AppUtil.getChatLogTime(context, conversation.realmGet$updatedUnixTime()));

        }

        long unreadCount = ConversationHelper.countOfUnreadMessagesInConversation(conversation, realm);
        if (unreadCount > 0) {
            // The count is turned into a string first, because setText with an int would be taken
            // as a string resource id.
            holder.badger.setText(unreadCount + "");
            holder.badger.show();
        } else {
            // Hiding is needed because a recycled row may still show the badge of the previous
            // conversation.
            holder.badger.hide();
        }


        return convertView;

    }


    private class ViewHolder {
        private LinearLayout layout_main;
        private ImageView img_avator;
        private TextView tv_name;
        private MyTextView tv_content;
        private TextView tv_time;
        private BadgeView badger;

        private View view_black;
    }


}
