/*
 * Lazily created single instance holding one Dream that any code can set and read back, kept until
 * the process ends.
 */
package com.bridenix.social.datastructs;

public class DreamContainer {
    private static DreamContainer instance = null;
    private Dream dream;

    public static DreamContainer getInstance() {
        if(instance == null) {
            instance = new DreamContainer();
        }
        return instance;
    }

    private DreamContainer() {

    }

    public void setDream(Dream dream) {
        this.dream = dream;
    }

    public Dream getDream() {
        return dream;
    }
}
