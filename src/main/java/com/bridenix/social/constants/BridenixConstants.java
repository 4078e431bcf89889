/*
 * Shared keys and codes: string keys for extras and preference files, integer result codes,
 * section indexes and two database mode values. NewDreamFragment ends with setResult(NEW_ELEMENT),
 * and ProfileFragment saves Drive ids in the DRIVE_SETTINGS file under DRIVE_FOLDER_ID and
 * DRIVE_FILE_ID.
 */
package com.bridenix.social.constants;

public class BridenixConstants {

    public static final String DREAM_ID = "dream_id";
    /**
     * Minimum dream length in characters; NewDreamFragment rejects shorter text and prints this
     * number in its error toast.
     */
    public static final int DREAM_MIN_LENGTH = 50;
    public static final String DREAM_LIKES_AMOUNT = "dream_likes_amount";
    public static final String DREAM_POSITION = "dream_position";
    public static final int NEW_ELEMENT = 1020;
    public static final int DELETE_ELEMENT = 1030;
    public static final int LIKED_DREAM = 1040;
    public static final int EDIT_DREAM = 1050;

    public static final String PREFERENCES = "prefs";
    public static final String PREFERENCES_FIRST_LAUNCH = "isFirst";
    public static final String PREFERENCES_ONLY_LIKED = "only_liked";

    public static final String DRIVE_SETTINGS = "drive_settings";
    public static final String DRIVE_FOLDER_ID = "drive_folder_id";
    public static final String DRIVE_FILE_ID = "drive_file_id";

    public static final int SECTION_MY_DREAMS = 0;
    public static final int SECTION_SOCIAL_DREAMS = 1;
    public static final int SECTION_PROFILE = 2;

    public static class DataBase {
        public static final int DEBUG = 0;
        public static final int RELEASE = 1;
    }
}
