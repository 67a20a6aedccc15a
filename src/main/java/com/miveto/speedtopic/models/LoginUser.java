package com.miveto.speedtopic.models;

/**
 * The signed-in user as the login reply gives it: the token plus the profile fields that
 * AppHelper keeps in the user preferences.
 */
public class LoginUser {
    public String accessToken;
    public String userID;
    public String username;
    public String nickname;
    public String avatarURLString;
    public String pusherID;

    public LoginUser(String accessToken, String userID, String username, String nickname, String avatarURLString, String pusherID) {
        this.accessToken = accessToken;
        this.userID = userID;
        this.username = username;
        this.nickname = nickname;
        this.avatarURLString = avatarURLString;
        this.pusherID = pusherID;
    }
}
