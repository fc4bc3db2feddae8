/*
 * Starts whatever activity the package manager names as the app's launch entry, under Robolectric,
 * and prints the name and count of each row in its list. setup() runs create, start and resume so
 * that the rows exist. Each row is read through its text1 and icon2 views, so the screen must keep
 * that layout.
 */
package com.makeramen.noodles;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        System.out.println(launcher.getSimpleName() + " shows " + list.getChildCount() + " rows:");
        // Only rows that have views are printed, not rows scrolled out of sight.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            TextView count = (TextView) list.getChildAt(i).findViewById(android.R.id.icon2);
            System.out.println("  " + name.getText() + "  (" + count.getText() + ")");
        }
    }
}
