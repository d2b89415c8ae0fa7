/*
 * Checks the home-screen widget from its manifest entry to a placed instance. TmpsWidget must
 * answer the widget update broadcast, and its meta-data must name tmps_widget_info. That file's
 * root element must give tmps_widget as the initial layout. A widget created through the shadow
 * manager must then produce a view.
 */
package com.jalretra.gttirepressure.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.jalretra.gttirepressure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetIsRegisteredWithItsProviderFileAndPlaced() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ComponentName widget = new ComponentName(app, TmpsWidget.class);
        // setPackage limits the query to this app's receivers.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(
                        new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0)
                .stream().anyMatch(r -> r.activityInfo.name.equals(TmpsWidget.class.getName())));
        ActivityInfo info = app.getPackageManager().getReceiverInfo(widget, PackageManager.GET_META_DATA);
        int provider = info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        assertEquals(R.xml.tmps_widget_info, provider);
        XmlResourceParser parser = app.getResources().getXml(provider);
        // Skips the document start and any text until the parser stands on the root element, whose
        // attributes are read next.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        // 0 is the fallback for a missing attribute, so a missing initialLayout fails the check.
        assertEquals(R.layout.tmps_widget, parser.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "initialLayout", 0));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget inflates the given layout for a new widget id.
        int id = shadowOf(manager).createWidget(TmpsWidget.class, R.layout.tmps_widget);
        assertNotNull(shadowOf(manager).getViewFor(id));
    }
}
