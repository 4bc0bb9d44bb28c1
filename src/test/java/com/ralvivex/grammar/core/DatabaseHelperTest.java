/*
 * Checks DatabaseHelper's shared instance against a fresh data folder. The first
 * getWritableDatabase copies grammarapp.sqlite into place. Each connection has user.sqlite
 * attached as user and foreign keys turned on. Close ends the connection, and the next get opens a
 * new one. resetStatics runs first, so that no helper kept from another test skips the copy.
 */
package com.ralvivex.grammar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.grammar.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHelper: the first open copies the shipped database; every connection gets "user". */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private String userFile(SQLiteDatabase db) {
        Cursor c = db.rawQuery("PRAGMA database_list", null);
        String file = null;
        while (c.moveToNext()) {
            if ("user".equals(c.getString(1))) {
                file = c.getString(2);
            }
        }
        c.close();
        return file;
    }

    @Test
    public void firstOpenCopiesDataAttachesUserAndClosesOnLastClose() {
        // Proves the copy has not happened yet: the file must not exist before getInstance.
        assertFalse(context.getDatabasePath("grammarapp.sqlite").exists());
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteDatabase second = DatabaseHelper.getInstance(context).getWritableDatabase();

        assertEquals(context.getDatabasePath("grammarapp.sqlite").getPath(), db.getPath());
        // Version 4, lesson 11's title and a count of 6 lessons can only come from the shipped
        // data, not from an empty new database.
        assertEquals(4, db.getVersion());
        assertEquals("Plural nouns", DatabaseUtils.stringForQuery(db, "SELECT title FROM lesson WHERE id = ?", new String[]{"11"}));
        assertEquals(6, DatabaseUtils.queryNumEntries(db, "lesson"));
        assertEquals(context.getDatabasePath("user.sqlite").getPath(), userFile(db));
        // foreign_keys is a setting of each connection, so 1 here means it is set on this
        // connection itself.
        assertEquals(1, DatabaseUtils.longForQuery(db, "PRAGMA foreign_keys", null));

        assertTrue(second.isOpen());
        // One close ends db, even though it was fetched through two getInstance calls.
        helper.close();
        assertFalse(db.isOpen());

        // The new connection must attach user again, because an ATTACH lasts only as long as the
        // connection that made it.
        SQLiteDatabase reopened = helper.getReadableDatabase();
        assertNotSame(db, reopened);
        assertEquals(context.getDatabasePath("user.sqlite").getPath(), userFile(reopened));
        // After the reopen the copied data is still there.
        assertEquals(6, DatabaseUtils.queryNumEntries(reopened, "lesson"));
    }
}
