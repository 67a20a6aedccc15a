/*
 * Shows a discovery list that mixes section headers and topic rows, telling them apart by each
 * RecommendTopic's isTitle flag. getItemViewType returns 0 for headers and 1 for topics, and
 * getViewTypeCount declares both. getView inflates or reuses the matching layout and binds it
 * through the holder kept in the tag. Header rows open a topic list for their type; topic rows
 * show a name and a computed description.
 */
package com.miveto.speedtopic.ui.topics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.topics.TopicListActivity;
import com.miveto.speedtopic.ui.topics.models.RecommendTopic;

import java.util.List;

public class RecommendTopicAdapter extends BaseArrayAdapter<RecommendTopic> {

    public RecommendTopicAdapter(Context ctx, List<RecommendTopic> recommendTopics) {
        super(ctx, recommendTopics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendTopic recommendTopic = getItem(position);
        int itemViewType = getItemViewType(position);
        // A view is inflated only when none is recycled; since the list keeps one pool per type, a
        // reused view's tag matches the holder cast below.
        if (convertView == null ) {
           if (itemViewType == 0) {
                convertView = mInflater.inflate(R.layout.topics_discover_section_title, parent, false);
                ViewHolderTitle viewHolderTitle = new ViewHolderTitle(convertView);
                viewHolderTitle.assign(recommendTopic.topicsType);
                convertView.setTag(viewHolderTitle);
            } else {
                convertView = mInflater.inflate(R.layout.topics_topic_item, parent, false);
                ViewHolderItem viewHolderItem = new ViewHolderItem(convertView);
                viewHolderItem.assign(recommendTopic.topic);
                convertView.setTag(viewHolderItem);
            }
        } else {
            if (itemViewType == 0) {
                ViewHolderTitle viewHolderTitle = (ViewHolderTitle) convertView.getTag();
                viewHolderTitle.assign(recommendTopic.topicsType);
            } else {
                ViewHolderItem viewHolderItem = (ViewHolderItem) convertView.getTag();
                viewHolderItem.assign(recommendTopic.topic);
            }

        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        RecommendTopic recommendTopic = getItem(position);
        return recommendTopic.isTitle ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private class ViewHolderTitle {
        private TextView tv_section_title;

        private TextView tv_section_more;

        public ViewHolderTitle(View convertView) {
            tv_section_title = (TextView) convertView.findViewById(R.id.tv_section_title);
            tv_section_more = (TextView) convertView.findViewById(R.id.tv_section_more);
        }

        /**
         * A new click listener is set on every bind, so a recycled header opens the list for its
         * current type rather than the previous one.
         */
        protected void assign(final TopicsAPI.TopicsType topicsType) {
            tv_section_title.setText(topicsType.title());
            tv_section_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCtx.startActivity(TopicListActivity.createIntent(mCtx,topicsType));
                }
            });
        }
    }

    private class ViewHolderItem {

        private ImageView img_icon;

        private ImageView img_type_icon;

        private TextView tv_title;

        private TextView tv_intro;

        public ViewHolderItem(View convertView) {
             tv_title = (TextView) convertView.findViewById(R.id.tv_title);
             tv_intro = (TextView) convertView.findViewById(R.id.tv_description);
        }

        /**
         * Picks the second line in three ways. At most 10 posts and created within the last day
         * gives a fixed invitation text. At most 10 posts but older keeps the topic's own
         * description. Above 10 posts it shows participants and posts, e.g. 7 posters and 25 posts
         * give "7 人参与  25 条内容".
         */
        protected void assign(Topic topic) {
             tv_title.setText(topic.realmGet$name());
             String description = topic.realmGet$description();
             if (topic.realmGet$postCount() <= 10) {
                long createUnixTime = topic.realmGet$createdUnixTime();
                long one_day = 24 * 60 * 60;
                // Both sides are in seconds, so createdUnixTime is read as Unix seconds; the test
                // is strict, so a topic exactly 86,400 seconds old is no longer fresh. For now =
                // 1,000,000 the cutoff is 913,600.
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
