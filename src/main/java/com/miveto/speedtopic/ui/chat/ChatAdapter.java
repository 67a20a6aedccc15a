/*
 * Binds chat Message records to rows of an Android list, choosing one of eighteen view types per
 * message and reusing recycled rows through a cell object stored as a view tag. getItemViewType
 * sorts each message by its media type, whether the sender's friend state is Me, and the recall,
 * open-graph and quote fields. getView turns that integer back into a ViewType, inflates or reuses
 * the matching cell, then calls assign and showName on it. Audio rows share one PlayerMeter:
 * currentAudio holds the path being played, and each start, stop or completion calls
 * notifyDataSetChanged so audio cells redraw as playing or stopped. Image taps go to an optional
 * OnImageMediaClickListener.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.Audio.player.PlayerMeter;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.chat.viewholders.ChatBaseCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatLeftAudioCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatLeftImageCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatLeftTextCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatLeftTextQuoteCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatRightAudioCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatRightImageCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatRightTextCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatRightTextQuoteCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatSectionDateCell;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mObjects, mInflater and mCtx inherited from BaseArrayAdapter as the backing list, the
 * layout inflater and the context for cells and activity launches.
 */
public class ChatAdapter extends BaseArrayAdapter<Message> {

    private Realm realm;

    /**
     * A single listener instance is created in the constructor and handed to every cell on each
     * bind, so all rows report taps to the same inner object.
     */
    private ChatBaseCell.ActionListener actionListener;

    /**
     * Comes from PlayerMeter.getInstance, so every adapter built this way drives the same player.
     * destroy sets this to null, after which stopPlay does nothing.
     */
    private PlayerMeter playerMeter;
    private OnImageMediaClickListener imageMediaClickListener;
    /**
     * Path of the clip this adapter treats as playing, or null for none. getView compares it with
     * each audio cell's audioFilePath to pick the play state.
     */
    private String currentAudio = null;

    /**
     * Forwarded to every non-date cell on each bind, so a change shows only on rows drawn
     * afterwards.
     */
    private boolean showName = false;

    public ChatAdapter(Context context, Realm realm) {
        super(context, new ArrayList<Message>());
        this.realm = realm;
        this.actionListener = new ActionListener();
        this.playerMeter = PlayerMeter.getInstance();
    }

    /**
     * Swaps in the caller's list by reference instead of copying it, so later edits to that list
     * show through the adapter. The cast throws ClassCastException if the list is not an
     * ArrayList. Nothing here triggers a redraw; the list updates only when notifyDataSetChanged
     * is called.
     */
    public void setData(List<Message> list) {
        mObjects = (ArrayList<Message>) list;
    }

