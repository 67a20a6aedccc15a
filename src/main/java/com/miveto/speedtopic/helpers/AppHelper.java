package com.miveto.speedtopic.helpers;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.models.LoginUser;

public class AppHelper {

    /**
     * Stores each field of the given login user in the shared user preferences.
     */
    public static void saveTokenAndUserInfoOfLoginUser(LoginUser token) {
        UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
        sp.setUserID(token.userID);
        sp.setNickname(token.nickname);
        sp.setAvatarUrl(token.avatarURLString);
        sp.setPusherID(token.pusherID);
        sp.setAccessToken(token.accessToken);
        MfApplication.getInstance().updateLoginUser();
    }
}
