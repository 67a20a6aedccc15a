/*
 * Realm schema migration applied when a store older than the configured schema version is opened.
 * A store below version 5 gets one batch of changes. Feed gains topicID and renames commentsCount,
 * and User renames two counters. New FeedConversation and Topic classes are created. Stores at
 * version 5 or later pass through unchanged.
 */
package com.miveto.speedtopic.realms;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MyRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Every version from 0 to 4 runs this same block; newVersion is never consulted.
        if (oldVersion < 5) {

            schema.get("Feed")
                    .addField("topicID", String.class)
                    .renameField("commentsCount", "commentCount");

            schema.get("User")
                    .renameField("followsCount", "followerCount")
                    .renameField("postsCount", "postCount");

            // FeedConversation links to the existing Feed class and has no primary key; REQUIRED
            // makes readed and updatedUnixTime non-nullable.
            schema.create("FeedConversation")
                    .addField("id", String.class)
                    .addRealmObjectField("feed", schema.get("Feed"))
                    .addField("lastCommentWithName", String.class)
                    .addField("readed", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("updatedUnixTime", Long.class, FieldAttribute.REQUIRED);

            // Topic is keyed by id and links its creator to the existing User class; all of its
            // counters, times and flags are non-nullable.
            schema.create("Topic")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("description", String.class)
                    .addField("icon", String.class)
                    .addField("createdUnixTime", Long.class, FieldAttribute.REQUIRED)
                    .addRealmObjectField("creater", schema.get("User"))
                    .addField("postCount", Integer.class, FieldAttribute.REQUIRED)
                    .addField("newCount", Integer.class, FieldAttribute.REQUIRED)
                    .addField("posterCount", Integer.class, FieldAttribute.REQUIRED)
                    .addField("memberCount", Integer.class, FieldAttribute.REQUIRED)
                    .addField("updatedUnixTime", Long.class, FieldAttribute.REQUIRED)
                    .addField("choicestUnixTime", Long.class, FieldAttribute.REQUIRED)
                    .addField("isActive", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("genderLimit", Integer.class, FieldAttribute.REQUIRED)
                    .addField("subscribed", Boolean.class, FieldAttribute.REQUIRED)
                    .addField("infoClosed", Boolean.class, FieldAttribute.REQUIRED);
        }
    }
}
