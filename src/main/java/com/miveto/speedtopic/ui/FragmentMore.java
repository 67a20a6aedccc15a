/*
 * Builds the "more" tab: a profile header read from Realm for the stored user ID, a set of bars
 * that each start an activity, and a banner ad. onCreate opens a Realm instance and onDestroy
 * closes it. onCreateView inflates the layout and then calls initComponent, bindEvent,
 * initBannerAd and assignHeader in that order. The user field filled by assignHeader gates the
 * feed and photo-album bars, which do nothing while it is null.
 */
package com.miveto.speedtopic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.more.ChancePostActivity;
import com.miveto.speedtopic.ui.more.GiftActivity;
import com.miveto.speedtopic.ui.more.VisiterActivity;
import com.miveto.speedtopic.ui.more.photoalbum.PhotoAlbumActivity;
import com.miveto.speedtopic.ui.setting.SettingActivity;
import com.miveto.speedtopic.ui.more.shake.ShakeActivity;
import com.miveto.speedtopic.ui.topics.FeedListActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import io.realm.Realm;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FragmentMore extends BaseFragment {
    private View mView;
    private TextView tvNavTitle;
    private ImageView ivNavLeft;
    private TextView tvNavRight;

    private ImageView imgAvatar;
    private TextView tvName;
    private TextView tvScore;

    private ViewGroup holderAdBanner;
    /**
     * Kept across view recreations, so one banner instance moves between holders instead of being
     * rebuilt.
     */
    private BannerView bannerView;

    /**
     * Stays null when no user ID is stored or no matching row exists in Realm. In that case the
     * feed and photo-album bars ignore taps.
     */
    private User user;

    /**
     * Opened in onCreate and closed in onDestroy; assignHeader reads the user through it.
     */
    private Realm realm;

    public FragmentMore() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_more, container, false);

        // initComponent must come first because the later steps use the views it finds.
        // initBannerAd needs holderAdBanner, and assignHeader needs the avatar, name and score
        // views.
        initComponent();
        bindEvent();
        initBannerAd();
        assignHeader();

        return mView;
    }

    private void initComponent() {
        tvNavTitle = (TextView) mView.findViewById(R.id.tvNavTitle);
        ivNavLeft = (ImageView) mView.findViewById(R.id.ivNavLeft);
        tvNavRight = (TextView) mView.findViewById(R.id.tvNavRight);

        // INVISIBLE hides the icon but keeps its space in the nav bar, unlike GONE.
        ivNavLeft.setVisibility(View.INVISIBLE);

        tvNavTitle.setText("更多");

        imgAvatar = (ImageView) mView.findViewById(R.id.img_avatar);
        tvName = (TextView) mView.findViewById(R.id.tv_name);
        tvScore = (TextView) mView.findViewById(R.id.tv_score);
        holderAdBanner = (ViewGroup) mView.findViewById(R.id.layout_banner);
    }

    private void bindEvent() {
        tvNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInAction();
            }
        });

        mView.findViewById(R.id.layout_user_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a null and an empty stored ID are ignored, so the profile opens only for a
                // real ID.
                String userID = UserSharedPreferencesUtil.getInstance().getUserID();
                if (! TextUtils.isEmpty(userID)) {
                    startActivity(ProfileActivity.createIntent(getContext(), userID));
                }
            }
        });

        mView.findViewById(R.id.layout_view_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),VisiterActivity.class);
                startActivity(intent);
            }
        });

        mView.findViewById(R.id.layout_feed_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on assignHeader having found the user; a tap before that, or with no
                // user, is ignored.
                if (user != null) {
                    Intent intent = FeedListActivity.createIntent(getContext(), user);
                    startActivity(intent);
                }
            }
        });

        mView.findViewById(R.id.layout_photo_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = PhotoAlbumActivity.createIntent(getContext(), user);
                    startActivity(intent);
                }
            }
        });

        mView.findViewById(R.id.layout_gift_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GiftActivity.class);
                startActivity(intent);
            }
        });

        mView.findViewById(R.id.layout_shake_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ShakeActivity.class);
                startActivity(intent);
            }
        });

        mView.findViewById(R.id.layout_chance_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChancePostActivity.class);
                startActivity(intent);
            }
        });

        mView.findViewById(R.id.layout_setting_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards against realm never having been assigned before close is called.
        if (realm != null) {
            realm.close();
        }
    }

    private void assignHeader() {
        String userID = UserSharedPreferencesUtil.getInstance().getUserID();
        // Only a null ID is skipped here; an empty ID still goes to UserHelper.userWithUserID.
        if (userID != null) {
            user = UserHelper.userWithUserID(userID, realm);
            if (user != null) {
                // The big avatar URL is resolved through DkURLHelper.imageURL, loaded by Glide and
                // cropped to a circle before it is shown in imgAvatar.
                Glide.with(getContext())
                        .load(DkURLHelper.imageURL(user.bigAvatarURLString()))
                        .bitmapTransform(new CropCircleTransformation(getContext()))
                        .into(imgAvatar);

                // The username is appended after "@" when non-empty. For example, nickname "Kit"
                // with username "kit7" shows "Kit@kit7", while an empty username leaves just
                // "Kit".
                String name = user.realmGet$nickname();
                if (! TextUtils.isEmpty(user.realmGet$username())) {
                    name = name + "@" + user.realmGet$username();
                }
                tvName.setText(name);
                // Concatenating with "" turns the value into a String, so setText shows it as
                // text.
                tvScore.setText("" + user.realmGet$attractiveness());
            }
        }
    }

    private void checkInAction() {
    }

    private void initBannerAd() {
        // The banner is built only once. Later calls reuse it, moved into the holder of a view
        // made again.
        if (bannerView == null) {
            // getActivity() is used because BannerView is constructed with an activity.
            bannerView = new BannerView(getActivity(), ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");

            bannerView.setRefresh(30);
            bannerView.setShowClose(true);

            // Both callbacks are empty, so a failed or received ad changes nothing else in this
            // fragment.
            bannerView.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(int errorCode) {}
                @Override
                public void onADReceiv() {
                }
            });
            holderAdBanner.addView(bannerView);
        }
        if (bannerView != null) {
            // A recreated view brings a new holder while the banner is still attached to the old
            // one. A View can have only one parent, and addView throws if the child already has
            // one, so the banner is removed from its old parent first.
            if (bannerView.getParent() != holderAdBanner) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                holderAdBanner.addView(bannerView);
            }
            // Runs on every view creation, so each new view asks for a fresh ad.
            bannerView.loadAD();
        }
    }
}
