/*
 * Keeps the local Realm copy of feed conversations in step with the server. A directional sync
 * reads the newest or oldest stored update time as a paging bound and requests the conversation
 * list. On a new thread it then upserts each entry, with its feed, into Realm and returns detached
 * copies. Syncing by feed id follows the same write path but signals the end through
 * FurtherAction. Both write helpers need an open write transaction on the Realm they are given,
 * which the callers begin and commit around them.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.RequestParams;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.FeedConversation;
import com.miveto.speedtopic.realms.FeedConversationHelper;
import com.miveto.speedtopic.realms.FeedHelper;
import com.miveto.speedtopic.ui.topics.models.FeedComment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsConversationAPI {
    public enum RequestDirection {
        Old,
        New
    }

    public interface RequestFeedConversationsCallBack {
        void onCompletion(List<FeedConversation> conversations);
    }

    /**
     * Failures are reported through onCompletion with an empty list, so callers cannot tell an
     * error from an empty page. On success the callback runs on the background thread started
     * below, not on the thread that made the call.
     */
    public static void syncFeedConversationsWithRequestDirection(RequestDirection direction, final RequestFeedConversationsCallBack callBack) {
        Realm realm = Realm.getDefaultInstance();
        RequestParams params = new RequestParams();
        switch (direction) {
            case New: {
                // Descending order puts the latest update first. That time becomes min_update_at,
                // so only newer changes are requested; with nothing stored, no bound is sent.
                RealmResults<FeedConversation> feedConversations = realm.where(FeedConversation.class).findAllSorted("updatedUnixTime", Sort.DESCENDING);
                if (feedConversations != null && feedConversations.size() > 0) {
                    long maxUpdatedUnixTime = feedConversations.first().realmGet$updatedUnixTime();
                    params.add("min_update_at", "" + maxUpdatedUnixTime);
                }
                params.add("type", "new");
            }
            break;
            case Old: {
                // Ascending order puts the oldest update first, and that time is sent as
                // max_update_at to page backwards. Unlike New, no type parameter is added.
                RealmResults<FeedConversation> feedConversations = realm.where(FeedConversation.class).findAllSorted("updatedUnixTime", Sort.ASCENDING);
                if (feedConversations != null && feedConversations.size() > 0) {
                    long minUpdatedUnixTime = feedConversations.first().realmGet$updatedUnixTime();
                    params.add("max_update_at", "" + minUpdatedUnixTime);
                }
            }
            break;
        }
        // Closing here is fine because the bounds were already copied into primitive longs and no
        // managed object is used after this point.
        realm.close();

        ApiRequest.RequestCallBack requestCallBack = new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (callBack != null) {
                    callBack.onCompletion(new ArrayList<FeedConversation>());
                }
            }

            @Override
            public void onSuccess(final JSONObject data) {
                // Realm instances are confined to the thread that opened them, so the worker opens
                // its own instance rather than reusing one from the caller.
                Thread backgroundThread = new Thread() {
                    @Override
                    public void run() {
                        JSONArray feedsData = data.optJSONArray("results");
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        List<FeedConversation> feedConversations = syncFeedConversationsWithConversationInfos(feedsData, realm);
                        realm.commitTransaction();
                        // copyFromRealm detaches the objects so the list stays usable after close
                        // and on other threads; managed objects would become invalid once this
                        // Realm is closed.
                        List<FeedConversation> copiedFeedConversations = realm.copyFromRealm(feedConversations);
                        realm.close();
                        if (callBack != null) {
                            callBack.onCompletion(copiedFeedConversations);
                        }
                    }
                };
                backgroundThread.start();
            }
        };

        ApiRequest.request(ApiRequest.Method.GET, "/v1/feeds/conversations", params, requestCallBack);
    }

    /**
     * Refreshes the conversations for one feed. furtherAction runs after success and failure
     * alike, and the parsed list is discarded.
     */
    public static void syncFeedConversationsWithFeedID(String feedID, final FurtherAction furtherAction) {
        RequestParams params = new RequestParams();
        params.add("feed_id", feedID);
        ApiRequest.request(ApiRequest.Method.GET, "/v1/feeds/conversations", params, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (furtherAction != null) {
                    furtherAction.execute();
                }
            }

            @Override
            public void onSuccess(final JSONObject data) {
                Thread backgroundThread = new Thread() {
                    @Override
                    public void run() {
                        JSONArray feedsData = data.optJSONArray("results");
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        syncFeedConversationsWithConversationInfos(feedsData, realm);
                        realm.commitTransaction();
                        realm.close();
                        if (furtherAction != null) {
                            furtherAction.execute();
                        }
                    }
                };
                backgroundThread.start();
            }
        });
    }


    /**
     * Must be called inside a write transaction on realm. The conversation's id is the feed's id,
     * so each feed maps to one conversation: an existing row is updated in place, otherwise a new
     * one is created. Returns null and writes nothing when the feed JSON does not parse.
     */
    public static FeedConversation syncFeedConversationWithConversationInfo(JSONObject conversationJSON, Realm realm) {
        FeedConversation realmFeedConversation = null;

        JSONObject feedJSON = conversationJSON.optJSONObject("feed");
        JSONObject lastCommentJSON = conversationJSON.optJSONObject("last_comment");
        // A missing updated_at becomes 0 and a missing readed becomes false through the opt
        // getters, and both then overwrite whatever was stored.
        long updatedAt = conversationJSON.optLong("updated_at");
        boolean readed = conversationJSON.optBoolean("readed");

        Feed parsedFeed = Feed.parse(feedJSON);
        if (parsedFeed != null) {
            Feed feed = FeedHelper.saveTopicFeed(parsedFeed, realm);
            // Stays empty when there is no parsable last comment, which clears any earlier preview
            // on the stored conversation.
            String lastCommentWithName = "";
            FeedComment lastComment = FeedComment.parse(lastCommentJSON);
            if (lastComment != null) {
                lastCommentWithName = lastComment.nicknameWithTextContent();
            }

            FeedConversation feedConversation = FeedConversationHelper.feedConversationWithID(feed.realmGet$feedID(), realm);
            if (feedConversation == null) {
                FeedConversation newFeedConversation = new FeedConversation();
                newFeedConversation.realmSet$id(feed.realmGet$feedID());
                feedConversation = realm.copyToRealm(newFeedConversation);
            }
            realmFeedConversation = feedConversation;
            realmFeedConversation.realmSet$feed(feed);
            realmFeedConversation.realmSet$lastCommentWithName(lastCommentWithName);
            realmFeedConversation.realmSet$readed(readed);
            realmFeedConversation.realmSet$updatedUnixTime(updatedAt);

        }
        return realmFeedConversation;
    }

    /**
     * A null conversationInfos gives an empty list. Null or empty entries, and entries whose feed
     * cannot be parsed, are skipped.
     */
    public static List<FeedConversation> syncFeedConversationsWithConversationInfos(JSONArray conversationInfos, Realm realm) {
        List<FeedConversation> realmFeedConversations = new ArrayList<>();

        for (int i = 0; conversationInfos != null && i < conversationInfos.length(); i++) {
            JSONObject conversationJSON = conversationInfos.optJSONObject(i);
            if (conversationJSON == null || conversationJSON.length() <= 0) {
                continue;
            }
            FeedConversation feedConversation = FeedsConversationAPI.syncFeedConversationWithConversationInfo(conversationJSON, realm);
            if (feedConversation != null) {
                realmFeedConversations.add(feedConversation);
            }
        }

        return realmFeedConversations;
    }

    /**
     * Posts with no parameters. The caller's callback gets the raw result, and the local readed
     * flag is not changed here.
     */
    public static void markFeedConversationAsReadWithFeedID(String feedID, ApiRequest.RequestCallBack callBack) {
        String apiURL = "/v1/feeds/" + feedID + "/mark_involved_as_read";
        ApiRequest.request(ApiRequest.Method.POST, apiURL, null, callBack);
    }
}
