package com.miveto.speedtopic.ui.topics.models;

import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.realms.Topic;

/**
 * One row of the recommend list: a title row for a topics type, or a topic row under it.
 */
public class RecommendTopic {
    public boolean isTitle;
    /**
     * Set on title rows only.
     */
    public TopicsAPI.TopicsType topicsType;
    /**
     * Set on topic rows only.
     */
    public Topic topic;
}
