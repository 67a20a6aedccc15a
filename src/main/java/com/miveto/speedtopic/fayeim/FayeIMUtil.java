package com.miveto.speedtopic.fayeim;

public class FayeIMUtil {

    /**
     * For example, ("2001", "speedtopic") gives "speedtopic@2001".
     */
    public static String convertToIMUID(String userId, String appId) {
        return appId + "@" + userId;
    }

    /**
     * Returns the part after the first "@", so "a@b@c" gives "b". Null, empty, no "@", or an empty
     * second part returns the input unchanged.
     */
    public static String convertToUserID(String imuid) {
        String userID = imuid;
        if (userID != null && !userID.isEmpty()) {
            String[] array = userID.split("@");
            if (array.length > 1) {
                String userId = array[1];
                if (userId != null && !userId.isEmpty()) {
                    userID = userId;
                }
            }
        }

        return userID;
    }

    /**
     * For example, "speedtopic@2001__*" followed by the token.
     */
    public static String creatIMaccessToken(String userID, String appID, String token) {
        return convertToIMUID(userID, appID) + "__*" + token;
    }
}
