/*
 * Adapts a list of Feed items into list rows, choosing one of eleven row layouts per feed.
 * getItemViewType turns each feed's kind and image count into a ViewType number, and getView maps
 * that number back through ViewType.valueOf. getView then reuses or inflates the matching layout
 * and hands the feed, plus one shared ActionListener, to a cell that binds it. The listener turns
 * taps from cells into profile navigation, like and delete requests, a report call and a
 * full-screen photo popup. A PlayerMeter taken at construction is stopped through stopPlay and
 * released through destroy.
 */
package com.miveto.speedtopic.ui.topics.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.Audio.player.PlayerMeter;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.serviceapis.FeedsMoreAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.ImageAttachment;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedBaseCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageFiveCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageFourCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageOneCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageSixCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageThreeCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageTwoCell;
import com.miveto.speedtopic.ui.widget.PhotoPopupWindow;
import com.miveto.speedtopic.ui.widget.photoview.Info;
import com.miveto.speedtopic.ui.widget.photoview.PhotoView;

import java.util.List;

import org.json.JSONObject;

/**
 * Relies on the base adapter's mInflater, mCtx and item list; the activity is kept separately
 * because callbacks need runOnUiThread and the photo popup needs the window's decor view.
 */
public class FeedAdapter extends BaseArrayAdapter<Feed> {

    /**
     * One instance is shared by every cell; it has no fields, so it holds no per-row state.
     */
    private ActionListener actionListener;
    private Activity activity;

