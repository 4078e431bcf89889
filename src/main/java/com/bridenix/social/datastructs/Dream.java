/*
 * Plain data holder for one dream. It is filled either through setters, as NewDreamFragment does
 * from its form, or from a stored document by toObject. toObject copies the named fields, uses the
 * document id as the dream id and derives a shortened preview.
 */
package com.bridenix.social.datastructs;

import com.google.firebase.firestore.DocumentSnapshot;
import com.bridenix.social.constants.ParseConstants;

import java.util.Date;

public class Dream {

    private String dreamId;
    private Date date;
    private String username;
    private String fullDream;
    private String previewDream;
    private boolean isShared;
    private String userId;
    private boolean isLucidDream;
    private boolean isIncognito;
    private int likes;

    /**
     * Fills this instance in place and returns it, so new Dream().toObject(doc) works as a
     * one-liner; a null snapshot instead returns a separate empty Dream and leaves this one
     * unchanged.
     */
    public Dream toObject(DocumentSnapshot data) {
        if (data == null) {
            return new Dream();
        }
        setUserId(data.getString(ParseConstants.SOCIAL_DREAMS_USER_ID));
        setUsername(data.getString(ParseConstants.SOCIAL_DREAMS_USERNAME));
        setDreamId(data.getId());
        setFullDream(data.getString(ParseConstants.SOCIAL_DREAMS_DREAM));
        // The stored dream text must be present, since its length is taken here; texts under 140
        // characters are their own preview, and longer ones are cut to 140 plus "...".
        if (getFullDream().length() < ParseConstants.DREAM_PREVIEW_LENGTH) {
            setPreviewDream(data.getString(ParseConstants.SOCIAL_DREAMS_DREAM));
        } else {
            setPreviewDream(getFullDream().substring(0, ParseConstants.DREAM_PREVIEW_LENGTH) + "...");
        }

        setDate(data.getDate(ParseConstants.SOCIAL_DREAMS_CREATED_AT));
        // getBoolean and getDouble return boxed values, so these fields must exist in the
        // document: a null would fail on unboxing into the setters or on intValue.
        setShared(data.getBoolean(ParseConstants.SOCIAL_DREAMS_SHARED));
        setLucidDream(data.getBoolean(ParseConstants.SOCIAL_DREAMS_IS_LUCID_DREAM));
        setIncognito(data.getBoolean(ParseConstants.SOCIAL_DREAMS_IS_INCOGNITO));
        // Likes are read as a double and truncated toward zero, so a stored 3.0 becomes 3.
        setLikes(data.getDouble(ParseConstants.SOCIAL_DREAMS_LIKES).intValue());
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPreviewDream() {
        return previewDream;
    }

    public void setPreviewDream(String previewDream) {
        this.previewDream = previewDream;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getDreamId() {
        return dreamId;
    }

    public void setDreamId(String dreamId) {
        this.dreamId = dreamId;
    }

    public String getFullDream() {
        return fullDream;
    }

    public void setFullDream(String fullDream) {
        this.fullDream = fullDream;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLucidDream() {
        return isLucidDream;
    }

    public void setLucidDream(boolean lucidDream) {
        isLucidDream = lucidDream;
    }

    public boolean isIncognito() {
        return isIncognito;
    }

    public void setIncognito(boolean incognito) {
        isIncognito = incognito;
    }
}
