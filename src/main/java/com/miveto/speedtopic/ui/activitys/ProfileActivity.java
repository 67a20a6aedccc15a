/*
 * Shows one user's profile, picked by the user ID extra that createIntent puts on the intent, and
 * offers chat, an interest toggle and reporting for that user. onCreate reads the ID, loads any
 * cached User from the activity's Realm, works out whether it is the signed-in user, wires views
 * and clicks, then paints the page. For other users a server fetch caches the reply and repaints.
 * For the own profile the app's location service is started and a receiver refreshes the city on
 * each location broadcast. The Realm and the receiver live from onCreate to onDestroy, and replies
 * that change views or the Realm do so through runOnUiThread.
 */
package com.miveto.speedtopic.ui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.RateUsUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.UserMoreAPI;
import com.miveto.speedtopic.helpers.serviceapis.UsersAPI;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.chat.ChatActivity;
import com.miveto.speedtopic.ui.topics.FeedListActivity;
import com.miveto.speedtopic.ui.widget.ActionSheet;
import com.miveto.speedtopic.utils.ScreenUtil;

import io.realm.Realm;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
    private LinearLayout layout_bottom_actions;
    private ScrollView scrollView;
    private Realm realm;
    /**
     * ID of the shown user, taken from the intent extra; past onCreate's early finish it is
     * neither null nor empty.
     */
    private String profileUserID;
    /**
     * True when the ID equals the signed-in user's stored ID. It hides the bottom actions, skips
     * the server fetch and reverse geocoding, and turns on location updates.
     */
    private boolean profileUserIsMe = false;
    /**
     * Cached or fetched User, or null when nothing is cached yet and no reply has arrived; each
     * reader checks for null first.
     */
    private User profileUser;
    /**
     * Created only for the own profile, so onDestroy unregisters only a receiver that was really
     * registered.
     */
    private MyReceiver mReceiver;

    private static final String KEY_USER_ID = "key_user_id";

    /**
     * Callers should start this screen through this method so the ID lands under the key onCreate
     * reads.
     */
    public static Intent createIntent(Context context, String userID) {
        Intent intent = new Intent(context, ProfileActivity.class);

        intent.putExtra(KEY_USER_ID, userID);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        immersive = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Opened before the ID check, so even a screen that finishes at once has its Realm closed
        // in onDestroy.
        this.realm = Realm.getDefaultInstance();


        this.profileUserID = getIntent().getStringExtra(KEY_USER_ID);
        // With no ID there is nothing to show, so the screen finishes before any view is bound;
        // the return keeps the later steps from running on unset fields.
        if (this.profileUserID == null || this.profileUserID.isEmpty()) {
            finish();

            return;
        }

        // This may be null when the user is not cached yet; the page then stays blank until the
        // reply from getProfileInfo repaints it.
        this.profileUser = UserHelper.userWithUserID(this.profileUserID, this.realm);

        if (this.profileUserID.equals(UserSharedPreferencesUtil.getInstance().getUserID())) {
            this.profileUserIsMe = true;
        }

        // initComponent has to run first because bindEvent and assignPageByProfileUser use the
        // view fields it fills.
        this.initComponent();

        this.bindEvent();

        this.assignPageByProfileUser();

        this.getProfileInfo();


        // Only the own profile follows live location. Updates arrive as the location-update
        // broadcast that MyReceiver handles, and onDestroy unregisters it.
        if (this.profileUserIsMe) {
            MfApplication.getApplication().startLocation();
            this.mReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.BROADCAST_LOCATION_UPDATE");
            registerReceiver(this.mReceiver, intentFilter);
        }
    }

    private TextView tvNavTitle;
    private ImageView img_big_avatar;
    private TextView tv_nickname;
    private TextView tv_location;
    private TextView tv_username;
    private TextView tv_introduction;
    private TextView tv_cared_btn;
    private TextView tv_chat_btn;

    private TextView tvAge;
    private TextView tvRelationship;
    private TextView tvAttractiveness;
    private View layoutProfession;
    private TextView tvProfession;

    private void initComponent() {
        this.scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.layout_bottom_actions = (LinearLayout) findViewById(R.id.layout_bottom_actions);
        // Other users get the bottom chat and interest bar, so the scroll view gets 50dp of bottom
        // padding to keep its last content clear of that bar.
        if (this.profileUserIsMe) {
            this.layout_bottom_actions.setVisibility(View.GONE);
        } else {
            this.scrollView.setPadding(0, 0, 0, ScreenUtil.dip2px(context, 50));
        }

        this.tvNavTitle = (TextView) findViewById(R.id.tvNavTitle);
        this.img_big_avatar = (ImageView) findViewById(R.id.img_big_avatar);
        // The big avatar is sized to a 5:4 box across the full width, for example 1080 pixels wide
        // gives 1080 * 4 / 5 = 864 pixels tall.
        int screenWidth = ScreenUtil.screenWidthPixels(context);
        int height = screenWidth * 4 / 5;
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(screenWidth, height);
        this.img_big_avatar.setLayoutParams(headerLayoutParams);
        this.tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        this.tv_location = (TextView) findViewById(R.id.tv_location);
        this.tv_username = (TextView) findViewById(R.id.tv_username);
        this.tv_introduction = (TextView) findViewById(R.id.tv_introduction);

        this.tvAge = (TextView) findViewById(R.id.tv_age);
        this.tvRelationship = (TextView) findViewById(R.id.tv_relationship);
        this.tvAttractiveness = (TextView) findViewById(R.id.tv_attractiveness);
        this.layoutProfession = findViewById(R.id.layout_profession);
        this.tvProfession = (TextView) findViewById(R.id.tv_profession);

        this.tv_cared_btn = (TextView) findViewById(R.id.tv_cared_btn);
        this.tv_chat_btn = (TextView) findViewById(R.id.tv_chat_btn);
    }

    private void bindEvent() {
        findViewById(R.id.ivNavLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ivNavRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreAction();
            }
        });
        findViewById(R.id.layout_feed_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feed list needs a User object, so taps do nothing until one is cached or
                // fetched.
                if (profileUser != null) {
                    startActivity(FeedListActivity.createIntent(context, profileUser));
                }
            }
        });


        // The chat button may first show a rate prompt. When autoForceRateUs returns false no
        // prompt is shown and chat opens at once. Otherwise chat opens only from the callbacks: on
        // rating when there is no app store, or on cancel when the prompt was not forced. A forced
        // prompt that is cancelled, or a rating through a store, does not open chat.
        this.tv_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean autoForceRateUs = RateUsUtil.autoForceRateUs(context, new RateUsUtil.ForceRateUsAction() {
                    @Override
                    public void onRate(boolean isForce, boolean noAppStore) {
                        if (noAppStore) {
                            sayHiAction();
                        }
                    }

                    @Override
                    public void onCancel(boolean isForce) {
                        if (!isForce) {
                            sayHiAction();
                        }
                    }
                });
                if (!autoForceRateUs) {
                    sayHiAction();
                }
            }
        });

        this.tv_cared_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caredAction();
            }
        });
    }

    /**
     * The own profile is drawn only from the cache and the current location; only other users are
     * fetched from the server.
     */
    private void getProfileInfo() {
        if (!this.profileUserIsMe) {
            UsersAPI.userInfoOfUserWithUserID(this.profileUserID, new ApiRequest.RequestCallBack() {
                @Override
                public void onFailure(ApiRequest.RequestError error) {
                    LogUtil.d(TAG, "onFailure: " + error.errorMessage);
                }

                @Override
                public void onSuccess(final JSONObject data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have closed, and its Realm with it, before the reply.
                            if (realm.isClosed()) return;
                            // The reply is parsed and stored through this activity's Realm, and
                            // the stored copy becomes profileUser before the page is repainted.
                            User user = User.parse(data);
                            User realmUser = UserHelper.cacheUser(user, realm, true);
                            if (profileUserIsMe) {
                                realm.beginTransaction();
                                realmUser.realmSet$friendState(User.UserFriendState.Me.rawValue());
                                realm.commitTransaction();
                            }

                            profileUser = realmUser;
                            assignPageByProfileUser();
                        }
                    });
                }
            });
        }
    }

    /**
     * Paints every profile field from profileUser and does nothing while it is null. It runs once
     * from onCreate and again after each fetched reply.
     */
    private void assignPageByProfileUser() {
        if (this.profileUser != null) {
            this.tvNavTitle.setText(this.profileUser.realmGet$nickname());
            // The high-resolution avatar URL is passed through DkURLHelper.imageURL before Glide
            // loads it into the header image.
            Glide.with(context).load(DkURLHelper.imageURL(this.profileUser.hdAvatarURLString())).into(this.img_big_avatar);
            this.tv_nickname.setText(this.profileUser.realmGet$nickname());
            // Empty username, introduction and profession each hide their view instead of showing
            // a blank line.
            if (!TextUtils.isEmpty(this.profileUser.realmGet$username())) {
                this.tv_username.setText("@" + this.profileUser.realmGet$username());
                this.tv_username.setVisibility(View.VISIBLE);
            } else {
                this.tv_username.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(this.profileUser.realmGet$introduction())) {
                this.tv_introduction.setText(this.profileUser.realmGet$introduction());
                this.tv_introduction.setVisibility(View.VISIBLE);
            } else {
                this.tv_introduction.setVisibility(View.GONE);
            }

            if (!this.profileUserIsMe) {
                // Other users' city comes from reverse geocoding their stored coordinates. A
                // latitude or longitude of exactly 0 counts as no location, so the lookup is
                // skipped.
                if (this.profileUser.realmGet$latitude() != 0 && this.profileUser.realmGet$longitude() != 0) {
                    LogUtil.d(TAG, "regeocode");
                    this.regeocode(this.profileUser.realmGet$latitude(), this.profileUser.realmGet$longitude());
                }
            } else {
                // Unlike MyReceiver, this shows the current location's city without checking its
                // error code.
                if (MfApplication.getApplication().currentLocation != null) {
                    this.tv_location.setText(MfApplication.getApplication().currentLocation.getCity());
                }
            }

            String ageString = "?";
            // A birthday of 0 (User's default when none is given) means unknown, and the age is
            // then shown as "?".
            if (this.profileUser.realmGet$birthday() != 0) {
                ageString = AppUtil.getAge(this.profileUser.realmGet$birthday());
            }
            this.tvAge.setText(ageString + "岁");
            this.tvRelationship.setVisibility(View.GONE);
            this.tvAttractiveness.setText("魅力值 " + this.profileUser.realmGet$attractiveness());
            if (!TextUtils.isEmpty(this.profileUser.realmGet$profession())) {
                this.tvProfession.setText(this.profileUser.realmGet$profession());
                this.layoutProfession.setVisibility(View.VISIBLE);
            } else {
                this.layoutProfession.setVisibility(View.GONE);
            }

            // The text changes only for the Normal state; any other state keeps the button text
            // set in the layout.
            if (this.profileUser.realmGet$friendState() == User.UserFriendState.Normal.rawValue()) {
                this.tv_cared_btn.setText("已感兴趣");
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Closing the Realm here is why the network callbacks check realm.isClosed before they
        // touch it.
        if (this.realm != null) {
            this.realm.close();
        }

        if (this.mReceiver != null) {
            unregisterReceiver(this.mReceiver);
        }

        super.onDestroy();
    }

    private void sayHiAction() {
        // Chatting with oneself, or before a User is known, is ignored.
        if (this.profileUser != null && !this.profileUserIsMe) {

            // The user is stored in the Realm first, so the conversation links to a managed user
            // and conversation(realm) can find it.
            User realmUser = UserHelper.cacheUser(this.profileUser, this.realm, true);
            if (realmUser.conversation(this.realm) == null) {
                // When no conversation exists yet, a one-to-one conversation is built unmanaged
                // with an ID from fakeID and then copied into the Realm inside a transaction.
                Conversation conversation = new Conversation();
                conversation.realmSet$type(Conversation.ConversationType.OneToOne.rawValue());
                conversation.realmSet$withFriend(realmUser);
                conversation.realmSet$ID(conversation.fakeID());

                this.realm.beginTransaction();
                conversation = this.realm.copyToRealm(conversation);
                this.realm.commitTransaction();
            }

            // The conversation is read back from the Realm, which covers both the stored one and
            // the one just created.
            Conversation conversation = realmUser.conversation(this.realm);
            if (conversation != null) {
                startActivity(ChatActivity.createIntent(context, conversation.realmGet$ID()));

                // Other screens hear of the possibly new conversation through this broadcast, sent
                // after ChatActivity has been started.
                Intent intent = new Intent("android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION");
                sendBroadcast(intent);
            }
        }
    }


    private void caredAction() {
        if (this.profileUser == null) {
            return;
        }
        // toggles interest: like when not yet cared, unlike otherwise
        final boolean cared = this.profileUser.realmGet$friendState() == User.UserFriendState.Normal.rawValue();
        final boolean doLike = !cared;
        // The view and the Realm change only after the server accepts the call; on failure a short
        // toast appears and nothing is changed.
        UserMoreAPI.likeOne(this.profileUserID, doLike, new ApiRequest.RequestCallBack() {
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
                        if (doLike) {
                            tv_cared_btn.setText("已感兴趣");
                        } else {
                            tv_cared_btn.setText("感兴趣");
                        }

                        // The stored user is looked up again by ID, not through profileUser, so a
                        // user missing from the cache is skipped without error.
                        if (realm != null && !realm.isClosed()) {
                            User user = UserHelper.userWithUserID(profileUserID, realm);
                            if (user != null) {
                                realm.beginTransaction();

                                if (doLike) {
                                    user.realmSet$friendState(User.UserFriendState.Normal.rawValue());
                                } else {
                                    user.realmSet$friendState(User.UserFriendState.Stranger.rawValue());
                                }

                                realm.commitTransaction();
                            }

                            // This is sent only when the Realm is open, after the stored friend
                            // state has been updated.
                            sendBroadcast(new Intent("android.intent.action.BROADCAST_CONTACTES_CHANGED"));
                        }
                    }
                });
            }
        });
    }


    private void moreAction() {
        // The menu has one item, report, plus a cancel button, and a tap outside the menu closes
        // it.
        final ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.addItems("举报");
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                switch (itemPosition) {
                    case 0:
                        // The report is sent for this profile's user ID with the object type
                        // "user".
                        AppUtil.ReportObject obj = new AppUtil.ReportObject(profileUserID, "user");
                        AppUtil.report(ProfileActivity.this, obj);
                        break;
                }
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }


    private void regeocode(double latitude, double longitude) {
        // The application context is handed to the search object, which holds the listener until
        // the lookup returns.
        GeocodeSearch geocoderSearch = new GeocodeSearch(context.getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 with a non-null address updates the label; other results
                // are only logged. The city is set on the UI thread.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null) {
                        final String cityName = result.getRegeocodeAddress().getCity();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_location.setText(cityName);
                            }
                        });
                    } else {
                        LogUtil.d(TAG, "geocoderSearch err, regeocodeResult null");
                    }
                } else {
                    LogUtil.d(TAG, "geocoderSearch err, rCode: " + rCode);
                }
            }

            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // The lookup runs async; its result arrives through the listener set above.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }


    /**
     * Registered only for the own profile. Each location broadcast re-reads the app's current
     * location and shows its city only when the error code is 0.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (profileUserIsMe) {
                AMapLocation location = MfApplication.getApplication().currentLocation;
                if (location != null && location.getErrorCode() == 0) {
                    tv_location.setText(location.getCity());
                }
            }
        }
    }
}
