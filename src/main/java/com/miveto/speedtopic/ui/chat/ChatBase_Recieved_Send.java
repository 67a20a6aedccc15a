/*
 * Adds the composing side to the received-message chat screen: a text field whose send button also
 * toggles to a voice button, a photo picker, and sending text or images to the conversation's
 * friend. onCreate reads an optional quote (ID and type) from the launching intent into
 * tempQuoteObject; the next text send attaches it to its message, and afterSend then clears it.
 * Photos go through CropperHelper, which the action sheet starts and onActivityResult feeds, and
 * its callback hands the file path to sendImage. Both send paths set extra message fields in a
 * Realm transaction after the message is created, then refresh the list after a short delay.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.CropperHelper;
import com.miveto.speedtopic.helpers.FileManager;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.MediaMetaDataHelper;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import com.miveto.speedtopic.realms.MessageQuoteObjectHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.widget.ActionSheet;
import com.miveto.speedtopic.utils.ImageUtil;
import com.miveto.speedtopic.utils.SoftKeyboardStateHelper;

public abstract class ChatBase_Recieved_Send extends ChatBase_Recieved {

    /**
     * One view does two jobs: it sends when the field has text and toggles voice mode when the
     * field is empty; its label shows which.
     */
    private TextView tvSend;
    private EditText edtInput;
    protected Button btnAudio;

    /**
     * True while the voice button replaces the text field; only switchInputType changes it.
     */
    private boolean isAudioState = false;

    /**
     * Built from intent extras outside any transaction, and null when no quote was passed or after
     * afterSend; only its ID and type are later copied into a Realm-managed object.
     */
    protected MessageQuoteObject tempQuoteObject;
    protected static final String KEY_QUOTEOBJECT_ID = "key_quoteobject_id";
    protected static final String KEY_QUOTEOBJECT_TYPE = "key_quoteobject_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String quoteID = getIntent().getStringExtra(KEY_QUOTEOBJECT_ID);
        // -12345 is the default returned when the type extra is absent, so a quote needs both a
        // non-empty ID and a type extra.
        int type = getIntent().getIntExtra(KEY_QUOTEOBJECT_TYPE, -12345);
        if (!TextUtils.isEmpty(quoteID) && type != -12345){
            tempQuoteObject = new MessageQuoteObject();
            tempQuoteObject.realmSet$quoteID(quoteID);
            tempQuoteObject.realmSet$type(type);
        }

        // Created here, so onActivityResult depends on onCreate having run first.
        cropperHelper = new CropperHelper(this, new CropperHelper.PhotoCropCallBack() {
            @Override
            public void onFailed(String message) {
                Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPhotoCropped(String picPath) {
                sendImage(picPath);

            }
        });
        cropperHelper.needCrop(false);
    }

    /**
     * Always targets ChatActivity and sets both quote extras; a quoteType of -12345 would be read
     * back as missing, and onCreate would drop the quote.
     */
    public static Intent createIntent(Context context, @NonNull String conversationID, @NonNull String quoteID , int quoteType){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationID);
        intent.putExtra(KEY_QUOTEOBJECT_ID, quoteID);
        intent.putExtra(KEY_QUOTEOBJECT_TYPE, quoteType);
        return intent;
    }

    @Override
    protected void initComponent(){
        super.initComponent();

        edtInput = (EditText) findViewById(R.id.etInput);
        tvSend = (TextView) findViewById(R.id.tvSend);
        // The starting label matches an empty field, the same label onTextChanged sets for empty
        // text.
        tvSend.setText("语音");
        btnAudio = (Button) findViewById(R.id.btn_audio);

    }

    @Override
    protected void bindEvent(){
        super.bindEvent();

        edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        edtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.layout_page));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });

        // Returning true marks every long press as handled, so nothing else reacts to it.
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        findViewById(R.id.layout_media_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaPannel();
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming decides the branch: input of only spaces counts as empty, so a tap
                // switches input mode instead of sending a blank message.
                String input = edtInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)){
                    switchInputType();
                }else{
                    textSendAction();
                }
            }
        });

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the trimmed text on every change, so whitespace-only input keeps
                // the toggle label, in step with the tap check above.
                String content = edtInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    tvSend.setText("语音");
                }else{
                    tvSend.setText("发送");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private CropperHelper cropperHelper;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first; cropperHelper then receives every result and
        // gets the picked photo path back to onPhotoCropped.
        cropperHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void switchInputType(){
        // Leaving voice mode: the field must be visible and focused before showSoftInput, because
        // the keyboard attaches to the focused view.
        if (isAudioState){
            isAudioState = false;
            btnAudio.setVisibility(View.GONE);
            edtInput.setVisibility(View.VISIBLE);
            tvSend.setText("语音");
            edtInput.requestFocus();
            InputMethodManager mgr = (InputMethodManager) edtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(edtInput, 0);
        }else{
            // Entering voice mode: the keyboard is hidden through the field's window token, then
            // the record-audio permission is checked.
            isAudioState = true;
            edtInput.setVisibility(View.GONE);
            btnAudio.setVisibility(View.VISIBLE);
            tvSend.setText("文字");
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null){
                mgr.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
            }

            AppUtil.determinateRecordAudioPermission(context);
        }

    }

    private void showMediaPannel(){
        addImageAction();
    }

    private void textSendAction(){
        String content = edtInput.getText().toString().trim();
        // The field is cleared before the mute check, so a muted user's typed text is discarded,
        // not kept for later.
        edtInput.setText("");
        if (!content.isEmpty()){
            if (checkIsBadPreSend()){
                return;
            }
            // With no friend on the conversation, nothing is sent, even though the field was
            // already cleared.
            User friend = conversation.realmGet$withFriend();
            if (friend != null) {
                SendMessageHelper.sendText(realm, content, tempQuoteObject, friend.realmGet$userID(), "User", new SendMessageHelper.CallBack() {
                    @Override
                    public void afterCreatedMessage(Message message) {
                        LogUtil.d(TAG, "afterCreatedMessage: " + message.toString());

                        // The pending quote is resolved to a stored object by its ID and type,
                        // through messageQuoteObjectWithQuoteIDOrSave, and linked to the new
                        // message inside one transaction.
                        if (tempQuoteObject != null){
                            realm.beginTransaction();
                            MessageQuoteObject messageQuoteObject = MessageQuoteObjectHelper.messageQuoteObjectWithQuoteIDOrSave(tempQuoteObject.realmGet$quoteID(),
                                    tempQuoteObject.realmGet$type(), realm);
                            if (messageQuoteObject != null){
                                message.realmSet$quoteObject(messageQuoteObject);
                            }
                            realm.commitTransaction();
                        }

                        // Posts a refresh 100 ms later; passing null message IDs with
                        // MessageAge.New asks the base screen to reload the newest messages.
                        new Handler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                updateConversationCollectionViewWithMessageIDs(null, MessageHelper.MessageAge.New, true);
                            }
                        }.sendEmptyMessageDelayed(0, 100);
                    }

                    @Override
                    public void onFailure(int errorCode, String message, String description) {

                    }

                    @Override
                    public void onCompletion(boolean isSuccess) {
                        LogUtil.d(TAG, "sendText " + isSuccess);
                        // Runs for both success and failure, so the quote is cleared even when the
                        // send failed.
                        afterSend();
                    }
                });
            }
        }
    }

    private void addImageAction(){
        // The mute check runs before the sheet appears, so a muted user never reaches the camera
        // or gallery.
        if (checkIsBadPreSend()){
            return;
        }

        // The theme is set before the ActionSheet is built, so the sheet takes its style from it.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems("拍照", "相册");
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Positions follow the addItems order: 0 is the camera and 1 is the gallery;
                // cancel matches no case and does nothing.
                switch (itemPosition) {
                    case 0:
                        cropperHelper.cropFromCamera();
                        break;
                    case 1:
                        cropperHelper.cropFromGallery();
                        break;
                }
            }
        });

        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();

    }

    /**
     * Returns true, after showing a notice, when the user is muted. Callers must return without
     * sending. The voice recorder calls it from its worker thread, so the notice goes through the
     * UI thread.
     */
    protected boolean checkIsBadPreSend(){
        if (UserSharedPreferencesUtil.getInstance().isMute()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "抱歉，你目前还被关在小黑屋，暂时不能发言，如有疑义，请前往“设置->意见反馈”解释", Toast.LENGTH_LONG).show();
                }
            });
            return true;
        }else {
            return false;
        }
    }

    /**
     * Clearing the pending quote here means only the first text sent after opening the chat
     * carries it. Later texts go out without a quote; photos and voices never carry it.
     */
    protected void afterSend(){
        if (tempQuoteObject != null){
            tempQuoteObject = null;
        }
    }

    private void sendImage(final String picPath){
        // The photo is scaled to fit 2048 by 2048, compressed with a limit of 1024, and saved; the
        // returned attachment name is all that later steps use.
        Bitmap bitmap = ImageUtil.resizeToLimitSize(picPath, 2048, 2048);
        bitmap = ImageUtil.compressBitmap(bitmap, 1024);
        final String attachmentName = FileManager.saveMessageImage(bitmap);

        // Once the image is on disk the bitmap is no longer needed, so its memory is freed right
        // away instead of waiting for collection.
        if (bitmap != null){
            if (!bitmap.isRecycled()){
                bitmap.recycle();
                System.gc();
            }
        }

        // Metadata comes from the saved file, so it describes the resized and compressed image,
        // not the original photo.
        final String metaDataString = AppUtil.metaDataStringOfImage(attachmentName);
        User friend = conversation.realmGet$withFriend();
        if (friend != null) {
            SendMessageHelper.sendImageInFilePath(realm, attachmentName, metaDataString, friend.realmGet$userID(), "User", new SendMessageHelper.CallBack() {
                @Override
                public void afterCreatedMessage(Message message) {
                    LogUtil.d(TAG, "afterCreatedMessage: " + message.toString());
                    // Media type, local file name and parsed metadata are written in one
                    // transaction, so the message holds all image fields together when the list
                    // refreshes.
                    realm.beginTransaction();
                    message.realmSet$mediaType(Message.MessageMediaType.Image.rawValue());
                    message.realmSet$localAttachmentName(attachmentName);
                    message.realmSet$mediaMetaData(MediaMetaDataHelper.mediaMetaDataFromString(metaDataString, realm));
                    realm.commitTransaction();

                    new Handler(){
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            // The same delayed refresh as the text path shows the new image
                            // message.
                            updateConversationCollectionViewWithMessageIDs(null, MessageHelper.MessageAge.New, true);
                        }
                    }.sendEmptyMessageDelayed(0, 100);

                }

                @Override
                public void onFailure(int errorCode, String message, String description) {

                }

                @Override
                public void onCompletion(boolean isSuccess) {
                    LogUtil.d(TAG, "sendImage " + isSuccess);
                }
            });
        }
    }


}
