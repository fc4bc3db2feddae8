/*
 * Shows the items of one to-do list and lets the user add, edit, cross off, reorder, move, delete
 * and purge them, switching lists from an action-bar dropdown. The row position of mListCursor
 * marks the list being shown, and mItemCursor holds that list's items. Each change goes to
 * NoodlesDatabase, then the item cursor is requeried and the list views are invalidated. A false
 * list.draggable marks edit mode, with the edited item's id kept as buttonAdd's tag.
 * currentPosition picks the item that the dialogs and the editor act on.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.makeramen.noodles.NoodlesDatabase;
import com.makeramen.noodles.R;
import com.makeramen.noodles.adapters.ItemsAdapter;
import com.makeramen.noodles.providers.TodayWidgetProvider;
import com.makeramen.noodles.views.CrossView;
import com.makeramen.noodles.views.TouchInterceptor;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class NoodlesActivity extends ListActivity implements CrossView.OnCrossListener,
        ActionBar.OnNavigationListener, TouchInterceptor.DropListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

	/**
	 * Dialog ids passed to showDialog, built in onCreateDialog and refreshed before each showing
	 * in onPrepareDialog.
	 */
	static final int DIALOG_VIEW = 0;
	static final int DIALOG_PURGE = 1;
	static final int DIALOG_PRIORITY = 2;
	static final int DIALOG_DELETE = 3;
	static final int DIALOG_MOVE = 4;

	/**
	 * Priority values are kept as buttonPriority's tag and stored with items; they are also row
	 * indexes in the priority dialog, so they must stay 0 to 3 in this order.
	 */
	public static final int PRIORITY_HIGH = 0;
	public static final int PRIORITY_MED = 1;
	public static final int PRIORITY_LOW = 2;
	public static final int PRIORITY_NONE = 3;

	private SimpleCursorAdapter navigationAdapter;
	private ItemsAdapter mAdapter;
	private NoodlesDatabase mDb;
	/**
	 * Writable database opened on the first drag-and-drop that changes order, reused for later
	 * drops and closed in onDestroy.
	 */
	private SQLiteDatabase tddb;
	private CrossView cross;
	private TouchInterceptor list;
	private EditText input;
	private ImageButton buttonAdd;
	private ImageButton buttonPriority;
	/**
	 * Row in mItemCursor of the item last clicked or long-clicked; getNoteString and
	 * startEditingCurrentItem move the cursor to it.
	 */
	private int currentPosition;

	// cursors
	private Cursor mItemCursor;
	/**
	 * Shared with the navigation dropdown adapter, so a dropdown position is also a row position
	 * in this cursor.
	 */
	private Cursor mListCursor;

	// list columns
	private int COL_LIST_ID;
	private int COL_LIST_TITLE;

	// item columns
	private int COL_ITEM_ID;
	private int COL_ITEM_NOTE;
	private int COL_ITEM_CROSSED;
	private int COL_ITEM_DETAILS;
	private int COL_ITEM_PRIORITY;
	/**
	 * Column index of sort_id, the stored order value that onDrop rewrites.
	 */
	private int COL_ITEM_ORDER;

	// preferences
	private boolean SORT_PRIORITY;
	private boolean SORT_CROSSED;
	private boolean SORT_ITEM_ALPHA;
	private boolean SORT_LIST_ALPHA;
	private boolean INSERT_END;
	/**
	 * Read once in onCreate, so a changed preference applies only when the activity is created
	 * again.
	 */
	private boolean TODAY_LIST_ON;

	// drag handle stuff
	private Drawable mDragIcon;

	private Menu mMenu;
	/**
	 * Id of the submenu that the hardware menu key opens in onKeyUp.
	 */
	private int subMenuId;
	private ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.noodles);

		Resources res = getResources();

		// read preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SORT_PRIORITY = prefs.getBoolean(res.getString(R.string.pref_key_sort_priority), false);
		SORT_CROSSED = prefs.getBoolean(res.getString(R.string.pref_key_sort_crossed), false);
		SORT_ITEM_ALPHA = prefs.getBoolean(res.getString(R.string.pref_key_sort_item_alpha), false);
		SORT_LIST_ALPHA = prefs.getBoolean(res.getString(R.string.pref_key_sort_list_alpha), false);
		INSERT_END = prefs.getBoolean(res.getString(R.string.pref_key_insert_end), false);
		TODAY_LIST_ON = prefs.getBoolean(res.getString(R.string.pref_key_today_list), true);

		mDb = new NoodlesDatabase(this);

		// The index from the intent is used as a row position in this cursor, which is built with
		// the same today-list and sort flags used for the move dialog.
		mListCursor = mDb.listsCursor(TODAY_LIST_ON, SORT_LIST_ALPHA);
		COL_LIST_ID = mListCursor.getColumnIndexOrThrow("_id");
		COL_LIST_TITLE = mListCursor.getColumnIndexOrThrow("name");
		// A missing key or no extras give -1, which leaves the cursor before the first row.
		int currentListIndex = getIntent().getIntExtra(ListOfListsActivity.EXTRA_INDEX, -1);
		mListCursor.moveToPosition(currentListIndex);

		// this list must have been deleted
		if (mListCursor.isAfterLast() || mListCursor.isBeforeFirst()) {
			// On this early return mItemCursor stays null, which is why onDestroy checks it before
			// closing.
			finish();
			overridePendingTransition(R.anim.solid, R.anim.slide_out_right);
			return;
		}

		// Loads the items of the list at the cursor's current row, sorted according to the three
		// item-sort preferences.
		mItemCursor = mDb.itemsCursor(mListCursor.getInt(COL_LIST_ID), SORT_CROSSED, SORT_PRIORITY, SORT_ITEM_ALPHA);

		// item columns
		COL_ITEM_ID = mItemCursor.getColumnIndexOrThrow("_id");
		COL_ITEM_CROSSED = mItemCursor.getColumnIndexOrThrow("crossed");
		COL_ITEM_NOTE = mItemCursor.getColumnIndexOrThrow("note");
		COL_ITEM_DETAILS = mItemCursor.getColumnIndexOrThrow("details");
		COL_ITEM_PRIORITY = mItemCursor.getColumnIndexOrThrow("priority");
		COL_ITEM_ORDER = mItemCursor.getColumnIndexOrThrow("sort_id");

		// locate views
		cross = (CrossView) findViewById(R.id.cross);
		list = (TouchInterceptor) findViewById(android.R.id.list);
		input = (EditText) findViewById(R.id.input);
		buttonAdd = (ImageButton) findViewById(R.id.btn_add);
		buttonPriority = (ImageButton) findViewById(R.id.btn_priority);

		// Starts with no priority; createItem reads this tag when a new item is added.
		buttonPriority.setTag(PRIORITY_NONE);
		mAdapter = new ItemsAdapter(this, mItemCursor);
		list.setAdapter(mAdapter);

		mActionBar = getSupportActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The dropdown is backed by mListCursor itself, so onNavigationItemSelected can move that
		// same cursor to the chosen position.
		navigationAdapter = new SimpleCursorAdapter(mActionBar.getThemedContext(),
				R.layout.simple_dropdown_item_1line, mListCursor, new String[] { "name" },
				new int[] { android.R.id.text1 });
		mActionBar.setListNavigationCallbacks(navigationAdapter, this);
		mActionBar.setSelectedNavigationItem(currentListIndex);

		// register listeners
		cross.addOnCrossListener(this);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		list.setDropListener(this);

		// hide keyboard when starting activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mDragIcon = res.getDrawable(R.drawable.ic_mp_move);

		// With items sorted by name, the adapter hides drag handles and the list gets a false tag.
		if (SORT_ITEM_ALPHA) {
			mAdapter.showDragHandles = false;
			list.setTag(false);
		}

	}

	@Override
	public void onStop() {
		// Starts TodayWidgetProvider's update service whenever the activity stops, after any
		// changes made here.
		startService(new Intent(this, TodayWidgetProvider.UpdateService.class));
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// mListCursor is closed without a check because onCreate assigns it before its only early
		// return.
		mDb.close();
		if (tddb != null)
			tddb.close();
		if (mItemCursor != null)
			mItemCursor.close();
		mListCursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Moves the shared list cursor to the chosen row, then loads that list's items and hands
		// them to the adapter.
		mListCursor.moveToPosition(itemPosition);

		mItemCursor = mDb.itemsCursor(mListCursor.getInt(COL_LIST_ID), SORT_CROSSED, SORT_PRIORITY, SORT_ITEM_ALPHA);

		mAdapter.changeCursor(mItemCursor);

		mActionBar.setTitle(mListCursor.getString(COL_LIST_TITLE));

		// Switching lists also leaves edit mode: a null tag and draggable true make the add button
		// add a new item.
		buttonAdd.setImageResource(R.drawable.content_new);
		buttonAdd.setTag(null);
		list.draggable = true;
		mDragIcon.setAlpha(0xFF);
		list.invalidateViews();

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_VIEW:
			// An empty message is set here so the dialog has a message area, which onPrepareDialog
			// fills with the current item's text before each showing.
			mDialog = builder.setTitle(R.string.todo_view_title).setMessage("")
					.setNegativeButton(R.string.todo_view_edit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startEditingCurrentItem();
						}
					}).setNeutralButton(R.string.todo_view_move, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_MOVE);
						}
					}).setPositiveButton(R.string.todo_view_delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showDialog(DIALOG_DELETE);
						}
					}).create();
			break;

		case DIALOG_PURGE:
			mDialog = builder.setMessage(R.string.todo_purge_confirm)
					.setPositiveButton(R.string.todo_purge_pos, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// Purges the list at the list cursor's current row, then refreshes the
							// items.
							mDb.purgeList(mListCursor.getInt(COL_LIST_ID));
							mItemCursor.requery();
							list.invalidateViews();
						}
					}).setNegativeButton(R.string.todo_purge_neg, null).create();
			break;

		case DIALOG_PRIORITY:
			// The priorities array must list entries in PRIORITY_ order, because the chosen index
			// is passed on as a priority.
			mDialog = builder.setTitle(R.string.priority_title).setSingleChoiceItems(R.array.priorities, PRIORITY_NONE,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// The chosen row index is used directly as the new priority value.
							setPriorityButton(item);
							dialog.dismiss();
						}
					}).create();
			break;

		case DIALOG_DELETE:
			mDialog = builder.setMessage(R.string.todo_delete_confirm)
					.setPositiveButton(R.string.todo_delete_pos, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Takes the item id from the item cursor's current row, which
							// getNoteString moved to currentPosition while the view dialog was
							// being prepared.
							final int id = mItemCursor.getInt(COL_ITEM_ID);
							mDb.deleteItem(id);
							mItemCursor.requery();
							list.invalidateViews();

							// If the deleted item is the one being edited, edit mode ends: the
							// keyboard is hidden, dragging comes back and the input and priority
							// are reset.
							if (buttonAdd.getTag() != null && ((Integer) buttonAdd.getTag()).equals(id)
									&& !list.draggable) {
								buttonAdd.setImageResource(R.drawable.content_new);
								InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
								list.draggable = true;
								mDragIcon.setAlpha(0xFF);
								list.invalidateViews();
								input.setText(null);
								setPriorityButton(PRIORITY_NONE);
							}

						}
					}).setNegativeButton(R.string.todo_delete_neg, null).create();
			break;

		case DIALOG_MOVE:
			mDialog = builder.setTitle(R.string.todo_move_title)
					.setItems(mDb.getListArray(TODAY_LIST_ON, SORT_LIST_ALPHA), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int[] listIdArray = mDb.getListIdArray(TODAY_LIST_ON, SORT_LIST_ALPHA);
							// Moves the item at the cursor's current row, which was set for the
							// view dialog from which this one is opened.
							mDb.moveItem(mItemCursor.getInt(COL_ITEM_ID), listIdArray[which]);
							mItemCursor.requery();
							list.invalidateViews();
						}
					}).create();
			break;

		}
		return mDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing of a cached dialog, so the contents that depend on the current
		// item are set here instead of in onCreateDialog.
		AlertDialog alertDialog = (AlertDialog) dialog;
		switch (id) {

		case DIALOG_VIEW:
			alertDialog.setMessage(getNoteString());
			Linkify.addLinks((TextView) alertDialog.findViewById(R.id.message), Linkify.ALL);
			((Button) alertDialog.findViewById(R.id.button1)).setTextColor(Color.RED);
			break;

		case DIALOG_PURGE:
		case DIALOG_DELETE:
			((Button) alertDialog.findViewById(R.id.button1)).setTextColor(Color.RED);
			break;

		case DIALOG_PRIORITY:
			// The single-choice row set at creation is always PRIORITY_NONE, so the row matching
			// the current priority tag is checked again on each showing.
			alertDialog.getListView().setItemChecked((Integer) buttonPriority.getTag(), true);
			break;
		}
	}

	// OnCrossListener
	public void onCross(int position, boolean newState) {
		// The crossed column is read as a string: Boolean.valueOf gives true only for "true" in
		// any letter case, and false for any other value, null included.
		mItemCursor.moveToPosition(position);
		final int noteId = mItemCursor.getInt(COL_ITEM_ID);
		final boolean oldState = Boolean.valueOf(mItemCursor.getString(COL_ITEM_CROSSED));
		// Writes only when the state really changes, which saves a database update and requery on
		// repeated events.
		if (oldState != newState) {
			mDb.crossItem(noteId, newState);
			mItemCursor.requery();
			list.invalidateViews();
		}
	}

	// DropListener
	public void onDrop(int from, int to) {

		// from and to are row positions in mItemCursor; a drop on its own row does nothing.
		if (from != to) {
			// This is never 0, because the outer check has already excluded "from" equal to "to".
			final int inc = from < to ? -1 : from > to ? +1 : 0;

			// When crossed items are sorted apart, an item can't leave its crossed group: to walks
			// back toward from until it reaches a row with the same crossed value. Example: from 1
			// (uncrossed), to 5, rows 4 and 5 crossed: inc is -1, to goes 5, 4, 3 and stops at 3.
			// The walk always ends, at the latest on from itself.
			if (SORT_CROSSED) {
				mItemCursor.moveToPosition(from);
				final String fromCrossed = mItemCursor.getString(COL_ITEM_CROSSED);
				mItemCursor.moveToPosition(to);
				while (!mItemCursor.getString(COL_ITEM_CROSSED).equals(fromCrossed)) {
					to += inc;
					mItemCursor.moveToPosition(to);
				}
			}

			// The same walk for priority groups starts where the crossed walk stopped, so a drop
			// can shrink back to from and become a no-op.
			if (SORT_PRIORITY) {
				mItemCursor.moveToPosition(from);
				final int fromPriority = mItemCursor.getInt(COL_ITEM_PRIORITY);
				mItemCursor.moveToPosition(to);
				while (mItemCursor.getInt(COL_ITEM_PRIORITY) != fromPriority) {
					to += inc;
					mItemCursor.moveToPosition(to);
				}
			}

			if (from != to) {

				if (tddb == null)
					tddb = mDb.getWritableDatabase();

				final ContentValues values = new ContentValues();
				final String where = "_id = ?";
				final String[] wherearg = new String[1];

				// Moving down rotates sort_id values: the dragged row takes to's value and each
				// row from+1..to takes the value of the row above it. Example: sort_ids 10, 20,
				// 30, 40, drag 0 to 2: row 0 gets 30, row 1 gets 10, row 2 gets 20. The cursor
				// isn't requeried until the end, so each read of last returns the old value.
				if (from < to) {
					mItemCursor.moveToPosition(to);
					final int toidx = mItemCursor.getInt(COL_ITEM_ORDER);
					mItemCursor.moveToPosition(from);
					values.put("sort_id", toidx);
					wherearg[0] = mItemCursor.getString(COL_ITEM_ID);
					// The updates form one transaction, so a failure in the middle leaves no
					// half-rotated order.
					tddb.beginTransaction();
					try {
						tddb.update("items", values, where, wherearg);
						int last = mItemCursor.getInt(COL_ITEM_ORDER);
						for (int i = from + 1; i <= to; i++) {

							mItemCursor.moveToPosition(i);
							values.put("sort_id", last);
							wherearg[0] = mItemCursor.getString(COL_ITEM_ID);
							tddb.update("items", values, where, wherearg);
							last = mItemCursor.getInt(COL_ITEM_ORDER);
						}
						tddb.setTransactionSuccessful();
					} finally {
						tddb.endTransaction();
					}

				} else if (from > to) {

					// Moving up is the mirror case: the dragged row takes to's sort_id and each
					// row from-1 down to to takes the value of the row below it.
					mItemCursor.moveToPosition(to);
					final int toidx = mItemCursor.getInt(COL_ITEM_ORDER);
					mItemCursor.moveToPosition(from);
					values.put("sort_id", toidx);
					wherearg[0] = mItemCursor.getString(COL_ITEM_ID);
					tddb.beginTransaction();
					try {
						tddb.update("items", values, where, wherearg);
						int last = mItemCursor.getInt(COL_ITEM_ORDER);
						for (int i = from - 1; i >= to; i--) {
							mItemCursor.moveToPosition(i);
							values.put("sort_id", last);
							wherearg[0] = mItemCursor.getString(COL_ITEM_ID);
							tddb.update("items", values, where, wherearg);
							last = mItemCursor.getInt(COL_ITEM_ORDER);
						}
						tddb.setTransactionSuccessful();
					} finally {
						tddb.endTransaction();
					}
				}

				// One requery after the transaction shows the new order.
				mItemCursor.requery();
				list.invalidateViews();
			}

		}

	}

	// edits the current item
	public void startEditingCurrentItem() {
		// Enters edit mode: dragging stops, the drag icon turns fully transparent, and buttonAdd's
		// tag holds the edited item's id for buttonClickHandler.
		list.draggable = false;
		mDragIcon.setAlpha(0x00);
		list.invalidateViews();

		mItemCursor.moveToPosition(currentPosition);
		buttonAdd.setTag(mItemCursor.getInt(COL_ITEM_ID));
		buttonAdd.setImageResource(R.drawable.refresh);
		setPriorityButton(mItemCursor.getInt(COL_ITEM_PRIORITY));
		// Note and details are joined by a newline here; buttonClickHandler splits them again at
		// the first newline on save.
		input.setText(getNoteString());
		input.requestFocus();
		input.selectAll();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(input, 0);
	}

	// not implemented yet
	public boolean renameList(View v) {
		return true;
	}

	/**
	 * Returns true to consume the long press, so the item's click handler doesn't also open the
	 * view dialog.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		currentPosition = position;
		startEditingCurrentItem();
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentPosition = position;
		showDialog(DIALOG_VIEW);
	}

	// gets the display text for a item
	public String getNoteString() {
		mItemCursor.moveToPosition(currentPosition);
		final String note;
		// Details that are null or only whitespace are left out. Example: note "Milk", details "
		// " gives "Milk"; details "2 litres" gives "Milk\n2 litres".
		if (mItemCursor.isNull(COL_ITEM_DETAILS) || mItemCursor.getString(COL_ITEM_DETAILS).trim().length() < 1) {
			note = mItemCursor.getString(COL_ITEM_NOTE);
		} else {
			note = mItemCursor.getString(COL_ITEM_NOTE) + "\n" + mItemCursor.getString(COL_ITEM_DETAILS);
		}
		return note;
	}

	public void buttonClickHandler(View target) {
		switch (target.getId()) {

		case R.id.btn_priority:
			showDialog(DIALOG_PRIORITY);
			break;

		case R.id.btn_add:

			// add/edit
			final String newEntry = input.getText().toString();

			if (newEntry.length() > 0) {

				final String note;
				final String details;

				// Splits at the first newline only. Example: "Buy milk\n2 litres\nskim" gives note
				// "Buy milk" and details "2 litres\nskim".
				final int newLineIndex = newEntry.indexOf("\n");

				if (newLineIndex == -1) {
					note = newEntry;
					details = "";
				} else {
					note = newEntry.substring(0, newLineIndex);
					details = newEntry.substring(newLineIndex + 1);
				}

				// Adds a new item unless edit mode is on with an item id in the tag; insertion at
				// the end or not follows the INSERT_END preference.
				if (list.draggable || buttonAdd.getTag() == null) {
					// add item
					mDb.createItem(null, mListCursor.getInt(COL_LIST_ID), note, details,
							(Integer) buttonPriority.getTag(), INSERT_END);
				} else {
					// edit item
					mDb.editItem((Integer) buttonAdd.getTag(), note, details, (Integer) buttonPriority.getTag());
					buttonAdd.setImageResource(R.drawable.content_new);
					final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
					list.draggable = true;
					mDragIcon.setAlpha(0xFF);
				}

				input.setText(null);
				setPriorityButton(PRIORITY_NONE);
				mItemCursor.requery();
				list.invalidateViews();

			} else if (!list.draggable) {
				buttonAdd.setImageResource(R.drawable.content_new);
				final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
				list.draggable = true;
				mDragIcon.setAlpha(0xFF);
				setPriorityButton(PRIORITY_NONE);
				list.invalidateViews();

			}
			break;
		}
	}

	/**
	 * The tag is {item id, today state}. The state cycles Today → Tomorrow → none → Today, and any
	 * other value is left unchanged. The array is updated in place.
	 */
	public void toggleToday(View view) {
		final ImageView v = (ImageView) view;
		final int[] tags = (int[]) v.getTag();
		final int id = tags[0];
		int today = tags[1];

		switch (today) {

		case NoodlesDatabase.DAY_TODAY:
			today = NoodlesDatabase.DAY_TOMORROW;
			break;
		case NoodlesDatabase.DAY_TOMORROW:
			today = NoodlesDatabase.DAY_NONE;
			break;
		case NoodlesDatabase.DAY_NONE:
			today = NoodlesDatabase.DAY_TODAY;
			break;

		}
		tags[1] = today;
		v.setTag(tags);
		// The adapter shows and remembers the new state. The database call gets only the id, so
		// its own change has to follow the same cycle for the icon to match the stored value.
		mAdapter.setTodayIcon(v, today);

		mAdapter.rememberToday(id, today);
		mDb.toggleToday(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.list_menu, menu);
		// Kept so the hardware menu key can open the submenu; onKeyUp relies on this having run.
		mMenu = menu;
		subMenuId = mMenu.findItem(R.id.menu_submenu).getItemId();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// In edit mode, Back discards the edit and restores dragging instead of closing
				// the activity.
				if (!list.draggable) {
					list.draggable = true;
					input.setText(null);
					buttonAdd.setImageResource(R.drawable.content_new);
					mDragIcon.setAlpha(0xFF);
					setPriorityButton(PRIORITY_NONE);
					list.invalidateViews();
					return true;
				} else {
					finish();
					overridePendingTransition(R.anim.solid, R.anim.slide_out_right);
					return true;
				}

			case KeyEvent.KEYCODE_MENU:
				// Opens the submenu by id in place of the default options menu.
				mMenu.performIdentifierAction(subMenuId, 0);
				return true;

			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.solid, R.anim.slide_out_right);
			return true;

		case R.id.menu_rename_list:
			return true;
		case R.id.option_uncross_all:
			// Uncrosses every item of the list at the list cursor's current row.
			mDb.unCrossList(mListCursor.getInt(COL_LIST_ID));
			mItemCursor.requery();
			list.invalidateViews();
			return true;

		case R.id.menu_purge:
			showDialog(DIALOG_PURGE);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets the icon and the tag together; a value outside 0 to 3 leaves both unchanged.
	 */
	private void setPriorityButton(int priority) {
		switch (priority) {

		case PRIORITY_HIGH:
			buttonPriority.setImageResource(R.drawable.high);
			buttonPriority.setTag(PRIORITY_HIGH);
			break;
		case PRIORITY_MED:
			buttonPriority.setImageResource(R.drawable.med);
			buttonPriority.setTag(PRIORITY_MED);
			break;
		case PRIORITY_LOW:
			buttonPriority.setImageResource(R.drawable.low);
			buttonPriority.setTag(PRIORITY_LOW);
			break;
		case PRIORITY_NONE:
			buttonPriority.setImageResource(R.drawable.none);
			buttonPriority.setTag(PRIORITY_NONE);
			break;
		}
	}

}
