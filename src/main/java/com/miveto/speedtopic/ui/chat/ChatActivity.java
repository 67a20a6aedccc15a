/*
 * Chat screen built on ChatBase_Recieved_Send_audio that adds a full-screen image preview and a
 * menu behind the right nav button. Tapping an image records the thumbnail's place, fades in a
 * backdrop, loads the full image into a PhotoView and animates it out of the thumbnail. A tap on
 * the image or a back press animates it back and hides the layout. The menu asks the server
 * whether the partner is blocked, falling back to the stored friend state on failure. It then
 * offers the profile, block or unblock, and a report. Block changes are also written to the local
 * Realm user, so stored state follows the server.
 */
package com.miveto.speedtopic.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.helpers.serviceapis.UserMoreAPI;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.widget.ActionSheet;
import com.miveto.speedtopic.ui.widget.photoview.Info;
import com.miveto.speedtopic.ui.widget.photoview.PhotoView;

import org.json.JSONObject;

public class ChatActivity extends ChatBase_Recieved_Send_audio {

    private View layoutPreview;
    private View ivPreviewBg;
    private PhotoView photoPreview;

    private AlphaAnimation in = new AlphaAnimation(0, 1);
    private AlphaAnimation out = new AlphaAnimation(1, 0);
    /**
     * Position and size of the tapped thumbnail, kept so the close animation returns the image to
     * where it opened from.
     */
    private Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (conversation != null) {
            // Any system notification for this conversation is cleared as soon as the screen
            // opens.
            NotificationUtils.cancelChatNotification(conversation);
        }
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        initPhotoPreview();
    }

    private void initPhotoPreview() {
        layoutPreview = findViewById(R.id.layout_preview);
        ivPreviewBg = findViewById(R.id.iv_preview_bg);
        photoPreview = (PhotoView) findViewById(R.id.photo_preview);
        photoPreview.enable();

        // Both fades take 300 ms: in goes from opacity 0 to 1, out from 1 to 0.
        in.setDuration(300L);
        out.setDuration(300L);
        // The animation alone does not change the backdrop's visibility. Without this listener,
        // the backdrop would show at full opacity again once the out fade ends.
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                ivPreviewBg.setVisibility(View.INVISIBLE);
            }
        });
        photoPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivPreviewBg.startAnimation(out);
                // The layout is hidden only in this callback, after the PhotoView has moved back
                // to info.
                photoPreview.animaTo(info, new Runnable() {

                    @Override
                    public void run() {
                        layoutPreview.setVisibility(View.GONE);
                    }
                });
            }
        });

        adapter.setOnImageMediaClickListener(new ChatAdapter.OnImageMediaClickListener() {
            @Override
            public void onClick(ImageView imageView, String imageURLString) {
                // Captured from the tapped thumbnail before the layout appears, so the open and
                // close animations share one start and end point.
                info = PhotoView.getImageViewInfo(imageView);
                layoutPreview.setVisibility(View.VISIBLE);

                ivPreviewBg.startAnimation(in);
                ivPreviewBg.setVisibility(View.VISIBLE);

                // image
                Glide
                        .with(context)
                        .load(imageURLString)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideDrawableImageViewTarget(photoPreview) {
                            @Override
                            public void onResourceReady(GlideDrawable drawable,
                                                        GlideAnimation<? super GlideDrawable> anim) {
                                super.onResourceReady(drawable, anim);

                                // animaFrom needs the loaded drawable, so it runs only once the
                                // resource is ready and is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoPreview.animaFrom(info);
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the preview is open, back closes it with the same animation as a tap instead of
        // leaving the screen.
        if (layoutPreview.getVisibility() == View.VISIBLE) {
            ivPreviewBg.startAnimation(out);
            photoPreview.animaTo(info, new Runnable() {

                @Override
                public void run() {
                    layoutPreview.setVisibility(View.GONE);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();

        findViewById(R.id.ivNavRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreAction();
            }
        });
    }



    private void moreAction() {
        // Without a conversation partner there is nothing to act on, so no menu is shown.
        if (conversation == null || conversation.realmGet$withFriend() == null) {
            return;
        }

        // for User
        final User user = conversation.realmGet$withFriend();
        // The server's answer decides the block label. Both callbacks move to the UI thread before
        // building the sheet.
        UserMoreAPI.settingsForUser(user.realmGet$userID(), new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the locally stored friend state is used instead: Blocked
                        // makes the sheet offer unblock.
                        boolean isBlock = user.realmGet$friendState() == User.UserFriendState.Blocked.rawValue();
                        showMoreActionSheet(isBlock);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject data) {
                // A missing blocked key counts as not blocked.
                final boolean isBlock = data.optBoolean("blocked", false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMoreActionSheet(isBlock);
                    }
                });
            }
        });
    }

    private void showMoreActionSheet(final boolean isBlock) {
        // The same flag sets the label of item 1 and decides whether tapping it unblocks or
        // blocks.
        String blockString = isBlock ? "解除屏蔽" : "屏蔽";

        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems("查看个人主页", blockString, "举报");
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Positions follow the order passed to addItems: 0 is the profile, 1 is block or
                // unblock, 2 is report. Cancel is a separate button.
                switch (itemPosition) {
                    case 0: // 查看个人主页
                        startActivity(ProfileActivity.createIntent(context, conversation.realmGet$withFriend().realmGet$userID()));
                        break;
                    case 1: // 屏蔽用户
                        if (isBlock) {
                            UserMoreAPI.unBlockUserWithUserID(conversation.realmGet$withFriend().realmGet$userID(), new ApiRequest.RequestCallBack() {
                                @Override
                                public void onFailure(ApiRequest.RequestError error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(JSONObject data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "已经解除屏蔽", Toast.LENGTH_SHORT).show();

                                            // The local record changes only when a Realm instance
                                            // and a stored user both exist, and the write sits
                                            // inside a transaction. Unblocking stores Stranger,
                                            // whatever the state was before the block.
                                            if (realm != null) {
                                                User realmUser = UserHelper.userWithUserID(conversation.realmGet$withFriend().realmGet$userID(), realm);
                                                if (realmUser != null) {
                                                    realm.beginTransaction();
                                                    realmUser.realmSet$friendState(User.UserFriendState.Stranger.rawValue());
                                                    realm.commitTransaction();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            UserMoreAPI.blockUserWithUserID(conversation.realmGet$withFriend().realmGet$userID(), new ApiRequest.RequestCallBack() {
                                @Override
                                public void onFailure(ApiRequest.RequestError error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(JSONObject data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "已屏蔽之", Toast.LENGTH_SHORT).show();

                                            // Mirrors the unblock path but stores Blocked, the
                                            // value that the failure path of moreAction reads
                                            // back.
                                            if (realm != null) {
                                                User realmUser = UserHelper.userWithUserID(conversation.realmGet$withFriend().realmGet$userID(), realm);
                                                if (realmUser != null) {
                                                    realm.beginTransaction();
                                                    realmUser.realmSet$friendState(User.UserFriendState.Blocked.rawValue());
                                                    realm.commitTransaction();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    case 2: // 举报
                        // for User
                        AppUtil.ReportObject reportObject = new AppUtil.ReportObject(conversation.realmGet$withFriend().realmGet$userID(), "user");
                        AppUtil.report(ChatActivity.this, reportObject);
                        break;
                }
            }
        });
        // Touching outside the menu closes it without choosing an item.
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }


}
