/*
 * Shows every list stored in NoodlesDatabase in a drag-reorderable list view, and lets the user
 * add, rename, delete and open lists and back up or restore the database file on external storage.
 * onStart reads the preferences and calls openDb, or first offers to restore when the working file
 * is missing but a backup exists; onStop closes the cursor and database and refreshes the widget.
 * mListCursor is shared by clicks, the context menu, dialogs and drops, which move it to a row and
 * read columns through the indices found in openDb. Rename mode is marked by mListView.draggable
 * being false; the context menu sets it, and saving or Back clears it. File copies run on
 * AsyncTasks, and a restore reopens the database when it ends.
 */
package com.makeramen.noodles.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.makeramen.noodles.NoodlesDatabase;
import com.makeramen.noodles.R;
import com.makeramen.noodles.adapters.ListOfListsAdapter;
import com.makeramen.noodles.providers.TodayWidgetProvider;
import com.makeramen.noodles.views.TouchInterceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Application;
import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

public class ListOfListsActivity extends ListActivity implements TouchInterceptor.DropListener {

  /**
   * Read in onStart with getInt, which yields 0 when the key is absent.
   */
  public static final String EXTRA_LIST_ID = "listId";
  /**
   * Carries the clicked row's cursor position, not a list id, to NoodlesActivity.
   */
  public static final String EXTRA_INDEX = "listIndex";

  /**
   * All three context items are added with order 0, so the add calls decide their display order.
   */
  public static final int OPEN_LIST_ID = Menu.FIRST;
  public static final int DELETE_LIST_ID = Menu.FIRST + 2;
  public static final int EDIT_LIST_ID = Menu.FIRST + 1;

  /**
   * Resolved against Environment.getDataDirectory(), while BACKUP_DB is resolved against the
   * external storage directory.
   */
  public static final String WORKING_DB = "data/com.makeramen.noodles/databases/noodles";
  public static final String BACKUP_DB = "noodles/backupdb";

  public static final int DIALOG_DELETE = 1;
  public static final int DIALOG_AUTO_RESTORE = 2;
  public static final int DIALOG_MANUAL_BACKUP = 3;
  public static final int DIALOG_MANUAL_RESTORE = 4;

  private TouchInterceptor mListView;
  private ImageButton mButton;
  private EditText mEditText;

  /**
   * Row position the context menu last acted on; the delete dialog reads it when confirmed.
   */
  private int currentPosition;

  private NoodlesDatabase mDb;

  private ListOfListsAdapter mAdapter;

  /**
   * Reread from preferences on every onStart, so a change made in EditPreferencesActivity applies
   * when this screen returns.
   */
  private boolean INSERT_END;
  private boolean SORT_LIST_ALPHA;
  private boolean TODAY_LIST_ON;

  /**
   * Set by openDb from the current cursor and valid only for that cursor.
   */
  protected int COL_LIST_ID;
  protected int COL_LIST_TITLE;
  protected int COL_LIST_ORDER;

  /**
   * Id of the list being renamed; meaningful only while mListView.draggable is false.
   */
  private int editId;

  private Cursor mListCursor;
  /**
   * Writable handle fetched again on each drop.
   */
  private SQLiteDatabase tddb;

  private Menu mMenu;
  /**
   * Saved so the hardware MENU key can open the overflow submenu.
   */
  private int subMenuId;

  /**
   * One intent is reused for both NoodlesActivity and the preferences screen, so an EXTRA_INDEX
   * put by openList stays on it when preferences are opened.
   */
  private Intent mIntent;

  /**
   * Created right before each restore task starts and dismissed in that task's onPostExecute.
   */
  public ProgressDialog mProgressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Application.config().setDisableContextMenu(true);
    setContentView(R.layout.list);
    mListView = (TouchInterceptor) findViewById(android.R.id.list);
    mEditText = (EditText) findViewById(R.id.input);
    mButton = (ImageButton) findViewById(R.id.button_add);

    // Long presses on rows reach onCreateContextMenu.
    registerForContextMenu(mListView);

