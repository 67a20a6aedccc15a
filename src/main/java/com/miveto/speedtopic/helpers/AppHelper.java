/*
 * Saves a logged-in user's ID, nickname, avatar URL, pusher ID and access token to
 * UserSharedPreferencesUtil, then tells the application to update its login user.
 */
package com.miveto.speedtopic.helpers;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.models.LoginUser;

public class AppHelper {

    public static void saveTokenAndUserInfoOfLoginUser(LoginUser loginUser) {
        UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
        sp.setUserID(loginUser.userID);
        sp.setNickname(loginUser.nickname);
        sp.setAvatarUrl(loginUser.avatarURLString);
        sp.setPusherID(loginUser.pusherID);
        sp.setAccessToken(loginUser.accessToken);
        // Runs only after all five values above have been written to preferences.
        MfApplication.getInstance().updateLoginUser();
    }
}
