/*
 * Stores to-do lists and their items in two SQLite tables and provides the reads and writes on
 * them. onCreate builds both tables, inserts the Today and Tomorrow day lists under fixed negative
 * ids, then seeds an instructions list and an example list through createList and createItem;
 * onUpgrade adds columns step by step for older schemas. The day constants serve both as list ids
 * and as values of each table's today column, so queries for the two day lists match an item
 * either by its list or by its today mark. onOpen uses shared preferences to promote tomorrow's
 * items to today once the date has changed. The methods that return a cursor leave it open for the
 * caller to close.
 */
package com.makeramen.noodles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.makeramen.noodles.activities.NoodlesActivity;

import java.util.Random;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class NoodlesDatabase extends SQLiteOpenHelper {

	public static final String DB_NAME = "noodles";

	public static final String TABLE_ITEMS = "items";
	public static final String FIELD_ITEM_ID = "_id";
	/**
	 * Column names differ from the constant names: an item's name is stored in note and its
	 * description in details.
	 */
	public static final String FIELD_ITEM_NAME = "note";
	public static final String FIELD_ITEM_DESCRIPTION = "details";
	public static final String FIELD_ITEM_PRIORITY = "priority";
	public static final String FIELD_ITEM_LIST_ID = "list";
	/**
	 * Crossed state is stored as TEXT holding Boolean.toString output, "true" or "false"; queries
	 * compare against those strings, and an ascending sort puts "false" rows first.
	 */
	public static final String FIELD_ITEM_CROSSED = "crossed";
    /**
     * Order values are shared across all lists, because createItem computes the maximum over the
     * whole items table; item queries sort them descending, so higher values come first.
     */
    public static final String FIELD_ITEM_ORDER = "sort_id";
    /**
     * Holds DAY_TODAY, DAY_TOMORROW or DAY_NONE, marking an item for a day view apart from the
     * list it is filed in.
     */
    public static final String FIELD_ITEM_TODAY = "today";

	public static final String TABLE_LISTS = "lists";
	public static final String FIELD_LIST_ID = "_id";
	public static final String FIELD_LIST_NAME = "name";
    public static final String FIELD_LIST_ORDER = "position";
    /**
     * Set to -2 and -1 on the day list rows and to DAY_NONE on ordinary lists; listOrderBy sorts
     * on it first, and the list queries filter on DAY_NONE to hide the day lists.
     */
    public static final String FIELD_LIST_TODAY = "today";

    /**
     * Raising this makes onUpgrade run with the stored version, so each new schema step needs its
     * own case in that switch.
     */
    public static final int DB_VERSION = 9;

    /**
     * These values double as the _id of the Today and Tomorrow rows in the lists table and as
     * values of both today columns; being negative, they sort before ordinary lists, whose today
     * value is 0.
     */
    public final static int DAY_TOMORROW = -1;
    public final static int DAY_TODAY = -2;
    public final static int DAY_NONE = 0;

    /**
     * Preference key holding System.currentTimeMillis() from the latest onOpen.
     */
    public static final String PREF_LAST_OPEN = "lastToday";


    /**
     * Read from the string array resource once in the constructor; insertExamples adds one item
     * per entry.
     */
    public final String[] todoExamples;
    /**
     * Kept so onOpen can reach the default shared preferences.
     */
    private Context context;

	/**
	 * Constructor calls super helper, creates Database.
	 * @param context Context from calling activity.
	 */
	public NoodlesDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;

        todoExamples = context.getResources().getStringArray(R.array.todo_examples);
	}

	/**
	 * The day lists go in before the seed lists, so their positions -2 and -1 already exist when
	 * createList computes the next position: Instructions gets -1 + 1 = 0 and the example list 1,
	 * which puts the example list above Instructions under descending order. Items start from an
	 * empty table, so the first instruction gets order 0 + 1 = 1 and later items 2, 3 and so on
	 * across both lists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

        db.rawQuery("PRAGMA journal_mode = DELETE", null);

		db.execSQL("CREATE TABLE " + TABLE_LISTS + " (" + FIELD_LIST_ID
				+ " INTEGER PRIMARY KEY, " + FIELD_LIST_ORDER + " INTEGER, "
 				+ FIELD_LIST_TODAY + " INTEGER, "
				+ FIELD_LIST_NAME + " TEXT)");

		db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + FIELD_ITEM_ID
				+ " INTEGER PRIMARY KEY, " + FIELD_ITEM_NAME + " TEXT, "
				+ FIELD_ITEM_DESCRIPTION + " TEXT, " + FIELD_ITEM_CROSSED
				+ " TEXT, " + FIELD_ITEM_PRIORITY + " INTEGER, "
				+ FIELD_ITEM_ORDER + " INTEGER, " + FIELD_ITEM_TODAY + " INTEGER, "
				+ FIELD_ITEM_LIST_ID + " INTEGER)");


        createTodayLists(db);

		insertInstructions(db);
		insertExamples(db);
	}

	/**
	 * The switch has no break statements, so it enters at the case for the stored version and runs
	 * that step and every later one; a version 2 database runs the steps for 2, 3, 4 to 7 and 8 in
	 * turn. Versions 4 through 7 share one step, and any other version reaches only default, which
	 * does nothing. values is shared by the steps and cleared after each one that fills it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(db == null || db.isReadOnly())
			db = getWritableDatabase();

		ContentValues values = new ContentValues();
		switch (oldVersion) {
		case 1:
			db.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD "
					+ FIELD_ITEM_PRIORITY + " INTEGER");
			ContentValues empty = new ContentValues();
			// Rows that existed before the priority column get no priority.
			empty.put(FIELD_ITEM_PRIORITY, NoodlesActivity.PRIORITY_NONE);
			db.update(TABLE_ITEMS, empty, null, null);
		case 2:
			db.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD "
					+ FIELD_ITEM_ORDER + " INTEGER");

			// Numbers the existing items 0, 1, 2 and so on in ascending _id order, with one update
			// per row keyed by _id; with no rows the loop never runs.
			Cursor cursor = db.query(TABLE_ITEMS, null, null, null, null, null,
					FIELD_ITEM_ID);
			int idx;

			cursor.moveToPosition(-1);
			idx = cursor.getColumnIndexOrThrow(FIELD_ITEM_ID);

			String id;
			int position = 0;
			int max = cursor.getCount();
			String[] wherearg = new String[1];

			while (position < max) {
				cursor.moveToPosition(position);
				id = cursor.getString(idx);
				wherearg[0] = id;
				values.put(FIELD_ITEM_ORDER, position);
				db.update(TABLE_ITEMS, values, FIELD_ITEM_ID + " = ?", wherearg);
				position++;
			}

			cursor.close();
			values.clear();
		case 3:
			db.execSQL("ALTER TABLE " + TABLE_LISTS + " ADD "
					+ FIELD_LIST_ORDER + " INTEGER");
			// Numbers lists the same way inside one transaction; moveToFirst skips the loop when
			// the table has no rows.
			cursor = db.query(TABLE_LISTS, new String[] { FIELD_LIST_ID }, null,
					null, null, null, FIELD_LIST_ID);
			if (cursor.moveToFirst()) {
				idx = cursor.getColumnIndexOrThrow(FIELD_LIST_ID);
				position = 0;
				max = cursor.getCount();
				wherearg = new String[1];

				db.beginTransaction();
				try {
					do {
						id = cursor.getString(idx);
						wherearg[0] = id;
						values.put(FIELD_LIST_ORDER, position);
						db.update(TABLE_LISTS, values, FIELD_LIST_ID + " = ?",
								wherearg);
						position++;
					} while (cursor.moveToNext() && !cursor.isAfterLast());
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			cursor.close();
			values.clear();
        case 4:
        case 5:
        case 6:
        case 7:
        {
            // Adds both today columns, sets every existing item and list to DAY_NONE so none of
            // them lands in a day view, then inserts the Today and Tomorrow rows, which older
            // schemas lack.
            db.execSQL("ALTER TABLE " + TABLE_LISTS + " ADD "
                    + FIELD_LIST_TODAY + " INTEGER");
            db.execSQL("ALTER TABLE " + TABLE_ITEMS + " ADD "
                    + FIELD_ITEM_TODAY + " INTEGER");
            values.clear();
            values.put(FIELD_ITEM_TODAY, DAY_NONE);
            db.update(TABLE_ITEMS, values, null, null);
            values.clear();
            values.put(FIELD_LIST_TODAY, DAY_NONE);
            db.update(TABLE_LISTS, values, null, null);
            createTodayLists(db);
        }

        case 8:
        {
            db.rawQuery("PRAGMA journal_mode = DELETE", null);
        }

        default:

			}

	}

    /**
     * Runs on every open. When the stored last-open time is not on the current day, each item
     * marked for tomorrow or filed in the Tomorrow list gets DAY_TODAY in its today column, which
     * the Today view's list-or-today query then matches. A missing preference defaults to now, so
     * a first open never promotes anything.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long last = prefs.getLong(PREF_LAST_OPEN, System.currentTimeMillis());

        if (!DateUtils.isToday(last)) {

            if(db == null || db.isReadOnly())
                db = getWritableDatabase();

            String where = FIELD_ITEM_TODAY + " = ? OR "
                    + FIELD_ITEM_LIST_ID + " = ?";
            // Both placeholders bind the same value, -1, once for the today column and once for
            // the list column.
            String[] wherearg = { Integer.toString(DAY_TOMORROW), Integer.toString(DAY_TOMORROW) };

            ContentValues values = new ContentValues();

            values.put(FIELD_ITEM_TODAY, DAY_TODAY);

            db.update(TABLE_ITEMS, values, where,  wherearg);
        }

        // The timestamp is rewritten on every open, after the date check, and commit writes it
        // before returning.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(PREF_LAST_OPEN, System.currentTimeMillis());
        prefsEditor.commit();

    }

    /**
	 * Create a new entry in DB
	 * @param db (Optional) SQLiteDatabase, opens new if null passed.. Poor
	 *        practice.
	 * @param listID database ID of list item will belong to.
	 * @param itemName item name.
	 * @param itemDescription item description.
	 * @param priority entry's priority
	 * @param insertAtEnd shift existing items up and give the new one order 0.
	 * @return new item database ID.
	 */
	public long createItem(SQLiteDatabase db, int listID, String itemName,
			String itemDescription, int priority, boolean insertAtEnd) {
		if (db == null)
			db = getWritableDatabase();

		long id;

		// Reads every item in the table, across all lists, by order value; the last row gives the
		// largest order, or 0 when the table has no rows.
		Cursor listOfItems = db.query(TABLE_ITEMS, null, null, null, null,
				null, FIELD_ITEM_ORDER);
		String itemID = null;
		int itemSortIDColumn = listOfItems.getColumnIndexOrThrow(FIELD_ITEM_ORDER);
		int itemIDColumn = listOfItems.getColumnIndexOrThrow(FIELD_ITEM_ID);
		int maxSortId = listOfItems.moveToLast() ? listOfItems.getInt(itemSortIDColumn):0;

		int itemSortID;
		String[] wherearg;
		ContentValues values;
		String where;
		// Example: orders 1, 2, 3 become 2, 3, 4 and the new item gets 0, which sorts last under
		// descending order; without insertAtEnd nothing moves and the new item gets 3 + 1 = 4,
		// which sorts first. The shift runs in one transaction, so a failure rolls back the whole
		// renumbering.
		if (insertAtEnd) {
			if (listOfItems.moveToFirst()) {
				values = new ContentValues();
				where = FIELD_ITEM_ID + " = ?";
				wherearg = new String[1];

				db.beginTransaction();
				try {
					do {
						itemSortID = listOfItems.getInt(itemSortIDColumn);
						itemSortID++;
						values.put(FIELD_ITEM_ORDER, itemSortID);
						itemID = listOfItems.getString(itemIDColumn);
						wherearg[0] = itemID;
						db.update(TABLE_ITEMS, values, where, wherearg);
						listOfItems.moveToNext();
					} while (!listOfItems.isAfterLast());
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

		}
		listOfItems.close();
		ContentValues newItem = new ContentValues();
		newItem.put(FIELD_ITEM_LIST_ID, listID);
		newItem.put(FIELD_ITEM_NAME, itemName);
		newItem.put(FIELD_ITEM_DESCRIPTION, itemDescription);
		// New items start uncrossed, stored as the string "false".
		newItem.put(FIELD_ITEM_CROSSED, Boolean.toString(false));
		newItem.put(FIELD_ITEM_PRIORITY, priority);
		newItem.put(FIELD_ITEM_ORDER, insertAtEnd?0:maxSortId+1);
		// insert returns the new row id, or -1 when the insert fails.
		id = db.insert(TABLE_ITEMS, null, newItem);
		return id;
	}


    /**
     * Inserts the Today and Tomorrow rows with id, position and today all set to the day constant.
     * values is reused, and the second insert overwrites every key set for the first. If a row
     * with one of those ids already exists, insert fails on the primary key and returns -1 without
     * throwing.
     */
    public void createTodayLists(SQLiteDatabase db) {

        if(db == null)
            db = getWritableDatabase();

        //today list
        ContentValues values = new ContentValues();
        values.put(FIELD_LIST_ORDER, DAY_TODAY);
        values.put(FIELD_LIST_ID,    DAY_TODAY); //magic numbers
        values.put(FIELD_LIST_TODAY, DAY_TODAY);
        values.put(FIELD_LIST_NAME, "Today");
        db.insert(TABLE_LISTS, null, values);

        //tomorrow list
        values.put(FIELD_LIST_ORDER, DAY_TOMORROW);
        values.put(FIELD_LIST_ID,    DAY_TOMORROW);
        values.put(FIELD_LIST_TODAY, DAY_TOMORROW);
        values.put(FIELD_LIST_NAME, "Tomorrow");
        db.insert(TABLE_LISTS, null, values);
    }

	/**
	 * Create a new List entry in local db
	 * @param db (Optional) SQLiteDatabase, if null passed opens new one..
	 * @param newListName list name.
	 * @param insertAtEnd shift existing lists up and give the new one position 0.
	 * @return return database ID of new list.
	 */
	public long createList(SQLiteDatabase db, String newListName,
			boolean insertAtEnd) {
		if (db == null)
			db = getWritableDatabase();

		long id;
		// The day rows are read too, so once they exist maxSortId is at least -1.
		Cursor listOfLists = db.query(TABLE_LISTS, null, null, null, null, null,
				FIELD_LIST_ORDER);

		String listId = null;
		int listOrderColumn = listOfLists
				.getColumnIndexOrThrow(FIELD_LIST_ORDER);
		int listIdColumn = listOfLists.getColumnIndexOrThrow(FIELD_LIST_ID);
		int maxSortId = listOfLists.moveToLast() ? listOfLists.getInt(listOrderColumn):0;
		int listOrder;
		String[] wherearg;
		ContentValues values;
		String where;

		// Every list row is shifted, including the Today and Tomorrow rows. The new list then gets
		// position 0, below every ordinary list; the day lists sort apart by their today column.
		if (insertAtEnd) {
			if (listOfLists.moveToFirst()) {
				values = new ContentValues();
				where = FIELD_LIST_ID + " = ?";
				wherearg = new String[1];

				db.beginTransaction();
				try {
					do {
						listOrder = listOfLists.getInt(listOrderColumn);
						listOrder++;
						values.put(FIELD_LIST_ORDER, listOrder);
						listId = listOfLists.getString(listIdColumn);
						wherearg[0] = listId;
						db.update(TABLE_LISTS, values, where, wherearg);
						listOfLists.moveToNext();

					} while (!listOfLists.isAfterLast());
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		listOfLists.close();

		ContentValues newList = new ContentValues();
		newList.put(FIELD_LIST_NAME, newListName);
		newList.put(FIELD_LIST_ORDER, insertAtEnd?0:maxSortId+1);
		// DAY_NONE keeps the new list visible when the list queries filter out the day lists.
		newList.put(FIELD_LIST_TODAY, DAY_NONE);
		id = db.insert(TABLE_LISTS, null, newList);
		return id;
	}

	/**
	 * Cross/Uncross list item.
	 * @param itemID DB id for item.
	 * @param cross cross/uncross flag.
	 */
	public void crossItem(int itemID, boolean cross) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues crossedItem = new ContentValues();

		crossedItem.put(FIELD_ITEM_CROSSED, Boolean.toString(cross));

		String where = FIELD_ITEM_ID + " = ?";
		String[] wherearg = { Integer.toString(itemID) };

		// _id is the primary key, so at most one row changes.
		db.update(TABLE_ITEMS, crossedItem, where, wherearg);

	}

	/**
	 * Delete item from DB.
	 * @param itemID DB id for item.
	 */
	public void deleteItem(int itemID) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = FIELD_ITEM_ID + " = ?";
		String[] wherearg = { Integer.toString(itemID) };

		db.delete(TABLE_ITEMS, where, wherearg);
	}

	/**
	 * Delete list from DB.
	 * @param listID DB id for list.
	 */
	public void deleteList(int listID) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where = FIELD_LIST_ID + " = ?";
		String[] wherearg = { Integer.toString(listID) };

		// Deletes the list row, then its items, with the same wherearg binding the list id for
		// both statements. For a day list id this removes only items filed under that list, not
		// items marked for the day through their today column.
		db.delete(TABLE_LISTS, where, wherearg);

		where = FIELD_ITEM_LIST_ID + " = ?";

		db.delete(TABLE_ITEMS, where, wherearg);
	}

	/**
	 * Edit item in list.
	 * @param itemID database id for item.
	 * @param itemName item new name.
	 * @param itemDescription item new description.
	 * @param priority item new priority.
	 * @return returns number of rows affected.
	 */
	public long editItem(int itemID, String itemName, String itemDescription,
			int priority) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowsAffected;

		ContentValues newItem = new ContentValues();
		newItem.put(FIELD_ITEM_NAME, itemName);
		newItem.put(FIELD_ITEM_DESCRIPTION, itemDescription);
		newItem.put(FIELD_ITEM_PRIORITY, priority);
		// Saving an edit also resets the item to uncrossed.
		newItem.put(FIELD_ITEM_CROSSED, Boolean.toString(false));

		String where = FIELD_ITEM_ID + " = ?";
		String[] wherearg = { Integer.toString(itemID) };

		// update returns the number of changed rows, 0 when no item has that id.
		rowsAffected = db.update(TABLE_ITEMS, newItem, where, wherearg);

		return rowsAffected;
	}

	/**
	 * Changes only the list column; order, priority, crossed state and today mark are kept, so an
	 * item marked for a day still shows in that day view after it moves.
	 */
	public long moveItem(int itemID, int newListID) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowsAffected;

		ContentValues newItem = new ContentValues();
		newItem.put(FIELD_ITEM_LIST_ID, newListID);

		String where = FIELD_ITEM_ID + " = ?";
		String[] wherearg = { Integer.toString(itemID) };

		rowsAffected = db.update(TABLE_ITEMS, newItem, where, wherearg);
		return rowsAffected;
	}

	/**
	 * Edit list in list.
	 * @param listID database id for list.
	 * @param newListName new name for list.
	 * @return returns number of rows affected.
	 */
	public long editList(int listID, String newListName) {
		SQLiteDatabase db = this.getWritableDatabase();
		long rowsAffected = 0;

		ContentValues newList = new ContentValues();
		newList.put(FIELD_LIST_NAME, newListName);

		String where = FIELD_LIST_ID + " = ?";
		String[] wherearg = { Integer.toString(listID) };

		// Returns 0 when no list has that id.
		rowsAffected = db.update(TABLE_LISTS, newList, where, wherearg);

		return rowsAffected;
	}

	/**
	 * Find and return number of uncrossed entries in list.
	 * @param db (Optional) SQLiteDatabase, if null passed opens new one..
	 * @param listID database id for list.
	 * @return number uncrossed of in list.
	 */
	public int getUncrossedCount(SQLiteDatabase db, int listID) {

        Cursor listProjection;

        if (db == null)
            db = getReadableDatabase();

        // For the day lists an item counts if it is filed in the day list or marked for that day;
        // for other lists only the list column matters. The result is the cursor's row count, and
        // the second branch fetches a single column since no values are read.
        if(listID == DAY_TODAY || listID == DAY_TOMORROW) {
            String where = FIELD_ITEM_CROSSED + " = ? AND (" + FIELD_ITEM_LIST_ID + " = ? OR "
                    + FIELD_ITEM_TODAY  + " = ?)";
            String[] wherearg = {Boolean.toString(false), Integer.toString(listID), Integer.toString(listID)};

            listProjection = db.query(TABLE_ITEMS, null, where,
                    wherearg, null, null, null);
        } else {
            String where = FIELD_ITEM_CROSSED + " = ? AND " + FIELD_ITEM_LIST_ID
                    + " = ?";
            String[] wherearg = { Boolean.toString(false),
                    Integer.toString(listID) };

            listProjection = db.query(TABLE_ITEMS, new String[] {FIELD_ITEM_CROSSED},
                   where, wherearg, null, null, null);
        }
		int uncrossed = listProjection.getCount();
		listProjection.close();
		return uncrossed;
	}

	/**
	 * Inserts example List and List items upon initialization
	 * @param db optional SQLiteDatabase, if null passed will be created.
	 */
	public void insertExamples(SQLiteDatabase db) {
		Random random = new Random();

        // insertAtEnd false gives the list and each item the next higher order, placing them above
        // existing ones; nextInt(4) picks a priority from 0 to 3.
        int exampleListID = (int) createList(db, "Example To Do List", false);

        for (String todoExample : todoExamples)
            createItem(db, exampleListID, todoExample, "", random.nextInt(4), false);
	}

	/**
	 * Inserts instructions List and List items upon initialization.
	 * @param db optional SQLiteDatabase, if null passed will be created.
	 */
	public void insertInstructions(SQLiteDatabase db) {
		Random random = new Random();
		// Called before insertExamples in onCreate, so the instructions list and its items get the
		// lower positions and order values.
		int instructionID = (int) createList(db, "Instructions", false);
		createItem(db, instructionID, "Swipe over list title",
				"to switch between lists", random.nextInt(4), false);

        createItem(db, instructionID, "Long-press list title",
                "to rename list", random.nextInt(4), false);

		createItem(db, instructionID, "Edit priority",
				"with box on bottom left", random.nextInt(4), false);

		createItem(db, instructionID, "Press any item",
				"to view/edit/delete", random.nextInt(4), false);

		createItem(db, instructionID, "Delete all crossed items",
				"with Menu > Delete Crossed", random.nextInt(4), false);

		createItem(
				db,
				instructionID,
				"Enter details by",
				"pressing [enter], anything after the second line of an entry will be regarded as 'details' \n \nDetails are displayed in smaller font on the second line of a list item",
				random.nextInt(4), false);

		createItem(db, instructionID, "Swipe over text", "to cross/uncross",
				random.nextInt(4), false);

		createItem(db, instructionID, "Drag-and-drop reorder", "By dragging icons on the right", random.nextInt(4), false);
	}

	/**
	 * Delete all crossed items in a list.
	 * @param listID id for list to purge.
	 */
	public void purgeList(int listID) {
		SQLiteDatabase db = getWritableDatabase();

        String where, wherearg[];

        // Same day-list rule as getUncrossedCount; the parentheses make the crossed test apply to
        // both alternatives of the OR.
        if(listID == DAY_TOMORROW || listID == DAY_TODAY) {
            where = " ("+FIELD_ITEM_TODAY + " = ? OR " + FIELD_ITEM_LIST_ID
                    + " = ?) AND " + FIELD_ITEM_CROSSED + " = ?";
            wherearg = new String[]{ Integer.toString(listID),Integer.toString(listID), Boolean.toString(true) };
        } else {
            where = FIELD_ITEM_LIST_ID + " = ? AND " + FIELD_ITEM_CROSSED
                    + " = ?";
            wherearg = new String[]{ Integer.toString(listID),Boolean.toString(true) };
        }

		db.delete(TABLE_ITEMS, where, wherearg);
	}

	/**
	 * Mark all items as uncrossed.
	 * @param listID DB id for list.
	 */
	public void unCrossList(int listID) {
		SQLiteDatabase db = this.getWritableDatabase();

		String where, wherearg[];

        // For day lists, items filed in the list and items marked for that day are both uncrossed.
        if(listID == DAY_TODAY || listID == DAY_TOMORROW) {
            where = FIELD_ITEM_TODAY + " = ? OR " + FIELD_ITEM_LIST_ID + " = ?";
            wherearg = new String[]{ Integer.toString(listID), Integer.toString(listID) };

        } else {
            where = FIELD_ITEM_LIST_ID + " = ?";
            wherearg = new String[]{Integer.toString(listID)};

        }
		ContentValues uncrossedItem = new ContentValues();
		uncrossedItem.put(FIELD_ITEM_CROSSED, Boolean.toString(false));

		db.update(TABLE_ITEMS, uncrossedItem, where, wherearg);
	}

    public void toggleToday(Integer id) {

        SQLiteDatabase db = getWritableDatabase();

        String where = FIELD_ITEM_ID + " = ?";
        String[] wherearg = new String[]{id.toString()};

        Cursor c = db.query(TABLE_ITEMS, new String[]{FIELD_ITEM_TODAY}, where, wherearg, null, null, null );
        int day;
        // When no item has the id, nothing is written. Example: -2 becomes -1 and is stored; a
        // value outside the three cases leaves the switch unchanged and is written back as it was.
        if(c.moveToFirst()) {
            day = c.getInt(c.getColumnIndexOrThrow(FIELD_ITEM_TODAY));

            // cycles today -> tomorrow -> none -> today
            switch (day) {
                case DAY_TODAY: day = DAY_TOMORROW;
                    break;
                case DAY_TOMORROW: day = DAY_NONE;
                    break;
                case DAY_NONE: day = DAY_TODAY;
            }
            c.close();

            ContentValues values = new ContentValues();
            values.put(FIELD_ITEM_TODAY, day);

            db.update(TABLE_ITEMS, values, where, wherearg);

        }
    }

	/**
	 * Return array of Strings containing all list names in DB.
	 * @return array containing all list names in DB.
	 */
	public String[] getListArray(boolean todayOn, boolean alpha) {
		SQLiteDatabase db = this.getReadableDatabase();

        String where = null;
        String[] wherearg = null;
        // With todayOn false only lists whose today column is DAY_NONE are returned, hiding Today
        // and Tomorrow. getListIdArray uses the same filter and order, so index i of both arrays
        // names the same list.
        if(!todayOn) {
            where = FIELD_LIST_TODAY + " = ?";
            wherearg = new String[]{ Integer.toString(DAY_NONE)};

        }

		Cursor listCursor = db.query(TABLE_LISTS, new String[]{FIELD_LIST_NAME},  where, wherearg, null, null, listOrderBy(alpha));

		int nameColumn = listCursor.getColumnIndex(FIELD_LIST_NAME);
		int size = listCursor.getCount();
		String[] listArray = new String[size];
		for (int counter = 0; size > counter; counter++) {
			listCursor.moveToPosition(counter);
			listArray[counter] = listCursor.getString(nameColumn);
		}
		listCursor.close();
		return listArray;
	}

	/**
	 * Returns array of ints containing all list ids in DB, in the same order
	 * as the list names.
	 * @return array containing all ids of lists in DB.
	 */
	public int[] getListIdArray(boolean todayOn, boolean alpha) {
		SQLiteDatabase db = this.getReadableDatabase();
        String where = null;
        String[] wherearg = null;
        if(!todayOn) {
            where = FIELD_LIST_TODAY + " = ?";
            wherearg = new String[]{ Integer.toString(DAY_NONE)};

        }
		Cursor listCursor = db.query(TABLE_LISTS, new String[] { FIELD_LIST_ID }, where, wherearg,
				null, null, listOrderBy(alpha));
		int idColumn = listCursor.getColumnIndex(FIELD_LIST_ID);
		int size = listCursor.getCount();
		int[] listIdArray = new int[size];
		for (int counter = 0; size > counter; counter++) {
			listCursor.moveToPosition(counter);
			listIdArray[counter] = listCursor.getInt(idColumn);
		}
		listCursor.close();
		return listIdArray;
	}

	/**
	 * Returns item SQL order by statement.
	 * @param sortCrossed include list 'sort by crossed' flag.
	 * @param sortPriority include list 'sort by priority' flag.
	 * @param sortAlpha include list 'sort alphabetically' flag.
	 * @return String containing order statement.
	 */
		private String itemOrderBy(boolean sortCrossed, boolean sortPriority,
				boolean sortAlpha) {
			// Builds the clause by appending the final key and prepending the others, so crossed
			// ends up first and priority second. With sortCrossed and sortPriority set and
			// sortAlpha false the result is "crossed ASC, priority ASC, sort_id DESC"; with
			// sortAlpha true the last key becomes "note ASC".
			StringBuilder statement = new StringBuilder();
			// Not alphabetical sort first by todo-done, then priority, and last
			// custom order;
			if (!sortAlpha) {
				statement.append(FIELD_ITEM_ORDER);
				statement.append(" DESC");
				// Ascending priority puts lower priority values first.
				if (sortPriority) {
					statement.insert(0, " ASC, ");
					statement.insert(0, FIELD_ITEM_PRIORITY);
				}
				if (sortCrossed) {
					statement.insert(0, " ASC, ");
					statement.insert(0, FIELD_ITEM_CROSSED);
				}
			} else {
				statement.append(FIELD_ITEM_NAME);
				statement.append(" ASC");
				if (sortPriority) {
					statement.insert(0, " ASC, ");
					statement.insert(0, FIELD_ITEM_PRIORITY);
				}
				if (sortCrossed) {
					statement.insert(0, " ASC, ");
					statement.insert(0, FIELD_ITEM_CROSSED);
				}
			}
			return statement.toString();
		}

	/**
	 * Returns list SQL order by statement.
	 * @param alpha include list 'sort alphabetically' flag.
	 * @return String containing order statement.
	 */
	private String listOrderBy(boolean alpha) {

        StringBuilder statement = new StringBuilder();

        // today ASC puts Today (-2), then Tomorrow (-1), ahead of ordinary lists (0); the second
        // key is either the name or the position, descending, so the highest position comes first
        // among ordinary lists.
        statement.append(FIELD_LIST_TODAY + " ASC, ");
		if (alpha) {
            statement.append(FIELD_LIST_NAME);
            statement.append(" ASC");


        } else {
            statement.append(FIELD_LIST_ORDER);
            statement.append(" DESC");

        }
		return statement.toString();
	}

	public Cursor listsCursor(boolean todayOn, boolean sortAlpha) {

		SQLiteDatabase db = this.getReadableDatabase();

        String where = null;
        String[] wherearg = null;
        if(!todayOn) {
            where = FIELD_LIST_TODAY + " = ?";
            wherearg = new String[]{ Integer.toString(DAY_NONE)};
        }

		// Uses the same filter and order as getListArray; the caller must close the returned
		// cursor.
		Cursor listCursor = db.query(TABLE_LISTS, null, where, wherearg, null,
				null, listOrderBy(sortAlpha));

		return listCursor;
	}

    public Cursor itemsCursor(int listId, boolean sortCrossed,
                              boolean sortPriority, boolean sortAlpha) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;

        // Day views match an item filed in the day list or marked for that day; other lists match
        // on the list column only. The returned cursor stays open for the caller.
        if(listId == DAY_TODAY || listId == DAY_TOMORROW) {
            String where = FIELD_ITEM_LIST_ID + " = ? OR "
                    + FIELD_ITEM_TODAY + " = ?";
            String[] wherearg = { Integer.toString(listId), Integer.toString(listId) };

            c = db.query(TABLE_ITEMS, null, where, wherearg, null, null,
                    itemOrderBy(sortCrossed, sortPriority, sortAlpha));


        } else {
            String where = FIELD_ITEM_LIST_ID + " = ?";
            String[] wherearg = { Integer.toString(listId) };

            c = db.query(TABLE_ITEMS, null, where, wherearg, null, null,
                    itemOrderBy(sortCrossed, sortPriority, sortAlpha));

        }
        return c;
    }
}
