/*
 * Drives a home-screen widget that lists up to six uncrossed items from the today list. onUpdate
 * only starts UpdateService. The service builds the RemoteViews from the database and the sort
 * preferences, pushes them to every instance of this provider, attaches a click intent that opens
 * ListOfListsActivity, and sets a repeating alarm that restarts the same service. The row view ids
 * in itemviews are shared by the fill loop in buildWidgetView.
 */
package com.makeramen.noodles.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.makeramen.noodles.NoodlesDatabase;
import com.makeramen.noodles.R;
import com.makeramen.noodles.activities.ListOfListsActivity;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class TodayWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is not used, because the service updates all instances at once through the
        // provider's ComponentName.
        context.startService(new Intent(context, UpdateService.class));
    }

    public static class UpdateService extends Service {

        /**
         * Each start rebuilds the widget, re-arms the daily alarm and then stops the service.
         */
        @Override
        public void onStart(Intent intent, int startId) {
            RemoteViews updateViews = buildWidgetView(this);
            // The click intent is set on the widget's root view, so a tap anywhere on it opens the
            // today list.
            updateViews.setOnClickPendingIntent(R.id.today_appwidget, todayIntent(this));

            ComponentName thisWidget = new ComponentName(this, TodayWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, updateViews);

            // Schedule the next refresh for tomorrow, then daily
            Time time = new Time();
            time.setToNow();
            // Time.set(day, month, year) clears the time of day, so the first alarm fires at the
            // start of the next day and then once every INTERVAL_DAY after that.
            time.set(time.monthDay + 1, time.month, time.year);

            // Each run builds an equal PendingIntent with request code 0, so setRepeating replaces
            // the previous alarm instead of adding another.
            PendingIntent pIntent = PendingIntent.getService(this, 0, new Intent(this, UpdateService.class), 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device; an alarm that comes due while it sleeps is delivered
            // when it next wakes.
            am.setRepeating(AlarmManager.RTC, time.toMillis(false), AlarmManager.INTERVAL_DAY, pIntent);
            // stopSelf(startId) stops the service only if no newer start has arrived since.
            stopSelf(startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service is only started and never bound.
            return null;
        }

        public RemoteViews buildWidgetView(Context context) {
            RemoteViews view = new RemoteViews(context.getPackageName(),
                    R.layout.today_appwidget);

            // A new database object is opened for each build and closed once the views are filled.
            NoodlesDatabase db = new NoodlesDatabase(context);

            Resources res = context.getResources();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preferences are read on each build, so a sort change shows up at the widget's
            // next refresh.
            boolean SORT_PRIORITY = prefs.getBoolean(res.getString(R.string.pref_key_sort_priority),
                    false);

            boolean SORT_CROSSED = prefs.getBoolean(res.getString(R.string.pref_key_sort_crossed),
                    false);

            boolean SORT_ALPHA = prefs.getBoolean(res.getString(R.string.pref_key_sort_item_alpha),
                    false);

            // The same list id that todayIntent passes as EXTRA_LIST_ID.
            Cursor c = db.itemsCursor(NoodlesDatabase.DAY_TODAY, SORT_CROSSED, SORT_PRIORITY,
                    SORT_ALPHA);
            final int COL_ITEM_CROSSED = c.getColumnIndexOrThrow("crossed");
            final int COL_ITEM_NOTE = c.getColumnIndexOrThrow("note");
            int num = 0;

            // Fill the widget rows with uncrossed items, skipping crossed ones
            c.moveToPosition(-1);
            // Each widget row moves past any crossed items to the next uncrossed one. Once the
            // cursor is past the end, the remaining rows get empty text, and num counts only the
            // rows that were filled.
            for (int itemview : itemviews) {
                c.moveToNext();
                while (!c.isAfterLast() && Boolean.valueOf(c.getString(COL_ITEM_CROSSED))) {
                    c.moveToNext();
                }
                String txt;
                if (c.isAfterLast()) {
                    txt = "";
                }
                else {
                    txt = "\u2022 " + c.getString(COL_ITEM_NOTE);
                    num++;
                }
                view.setTextViewText(itemview, txt);
            }

            // Count the remaining uncrossed items
            c.moveToNext();
            while (!c.isAfterLast()) {
                if (!Boolean.valueOf(c.getString(COL_ITEM_CROSSED)))
                    num++;

                c.moveToNext();
            }

            int rows;

            // Landscape is taken to show 3 rows and portrait 6. With 10 uncrossed items, portrait
            // shows "4 more" and landscape shows "7 more"; a result of zero or less clears the
            // label.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                rows = 3;
            else
                rows = 6;

            num -= rows;
            if (num > 0) {
                view.setTextViewText(R.id.more, Integer.toString(num) + " "
                        + context.getString(R.string.widget_more));
            }
            else
                view.setTextViewText(R.id.more, "");

            // The cursor is closed before the database it came from.
            c.close();
            db.close();

            return view;
        }

        public PendingIntent todayIntent(Context context) {
            Intent app = new Intent(context, ListOfListsActivity.class);
            // The DAY_TODAY constant is passed as the list id, so the activity opens the today
            // list.
            app.putExtra(ListOfListsActivity.EXTRA_LIST_ID, NoodlesDatabase.DAY_TODAY);
            app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed to start an activity from outside an activity context, and
            // CLEAR_TOP removes any activities stacked above an existing instance.
            app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, 0, app, 0);
        }
    }

    /**
     * The six widget rows, filled in this order by buildWidgetView.
     */
    private static int[] itemviews = new int[] { R.id.item1, R.id.item2, R.id.item3, R.id.item4,
            R.id.item5, R.id.item6 };

}
