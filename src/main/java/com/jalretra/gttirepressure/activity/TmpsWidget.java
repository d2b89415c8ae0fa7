/*
 * Home-screen widget provider that receives the system's periodic update callback with the ids of
 * the placed widgets.
 */
package com.jalretra.gttirepressure.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Implementation of App Widget functionality.
 */
public class TmpsWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
        }
    }
}
