/*
 * Drives the items screen, NoodlesActivity, opened on the list at a given index of the lists order
 * with day lists first; index 2 is the seeded example list of four items. Checks read either the
 * screen or, through stored and listId, a separate NoodlesDatabase, so they see what was saved.
 * swipe aims at a row's vertical centre on the R.id.cross view.
 */
package com.makeramen.noodles;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.noodles.activities.NoodlesActivity;

import org.holoeverywhere.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemsScreenTest {

    static final int EXAMPLE = 2;
    NoodlesActivity activity;
    ListView list;
    View cross;

    void open(int listIndex) {
        activity = Robolectric.buildActivity(NoodlesActivity.class,
                new Intent().putExtra("listIndex", listIndex)).setup().get();
        list = (ListView) activity.findViewById(android.R.id.list);
        cross = activity.findViewById(R.id.cross);
        Ui.idle();
    }

    void type(String text) {
        Ui.enter(activity, R.id.btn_add, text);
    }

    /** Notes of a list as the database holds them, marked + when crossed. */
    static List<String> stored(int listId) {
        Cursor c = new NoodlesDatabase(RuntimeEnvironment.getApplication()).itemsCursor(listId, false, false, false);
        List<String> notes = new ArrayList<String>();
        while (c.moveToNext()) {
            notes.add(c.getString(c.getColumnIndex("note")) + (Boolean.valueOf(c.getString(c.getColumnIndex("crossed"))) ? "+" : ""));
        }
        c.close();
        return notes;
    }

    static int listId(int index) {
        // Uses the same order as the screen's listIndex, with day lists and manual order; the
        // tests rely on this to find the open list's id.
        return new NoodlesDatabase(RuntimeEnvironment.getApplication()).getListIdArray(true, false)[index];
    }

    void swipe(int row, boolean right) {
        View r = list.getChildAt(row);
        float y = r.getTop() + r.getHeight() / 2;
        Ui.move(cross, right ? 60 : 260, y, right ? 260 : 60, y);
    }

    @Test
    public void addItemWithPrioritySplitsNoteAndDetails() {
        open(EXAMPLE);
        // Blank input adds nothing, so the count stays at the four seeded items.
        type("");
        assertEquals(4, list.getCount());
        activity.findViewById(R.id.btn_priority).performClick();
        Ui.dialog().getListView().performItemClick(null, NoodlesActivity.PRIORITY_HIGH, 0);
        Ui.idle();
        // The first line becomes the note and the rest becomes the details; the new item shows
        // first.
        type("note\ndetails\nmore");
        View row = list.getChildAt(0);
        assertEquals(asList("note details\nmore"), Ui.rows(list).subList(0, 1));
        // The high priority shows as the background colour of the row's priority view.
        assertEquals(0xFFD30000, ((ColorDrawable) row.findViewById(R.id.priority).getBackground()).getColor());
        assertEquals(5, list.getCount());
    }

    @Test
    public void missingListOrIndexClosesTheScreen() {
        // An index past the four lists and a missing extra both make the screen finish during
        // create.
        for (Intent intent : new Intent[] { new Intent().putExtra("listIndex", 4), new Intent() }) {
            ActivityController<NoodlesActivity> screen = Robolectric.buildActivity(NoodlesActivity.class, intent).create();
            assertTrue(screen.get().isFinishing());
            screen.destroy();
        }
    }

    @Test
    public void viewItemShowsLinksAndRedDelete() {
        open(EXAMPLE);
        type("Site\nsee http://example.com");
        Ui.tap(list.getChildAt(0));
        TextView message = (TextView) Ui.dialog().findViewById(R.id.message);
        assertEquals("Site\nsee http://example.com", message.getText().toString());
        // The address in the details becomes one link, and the dialog's positive button, delete,
        // is drawn in red.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
        assertEquals(0xFFFF0000, Ui.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
    }

    @Test
    public void editItemFromDialogAndLongPressUncrossesAndBackLeaves() {
        open(EXAMPLE);
        swipe(0, true);
        // Row 0 is crossed before the edit; the stored note later has no +, so saving an edit
        // leaves the item uncrossed.
        Ui.tap(list.getChildAt(0));
        // The dialog's negative button starts an edit with the note in the input box.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Book a dentist appointment", ((EditText) activity.findViewById(R.id.input)).getText().toString());
        type("Dentist\nMonday");
        assertEquals("Dentist", stored(listId(EXAMPLE)).get(0));

        // A long press also starts an edit, here of Water the plants.
        Ui.longPress(list.getChildAt(1));
        type("Plants");
        Ui.longPress(list.getChildAt(2));
        // Back ends the edit started by the long press, so the next text is added as a new item,
        // first in the list.
        Ui.key(activity, KeyEvent.KEYCODE_BACK);
        type("Added");
        assertEquals(asList("Added", "Dentist", "Plants", "Call the bank", "Buy milk"), stored(listId(EXAMPLE)));
    }

    @Test
    public void moveItemToAnotherList() {
        open(EXAMPLE);
        Ui.tap(list.getChildAt(0));
        Ui.press(DialogInterface.BUTTON_NEUTRAL);
        // Neutral moves the item; choosing position 3 sends it to the list at index 3 and leaves
        // three rows here.
        Ui.dialog().getListView().performItemClick(null, 3, 0);
        Ui.idle();
        assertEquals(3, list.getCount());
        assertEquals("Book a dentist appointment", stored(listId(3)).get(0));
    }

    @Test
    public void deleteItemAfterConfirm() {
        open(EXAMPLE);
        Ui.tap(list.getChildAt(0));
        // The first positive asks for confirmation, and that dialog's delete button is red too;
        // only the second positive removes the item.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFFFF0000, Ui.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Water the plants", "Call the bank", "Buy milk"), stored(listId(EXAMPLE)));
    }

    @Test
    public void swipeCrossesAndUncrossesAndVerticalMoveDoesNot() {
        open(EXAMPLE);
        swipe(1, true);
        assertEquals("Water the plants+", stored(listId(EXAMPLE)).get(1));
        TextView text = (TextView) list.getChildAt(1).findViewById(android.R.id.text1);
        // A crossed row is drawn struck through, and a left swipe clears both the stored state and
        // the strike.
        assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        swipe(1, false);
        assertEquals("Water the plants", stored(listId(EXAMPLE)).get(1));
        assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // A vertical move at one x is left to the list and changes nothing.
        Ui.move(cross, 100, 30, 100, 200);
        assertEquals(asList("Book a dentist appointment", "Water the plants", "Call the bank", "Buy milk"),
                stored(listId(EXAMPLE)));
    }

    @Test
    public void dragItemByHandleKeepsCrossedGroup() {
        open(EXAMPLE);
        // Dragging row 0 to row 2 puts it after the two rows that move up.
        Ui.drag(list, 0, 2);
        assertEquals(asList("Water the plants", "Call the bank", "Book a dentist appointment", "Buy milk"),
                Ui.rows(list));

        // With crossed items sorted last, the crossed Buy milk stays last: the row dragged onto it
        // lands just above it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_key_sort_crossed), true).commit();
        open(EXAMPLE);
        swipe(3, true);
        Ui.drag(list, 0, 3);
        assertEquals(asList("Call the bank", "Book a dentist appointment", "Water the plants", "Buy milk"),
                Ui.rows(list));
    }

    @Test
    public void alphabeticalItemsHideHandlesAndStopDrag() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_sort_item_alpha), true).commit();
        open(EXAMPLE);
        // Alphabetical order hides the drag handles, and a drag leaves the stored order unchanged.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(android.R.id.icon2).getVisibility());
        Ui.drag(list, 0, 2);
        assertEquals(asList("Book a dentist appointment", "Water the plants", "Call the bank", "Buy milk"),
                stored(listId(EXAMPLE)));
    }

    @Test
    public void dayIconCyclesTodayTomorrowNone() {
        open(EXAMPLE);
        View icon = list.getChildAt(0).findViewById(android.R.id.icon1);
        // Each click moves the item on: Today, then Tomorrow, then neither, then Today again.
        icon.performClick();
        assertEquals(asList("Book a dentist appointment"), stored(NoodlesDatabase.DAY_TODAY));
        icon.performClick();
        assertEquals(asList(), stored(NoodlesDatabase.DAY_TODAY));
        assertEquals(asList("Book a dentist appointment"), stored(NoodlesDatabase.DAY_TOMORROW));
        icon.performClick();
        assertEquals(asList(), stored(NoodlesDatabase.DAY_TOMORROW));
        icon.performClick();
        assertEquals(asList("Book a dentist appointment"), stored(NoodlesDatabase.DAY_TODAY));
    }

    @Test
    public void menuUncrossAllAndDeleteCrossed() {
        open(EXAMPLE);
        swipe(0, true);
        swipe(1, true);
        Ui.key(activity, KeyEvent.KEYCODE_MENU);
        // Uncross all clears both crosses.
        Ui.choose("Uncross all");
        assertEquals(asList("Book a dentist appointment", "Water the plants", "Call the bank", "Buy milk"),
                stored(listId(EXAMPLE)));
        swipe(0, true);
        Ui.key(activity, KeyEvent.KEYCODE_MENU);
        Ui.choose("Delete crossed");
        // Delete crossed asks for confirmation and removes only the crossed item.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Water the plants", "Call the bank", "Buy milk"), stored(listId(EXAMPLE)));
        assertEquals(3, list.getCount());
    }
}
