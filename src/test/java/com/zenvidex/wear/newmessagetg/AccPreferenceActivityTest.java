/*
 * Checks the settings screen under Robolectric. Toggling a checkbox writes all three flags to the
 * default shared preferences and puts a "/contactos" data item for the watch. A change is saved
 * even when no service is running. The "more apps" entry opens a Play Store search. Each test
 * starts from Fixtures.reset() and a service that has already captured Ana's reply action, so
 * there is a contact to push.
 */
package com.zenvidex.wear.newmessagetg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccPreferenceActivityTest {
    private Application context;
    private AccPreferenceActivity activity;

    @Before
    public void setUp() {
        // Reset comes first so that static Util state left by an earlier test does not leak into
        // this one.
        Fixtures.reset();
        context = RuntimeEnvironment.getApplication();
        Fixtures.serviceWithAna(context);
        // Ana's post has already put "/contactos", so clearing here makes the first test's waitFor
        // see only an item pushed by the preference change.
        Wearable.DataApi.items.clear();
        activity = Robolectric.setupActivity(AccPreferenceActivity.class);
    }

    @Test
    public void uncheckingDefaultPhrasesSavesAllThreeAndPushesToTheWatch() throws Exception {
        CheckBoxPreference frases = (CheckBoxPreference) activity.findPreference("mostrarPredefinidas");
        assertTrue(frases.isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("active")).isChecked());

        // The listener is called directly rather than through a click. The test expects it to save
        // mostrarPredefinidas=false together with the current values of the other two flags:
        // active true and debug false.
        frases.getOnPreferenceChangeListener().onPreferenceChange(frases, false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        assertFalse(settings.getBoolean("mostrarPredefinidas", true));
        assertTrue(settings.getBoolean("active", false));
        assertFalse(settings.getBoolean("debug", true));
        // The push runs off the test thread, so it is polled. If waitFor times out it returns
        // quietly, and the get on the next line is what fails.
        Fixtures.waitFor(() -> Wearable.DataApi.items.containsKey("/contactos"));
        DataMap item = Wearable.DataApi.items.get("/contactos");
        assertEquals(false, item.get("mostrarFrases"));
    }

    @Test
    public void aChangeWhileTheServiceIsNotRunningIsSaved() {
        // With no service reference, the new value must still reach the preferences.
        Util.servicio = null;
        CheckBoxPreference active = (CheckBoxPreference) activity.findPreference("active");

        active.getOnPreferenceChangeListener().onPreferenceChange(active, false);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("active", true));
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        Preference moreApps = activity.findPreference("moreApps");
        moreApps.getOnPreferenceClickListener().onPreferenceClick(moreApps);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("play.google.com", intent.getData().getHost());
        assertEquals("/store/search", intent.getData().getPath());
    }
}
