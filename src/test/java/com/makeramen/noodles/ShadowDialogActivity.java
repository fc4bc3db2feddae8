/*
 * Robolectric sends Activity.showDialog to this shadow, and the shadow passes the call back into
 * Activity's real code through the ActivityReflector interface, so the framework's own dialog
 * lifecycle runs instead of the stock shadow's handling.
 */
package com.makeramen.noodles;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: showDialog runs the framework's own code, which creates the dialog before
 * onPrepareDialog, as a device does.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // realActivity is the Activity this shadow stands for, and the reflector proxy calls its
        // showDialog with the same id and args, returning the framework's result.
        return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
