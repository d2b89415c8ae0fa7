/*
 * Switches the app between Vietnamese and English: the chosen language is stored under
 * tmps_language_key and applied to the resources, and refreshResource rebuilds the fragment shown
 * in a container so its texts are read again in that language.
 */
package com.jalretra.gttirepressure.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;

import java.util.Locale;

public class LocaleHelper {

    private static final String LANGUAGE_KEY = "tmps_language_key";

    public static String getLanguageLocal(Context context) {
        return PreferenceUtil.getPreferenceString(context, LANGUAGE_KEY, "vi");
    }

    public static void setLocale(Context context, String language, boolean persist) {
        if (persist) {
            PreferenceUtil.setPreferenceString(context, LANGUAGE_KEY, language);
        }
        Locale locale = new Locale(language);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Only a resumed fragment is rebuilt, so a call from a fragment's own onCreateView changes
     * nothing and the rebuild does not start another one.
     */
    public static void refreshResource(ViewGroup container, Context context) {
        if (container == null || !(container.getContext() instanceof Activity)) {
            return;
        }
        FragmentManager fragmentManager = ((Activity) container.getContext()).getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(container.getId());
        if (fragment != null && fragment.isResumed()) {
            // In one transaction the detach and the attach cancel out, so the view would stay.
            fragmentManager.beginTransaction().detach(fragment).commit();
            fragmentManager.executePendingTransactions();
            fragmentManager.beginTransaction().attach(fragment).commit();
        }
    }
}
