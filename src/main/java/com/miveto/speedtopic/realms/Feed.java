/*
 * Models one feed post as a Realm object and builds unmanaged instances of it from server JSON.
 * parse fills the scalar fields and requires an id, a known kind and a non-empty user object. It
 * then reads the attachments array according to the kind: every valid entry for images, but only
 * the first entry for audio and for location. FeedHelper.saveTopicFeed copies a parsed feed into a
 * Realm. The nested FeedKind enum maps the server's kind strings to constants, and
 * timeAndDistanceString formats the creation time and distance for display.
 */
package com.miveto.speedtopic.realms;

import android.text.TextUtils;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;

import io.realm.FeedRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feed extends RealmObject implements FeedRealmProxyInterface {

    /**
     * Server id; parse rejects a feed where it is empty, and FeedHelper looks stored feeds up by
     * it.
     */
    public String feedID;

    /**
     * Defaults to "0" both in the constructor and when the JSON has no topic_id.
     */
    public String topicID; // 可以用 feedID 拿到 topic 信息吗？
    /**
     * Stored as the server string, for example "image"; FeedKind.parse turns it back into a
     * constant.
     */
    public String kind;
    public String body;
    /**
     * Seconds since the epoch, not milliseconds: the constructor divides
     * System.currentTimeMillis() by 1000, and parse stores the server value unchanged.
     */
    public long createdUnixTime;
    public long updatedUnixTime;

    public boolean allowComment;
    /**
     * Filled only for Image feeds; each entry has non-empty metadata and a URL built from its
     * file_path.
     */
    public RealmList<ImageAttachment> imageAttachments;
    /**
     * Set only for Audio feeds whose first attachment has both metadata and a file path; otherwise
     * it stays null.
     */
    public FeedAudio audio;
    public FeedLocation location;
    /**
     * parse never sets this; FeedHelper stores it only when the parsed feed carries one.
     */
    public OpenGraphInfo openGraphInfo;

    public User creator;
    /**
     * -1 means unknown; timeAndDistanceString shows a distance only when the value is above zero.
     */
    public double distance;
    public int commentCount;
    public int likeCount;
    public boolean liked;
    public boolean deleted;

    @Ignore public String uploadingErrorMessage;

    public void cascadeDeleteInRealm(Realm realm) {
        // Related objects are left in place.
    }

    /**
     * Starts the string fields and the attachment list as non-null values: kind text, topic "0",
     * empty id and body, both timestamps set to now in seconds, and distance -1.
     */
    public Feed() {
        this.realmSet$feedID("");
        this.realmSet$topicID("0");
        this.realmSet$kind(FeedKind.Text.value);
        this.realmSet$body("");
        this.realmSet$createdUnixTime(System.currentTimeMillis() / 1000);
        this.realmSet$updatedUnixTime(System.currentTimeMillis() / 1000);
        this.realmSet$allowComment(true);
        this.realmSet$imageAttachments(new RealmList<>());
        this.realmSet$distance(-1);
        this.realmSet$commentCount(0);
        this.realmSet$likeCount(0);
        this.realmSet$liked(false);
        this.realmSet$deleted(false);
    }

    /**
     * Returns null rather than a partial feed when the JSON is null, the id is empty, the kind is
     * unknown, or the user object is missing or empty. Attachment problems never reject the feed;
     * they only leave the matching attachment unset.
     */
    public static Feed parse(JSONObject feedJSON) {
        if (null == feedJSON) return null;

        Feed feed = new Feed();
        feed.realmSet$feedID(feedJSON.optString("id"));
        if (TextUtils.isEmpty(feed.realmGet$feedID())) return null;

        feed.realmSet$topicID(feedJSON.optString("topic_id", "0"));
        // A missing kind falls back to "text", so FeedKind.parse returns null only for a kind
        // string outside the six known values.
        feed.realmSet$kind(feedJSON.optString("kind", "text"));
        FeedKind feedKind = FeedKind.parse(feed.realmGet$kind());
        if (null == feedKind) {
            return null;
        }

        feed.realmSet$body(feedJSON.optString("content", ""));
        feed.realmSet$createdUnixTime(feedJSON.optLong("created_at"));
        // When updated_at is absent, the update time copies the creation time: created_at 1000
        // with no updated_at gives 1000 for both. A missing created_at gives 0.
        feed.realmSet$updatedUnixTime(feedJSON.optLong("updated_at", feed.realmGet$createdUnixTime()));
        feed.realmSet$allowComment(feedJSON.optBoolean("allow_comment", true));

        final JSONObject userJSON = feedJSON.optJSONObject("user");
        // A feed without a creator is dropped here, and User.parse is called only for a non-empty
        // object.
        if (userJSON == null || userJSON.length() < 1) return null;
        final User user = User.parse(userJSON);
        feed.realmSet$creator(user);

        // A missing distance stores -1, which timeAndDistanceString treats as unknown.
        feed.realmSet$distance(feedJSON.optDouble("distance", -1.f));
        feed.realmSet$commentCount(feedJSON.optInt("comment_count"));
        // The like count is read from the praise_count key.
        feed.realmSet$likeCount(feedJSON.optInt("praise_count"));
        feed.realmSet$liked(feedJSON.optBoolean("liked", false));

        // Text, URL and Video kinds read no attachments here.
        switch (feedKind) {
            case Image: {
                final JSONArray jsonsData = feedJSON.optJSONArray("attachments");
                if (jsonsData != null && jsonsData.length() > 0) {
                    for (int i = 0 ; i < jsonsData.length() ; i++) {
                        final JSONObject jsonInfo = jsonsData.optJSONObject(i);
                        // Bad entries are skipped one at a time, so three entries of which two are
                        // valid still yield two attachments.
                        if (jsonInfo == null || jsonInfo.length() <= 0) continue;

                        final String metadata = jsonInfo.optString("metadata");
                        final String filePath = jsonInfo.optString("file_path");

                        if (TextUtils.isEmpty(metadata) || TextUtils.isEmpty(filePath))
                            continue;

                        ImageAttachment imageAttachment = new ImageAttachment();
                        imageAttachment.realmSet$metadata(metadata);
                        // Only the file path comes from the server; DkURLHelper turns it into the
                        // full image URL.
                        imageAttachment.realmSet$URLString(DkURLHelper.imageURL(filePath));
                        feed.realmGet$imageAttachments().add(imageAttachment);
                    }
                }
            } break;

            case Audio: {
                JSONArray jsonsData = feedJSON.optJSONArray("attachments");
                // Only the first attachment is read; any further entries are ignored.
                if (jsonsData != null && jsonsData.length() > 0) {
                    // TODO: 限制 attachments inner elements 的数量
                    final JSONObject jsonInfo = jsonsData.optJSONObject(0);

                    if (jsonInfo != null && jsonInfo.length() > 0) {
                        final String metadata = jsonInfo.optString("metadata");
                        final String filePath = jsonInfo.optString("file_path");

                        // This break leaves the whole switch, so the feed is still returned, just
                        // without audio.
                        if (TextUtils.isEmpty(metadata) || TextUtils.isEmpty(filePath))
                            break;

                        final String urlString = DkURLHelper.audioURL(filePath);

                        FeedAudio feedAudio = new FeedAudio();
                        // The audio record carries its feed's id as a back reference.
                        feedAudio.realmSet$feedID(feed.realmGet$feedID());
                        feedAudio.realmSet$URLString(urlString);
                        feedAudio.realmSet$metadata(metadata);

                        feed.realmSet$audio(feedAudio);
                    }
                }
            } break;

            case Location:
                JSONArray jsonsData = feedJSON.optJSONArray("attachments");

                if (jsonsData != null && jsonsData.length() > 0) {
                    // As with audio, only the first attachment is used.
                    final JSONObject jsonInfo = jsonsData.optJSONObject(0);

                    if (jsonInfo != null && jsonInfo.length() > 0) {
                        final String place = jsonInfo.optString("place");
                        // A missing or non-numeric coordinate reads as the default 123456, and the
                        // check below treats that value as absent, which drops the location.
                        final double latitude = jsonInfo.optDouble("latitude", 123456);
                        final double longitude = jsonInfo.optDouble("longitude", 123456);

                        if (TextUtils.isEmpty(place)
                                || latitude == 123456
                                || longitude == 123456) break;

                        FeedLocation feedLocation = new FeedLocation();
                        feedLocation.realmSet$name(place);

                        Coordinate coordinate = new Coordinate();
                        coordinate.safeConfigureWithLatitude(latitude, longitude);
                        feedLocation.realmSet$coordinate(coordinate);

                        feed.realmSet$location(feedLocation);
                    }
                }
                break;
        }

        return feed;
    }

    /**
     * Each constant holds the exact string the server sends in kind; URL maps to "web_page".
     */
    public enum FeedKind {
        Text("text"),
        URL("web_page"),
        Image("image"),
        Video("video"),
        Audio("audio"),
        Location("location");

        public String value;

        FeedKind(String value) {
            this.value = value;
        }

        /**
         * Inverse of value: returns null for any unknown string, and that null is how Feed.parse
         * rejects unsupported kinds.
         */
        static public FeedKind parse(String str) {
            switch (str) {
                case "text": return FeedKind.Text;
                case "web_page": return FeedKind.URL;
                case "image": return FeedKind.Image;
                case "video": return FeedKind.Video;
                case "audio": return FeedKind.Audio;
                case "location": return FeedKind.Location;
            }

            return null;
        }

        /**
         * True only for Image and Audio; every other kind returns false.
         */
        public boolean needBackgroundUpload() {
            switch (this) {
                case Image:
                case Audio: return true;
            }

            return false;
        }

        /**
         * True only for Text; every other kind returns false.
         */
        public boolean needParseOpenGraph() {
            switch (this) {
                case Text: return true;
            }

            return false;
        }
    }

    public String timeAndDistanceString() {
        String text = AppUtil.getChatLogTime(MfApplication.getContext(), realmGet$createdUnixTime());

        String distanceText = "";
        if (realmGet$distance() > 0) {
            if (realmGet$distance() < 1) {
                distanceText = "附近";
            } else {
                // The double is concatenated without formatting, so 2.0 prints as "2.0 km" and a
                // long fraction keeps all its digits.
                distanceText = realmGet$distance() + " km";
            }
        }

        if (!TextUtils.isEmpty(distanceText)) {
            text += "  \u2219  " + distanceText;
        }

        return text;
    }

    /**
     * On a managed object, Realm's generated proxy subclass overrides these accessors to read and
     * write the database, which is why the rest of the code calls them instead of the fields.
     */
    @Override
    public boolean realmGet$allowComment() {
        return allowComment;
    }

    @Override
    public FeedAudio realmGet$audio() {
        return audio;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public int realmGet$commentCount() {
        return commentCount;
    }

    @Override
    public long realmGet$createdUnixTime() {
        return createdUnixTime;
    }

    @Override
    public User realmGet$creator() {
        return creator;
    }

    @Override
    public boolean realmGet$deleted() {
        return deleted;
    }

    @Override
    public double realmGet$distance() {
        return distance;
    }

    @Override
    public String realmGet$feedID() {
        return feedID;
    }

    @Override
    public RealmList<ImageAttachment> realmGet$imageAttachments() {
        return imageAttachments;
    }

    @Override
    public String realmGet$kind() {
        return kind;
    }

    @Override
    public int realmGet$likeCount() {
        return likeCount;
    }

    @Override
    public boolean realmGet$liked() {
        return liked;
    }

    @Override
    public FeedLocation realmGet$location() {
        return location;
    }

    @Override
    public OpenGraphInfo realmGet$openGraphInfo() {
        return openGraphInfo;
    }

    @Override
    public String realmGet$topicID() {
        return topicID;
    }

    @Override
    public long realmGet$updatedUnixTime() {
        return updatedUnixTime;
    }

    @Override
    public void realmSet$allowComment(boolean allowComment) {
        this.allowComment = allowComment;
    }

    @Override
    public void realmSet$audio(FeedAudio audio) {
        this.audio = audio;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$commentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public void realmSet$createdUnixTime(long createdUnixTime) {
        this.createdUnixTime = createdUnixTime;
    }

    @Override
    public void realmSet$creator(User creator) {
        this.creator = creator;
    }

    @Override
    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$feedID(String feedID) {
        this.feedID = feedID;
    }

    @Override
    public void realmSet$imageAttachments(RealmList<ImageAttachment> imageAttachments) {
        this.imageAttachments = imageAttachments;
    }

    @Override
    public void realmSet$kind(String kind) {
        this.kind = kind;
    }

    @Override
    public void realmSet$likeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public void realmSet$liked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public void realmSet$location(FeedLocation location) {
        this.location = location;
    }

    @Override
    public void realmSet$openGraphInfo(OpenGraphInfo openGraphInfo) {
        this.openGraphInfo = openGraphInfo;
    }

    @Override
    public void realmSet$topicID(String topicID) {
        this.topicID = topicID;
    }

    @Override
    public void realmSet$updatedUnixTime(long updatedUnixTime) {
        this.updatedUnixTime = updatedUnixTime;
    }

}
