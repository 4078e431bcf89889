/*
 * Stand-in for Drive's MetadataChangeSet (see Drive): the stand-in keeps the title; the other
 * properties are taken and have no effect here.
 */
package com.google.android.gms.drive;

import java.util.Date;

public class MetadataChangeSet {

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public static class Builder {

        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public Builder setLastViewedByMeDate(Date date) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
