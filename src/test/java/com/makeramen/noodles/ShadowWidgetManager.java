/*
 * Shadows AppWidgetManager so that an update sent for a provider component becomes an update of
 * every widget id the parent shadow has recorded for that provider, using the parent's per-id
 * update.
 */
package com.makeramen.noodles;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host setting: views sent for a provider go to each of its widgets, as the device's widget
 * service does.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // The provider's id array is looked up on each call, so widgets created later also receive
        // the views.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
