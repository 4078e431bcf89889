/*
 * Checks how Dream.toObject reads a stored Firestore document: a 139-character text stays whole as
 * the preview, a 141-character text is cut to 140 with "..." added while the full text stays as it
 * was, and a like count of 3.9 is read as 3. read() writes the fields to "prodDreams" and gets the
 * document back, so the conversion works on a real DocumentSnapshot.
 */
package com.bridenix.social;

import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bridenix.social.datastructs.Dream;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class DreamTest extends AppTest {

    @Test
    public void previewKeepsTextBelow140AndCutsItAt140AndLikesAreTruncated() {
        String text139 = new String(new char[139]).replace('\0', 'a');

        assertEquals(text139, read(text139, 0).getPreviewDream());
        Dream cut = read(text139 + "bc", 3.9);
        // 139 'a's plus "b" make 140 characters, then "..." follows; the "c" at position 141
        // appears only in the full text.
        assertEquals(text139 + "b...", cut.getPreviewDream());
        assertEquals(text139 + "bc", cut.getFullDream());
        // The like count is truncated, not rounded: 3.9 gives 3.
        assertEquals(3, cut.getLikes());
    }

    private static Dream read(String text, double likes) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("dream", text);
        fields.put("likes", likes);
        fields.put("shared", true);
        fields.put("isLucidDream", false);
        fields.put("isIncognito", false);
        CollectionReference dreams = FirebaseFirestore.getInstance().collection("prodDreams");
        // getResult() is called right after add and get without waiting, so the test expects both
        // tasks to be complete when they are returned.
        String id = dreams.add(fields).getResult().getId();
        DocumentSnapshot document = dreams.document(id).get().getResult();
        return new Dream().toObject(document);
    }
}