    /**
     * Stores the flag only; visible rows keep their old name state until they are rebound or the
     * data set is refreshed.
     */
    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    /**
     * With a null item the recycled view is returned unchanged, and that view may itself be null.
     * Otherwise the view type is recomputed from the message and the matching branch reuses or
     * inflates a row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Message message = getItem(position);
        if (message == null) {
            LogUtil.d("Adapter", "message null");
            return v;
        }
        int viewType = getItemViewType(position);
        ViewType type = ViewType.valueOf(viewType);
        switch (type) {
            case SectionDate: {
                    ChatSectionDateCell cell;
                    // Each layout stores its cell under its own tag key. A recycled view from a
                    // different layout has nothing under this key, so a fresh view is inflated
                    // instead of casting the wrong cell type.
                    if (v == null || v.getTag(R.id.key_chat_section_date) == null) {
                        v = mInflater.inflate(R.layout.chat_item_section_date, parent, false);
                        cell = new ChatSectionDateCell(v);
                        v.setTag(R.id.key_chat_section_date, cell);
                    } else {
                        cell = (ChatSectionDateCell) v.getTag(R.id.key_chat_section_date);
                    }
                    cell.assign(message);
                }
                break;
            case LeftText:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case RightText:
                {
                    ChatRightTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_right) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_text, parent, false);
                        cell = new ChatRightTextCell(v);
                        v.setTag(R.id.key_chat_text_right, cell);
                    } else {
                        cell = (ChatRightTextCell) v.getTag(R.id.key_chat_text_right);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case LeftImage:
                {
                    ChatLeftImageCell cell;
                    if (v == null || v.getTag(R.id.key_chat_left_image) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_image, parent, false);
                        cell = new ChatLeftImageCell(v);
                        v.setTag(R.id.key_chat_left_image, cell);
                    } else {
                        cell = (ChatLeftImageCell) v.getTag(R.id.key_chat_left_image);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case RightImage:
                {
                    ChatRightImageCell cell;
                    if (v == null || v.getTag(R.id.key_chat_right_image) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_image, parent, false);
                        cell = new ChatRightImageCell(v);
                        v.setTag(R.id.key_chat_right_image, cell);
                    } else {
                        cell = (ChatRightImageCell) v.getTag(R.id.key_chat_right_image);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case LeftAudio:
                {
                    ChatLeftAudioCell cell;
                    if (v == null || v.getTag(R.id.key_chat_left_audio) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_audio, parent, false);
                        cell = new ChatLeftAudioCell(v);
                        v.setTag(R.id.key_chat_left_audio, cell);
                    } else {
                        cell = (ChatLeftAudioCell) v.getTag(R.id.key_chat_left_audio);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                    // The play state is set on every bind, not only when the view is new. A
                    // recycled cell that last showed another clip as playing is therefore reset to
                    // stopped unless its own path equals currentAudio.
                    if (currentAudio != null && currentAudio.equals(cell.audioFilePath)) {
                        cell.setPlayState(ChatLeftAudioCell.PLAY_STATE_PLAYING);
                    } else {
                        cell.setPlayState(ChatLeftAudioCell.PLAY_STATE_STOP);
                    }
                }
                break;
            case RightAudio:
                {
                    ChatRightAudioCell cell;
                    if (v == null || v.getTag(R.id.key_chat_right_audio) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_audio, parent, false);
                        cell = new ChatRightAudioCell(v);
                        v.setTag(R.id.key_chat_right_audio, cell);
                    } else {
                        cell = (ChatRightAudioCell) v.getTag(R.id.key_chat_right_audio);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                    // Same rule as the left audio row: the cell shows playing only when its
                    // audioFilePath equals currentAudio, and stopped in every other case,
                    // including when currentAudio is null.
                    if (currentAudio != null && currentAudio.equals(cell.audioFilePath)) {
                        cell.setPlayState(ChatRightAudioCell.PLAY_STATE_PLAYING);
                    } else {
                        cell.setPlayState(ChatRightAudioCell.PLAY_STATE_STOP);
                    }
                }
                break;
            // Video rows reuse the left text layout and its tag key. Location, social-work,
            // recall, open-graph and unknown rows on the left do the same, so their views can hold
            // each other's ChatLeftTextCell.
            case LeftVideo:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            // Right-side video, location and open-graph rows all share the right text layout and
            // the ChatRightTextCell stored under key_chat_text_right.
            case RightVideo:
                {
                    ChatRightTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_right) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_text, parent, false);
                        cell = new ChatRightTextCell(v);
                        v.setTag(R.id.key_chat_text_right, cell);
                    } else {
                        cell = (ChatRightTextCell) v.getTag(R.id.key_chat_text_right);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case LeftLocation:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case RightLocation:
                {
                    ChatRightTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_right) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_text, parent, false);
                        cell = new ChatRightTextCell(v);
                        v.setTag(R.id.key_chat_text_right, cell);
                    } else {
                        cell = (ChatRightTextCell) v.getTag(R.id.key_chat_text_right);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case LeftSocialWork:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            // A recalled message is drawn with the ordinary left text cell; only its view type
            // differs, so the list keeps its recycled views apart from plain text rows.
            case LeftRecall:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case LeftOpenGraphInfo:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case RightOpenGraphInfo:
                {
                    ChatRightTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_right) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_text, parent, false);
                        cell = new ChatRightTextCell(v);
                        v.setTag(R.id.key_chat_text_right, cell);
                    } else {
                        cell = (ChatRightTextCell) v.getTag(R.id.key_chat_text_right);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            // Quoted messages are the only text variant with layouts of their own, and each side
            // uses a separate tag key.
            case LeftQuoteObject:
                {
                    ChatLeftTextQuoteCell cell;
                    if (v == null || v.getTag(R.id.key_chat_left_text_quote) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text_quote, parent, false);
                        cell = new ChatLeftTextQuoteCell(v);
                        v.setTag(R.id.key_chat_left_text_quote, cell);
                    } else {
                        cell = (ChatLeftTextQuoteCell) v.getTag(R.id.key_chat_left_text_quote);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            case RightQuoteObject:
                {
                    ChatRightTextQuoteCell cell;
                    if (v == null || v.getTag(R.id.key_chat_right_text_quote) == null) {
                        v = mInflater.inflate(R.layout.chat_item_right_text_quote, parent, false);
                        cell = new ChatRightTextQuoteCell(v);
                        v.setTag(R.id.key_chat_right_text_quote, cell);
                    } else {
                        cell = (ChatRightTextQuoteCell) v.getTag(R.id.key_chat_right_text_quote);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
            // Unclassified messages fall back to the left text layout, so they still render with
            // the cell used for incoming text.
            case UnKnown:
                {
                    ChatLeftTextCell cell;
                    if (v == null || v.getTag(R.id.key_chat_text_left) == null) {
                        v = mInflater.inflate(R.layout.chat_item_left_text, parent, false);
                        cell = new ChatLeftTextCell(v);
                        v.setTag(R.id.key_chat_text_left, cell);
                    } else {
                        cell = (ChatLeftTextCell) v.getTag(R.id.key_chat_text_left);
                    }
                    cell.assign(mCtx, message, actionListener);
                    cell.showName(showName);
                }
                break;
        }
        return v;
    }

    /**
     * Checks run in a fixed order and the first match wins. Date sections come first and need no
     * sender. A null sender, or a media type that MessageMediaType.valueOf does not recognise,
     * gives UnKnown (13). After that, the sender's friend state picks the right or left family.
     * For example, an incoming text with deletedByCreator true and a non-null quoteObject yields
     * LeftRecall (1), because recall is tested before the quote.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = ViewType.UnKnown.value;
        Message message = getItem(position);
        if (message.realmGet$mediaType() == Message.MessageMediaType.SectionDate.rawValue()) {
            viewType = ViewType.SectionDate.value;
            return viewType;
        }
        User user = message.realmGet$fromFriend();
        Message.MessageMediaType mediaType = Message.MessageMediaType.valueOf(message.realmGet$mediaType());
        if (user == null || mediaType == null) {
            viewType = ViewType.UnKnown.value;
            return viewType;
        }
        // There is no SocialWork case and no deletedByCreator test on this side. A SocialWork
        // message from Me therefore reaches the default branch and becomes an open-graph, quote or
        // plain right text row.
        if (user.realmGet$friendState() == User.UserFriendState.Me.rawValue()) { // sent by the current user
            switch (mediaType) {
                case Image:
                    viewType = ViewType.RightImage.value;
                    break;
                case Audio:
                    viewType = ViewType.RightAudio.value;
                    break;
                case Video:
                    viewType = ViewType.RightVideo.value;
                    break;
                case Location:
                    viewType = ViewType.RightLocation.value;
                    break;
                default:
                    // Open-graph data is tested before the quote, so a message carrying both is
                    // shown as an open-graph row.
                    if (message.realmGet$openGraphInfo() != null){
                        viewType = ViewType.RightOpenGraphInfo.value;
                    }else if (message.realmGet$quoteObject() != null){
                        viewType = ViewType.RightQuoteObject.value;
                    }else {
                        viewType = ViewType.RightText.value;
                    }
                    break;
            }
        } else {
            switch (mediaType) {
                case Image:
                    viewType = ViewType.LeftImage.value;
                    break;
                case Audio:
                    viewType = ViewType.LeftAudio.value;
                    break;
                case Video:
                    viewType = ViewType.LeftVideo.value;
                    break;
                case Location:
                    viewType = ViewType.LeftLocation.value;
                    break;
                case SocialWork:
                    viewType = ViewType.LeftSocialWork.value;
                    break;
                default:
                    // A recalled message is tested before open-graph and quote data, so it shows
                    // as a recall row even when those fields are set.
                    if (message.realmGet$deletedByCreator()){
                        viewType = ViewType.LeftRecall.value;
                    }else if (message.realmGet$openGraphInfo() != null){
                        viewType = ViewType.LeftOpenGraphInfo.value;
                    }else if (message.realmGet$quoteObject() != null){
                        viewType = ViewType.LeftQuoteObject.value;
                    }else {
                        viewType = ViewType.LeftText.value;
                    }
                    break;
            }
        }
        return viewType;
    }

    /**
     * ViewType numbers run without gaps from 0 to 17, so the count of 18 constants keeps every
     * value from getItemViewType inside the range the list expects for recycling.
     */
    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }


    /**
     * Detaching the listener means a later onComplete from the stopped clip cannot touch adapter
     * state. Clearing currentAudio and redrawing resets every visible audio cell to stopped.
     */
    public void stopPlay(){
        if (playerMeter != null){
            playerMeter.stop();
            playerMeter.removePlayListener();
            currentAudio = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Stops playback and releases the shared player without clearing currentAudio or redrawing.
     * Once this runs, stopPlay is a no-op because playerMeter is null.
     */
    public void destroy() {
        if (playerMeter != null) {
            playerMeter.stop();
            playerMeter.removePlayListener();
            playerMeter = null;
        }
    }


    /**
     * Receives taps from every cell and turns them into adapter actions: opening a profile,
     * forwarding an image, or toggling audio playback.
     */
    class ActionListener implements ChatBaseCell.ActionListener {

        @Override
        public void tapAvatar(User user) {
            // Opens the profile screen for the tapped user's id, using the adapter's stored
            // context.
            mCtx.startActivity(ProfileActivity.createIntent(mCtx, user.realmGet$userID()));
        }

        @Override
        public void tapQuote(MessageQuoteObject quoteObject) {

        }

        /**
         * Does nothing when no image listener is set. The remote URL is built from
         * attachmentURLString, but when that string is null or empty the local attachment name is
         * passed on instead.
         */
        @Override
        public void tapImage(Message message, ImageView imgView) {
            if (imageMediaClickListener != null) {
                String imgURLString = DkURLHelper.imageURL(message.realmGet$attachmentURLString());
                if (TextUtils.isEmpty(message.realmGet$attachmentURLString())) {
                    // fall back to the local attachment
                    imgURLString = message.realmGet$localAttachmentName();
                }
                imageMediaClickListener.onClick(imgView, imgURLString);
            }
        }

        /**
         * Tapping the clip that is already playing stops it and clears currentAudio. Tapping any
         * other clip switches to it. For example, with A playing, a tap on B sets currentAudio to
         * B, stops A and redraws, so B's row shows playing and A's shows stopped before B's audio
         * begins.
         */
        @Override
        public void tapPlayAudio(String audioFilePath) {
            if (currentAudio != null && currentAudio.equals(audioFilePath)) {
                playerMeter.stop();
                playerMeter.removePlayListener();
                currentAudio = null;
                notifyDataSetChanged();
            } else {
                // currentAudio is set before the redraw so the new clip's row is drawn as playing
                // straight away.
                currentAudio = audioFilePath;
                playerMeter.stop();
                // The previous clip's listener is removed before a new one is attached, so its
                // onComplete cannot clear currentAudio once that field names the new clip.
                playerMeter.removePlayListener();
                notifyDataSetChanged();

                // onStart only redraws. onComplete clears currentAudio and redraws, so the row
                // falls back to stopped when the clip ends by itself.
                playerMeter.setOnPlayListener(new PlayerMeter.OnPlayListener() {
                    @Override
                    public void onStart() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        currentAudio = null;
                        notifyDataSetChanged();
                    }
                });
                // The path is handed to playUrl unchanged, so it must be a form the player
                // accepts; it is the same string later compared with audioFilePath.
                playerMeter.playUrl(audioFilePath);
            }
        }
    }

    /**
     * The integer values, not the ordinals, are what the list receives as view types. They must
     * stay unique and contiguous from 0 because getViewTypeCount uses the number of constants.
     */
    enum ViewType {
        SectionDate(0), LeftRecall(1), LeftText(2), RightText(3), LeftImage(4), RightImage(5), LeftAudio(6),
        RightAudio(7), LeftVideo(8), RightVideo(9), LeftLocation(10), RightLocation(11), LeftSocialWork(12), UnKnown(13),
        LeftOpenGraphInfo(14),RightOpenGraphInfo(15),LeftQuoteObject(16),RightQuoteObject(17)
        ;

        /**
         * The number returned by getItemViewType for this constant; valueOf(int) maps it back.
         */
        int value;

        ViewType(int value) {
            this.value = value;
        }

        /**
         * This overload takes an int, so it sits beside the enum's built-in valueOf(String). Any
         * number without a case, such as 18 or -1, yields UnKnown, so a new constant also needs a
         * case here or its rows render as unknown.
         */
        public static ViewType valueOf(int value) {
            ViewType type = UnKnown;
            switch (value) {
                case 0:
                    type = SectionDate;
                    break;
                case 1:
                    type = LeftRecall;
                    break;
                case 2:
                    type = LeftText;
                    break;
                case 3:
                    type = RightText;
                    break;
                case 4:
                    type = LeftImage;
                    break;
                case 5:
                    type = RightImage;
                    break;
                case 6:
                    type = LeftAudio;
                    break;
                case 7:
                    type = RightAudio;
                    break;
                case 8:
                    type = LeftVideo;
                    break;
                case 9:
                    type = RightVideo;
                    break;
                case 10:
                    type = LeftLocation;
                    break;
                case 11:
                    type = RightLocation;
                    break;
                case 12:
                    type = LeftSocialWork;
                    break;
                case 13:
                    type = UnKnown;
                    break;
                case 14:
                    type = LeftOpenGraphInfo;
                    break;
                case 15:
                    type = RightOpenGraphInfo;
                    break;
                case 16:
                    type = LeftQuoteObject;
                    break;
                case 17:
                    type = RightQuoteObject;
                    break;
            }
            return type;
        }
    }


    /**
     * Passing null turns image taps off, because tapImage checks for a listener before doing
     * anything.
     */
    public void setOnImageMediaClickListener(OnImageMediaClickListener listener) {
        this.imageMediaClickListener = listener;
    }

    /**
     * The URL argument is either the address built by DkURLHelper from the remote attachment or,
     * when that attachment string is empty, the local attachment name.
     */
    public interface OnImageMediaClickListener {
        void onClick(ImageView imgView, String imgUrl);
    }
}
