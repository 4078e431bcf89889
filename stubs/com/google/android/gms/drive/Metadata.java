/*
 * Stand-in for Drive's Metadata (see Drive): a resource's title and a link to it.
 */
package com.google.android.gms.drive;

public class Metadata {

    private final String title;
    private final String alternateLink;

    Metadata(String title, String alternateLink) {
        this.title = title;
        this.alternateLink = alternateLink;
    }

    public String getTitle() {
        return title;
    }

    public String getAlternateLink() {
        return alternateLink;
    }
}
