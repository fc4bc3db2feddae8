/*
 * Checks the today widget from start to finish. Eight today items are stored, one of them crossed,
 * and a widget is created for TodayWidgetProvider. The update service that the provider starts is
 * then run by hand. The test reads the rendered views, then follows the widget's click through
 * ListOfListsActivity into NoodlesActivity.
 */
package com.makeramen.noodles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.makeramen.noodles.activities.ListOfListsActivity;
import com.makeramen.noodles.activities.NoodlesActivity;
import com.makeramen.noodles.providers.TodayWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetShowsFirstSixUncrossedTodayItemsAndOpensToday() {
        NoodlesDatabase db = new NoodlesDatabase(app);
        for (int i = 1; i <= 8; i++) {
            long id = db.createItem(null, NoodlesDatabase.DAY_TODAY, "n" + i, "", 3, false);
            // Crossing n7 means the widget must skip it, which leaves seven uncrossed items.
            if (i == 7) {
                db.crossItem((int) id, true);
            }
        }
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TodayWidgetProvider.class, R.layout.today_appwidget);
        // Robolectric only records started services, so the test takes the provider's intent and
        // runs UpdateService itself.
        Intent service = shadowOf(app).getNextStartedService();
        TodayWidgetProvider.UpdateService running =
                Robolectric.buildService(TodayWidgetProvider.UpdateService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(running).isStoppedBySelf());

        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        int[] items = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6 };
        // Expected order is newest first with crossed n7 skipped, giving n8 and n6 to n2. n1 is
        // the seventh uncrossed item and falls off, which makes the "1 more" count.
        String[] notes = { "n8", "n6", "n5", "n4", "n3", "n2" };
        for (int i = 0; i < 6; i++) {
            assertEquals("\u2022 " + notes[i], ((TextView) view.findViewById(items[i])).getText().toString());
        }
        assertEquals("1 more", ((TextView) view.findViewById(R.id.more)).getText().toString());

        view.findViewById(R.id.today_appwidget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The default of 0 in getIntExtra makes a missing extra fail this check.
        assertEquals(-2, open.getIntExtra(ListOfListsActivity.EXTRA_LIST_ID, 0));
        ListOfListsActivity lists = Robolectric.buildActivity(ListOfListsActivity.class, open).setup().get();
        NoodlesActivity today = Robolectric.buildActivity(NoodlesActivity.class,
                shadowOf(lists).getNextStartedActivity()).setup().get();
        assertEquals("Today", today.getSupportActionBar().getTitle());
    }
}
