/*
 * Tests backup to and restore from external storage through the lists screen's menu, and the offer
 * to restore when the app starts without a database. start() builds the screen and keeps its
 * controller, which addList, menu and shown then use, so each test calls start() first. Toasts and
 * the rows shown afterwards reveal each outcome.
 */
package com.makeramen.noodles;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.noodles.activities.ListOfListsActivity;

import org.holoeverywhere.preference.PreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    Application app = RuntimeEnvironment.getApplication();
    File backup;
    ActivityController<ListOfListsActivity> controller;

    /** The device's folders: WORKING_DB is the app's database file, and the card is mounted. */
    @Before
    public void deviceFolders() throws Exception {
        File databases = app.getDatabasePath(NoodlesDatabase.DB_NAME).getParentFile();
        databases.mkdirs();
        Path link = new File(Environment.getDataDirectory(), "data/com.makeramen.noodles/databases").toPath();
        Files.createDirectories(link.getParent());
        // Removes a link left by an earlier test, since createSymbolicLink fails when the path
        // already exists.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, databases.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once on the calling thread, so a backup or restore is finished when
        // the menu call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        backup = new File(Environment.getExternalStorageDirectory(), ListOfListsActivity.BACKUP_DB);
    }

    ListOfListsActivity start() {
        controller = Robolectric.buildActivity(ListOfListsActivity.class).setup();
        Ui.idle();
        return controller.get();
    }

    void addList(String name) {
        Ui.enter(controller.get(), R.id.button_add, name);
    }

    void menu(String title) {
        Ui.key(controller.get(), KeyEvent.KEYCODE_MENU);
        Ui.choose(title);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (String row : Ui.rows((ListView) controller.get().findViewById(android.R.id.list))) {
            // Rows read as "name count"; cutting at the last space keeps names that contain
            // spaces, so "Example To Do List 4" gives "Example To Do List".
            names.add(row.substring(0, row.lastIndexOf(' ')));
        }
        return names;
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void backupCopiesTheListsToTheCard() {
        start();
        addList("Saved");
        menu("Backup");
        assertEquals("Backed up to the SD card", toast());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // This order must match the screen's order for the final assertion to hold.
        Cursor c = copy.rawQuery("SELECT name FROM lists ORDER BY today, position DESC", null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        copy.close();
        assertEquals(shown(), names);
    }

    @Test
    public void restoreBringsBackTheBackup() {
        start();
        menu("Backup");
        addList("Later");
        // The list added after the backup is gone once the backup is restored.
        menu("Restore");
        assertEquals("Restored from the SD card", toast());
        assertEquals(asList("Today", "Tomorrow", "Example To Do List", "Instructions"), shown());
    }

    @Test
    public void restoreWithoutBackupFails() {
        start();
        menu("Restore");
        assertEquals("Restore failed: no backup found", toast());
    }

    void backupThenLoseDatabase() {
        start();
        addList("Saved");
        menu("Backup");
        // The screen is torn down and the database deleted, so the next start finds a backup but
        // no database and must show the restore dialog.
        controller.pause().stop().destroy();
        app.deleteDatabase(NoodlesDatabase.DB_NAME);
        start();
        assertEquals(controller.get().getString(R.string.dialog_auto_restore_message),
                ((TextView) Ui.dialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void startWithoutDatabaseOffersRestoreYes() {
        backupThenLoseDatabase();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Yes brings back the list that was saved in the backup.
        assertEquals(asList("Today", "Tomorrow", "Saved", "Example To Do List", "Instructions"), shown());
    }

    @Test
    public void startWithoutDatabaseOffersRestoreNo() {
        backupThenLoseDatabase();
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // No leaves a new database with only the seeded lists.
        assertEquals(asList("Today", "Tomorrow", "Example To Do List", "Instructions"), shown());
    }

    @Test
    public void startWithoutDatabaseBackOnRestoreDialogStartsEmpty() {
        backupThenLoseDatabase();
        // Back closes the dialog without restoring; adding a list afterwards shows that the new
        // database still works.
        Ui.dialog().onBackPressed();
        Ui.idle();
        addList("New");
        assertEquals(asList("Today", "Tomorrow", "New", "Example To Do List", "Instructions"), shown());
    }

    @Test
    public void autoBackupOnLeavingSilently() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_auto_backup), true).commit();
        start();
        // The backup is written only when the screen is left, and no toast is shown for it.
        assertFalse(backup.exists());
        controller.pause().stop().destroy();
        Ui.idle();
        assertTrue(backup.exists());
        assertNull(ShadowToast.getLatestToast());
    }
}
