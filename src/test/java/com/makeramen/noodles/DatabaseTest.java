/*
 * Tests NoodlesDatabase directly: list and item order under each sort flag, the Today and Tomorrow
 * day lists, the move from Tomorrow to Today on a new day, and upgrades from older files. Each
 * test starts from the database that a fresh NoodlesDatabase creates, which holds the two day
 * lists and two seeded lists. rows and notes flatten cursors to strings so that a whole result is
 * checked by one assertion.
 */
package com.makeramen.noodles;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    Application app = RuntimeEnvironment.getApplication();
    NoodlesDatabase db = new NoodlesDatabase(app);

    /** The rows of a query on the app's database, one string each. */
    List<String> rows(String sql, String... args) {
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Columns are joined with spaces, e.g. "5 x 3 0 0 9".
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) {
                row.append(' ').append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    List<String> notes(int listId, boolean crossed, boolean priority, boolean alpha) {
        List<String> notes = new ArrayList<String>();
        Cursor c = db.itemsCursor(listId, crossed, priority, alpha);
        while (c.moveToNext()) {
            // crossed is stored as the text "true" or "false"; a crossed note gets a "+".
            notes.add(c.getString(c.getColumnIndex("note")) + (c.getString(c.getColumnIndex("crossed")).equals("true") ? "+" : ""));
        }
        c.close();
        return notes;
    }

    @Test
    public void listNamesAndIdsLineUpInEachOrder() {
        db.createList(null, "Zed", true);
        db.createList(null, "Alpha", false);
        // Zed, made with the last argument true, ends up after the seeded lists, and Alpha, made
        // with false, before them. With day lists off and alpha on, only the four named lists
        // remain, sorted by name.
        assertEquals(asList("Today", "Tomorrow", "Alpha", "Example To Do List", "Instructions", "Zed"),
                asList(db.getListArray(true, false)));
        assertEquals(asList("Alpha", "Example To Do List", "Instructions", "Zed"), asList(db.getListArray(false, true)));
        // In all four flag settings, names and ids must describe the same lists in the same order.
        for (boolean dayLists : new boolean[] { true, false }) {
            for (boolean alpha : new boolean[] { true, false }) {
                String[] names = db.getListArray(dayLists, alpha);
                int[] ids = db.getListIdArray(dayLists, alpha);
                assertEquals(names.length, ids.length);
                for (int i = 0; i < ids.length; i++) {
                    assertEquals(asList(names[i]), rows("SELECT name FROM lists WHERE _id = ?", "" + ids[i]));
                }
            }
        }
    }

    @Test
    public void itemOrderFollowsEachSortFlag() {
        int list = (int) db.createList(null, "Sorts", false);
        db.createItem(null, list, "a", "", 2, false);
        db.crossItem((int) db.createItem(null, list, "c", "", 0, false), true);
        db.createItem(null, list, "b", "", 1, false);
        // With no flag the newest item comes first (b, c, a). The crossed flag moves crossed items
        // last, the priority flag sorts by ascending priority number (c=0, b=1, a=2), and alpha
        // sorts by note.
        assertEquals(asList("b", "c+", "a"), notes(list, false, false, false));
        assertEquals(asList("b", "a", "c+"), notes(list, true, false, false));
        assertEquals(asList("c+", "b", "a"), notes(list, false, true, false));
        assertEquals(asList("a", "b", "c+"), notes(list, false, false, true));
    }

    @Test
    public void dayListsTakeItemsByListOrFlag() {
        int list = (int) db.createList(null, "Home", false);
        int flagged = (int) db.createItem(null, list, "flagged", "", 3, false);
        int plain = (int) db.createItem(null, list, "plain", "", 3, false);
        db.createItem(null, NoodlesDatabase.DAY_TODAY, "filed", "", 3, false);
        db.toggleToday(flagged);
        db.crossItem(plain, true);
        // Today lists the items filed in it and the items flagged by toggleToday; plain stays out
        // because it was never flagged.
        assertEquals(asList("filed", "flagged"), notes(NoodlesDatabase.DAY_TODAY, false, false, false));
        db.crossItem(flagged, true);
        // Only filed remains uncrossed on Today.
        assertEquals(1, db.getUncrossedCount(null, NoodlesDatabase.DAY_TODAY));
        db.unCrossList(NoodlesDatabase.DAY_TODAY);
        // Uncrossing Today uncrosses flagged in its own list, while plain, which is not on Today,
        // stays crossed.
        assertEquals(asList("plain+", "flagged"), notes(list, false, false, false));
        db.crossItem(flagged, true);
        db.purgeList(NoodlesDatabase.DAY_TODAY);
        // Purging Today deletes the crossed flagged item from its home list; plain is left.
        assertEquals(asList("plain+"), notes(list, false, false, false));
    }

    @Test
    public void firstOpenOfANewDayMovesTomorrowToToday() {
        int list = (int) db.createList(null, "Home", false);
        int flagged = (int) db.createItem(null, list, "flagged", "", 3, false);
        db.createItem(null, NoodlesDatabase.DAY_TOMORROW, "filed", "", 3, false);
        // A second toggle moves the item from Today to Tomorrow.
        db.toggleToday(flagged);
        db.toggleToday(flagged);
        db.close();
        // Reopening on the same day leaves both items under Tomorrow.
        db = new NoodlesDatabase(app);
        assertEquals(asList("filed", "flagged"), notes(NoodlesDatabase.DAY_TOMORROW, false, false, false));
        db.close();

        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        db = new NoodlesDatabase(app);
        // A day later the first open shows both items under Today; the item filed in Tomorrow
        // still appears there too, while the flagged one has left it.
        assertEquals(asList("filed", "flagged"), notes(NoodlesDatabase.DAY_TODAY, false, false, false));
        assertEquals(asList("filed"), notes(NoodlesDatabase.DAY_TOMORROW, false, false, false));
    }

    /**
     * Writes a file at the app's database path with the given version and the old columns, plus
     * the extra columns given for items and lists; the next NoodlesDatabase open upgrades it.
     */
    SQLiteDatabase oldFile(int version, String items, String lists) {
        app.getDatabasePath(NoodlesDatabase.DB_NAME).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(NoodlesDatabase.DB_NAME), null);
        old.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY, note TEXT, details TEXT, crossed TEXT, list INTEGER" + items + ")");
        old.execSQL("CREATE TABLE lists (_id INTEGER PRIMARY KEY, name TEXT" + lists + ")");
        old.setVersion(version);
        return old;
    }

    @Test
    public void upgradeFromVersion1KeepsRowsAndNumbersThem() {
        SQLiteDatabase old = oldFile(1, "", "");
        old.execSQL("INSERT INTO lists VALUES (4, 'Work'), (9, 'Home')");
        old.execSQL("INSERT INTO items VALUES (5, 'x', '', 'false', 9), (7, 'y', 'd', 'true', 4)");
        old.close();
        // Version 1 items get priority 3, sort_id numbered 0 and 1 in _id order, and today 0.
        // Lists get positions 0 and 1 in _id order, and Today and Tomorrow are added with ids -2
        // and -1, which are also their position and today values.
        assertEquals(asList("5 x 3 0 0 9", "7 y 3 1 0 4"),
                rows("SELECT _id, note, priority, sort_id, today, list FROM items ORDER BY _id"));
        assertEquals(asList("-2 Today -2 -2", "-1 Tomorrow -1 -1", "4 Work 0 0", "9 Home 1 0"),
                rows("SELECT _id, name, position, today FROM lists ORDER BY _id"));
        assertEquals(9, db.getReadableDatabase().getVersion());
    }

    @Test
    public void upgradeFromVersion7AddsDayColumnsAndLists() {
        SQLiteDatabase old = oldFile(7, ", priority INTEGER, sort_id INTEGER", ", position INTEGER");
        old.execSQL("INSERT INTO lists VALUES (1, 'Work', 5)");
        old.execSQL("INSERT INTO items VALUES (2, 'x', '', 'false', 1, 0, 6)");
        old.close();
        // Existing priority and sort_id values survive; only today is added, as 0.
        assertEquals(asList("2 x 0 6 0"), rows("SELECT _id, note, priority, sort_id, today FROM items"));
        assertEquals(asList("Today", "Tomorrow", "Work"), asList(db.getListArray(true, false)));
    }
}
