/*
 * Checks the phone's main screen. The list shows the stored senders sorted, so Ana comes before
 * Bob although she was inserted after him. The text shows messages sent against the limit. Tapping
 * a row saves the favourite and starts AccService with INTENT_FAVORITO, and the menu's one item
 * opens the settings.
 */
package com.zenvidex.wear.newmessagetg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void showsTheContactsTheCountAndATapMakesTheFavourite() {
        Application context = RuntimeEnvironment.getApplication();
        // The trailing arguments are null because only the sender and package matter for the list.
        Util.insertarAccion("telegram", 1, Fixtures.TELEGRAM, "Bob", null, null, null, null);
        Util.insertarAccion("telegram", 2, Fixtures.TELEGRAM, "Ana", null, null, null, null);
        Util.mensajesEnviados = 3;
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ListView contactos = activity.findViewById(R.id.contactos);
        assertEquals(2, contactos.getAdapter().getCount());
        assertEquals("Ana", contactos.getAdapter().getItem(0));
        assertEquals("Bob", contactos.getAdapter().getItem(1));
        TextView mensajes = activity.findViewById(R.id.mensajes);
        assertEquals("Messages sent: 3 of 15", mensajes.getText().toString());

        // Position 1 is Bob once the list is sorted.
        shadowOf(contactos).performItemClick(1);

        assertEquals("Bob", Util.favorite);
        assertEquals("Bob", PreferenceManager.getDefaultSharedPreferences(context).getString("favorito", null));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(Util.INTENT_FAVORITO, started.getAction());
        assertEquals(AccService.class.getName(), started.getComponent().getClassName());
        // update() builds a new adapter, and the check mark is restored from Util.favorite at the
        // row where Bob now sits.
        activity.update();
        assertTrue(contactos.isItemChecked(1));

        // The activity adds a single item, and any selection opens AccPreferenceActivity.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(AccPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
