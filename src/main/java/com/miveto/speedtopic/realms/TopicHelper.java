/*
 * Finds topics by id and writes a parsed topic into Realm, keeping the stored infoClosed and
 * linking the creator through UserHelper.cacheUser.
 */
package com.miveto.speedtopic.realms;

import io.realm.Realm;

public class TopicHelper {
    static public Topic topicWithTopicID(String topicID, Realm realm) {
        return realm.where(Topic.class)
                .equalTo("id", topicID)
                .findFirst();
    }

    static public void saveTopic(Topic topic, Realm realm) {
        Topic originTopic = topicWithTopicID(topic.realmGet$id(), realm);
        //infoClosed是本地字段，不是topic接口返回的字段，所以接口返回的infoClosed在被更新入库的时候可能被默认值覆盖了，现在特意在更新topic信息时重新补上这个字段。
        if (originTopic != null) {
            topic.realmSet$infoClosed(originTopic.realmGet$infoClosed());
        }
        // The creator is detached before copyToRealmOrUpdate, and the User returned by cacheUser
        // is linked to the managed copy afterwards. This needs an open write transaction, and the
        // passed-in topic keeps creater null.
        User cachedUser = null;
        if (topic.realmGet$creater() != null) {
            cachedUser = UserHelper.cacheUser(topic.realmGet$creater(), realm, false);
            topic.realmSet$creater(null);
        }
        Topic managedTopic = realm.copyToRealmOrUpdate(topic);
        if (cachedUser != null) {
            managedTopic.realmSet$creater(cachedUser);
        }
    }
}
