/*
 * Field and collection names used with the remote document store, plus page and preview sizes.
 * Dream.toObject reads a stored dream through the SOCIAL_DREAMS_* field names and trims its
 * preview at DREAM_PREVIEW_LENGTH. Each debug collection name below has a release counterpart
 * starting with prod, such as socialDreams and prodDreams.
 */
package com.bridenix.social.constants;

public class ParseConstants {
    //User table
    public static final String USER_TABLE = "User";
    public static final String USER_TABLE_DEBUG = "UserDebug";
    public static final String USER_OBJECTID = "objectId";
    public static final String USER_BONUS_DREAMS = "bonusDreams";
    public static final String USER_NAME = "name";
    public static final String USER_IS_VALIDATED = "isValidated";
    public static final String USER_IS_VALIDATED_CODE = "code";
    public static final String IS_VALIDATED_USERNAME = "user";
    public static final String USER_DRIVE_FOLDER = "driveFolder";
    public static final String USER_DRIVE_FILE = "driveFile";
    public static final String CREATION_DATE = "createdAt";
    public static final String UPDATED_DATE = "updatedAt";
    //Dreams table
    public static final String SOCIAL_DREAMS_TABLE = "socialDreams";
    /**
     * Field names repeat across collections, such as "user" and "dream"; use the constant of the
     * collection being read even when the strings match.
     */
    public static final String SOCIAL_DREAMS_USERNAME = "user";
    public static final String SOCIAL_DREAMS_PREVIEW = "preview";
    public static final String SOCIAL_DREAMS_DREAM = "dream";
    public static final String SOCIAL_DREAMS_SHARED= "shared";
    public static final String SOCIAL_DREAMS_LIKES = "likes";
    public static final String SOCIAL_DREAMS_IS_DEVICE = "isDevice";
    public static final String SOCIAL_DREAMS_USER_ID = "userId";
    public static final String SOCIAL_DREAMS_IS_INCOGNITO = "isIncognito";
    public static final String SOCIAL_DREAMS_IS_LUCID_DREAM = "isLucidDream";
    /**
     * Same stored name as CREATION_DATE; Dream.toObject reads the dream's date from this key.
     */
    public static final String SOCIAL_DREAMS_CREATED_AT = "createdAt";

    public static final int SOCIAL_LOADING_LIMIT = 5;
    public static final int LOADING_ONLY_SHARED_DREAMS = 1;
    public static final int LOADING_ONLY_CURRENT_USER_DREAMS = 2;

    public static final String LIKE_DREAMS_TABLE= "dreamLikes";
    public static final String LIKE_DREAMS_USER = "user";
    public static final String LIKE_DREAMS_DREAM = "dream";
    public static final String COMMENTS_TABLE= "dreamComments";
    public static final String COMMENTS_USER = "user";
    public static final String COMMENTS_TEXT = "text";
    public static final String COMMENTS_DREAM = "dream";
    public static final String LIKES_AMOUNT_TABLE= "dreamLikesAmount";
    public static final String LIKES_AMOUNT = "amount";
    public static final String LIKES_AMOUNT_DREAM = "dream";

    /**
     * Release collection names; RELESE is spelled this way in the constant names, so callers must
     * use it as written.
     */
    public static final String DREAMS_RELESE_TABLE= "prodDreams";
    public static final String COMMENTS_RELEASE_TABLE= "prodDreamComments";
    public static final String LIKE_DREAMS_RELEASE_TABLE= "prodDreamLikes";
    public static final String LIKES_AMOUNT_RELEASE_TABLE= "prodDreamLikesAmount";
    public static final String CODE_VALIDATION_RELESE_TABLE= "prodCodeValidation";

    public static final String CODE_VALIDATION_TABLE = "codeValidation";

    public static final String CLOUD_DEBUG_TOPIC = "debug";
    public static final String CLOUD_RELEASE_TOPIC = "release";

    /**
     * Preview cut-off in characters: Dream.toObject keeps a shorter text whole and otherwise keeps
     * the first 140 characters plus "...", so a 200-character dream gives a 143-character preview.
     */
    public static final int DREAM_PREVIEW_LENGTH = 140;

}
