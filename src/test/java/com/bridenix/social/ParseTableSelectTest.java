/*
 * Checks ParseTableSelect's static choice: init(0) picks the socialDreams tables and subscribes to
 * debug while dropping release, init(1) picks the prod tables and swaps the two topics, and any
 * other value keeps the tables already chosen.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseTableSelectTest {

    @Test
    public void buildTypesSelectTablesAndSwapTopicsAndOtherValuesChangeNothing() {
        ParseTableSelect.init(0);
        assertEquals("socialDreams", ParseTableSelect.getDreamTable());
        assertEquals("dreamComments", ParseTableSelect.getCommentsTable());
        assertEquals("debug", ParseTableSelect.getSubscribeTopic());
        assertEquals("release", ParseTableSelect.getUnsubscribeTopic());

        // 7 is neither 0 nor 1, so the selection made by init(0) must stay.
        ParseTableSelect.init(7);
        assertEquals("socialDreams", ParseTableSelect.getDreamTable());

        ParseTableSelect.init(1);
        assertEquals("prodDreams", ParseTableSelect.getDreamTable());
        assertEquals("prodDreamLikes", ParseTableSelect.getLikeTable());
        assertEquals("User", ParseTableSelect.getUserTable());
        assertEquals("release", ParseTableSelect.getSubscribeTopic());
        assertEquals("debug", ParseTableSelect.getUnsubscribeTopic());
    }
}
