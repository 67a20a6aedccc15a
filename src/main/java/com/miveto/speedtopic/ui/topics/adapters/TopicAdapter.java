/*
 * Renders a flat list of Topic items in the topics_topic_item layout, creating a ViewHolder on
 * first inflation and rebinding the one kept in the tag on reuse. The description rule matches the
 * topic rows of RecommendTopicAdapter.
 */
package com.miveto.speedtopic.ui.topics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import java.util.List;

public class TopicAdapter extends BaseArrayAdapter<Topic> {

    public TopicAdapter(Context ctx, List<Topic> topics) {
        super(ctx, topics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic topic = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.topics_topic_item, parent, false);
            ViewHolder viewHolder = new  ViewHolder(convertView);
            viewHolder.assign(topic);
            convertView.setTag(viewHolder);
        } else {
              ViewHolder viewHolder = (ViewHolder) convertView.getTag();
              viewHolder.assign(topic);
        }
        return convertView;
    }

    private class ViewHolder {

        private TextView tv_title;
        private TextView tv_intro;
        private ImageView img_icon;
        private ImageView img_type_icon;

        /**
         * Only the title and description views are looked up, and assign sets both on each bind.
         */
        public ViewHolder(View itemView) {
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_intro = (TextView) itemView.findViewById(R.id.tv_description);
        }
        /**
         * At most 10 posts and created within the last 86,400 seconds (strictly) gives a fixed
         * invitation line. At most 10 posts and older keeps the topic's own description. More than
         * 10, say 12 posts by 4 people, gives "4 人参与  12 条内容".
         */
        protected void assign(Topic topic) {
                tv_title.setText(topic.realmGet$name());
                String description = topic.realmGet$description();
                if (topic.realmGet$postCount() <= 10) {
                    long createUnixTime = topic.realmGet$createdUnixTime();
                    long one_day = 24 * 60 * 60;
                    long now = System.currentTimeMillis() / 1000;
                    if (createUnixTime > now - one_day) {
                        description = "新鲜话题，快来参与，涨魅力值";
                    }
                } else {
                    description = topic.realmGet$posterCount() + " 人参与  " + topic.realmGet$postCount() + " 条内容";
                }
                tv_intro.setText(description);
        }
    }


}