    mListView.setOnItemClickListener(listItemClick);
    // Keeps the keyboard hidden on entry and resizes the window so the input field stays visible
    // when it opens.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Completed drags are reported to onDrop.
    mListView.setDropListener(this);
    mEditText.setText(null);
  }

  protected AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long list_id) {
      openList(position);
    }
  };

  public void onStart() {
    super.onStart();
    final Resources res = getResources();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    INSERT_END = prefs.getBoolean(res.getString(R.string.pref_key_insert_end), false);
    SORT_LIST_ALPHA = prefs.getBoolean(res.getString(R.string.pref_key_sort_list_alpha), false);
    TODAY_LIST_ON = prefs.getBoolean(res.getString(R.string.pref_key_today_list), true);

    if (TODAY_LIST_ON) mListView.minItem = 2;
    else {
      mListView.minItem = 0;
    }

    // A restore is offered only when external storage is mounted and the working database file is
    // absent while a backup exists.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File data = Environment.getDataDirectory();
      File sdcard = Environment.getExternalStorageDirectory();
      File workingDb = new File(data, WORKING_DB);
      File backupDb = new File(sdcard, BACKUP_DB);

      if (!workingDb.exists() && backupDb.exists()) {
        // The database stays unopened until this dialog is answered. Either button, or Back, ends in
        // openDb, and the restore path waits until the copy finishes.
        showDialog(DIALOG_AUTO_RESTORE);
      } else
        openDb();
    } else
      openDb();

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // the Today list id asks to open the first list directly
    if (TODAY_LIST_ON && extras != null && extras.getInt(EXTRA_LIST_ID) == NoodlesDatabase.DAY_TODAY) {
      openList(0);
      // The extras are cleared because onStart runs again on return from NoodlesActivity; left in
      // place, they would reopen the first list every time.
      intent.replaceExtras((Bundle) null);
    }
  }

  public void openDb() {
    // The adapter is detached before the old cursor closes, so the list never draws from a closed
    // cursor.
    mListView.setAdapter(null);
    if (mListCursor != null)
      mListCursor.close();
    if (mDb != null)
      mDb.close();

    mDb = new NoodlesDatabase(this);
    mListCursor = mDb.listsCursor(TODAY_LIST_ON, SORT_LIST_ALPHA);

    // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks one of these
    // columns.
    COL_LIST_ID = mListCursor.getColumnIndexOrThrow("_id");
    COL_LIST_TITLE = mListCursor.getColumnIndexOrThrow("name");
    COL_LIST_ORDER = mListCursor.getColumnIndexOrThrow("position");

    mAdapter = new ListOfListsAdapter(this, mListCursor, mDb);
    mListView.setAdapter(mAdapter);

    // The tag is false under alphabetical sorting and true when the manual order applies.
    if (SORT_LIST_ALPHA)
      mListView.setTag(false);
    else
      mListView.setTag(true);
  }

  @Override
  public void onStop() {
    // Each onStart opens the database again through openDb, so both handles are released on every
    // stop; mDb is nulled so openDb does not close it a second time.
    super.onStop();
    if (mListCursor != null)
      mListCursor.close();
    if (mDb != null) {
      mDb.close();
      mDb = null;
    }
    mListView.setAdapter(null);
    Intent updateWidgetIntent = new Intent(this, TodayWidgetProvider.UpdateService.class);
    startService(updateWidgetIntent);
  }

  @Override
  public void onDestroy() {
    // auto backup
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    boolean autoBackup = prefs.getBoolean(getResources().getString(R.string.pref_key_auto_backup),
        false);
    // Runs with no argument, so this backup shows no toast on success or on failure.
    if (autoBackup)
      new ExportDatabaseTask().execute();
    super.onDestroy();
  }

  public void buttonClickHandler(View target) {
    final InputMethodManager imm;

    switch (target.getId()) {

    case R.id.button_add:
      String listName = mEditText.getText().toString();
      // Text such as "   " trims to length 0; nothing is saved, rename mode stays on if it was on,
      // and only the keyboard is hidden.
      if (listName.trim().length() > 0) {
        // A non-draggable list means rename mode, so the text renames editId instead of creating a
        // list.
        if (!mListView.draggable) {
          mDb.editList(editId, listName);
          mButton.setImageResource(R.drawable.content_new);
          mListView.draggable = true;
          mListView.invalidateViews(); // update adapter, font
        } else
          mDb.createList(null, listName, INSERT_END);
        // The cursor is requeried so the new or renamed row shows at once.
        mListCursor.requery();
        mListView.invalidateViews();
        mEditText.setText(null);
      }
      imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Managed dialogs are built once per id and then reused, so per-showing changes belong in
    // onPrepareDialog.
    Dialog mDialog = null;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    switch (id) {

    case DIALOG_DELETE:
      mDialog = builder.setMessage(R.string.list_delete_confirm)
          .setPositiveButton(R.string.list_delete_pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // currentPosition is used because the cursor may have been moved since the menu item
              // was picked.
              mListCursor.moveToPosition(currentPosition);
              mDb.deleteList(mListCursor.getInt(COL_LIST_ID));
              mListCursor.requery();
              mListView.invalidateViews();
            }
          }).setNegativeButton(R.string.list_delete_neg, null).create();
      break;

    case DIALOG_AUTO_RESTORE:
      mDialog = builder.setTitle(R.string.dialog_auto_restore_title)
          .setMessage(R.string.dialog_auto_restore_message)
          .setPositiveButton(R.string.dialog_auto_restore_pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              mProgressDialog = ProgressDialog.show(ListOfListsActivity.this, "",
                  "Restoring from SD Card...", true);
              // No argument is passed, so a successful auto restore shows no toast; failure still
              // shows one.
              new RestoreDatabaseTask().execute();
            }
          })
          .setNegativeButton(R.string.dialog_auto_restore_neg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              openDb();
            }
          }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              openDb();
            }
          }).create();
      break;

    case DIALOG_MANUAL_BACKUP:
      mDialog = builder.setTitle(R.string.dialog_man_backup_title)
          .setMessage(R.string.dialog_man_backup_message)
          .setPositiveButton(R.string.dialog_man_backup_pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // Passing true makes the task toast its outcome.
              new ExportDatabaseTask().execute(true);
            }
          }).setNegativeButton(R.string.dialog_man_backup_neg, null).create();
      break;

    case DIALOG_MANUAL_RESTORE:
      mDialog = builder.setTitle(R.string.dialog_man_restore_title)
          .setMessage(R.string.dialog_man_restore_message)
          .setPositiveButton(R.string.dialog_man_restore_pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // The open database is released first, so the copy does not go under a live
              // connection.
              mListView.setAdapter(null);
              mListCursor.close();
              mDb.close();
              mProgressDialog = ProgressDialog.show(ListOfListsActivity.this, "",
                  "Restoring from SD Card...", true);
              // true makes the task toast on success as well as on failure.
              new RestoreDatabaseTask().execute(true);
            }
          }).setNegativeButton(R.string.dialog_man_restore_neg, null).create();
      break;
    }

    return mDialog;
  }

  /**
   * Optional method to customize a dialog each time it is opened.
   */
  @Override
  protected void onPrepareDialog(int dialog_id, Dialog dialog) {
    // Only the delete dialog is changed: its button with id button1 is colored red each time it is
    // shown.
    switch (dialog_id) {

    case (DIALOG_DELETE):
      Button b = (Button) dialog.findViewById(R.id.button1);
      b.setTextColor(Color.RED);
      break;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
    // The text field keeps the standard context menu; list rows get the app's own items.
    if (v.equals(mEditText)) {
      super.onCreateContextMenu(menu, v, menuInfo);
    } else {
      menu.add(0, OPEN_LIST_ID, 0, R.string.list_open);
      AdapterView.AdapterContextMenuInfo info;
      info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The cursor is moved to the long-pressed row to read its id.
      mListCursor.moveToPosition(info.position);
      int list_id = mListCursor.getInt(COL_LIST_ID);
      // Only Today and Tomorrow lose rename and delete. They can still be opened.
      if (list_id != NoodlesDatabase.DAY_TODAY && list_id != NoodlesDatabase.DAY_TOMORROW) {
        menu.add(0, EDIT_LIST_ID, 0, R.string.list_rename);
        menu.add(0, DELETE_LIST_ID, 0, R.string.list_delete);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    AdapterView.AdapterContextMenuInfo info;

    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // Kept in a field because the delete dialog confirms later, after this method returns.
    currentPosition = info.position;

    InputMethodManager imm;

    switch (item.getItemId()) {
    case OPEN_LIST_ID:
      return openList(currentPosition);
    case EDIT_LIST_ID:
      // Disabling drag also turns the add button into the save-rename action used by
      // buttonClickHandler.
      mListView.draggable = false;
      mListCursor.moveToPosition(currentPosition);
      editId = mListCursor.getInt(COL_LIST_ID);
      mButton.setImageResource(R.drawable.refresh);
      mEditText.setText(mListCursor.getString(COL_LIST_TITLE));
      mEditText.requestFocus();
      mEditText.selectAll();

      imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(mEditText, 0);
      return true;
    case DELETE_LIST_ID:
      mListCursor.moveToPosition(currentPosition);
      showDialog(DIALOG_DELETE);
      return true;
    }
    return super.onContextItemSelected(item);
  }

  public boolean openList(int position) {
    if (mIntent == null)
      mIntent = new Intent(this, NoodlesActivity.class);
    else
      mIntent.setClass(this, NoodlesActivity.class);
    // NoodlesActivity receives the row position, so it must resolve lists in the same order as
    // this cursor.
    mIntent.putExtra(EXTRA_INDEX, position);
    startActivity(mIntent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.solid);
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu XML resource.
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.list_of_lists_menu, menu);
    mMenu = menu;
    // The id is taken from the inflated item so the MENU key handler can open the same submenu.
    subMenuId = mMenu.findItem(R.id.menu_submenu).getItemId();

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_backup:
      showDialog(DIALOG_MANUAL_BACKUP);
      return true;
    case R.id.menu_restore:
      showDialog(DIALOG_MANUAL_RESTORE);
      return true;
    case R.id.menu_preferences:
      // Reusing mIntent keeps any EXTRA_INDEX left by openList.
      if (mIntent == null)
        mIntent = new Intent(this, EditPreferencesActivity.class);
      else
        mIntent.setClass(this, EditPreferencesActivity.class);
      startActivity(mIntent);
      overridePendingTransition(R.anim.slide_in_bottom, R.anim.solid);
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onKeyUp(int keycode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (keycode) {
      case KeyEvent.KEYCODE_BACK:
        // In rename mode Back cancels the rename without saving and is consumed; outside it, Back
        // falls through to the default handling.
        if (!mListView.draggable) {
          mEditText.setText(null);
          mButton.setImageResource(R.drawable.content_new);
          mListView.draggable = true;
          mListView.invalidateViews();
          return true;
        }
        break;
      case KeyEvent.KEYCODE_MENU:
        // mMenu is set only once onCreateOptionsMenu has run.
        mMenu.performIdentifierAction(subMenuId, 0);
        return true;
      }
    }
    return super.onKeyUp(keycode, event);
  }

  /*
   * Drop listener: stores the new list order after a drag and drop.
   */
  @Override
  public void onDrop(int from, int to) {
    // Reorders by rewriting "position" values: the dragged row takes the target row's value, and
    // every row between them takes its neighbour's old value. Example: rows 0 to 3 with positions
    // 10, 20, 30, 40 and a drop from 1 to 3: row 1 gets 40, row 2 gets 20 and row 3 gets 30, so
    // the new order is rows 0, 2, 3, 1. The cursor still holds the old values until requery, which
    // is what lets each step read the value it replaces. When from equals to, nothing is written.
    ContentValues values = new ContentValues();
    String where = "_id = ?";
    String[] wherearg = new String[1];
    tddb = mDb.getWritableDatabase();
    if (from < to) {
      mListCursor.moveToPosition(to);
      int toidx = mListCursor.getInt(COL_LIST_ORDER);
      mListCursor.moveToPosition(from);
      values.put("position", toidx);
      wherearg[0] = mListCursor.getString(COL_LIST_ID);
      // All updates commit together or none do, so a failure midway cannot leave two rows sharing
      // a slot.
      tddb.beginTransaction();
      try {
        tddb.update("lists", values, where, wherearg);
        // last starts at the dragged row's old value, the slot freed for the next row.
        int last = mListCursor.getInt(COL_LIST_ORDER);
        for (int i = from + 1; i <= to; i++) {
          mListCursor.moveToPosition(i);
          values.put("position", last);
          wherearg[0] = mListCursor.getString(COL_LIST_ID);
          tddb.update("lists", values, where, wherearg);
          last = mListCursor.getInt(COL_LIST_ORDER);
        }
        tddb.setTransactionSuccessful();
      } finally {
        tddb.endTransaction();
      }
    } else if (from > to) {
      // Mirror case: from 3 to 1 with positions 10, 20, 30, 40 gives row 3 the value 20, row 2 the
      // value 40 and row 1 the value 30, so the new order is rows 0, 3, 1, 2.
      mListCursor.moveToPosition(to);
      long toidx = mListCursor.getLong(COL_LIST_ORDER);
      mListCursor.moveToPosition(from);
      values.put("position", toidx);
      wherearg[0] = mListCursor.getString(COL_LIST_ID);
      tddb.beginTransaction();
      try {
        tddb.update("lists", values, where, wherearg);
        int last = mListCursor.getInt(COL_LIST_ORDER);
        for (int i = from - 1; i >= to; i--) {
          mListCursor.moveToPosition(i);
          values.put("position", last);
          wherearg[0] = mListCursor.getString(COL_LIST_ID);
          tddb.update("lists", values, where, wherearg);
          last = mListCursor.getInt(COL_LIST_ORDER);
        }
        tddb.setTransactionSuccessful();
      } finally {
        tddb.endTransaction();
      }
    }
    // Requery loads the written order before the views redraw.
    mListCursor.requery();
    mListView.invalidateViews();
  }

  /**
   * Copies the working database file to the backup path on external storage; a true argument turns
   * on result toasts.
   */
  private class ExportDatabaseTask extends AsyncTask<Boolean, Void, Boolean> {

    boolean doToast = false;

    @Override
    protected Boolean doInBackground(Boolean... params) {

      // No argument, as used by the auto backup, leaves doToast false.
      if (params.length > 0)
        doToast = params[0];

      File data = Environment.getDataDirectory();
      File workingDb = new File(data, WORKING_DB);
      File backupDb = new File(Environment.getExternalStorageDirectory(), BACKUP_DB);

      boolean result = false;

      // If the working file is missing or storage is not mounted, nothing is copied and the task
      // reports failure.
      if (workingDb.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        // Creates the backup's parent directory on first use.
        backupDb.getParentFile().mkdirs();
        try {
          // createNewFile does nothing when the file already exists; the output stream truncates
          // it in either case.
          backupDb.createNewFile();
          copyFile(workingDb, backupDb);
          result = true;
        } catch (IOException e) {
          Log.e("noodles", e.getMessage(), e);
          result = false;
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {

      // The result is only shown as a toast, and only for manual backups.
      if (success.booleanValue()) {
        if (doToast)
          Toast.makeText(
              ListOfListsActivity.this, R.string.toast_backup_success, Toast.LENGTH_LONG)
            .show();
      } else {
        if (doToast)
          Toast.makeText(
              ListOfListsActivity.this, R.string.toast_backup_fail, Toast.LENGTH_LONG)
            .show();
      }
    }

    /**
     * A single transferTo call copies from offset 0 for the source's size; channels and streams
     * are closed in the finally block even when the copy throws.
     */
    void copyFile(File src, File dst) throws IOException {
      FileInputStream inStream = new FileInputStream(src);
      FileChannel inChannel = inStream.getChannel();
      FileOutputStream outStream = new FileOutputStream(dst);
      FileChannel outChannel = outStream.getChannel();
      try {
        inChannel.transferTo(0, inChannel.size(), outChannel);
      } finally {
        if (inChannel != null)
          inChannel.close();
        if (outChannel != null)
          outChannel.close();
        if (inStream != null)
          inStream.close();
        if (outStream != null)
          outStream.close();
      }
    }
  }

  /**
   * Copies the backup file over the working database file, then reopens the database on the main
   * thread.
   */
  private class RestoreDatabaseTask extends AsyncTask<Boolean, Void, Boolean> {

    boolean doToast = false;

    @Override
    protected Boolean doInBackground(Boolean... params) {

      if (params.length > 0)
        doToast = params[0];

      File data = Environment.getDataDirectory();
      File workingDb = new File(data, WORKING_DB);
      File backupDb = new File(Environment.getExternalStorageDirectory(), BACKUP_DB);

      boolean result = false;

      // Without mounted storage or an existing backup, nothing is copied and the task reports
      // failure.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && backupDb.exists()) {
        // Creates the databases directory, which may not exist yet when no working file does.
        workingDb.getParentFile().mkdirs();
        try {
          backupDb.createNewFile();
          copyFile(backupDb, workingDb);
          result = true;
        } catch (IOException e) {
          Log.e("noodles", e.getMessage(), e);
          result = false;
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {

      // Every path that starts this task has already shown mProgressDialog.
      mProgressDialog.dismiss();
      if (success.booleanValue()) {
        if (doToast)
          Toast.makeText(ListOfListsActivity.this, R.string.toast_restore_success, Toast.LENGTH_LONG)
            .show();
        // openDb runs on both outcomes so the list reappears whether or not the copy worked.
        openDb();
      } else {
        // The failure toast ignores doToast, so the auto restore reports failures too.
        Toast.makeText(ListOfListsActivity.this, R.string.toast_restore_fail, Toast.LENGTH_LONG).show();
        openDb();
      }
    }

    /**
     * Same copy as ExportDatabaseTask.copyFile, here run in the opposite direction.
     */
    void copyFile(File src, File dst) throws IOException {
      FileInputStream inStream = new FileInputStream(src);
      FileChannel inChannel = inStream.getChannel();
      FileOutputStream outStream = new FileOutputStream(dst);
      FileChannel outChannel = outStream.getChannel();
      try {
        inChannel.transferTo(0, inChannel.size(), outChannel);
      } finally {
        if (inChannel != null)
          inChannel.close();
        if (outChannel != null)
          outChannel.close();
        if (inStream != null)
          inStream.close();
        if (outStream != null)
          outStream.close();
      }
    }
  }
}
