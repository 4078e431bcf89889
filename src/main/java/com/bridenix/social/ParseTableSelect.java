/*
 * Holds backend table names and push topic names in static fields. init fills them from one of two
 * fixed sets, chosen by build type. Until init runs every getter returns null, and an int matching
 * neither DEBUG nor RELEASE leaves the fields unchanged. The release set uses prod-prefixed names,
 * while the user table is "User" in both sets.
 */
package com.bridenix.social;

import com.bridenix.social.constants.BridenixConstants;

public class ParseTableSelect {
    private static String dreamTable;
    private static String codeValidationTable;
    private static String userTable;
    private static String likeTable;
    private static String likeAmountTable;
    private static String commentTable;
    private static String subscribeTopic;
    private static String unsubscribeTopic;

    public static void init(int buildType) {
        switch (buildType){
            case BridenixConstants.DataBase.DEBUG:
                dreamTable = "socialDreams";
                codeValidationTable = "codeValidation";
                userTable = "User";
                likeTable = "dreamLikes";
                likeAmountTable = "dreamLikesAmount";
                commentTable = "dreamComments";
                // The unsubscribe topic is always the other set's subscribe topic, so debug and
                // release are swapped between the two sets.
                subscribeTopic = "debug";
                unsubscribeTopic = "release";
                break;
            case BridenixConstants.DataBase.RELEASE:
                dreamTable = "prodDreams";
                codeValidationTable = "prodCodeValidation";
                userTable = "User";
                likeTable = "prodDreamLikes";
                likeAmountTable = "prodDreamLikesAmount";
                commentTable = "prodDreamComments";
                subscribeTopic = "release";
                unsubscribeTopic = "debug";
                break;
        }
    }

    public static String getDreamTable() {
        return dreamTable;
    }

    public static String getCodeValidationTable() {
        return codeValidationTable;
    }

    public static String getUserTable() {
        return userTable;
    }

    public static String getLikeTable() {
        return likeTable;
    }

    public static String getCommentsTable() {
        return commentTable;
    }

    public static String getLikeAmountTable() {
        return likeAmountTable;
    }

    public static String getSubscribeTopic() {
        return subscribeTopic;
    }

    public static String getUnsubscribeTopic() {
        return unsubscribeTopic;
    }
}
