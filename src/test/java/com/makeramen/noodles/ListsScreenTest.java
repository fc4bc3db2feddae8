/*
 * Drives the lists screen, ListOfListsActivity, which the fields build fresh for each test, so
 * each test starts on Today, Tomorrow, Example To Do List and Instructions, shown as "name count".
 * reopen runs the stop-and-resume cycle so that the screen reloads its settings and lists. A
 * setPref change is read only after a reopen.
 */
package com.makeramen.noodles;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.makeramen.noodles.activities.EditPreferencesActivity;
import com.makeramen.noodles.activities.ListOfListsActivity;
import com.makeramen.noodles.activities.NoodlesActivity;

import org.holoeverywhere.preference.PreferenceFragment;
import org.holoeverywhere.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListsScreenTest {

    ActivityController<ListOfListsActivity> controller = Robolectric.buildActivity(ListOfListsActivity.class).setup();
    ListOfListsActivity activity = controller.get();
    ListView list = (ListView) activity.findViewById(android.R.id.list);

    void type(String text) {
        Ui.enter(activity, R.id.button_add, text);
    }

    void reopen() {
        controller.pause().stop().restart().resume();
        Ui.idle();
    }

    void setPref(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(key), value).commit();
    }

    @Test
    public void firstStartShowsDayListsAndSeededListsWithCounts() {
        // The counts are the items in each list; the day lists start empty.
        assertEquals(asList("Today 0", "Tomorrow 0", "Example To Do List 4", "Instructions 8"), Ui.rows(list));
    }

    @Test
    public void addListIgnoresBlankAndFollowsInsertAtEnd() {
        // Text of only spaces adds no list.
        type("  ");
        assertEquals(4, list.getChildCount());
        type("Shop");
        // By default a new list goes right after the day lists.
        assertEquals("Shop 0", Ui.rows(list).get(2));
        setPref(R.string.pref_key_insert_end, true);
        reopen();
        // After a reopen with insert-at-end on, Last goes after all the other lists.
        type("Last");
        assertEquals(asList("Today 0", "Tomorrow 0", "Shop 0", "Example To Do List 4", "Instructions 8", "Last 0"),
                Ui.rows(list));
    }

    @Test
    public void renameListAndBackLeavesRenameMode() {
        Ui.longPress(list.getChildAt(2));
        Ui.choose("Rename");
        // Rename fills the input with the current name, and saving keeps the item count.
        assertEquals("Example To Do List", ((EditText) activity.findViewById(R.id.input)).getText().toString());
        type("Chores");
        assertEquals("Chores 4", Ui.rows(list).get(2));

        Ui.longPress(list.getChildAt(2));
        Ui.choose("Rename");
        // Back leaves rename mode, so New is added as a list at index 2 instead of renaming a
        // list.
        Ui.key(activity, KeyEvent.KEYCODE_BACK);
        type("New");
        assertEquals(asList("Today 0", "Tomorrow 0", "New 0", "Chores 4", "Instructions 8"), Ui.rows(list));
    }

    @Test
    public void dayListsOfferOnlyOpen() {
        // Day lists can only be opened; other lists can also be renamed or deleted.
        Ui.longPress(list.getChildAt(0));
        assertEquals(asList("Open"), Ui.menu());
        Ui.longPress(list.getChildAt(3));
        assertEquals(asList("Open", "Rename", "Delete"), Ui.menu());
    }

    @Test
    public void deleteListRemovesItsItems() {
        NoodlesDatabase db = new NoodlesDatabase(activity);
        // The id is read before deleting so that the list's items can be checked afterwards.
        int instructions = db.getListIdArray(true, false)[3];
        Ui.longPress(list.getChildAt(3));
        Ui.choose("Delete");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Today 0", "Tomorrow 0", "Example To Do List 4"), Ui.rows(list));
        assertEquals(0, db.itemsCursor(instructions, false, false, false).getCount());
    }

    @Test
    public void openListTapAndDropDownSwitchesLists() {
        Ui.tap(list.getChildAt(3));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The tapped row's intent opens the items screen on Instructions, with 8 items.
        NoodlesActivity items = Robolectric.buildActivity(NoodlesActivity.class, intent).setup().get();
        ListView itemList = (ListView) items.findViewById(android.R.id.list);
        assertEquals("Instructions", items.getSupportActionBar().getTitle());
        assertEquals(8, itemList.getCount());
        // Choosing entry 2 in the action bar's navigation switches the same screen to the example
        // list.
        items.getSupportActionBar().setSelectedNavigationItem(2);
        Ui.idle();
        assertEquals("Example To Do List", items.getSupportActionBar().getTitle());
        assertEquals(4, itemList.getCount());

        Ui.longPress(list.getChildAt(2));
        Ui.choose("Open");
        // Open in the long-press menu passes the row index as EXTRA_INDEX.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra(ListOfListsActivity.EXTRA_INDEX, -1));
    }

    @Test
    public void settingsSortListsAndHideDayLists() {
        type("Alpha");
        Ui.key(activity, KeyEvent.KEYCODE_MENU);
        Ui.choose("Settings");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPreferencesActivity.class.getName(), intent.getComponent().getClassName());
        // The lists screen is stopped while settings are shown and restarted afterwards, as on
        // returning to it.
        controller.pause().stop();
        ActivityController<EditPreferencesActivity> settings = Robolectric.buildActivity(EditPreferencesActivity.class, intent).setup();
        Ui.idle();
        ListView prefs = ((PreferenceFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // There are seven settings rows; tapping rows 3 and 5 switches lists to alphabetical order
        // and hides the day lists, as the result shows.
        assertEquals(7, prefs.getCount());
        Ui.tap(prefs.getChildAt(3));
        Ui.tap(prefs.getChildAt(5));
        settings.pause().stop().destroy();
        controller.restart().resume();
        Ui.idle();
        assertEquals(asList("Alpha 0", "Example To Do List 4", "Instructions 8"), Ui.rows(list));
        // A tag of false is what TouchInterceptor reads to refuse drags in alphabetical order.
        assertEquals(Boolean.FALSE, list.getTag());
    }

    @Test
    public void dragListByRightEdgeStoresOrder() {
        // Row 3 is dragged onto row 2; the new order is read back after a reopen, so it was
        // stored.
        Ui.drag(list, 3, 2);
        reopen();
        assertEquals(asList("Today 0", "Tomorrow 0", "Instructions 8", "Example To Do List 4"), Ui.rows(list));
    }

    @Test
    public void dragRules() {
        // A drop on a day list moves to the first ordinary row, index 2, and a drag from a day
        // list never starts.
        Ui.drag(list, 3, 0);
        assertEquals("Instructions 8", Ui.rows(list).get(2));
        Ui.drag(list, 0, 3);
        assertEquals("Today 0", Ui.rows(list).get(0));

        Ui.longPress(list.getChildAt(3));
        Ui.choose("Rename");
        // While a list is being renamed, drags are ignored.
        Ui.drag(list, 3, 2);
        assertEquals("Instructions 8", Ui.rows(list).get(2));
        Ui.key(activity, KeyEvent.KEYCODE_BACK);

        setPref(R.string.pref_key_sort_list_alpha, true);
        reopen();
        // A drag made under alphabetical order is not stored: switching back shows the manual
        // order unchanged.
        Ui.drag(list, 3, 2);
        setPref(R.string.pref_key_sort_list_alpha, false);
        reopen();
        assertEquals("Instructions 8", Ui.rows(list).get(2));
    }
}
