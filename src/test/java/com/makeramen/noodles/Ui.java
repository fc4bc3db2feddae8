/*
 * Drives screens in Robolectric tests as a user would. Touch gestures are built as MotionEvents in
 * the view's own coordinates, moved into window coordinates, and dispatched from the root view.
 * Key, text, menu and dialog actions go straight to the activity, popup or dialog. After each
 * action the main looper is moved forward, so posted work runs before the test checks the result,
 * and the read-back helpers report what the latest popup or list shows.
 */
package com.makeramen.noodles;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.holoeverywhere.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user's finger and keys do, sent through the window as a device sends them. */
class Ui {

    /**
     * x and y are relative to v, and adding v's window position turns them into the root view's
     * coordinates, so the root can route the event down to the child under that point.
     */
    static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same instant, and meta state 0 means no
        // modifier keys are held.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        idle();
    }

    /** Runs what is due, the next frames included. */
    static void idle() {
        // Moves the paused main looper's clock forward 20 ms and runs every task that is due by
        // then.
        shadowMainLooper().idleFor(Duration.ofMillis(20));
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2);
        // The longer wait after the release gives delayed work from the tap, such as a click the
        // view posts, time to run.
        shadowMainLooper().idleFor(Duration.ofMillis(200));
    }

    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
        // One second is longer than the default long-press timeout, so the long press fires while
        // the finger is still down.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2);
    }

    /** A move from one point to another of v, in steps, as a finger makes it. */
    static void move(View v, float x1, float y1, float x2, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        // Five moves land on fifths of the path, so a move from 0 to 100 goes through 20, 40, 60,
        // 80 and 100. The last move already reaches the end point before the up.
        for (int i = 1; i <= 5; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Drags row from by its right edge onto the middle of row to. */
    static void drag(ListView list, int from, int to) {
        // from and to are indexes among the list's visible children, not adapter positions.
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // The same x, 10 px in from the right edge, is used at both ends, so the drag is purely
        // vertical.
        float x = list.getWidth() - 10;
        move(list, x, a.getTop() + a.getHeight() / 2, x, b.getTop() + b.getHeight() / 2);
    }

    static void key(android.app.Activity activity, int keyCode) {
        // Only onKeyUp is called, directly on the activity and not through the window, and the
        // event carries no timestamps.
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Types text into the screen's input and clicks its add button. */
    static void enter(android.app.Activity activity, int addButton, String text) {
        ((EditText) activity.findViewById(R.id.input)).setText(text);
        activity.findViewById(addButton).performClick();
        idle();
    }

    /** The item list of the menu that shows now (context menu or submenu). */
    static ListView popup() {
        // The cast fails unless the latest popup window's content view is a ListView.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static List<String> menu() {
        ListView items = popup();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Titles come from each adapter item's toString, so choose can find an item by the
            // same text.
            titles.add(items.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    static void choose(String title) {
        // The title's index in menu() is used as the adapter position to click, with a null view
        // and id 0.
        popup().performItemClick(null, menu().indexOf(title), 0);
        idle();
    }

    static AlertDialog dialog() {
        // The cast fails if the latest dialog is not the holoeverywhere AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int whichButton) {
        dialog().getButton(whichButton).performClick();
        idle();
    }

    /** Each row's text1 and, when it shows, its icon2 or text2. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with an icon2 that is a TextView uses it as its second field, and other rows
            // use text2.
            View second = row.findViewById(android.R.id.icon2) instanceof TextView
                    ? row.findViewById(android.R.id.icon2) : row.findViewById(android.R.id.text2);
            String text = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            // A visible second field is joined with a space, so text1 "milk" and text2 "2" give
            // "milk 2". A hidden one is left out.
            rows.add(second.getVisibility() == View.VISIBLE ? text + " " + ((TextView) second).getText() : text);
        }
        return rows;
    }
}
