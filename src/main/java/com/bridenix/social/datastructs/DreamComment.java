package com.bridenix.social.datastructs;

import com.google.firebase.firestore.DocumentSnapshot;
import com.bridenix.social.constants.ParseConstants;

import java.util.Date;

/**
 * One comment on a dream, filled from a Firestore document by toObject or built field by field
 * before posting.
 */
public class DreamComment {

    private String dreamId;
    private String author;
    private String authorId;
    private String text;
    private Date date;

    /**
     * Fills this instance from the fields FirebaseAPI.createNewComment writes and returns it.
     */
    public DreamComment toObject(DocumentSnapshot data) {
        setDreamId(data.getString(ParseConstants.COMMENTS_DREAM));
        setAuthor(data.getString(ParseConstants.COMMENTS_USER));
        setAuthorId(data.getString(ParseConstants.SOCIAL_DREAMS_USER_ID));
        setText(data.getString(ParseConstants.COMMENTS_TEXT));
        date = data.getDate(ParseConstants.CREATION_DATE);
        return this;
    }

    public void setDreamId(String dreamId) {
        this.dreamId = dreamId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }
}