    public FeedAdapter(Activity activity, List<Feed> feeds) {
        super(activity, feeds);
        this.activity = activity;
        actionListener = new ActionListener();
        // The player comes from PlayerMeter.getInstance() and is given up only by destroy, which
        // sets the field to null.
        playerMeter = PlayerMeter.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Feed feed = getItem(position);
        // With no feed there is nothing to bind, so the given convertView is returned unbound.
        if (feed==null){
            LogUtil.d("Adapter","feed null");
            return convertView;
        }
        LogUtil.d(TAG,"imageAttachments: "+feed.realmGet$imageAttachments().size());
        // Going through getItemViewType keeps getView and the list's recycler on the same type
        // number, so a row of type ImageTwo (3) is only handed recycled views of that type.
        int itemViewType = getItemViewType(position);
        ViewType viewType = ViewType.valueOf(itemViewType);
        switch (viewType) {
            // The default label falls through to Text, so an unmapped type still gets a plain text
            // row.
            default:
            case Text: {
                FeedBaseCell feedBaseCell;
                // A recycled view is reused only when it carries a cell in its tag; otherwise a
                // fresh layout is inflated and its cell stored as the tag, which the cast on later
                // reuse depends on.
                if (convertView == null||convertView.getTag()==null) {
                    convertView = mInflater.inflate(R.layout.feed_item_text, parent, false);
                    feedBaseCell = new FeedBaseCell(convertView);
                    convertView.setTag(feedBaseCell);
                } else {
                    feedBaseCell = (FeedBaseCell) convertView.getTag();
                }
                feedBaseCell.assign(mCtx, feed, actionListener);
            }
            break;
            // URL feeds share the text layout and FeedBaseCell with Text; only the type number
            // differs, so their views sit in a separate recycle pool.
            case URL: {
                FeedBaseCell feedBaseCell;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.feed_item_text, parent, false);
                    feedBaseCell = new FeedBaseCell(convertView);
                    convertView.setTag(feedBaseCell);
                } else {
                    feedBaseCell = (FeedBaseCell) convertView.getTag();
                }
                feedBaseCell.assign(mCtx, feed, actionListener);
                break;
            }
            // Each image case pairs a layout sized for that many pictures with its own cell class;
            // the cast on reuse holds because the list recycles views per type.
            case ImageOne: {
                FeedImageOneCell cell;
                if (convertView == null||convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.feed_item_image_one, parent, false);
                    cell = new FeedImageOneCell(convertView);
                    convertView.setTag(cell);
                } else {
                    cell = (FeedImageOneCell) convertView.getTag();
                }
                cell.assign(mCtx, feed, actionListener);
                break;
            }
            case ImageTwo: {
                FeedImageTwoCell feedImageTwoCell;
                if (convertView == null||convertView.getTag()==null) {
                    convertView = mInflater.inflate(R.layout.feed_item_image_two, parent, false);
                    feedImageTwoCell = new FeedImageTwoCell(convertView);
                    convertView.setTag(feedImageTwoCell);
                } else {
                    feedImageTwoCell = (FeedImageTwoCell) convertView.getTag();
                }
                feedImageTwoCell.assign(mCtx, feed, actionListener);
                break;
            }
            case ImageThree: {
                FeedImageThreeCell feedImageThreeCell;
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.feed_item_image_three, parent, false);
                    feedImageThreeCell = new FeedImageThreeCell(convertView);
                    convertView.setTag(feedImageThreeCell);
                } else {
                    feedImageThreeCell = (FeedImageThreeCell) convertView.getTag();
                }
                feedImageThreeCell.assign(mCtx, feed, actionListener);
                break;
            }
            case ImageFour: {
                FeedImageFourCell feedImageFourCell;
                if (convertView == null||convertView.getTag()==null) {
                    convertView = mInflater.inflate(R.layout.feed_item_image_four, parent, false);
                    feedImageFourCell = new FeedImageFourCell(convertView);
                    convertView.setTag(feedImageFourCell);
                } else {
                    feedImageFourCell = (FeedImageFourCell) convertView.getTag();
                }
                feedImageFourCell.assign(mCtx, feed, actionListener);
                break;
            }
            case ImageFive: {
                FeedImageFiveCell feedImageFiveCell;
                if (convertView == null||convertView.getTag()==null) {
                    convertView = mInflater.inflate(R.layout.feed_item_image_five, parent, false);
                    feedImageFiveCell = new FeedImageFiveCell(convertView);
                    convertView.setTag(feedImageFiveCell);
                } else {
                    feedImageFiveCell = (FeedImageFiveCell) convertView.getTag();
                }
                feedImageFiveCell.assign(mCtx, feed, actionListener);
                break;
            }
            case ImageSix: {
                FeedImageSixCell feedImageSixCell;
                if (convertView == null||convertView.getTag()==null) {
                    convertView = mInflater.inflate(R.layout.feed_item_image_six, parent, false);
                    feedImageSixCell = new FeedImageSixCell(convertView);
                    convertView.setTag(feedImageSixCell);
                } else {
                    feedImageSixCell = (FeedImageSixCell) convertView.getTag();
                }
                feedImageSixCell.assign(mCtx, feed, actionListener);
                break;
            }
            // Video, Audio and Location each have their own layout but bind through the plain
            // FeedBaseCell.
            case Video: {
                FeedBaseCell feedBaseCell;
                if (convertView == null||convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.feed_item_video, parent, false);
                    feedBaseCell = new FeedBaseCell(convertView);
                    convertView.setTag(feedBaseCell);
                } else {
                    feedBaseCell = (FeedBaseCell) convertView.getTag();
                }
                feedBaseCell.assign(mCtx, feed, actionListener);
                break;
            }
            case Audio: {
                FeedBaseCell feedBaseCell;
                if (convertView == null||convertView.getTag()==null) {
                    convertView = mInflater.inflate(R.layout.feed_item_audio, parent, false);
                    feedBaseCell = new FeedBaseCell(convertView);
                    convertView.setTag(feedBaseCell);
                } else {
                    feedBaseCell = (FeedBaseCell) convertView.getTag();
                }
                feedBaseCell.assign(mCtx, feed, actionListener);
                break;
            }
            case Location: {
                FeedBaseCell feedBaseCell;
                if (convertView == null||convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.feed_item_location, parent, false);
                    feedBaseCell = new FeedBaseCell(convertView);
                    convertView.setTag(feedBaseCell);
                } else {
                    feedBaseCell = (FeedBaseCell) convertView.getTag();
                }
                feedBaseCell.assign(mCtx, feed, actionListener);
                break;
            }

        }

        return convertView;
    }

    /**
     * Returns a number from 0 to 10 that must stay below getViewTypeCount. Feeds whose kind does
     * not parse, Text feeds and any kind not listed below all become Text (0).
     */
    @Override
    public int getItemViewType(int position) {
        Feed feed = getItem(position);
        Feed.FeedKind feedKind = Feed.FeedKind.parse(feed.realmGet$kind());
        if (feedKind == null) {
            return ViewType.Text.value;
        } else {
            switch (feedKind) {
                default:
                case Text:
                    return ViewType.Text.value;
                case URL:
                    return ViewType.URL.value;
                case Image:
                    // Image feeds pick a grid by picture count: 0 falls back to the text row, 1 to
                    // 6 map to ImageOne to ImageSix, and anything above six, say 9, reaches the
                    // default beside case 6 and uses ImageSix (7). Every inner branch returns, so
                    // control never falls into the Video case.
                    int size = feed.realmGet$imageAttachments().size();
                    switch (size) {
                        case 0:
                            return ViewType.Text.value;
                        case 1:
                            return ViewType.ImageOne.value;
                        case 2:
                            return ViewType.ImageTwo.value;
                        case 3:
                            return ViewType.ImageThree.value;
                        case 4:
                            return ViewType.ImageFour.value;
                        case 5:
                            return ViewType.ImageFive.value;
                        default:
                        case 6:
                            return ViewType.ImageSix.value;
                    }
                case Video:
                    return ViewType.Video.value;
                case Audio:
                    return ViewType.Audio.value;
                case Location:
                    return ViewType.Location.value;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * Each value equals its constant's position, 0 to 10, which keeps values().length in
     * getViewTypeCount consistent with the numbers getItemViewType returns.
     */
    enum ViewType {
        Text(0), URL(1),
        ImageOne(2), ImageTwo(3), ImageThree(4), ImageFour(5), ImageFive(6), ImageSix(7),
        Video(8), Audio(9), Location(10);

        int value;

        ViewType(int type) {
            value = type;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by number; any number
         * outside 0 to 10 maps to Text through the default label.
         */
        public static ViewType valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return Text;
                case 1:
                    return URL;
                case 2:
                    return ImageOne;
                case 3:
                    return ImageTwo;
                case 4:
                    return ImageThree;
                case 5:
                    return ImageFour;
                case 6:
                    return ImageFive;
                case 7:
                    return ImageSix;
                case 8:
                    return Video;
                case 9:
                    return Audio;
                case 10:
                    return Location;
            }
        }
    }

    /**
     * Receives taps from the cells; as an inner class it reaches the adapter's mCtx, activity and
     * remove.
     */
    class ActionListener implements FeedBaseCell.ActionListener {
        @Override
        public void tapAvatar(User user) {
            // Opens the profile screen for the tapped user's ID.
            mCtx.startActivity(ProfileActivity.createIntent(mCtx, user.realmGet$userID()));
        }

        @Override
        public void tapLike(final Feed feed, boolean like) {
            // Sends the like or unlike for this feed; success does nothing here, so whatever the
            // cell already shows is left as it is.
            FeedsMoreAPI.likeOne(feed.realmGet$feedID(), like, new ApiRequest.RequestCallBack() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onFailure(ApiRequest.RequestError error) {
                    // Failure is reported with a short toast posted through runOnUiThread, so it
                    // works whichever thread the request callback arrives on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mCtx, "操作异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        @Override
        public void tapShare(Feed feed) {

        }

        @Override
        public void tapMoreCtrl(Feed feed) {
            // Wraps the feed's ID with the type label "feed" and hands it to AppUtil.report
            // together with the activity.
            AppUtil.ReportObject reportObject = new AppUtil.ReportObject(feed.realmGet$feedID(), "feed");
            AppUtil.report(activity, reportObject);
        }

        @Override
        public void tapDel(final Feed feed) {
            // Nothing is sent until the user confirms; the cancel button has no listener, so it
            // only closes the dialog.
            new AlertDialog.Builder(mCtx).setMessage("确定要删除？").setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FeedsMoreAPI.delete(feed.realmGet$feedID(), new ApiRequest.RequestCallBack() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // On success the feed is dropped from the adapter's list on
                                    // the UI thread; on failure the list is kept and a toast is
                                    // shown instead.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            remove(feed);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(ApiRequest.RequestError error) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mCtx, "操作异常", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }


        @Override
        public void tapImage(Feed feed, ImageView imageView, int index) {

            // Captures the tapped image view's geometry, which the popup receives together with
            // the full image URL.
            Info imageViewInfo = PhotoView.getImageViewInfo(imageView);
            // index must fall within the feed's attachment list; the cell supplies which picture
            // was tapped.
            ImageAttachment imageAttachment = feed.realmGet$imageAttachments().get(index);
            String imageUrl = DkURLHelper.imageURL(imageAttachment.realmGet$URLString());
            // Without an activity there is no window to anchor the popup to, so the tap does
            // nothing.
            if (activity!=null){
                PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(activity,activity.getWindow().getDecorView());
                photoPopupWindow.show(imageViewInfo,imageUrl);
            }

        }

        @Override
        public void tapPlayAudio(String audioFilePath) {
        }
    }

    /**
     * Set in the constructor and nulled by destroy, after which both stopPlay and destroy do
     * nothing.
     */
    private PlayerMeter playerMeter;

    /**
     * Reset to null by stopPlay.
     */
    private String currentAudio = null;

    /**
     * Stops playback, detaches the play listener and calls notifyDataSetChanged so every visible
     * row is rebound.
     */
    public void stopPlay() {
        if (playerMeter != null) {
            playerMeter.stop();
            playerMeter.removePlayListener();
            currentAudio = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike stopPlay this does not redraw rows; it drops the player reference, so it belongs
     * where the adapter is being torn down.
     */
    public void destroy() {
        if (playerMeter != null) {
            playerMeter.stop();
            playerMeter.removePlayListener();
            playerMeter = null;
        }
    }

}
