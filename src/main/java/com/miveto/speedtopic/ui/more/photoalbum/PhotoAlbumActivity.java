package com.miveto.speedtopic.ui.more.photoalbum;

import android.content.Context;
import android.content.Intent;

import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.base.BaseActivity;

public class PhotoAlbumActivity extends BaseActivity{

    /**
     * Opens this screen; the intent carries no extras.
     */
    public static Intent createIntent(Context context, User user) {
        return new Intent(context, PhotoAlbumActivity.class);
    }



}
