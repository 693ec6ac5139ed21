package com.caltelor.streetsweeper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the crew provider declared in the manifest, reached through the app's content resolver. */
@RunWith(RobolectricTestRunner.class)
public class LocContentProviderTest {

    /**
     * Builds the two column values that every insert and update here uses; crew is stored as text,
     * so later reads compare it as "9" and not as a number.
     */
    private static ContentValues crew(String email, String crew) {
        ContentValues v = new ContentValues();
        v.put("email", email);
        v.put("crew", crew);
        return v;
    }

    @Test
    public void insertQueryUpdateDeleteCrewRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri todos = Uri.parse("content://com.database.hw_crew/todos");

        // insert returns the new row's URI, and parseId takes its trailing numeric segment;
        // withAppendedId below joins it back onto the collection URI to address just that row.
        long id = ContentUris.parseId(resolver.insert(todos, crew("tara@pinecrest.gov", "7")));
        // A second row with a different crew lets the selection delete below prove that it removes
        // only the matching row.
        resolver.insert(todos, crew("tom@pinecrest.gov", "8"));
        Uri row = ContentUris.withAppendedId(todos, id);
        // An update through the row URI must touch exactly one row, changing that row's crew from
        // 7 to 9.
        assertEquals(1, resolver.update(row, crew("tara@pinecrest.gov", "9"), null, null));

        // The projection order fixes the column indexes read below: 1 is email and 2 is crew.
        try (Cursor c = resolver.query(row, new String[] {"_id", "email", "crew"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("tara@pinecrest.gov", c.getString(1));
            assertEquals("9", c.getString(2));
            assertEquals(1, c.getCount());
        }
        // The selection delete on the collection URI removes only the crew 8 row, which leaves the
        // updated row for the by-id delete; with both rows gone, the unfiltered query counts zero.
        assertEquals(1, resolver.delete(todos, "crew = ?", new String[] {"8"}));
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(todos, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void insertedRowUriReachesTheRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(Uri.parse("content://com.database.hw_crew/todos"), crew("jane@pinecrest.gov", "4"));
        try (Cursor c = resolver.query(row, new String[] {"email"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("jane@pinecrest.gov", c.getString(0));
        }
        assertEquals(1, resolver.delete(row, null, null));
    }
}
