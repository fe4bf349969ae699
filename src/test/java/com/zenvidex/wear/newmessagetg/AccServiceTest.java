/*
 * Drives AccService through onNotificationPosted with posts built by Fixtures. It checks three
 * effects: the reply action stored in Util.acciones, the row in MainActivity's list, and the
 * "/contactos" data item with contacts, phrases and flags. Other tests cover posts that store
 * nothing, and pushing again on INTENT_ACTUALIZAR or when a peer connects. The rest cover a saved
 * favourite and settings read back from preferences when the service is created.
 */
package com.zenvidex.wear.newmessagetg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccServiceTest {
    private Application context;

    @Before
    public void setUp() {
        Fixtures.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void capturesTheReplyActionShowsItAndPushesTheContacts() {
        AccService service = Robolectric.setupService(AccService.class);
        // The activity is set up before the post because it sets Util.actividad, which lets the
        // stored action show up in the list.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        service.onNotificationPosted(Fixtures.post(context, Fixtures.TELEGRAM, "Ana", "hello"));

        assertEquals(1, Util.acciones.size());
        assertEquals("Ana", Util.acciones.get(0).emisor);
        assertNotNull(Util.acciones.get(0).foto);
        ListView contactos = activity.findViewById(R.id.contactos);
        assertEquals("Ana", contactos.getAdapter().getItem(0));

        DataMap item = Wearable.DataApi.items.get("/contactos");
        DataMap contact = Fixtures.list(item, "contactos").get(0);
        assertEquals("Ana", contact.get("nombre"));
        assertEquals(false, contact.get("favorito"));
        assertTrue(contact.get("foto") instanceof Asset);
        ArrayList<DataMap> frases = Fixtures.list(item, "frases");
        String[] predefinidas = context.getResources().getStringArray(R.array.frases);
        // The phrases are the predefined ones from R.array.frases followed by the two RemoteInput
        // choices. With choices "OK" and "Later", the last entry, at index length+1, is "Later"
        // with numero_accion 1.
        assertEquals(predefinidas.length + 2, frases.size());
        assertEquals(predefinidas[0], frases.get(0).get("frase"));
        assertEquals(0, frases.get(0).get("numero_predef"));
        assertEquals("Later", frases.get(predefinidas.length + 1).get("frase"));
        assertEquals(1, frases.get(predefinidas.length + 1).get("numero_accion"));
        assertEquals(true, item.get("mostrarFrases"));
        assertEquals(false, item.get("debug"));
        assertNotNull(item.get("fecha"));
    }

    @Test
    public void aSecondPostUpdatesWithItsLargeIconAndOtherPostsStoreNothing() {
        AccService service = Fixtures.serviceWithAna(context);
        Accion first = Util.acciones.get(0);

        StatusBarNotification again = Fixtures.post(context, Fixtures.TELEGRAM, "Ana", "again");
        again.getNotification().extras.putParcelable(Notification.EXTRA_LARGE_ICON,
                Icon.createWithBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        service.onNotificationPosted(again);
        assertEquals(100, first.foto.getWidth());
        // Neither a post from another package nor a Telegram post made while Util.active is false
        // adds an entry. The identity check below also shows that Ana's original Accion object is
        // kept.
        service.onNotificationPosted(Fixtures.post(context, "com.other.chat", "Bob", "hi"));
        Util.active = false;
        service.onNotificationPosted(Fixtures.post(context, Fixtures.TELEGRAM, "Carla", "hi"));

        assertEquals(1, Util.acciones.size());
        assertTrue(first == Util.acciones.get(0));
    }

    @Test
    public void noContactsPushesNothingAndActualizarAndPeerConnectedPushAgain() throws Exception {
        AccService service = Robolectric.setupService(AccService.class);
        // With no stored actions, sending puts no item at all.
        Util.sendDataToWearable();
        assertNull(Wearable.DataApi.items.get("/contactos"));

        service.onNotificationPosted(Fixtures.post(context, Fixtures.TELEGRAM, "Ana", "hello"));
        // Cleared so that the next assertion only sees an item put because of INTENT_ACTUALIZAR.
        Wearable.DataApi.items.clear();
        // This push is asynchronous, hence the poll. onPeerConnected below is asserted without
        // waiting.
        service.onStartCommand(new Intent(Util.INTENT_ACTUALIZAR), 0, 1);
        Fixtures.waitFor(() -> Wearable.DataApi.items.containsKey("/contactos"));
        assertNotNull(Wearable.DataApi.items.get("/contactos"));

        Wearable.DataApi.items.clear();
        Robolectric.setupService(DataLayerListenerService.class).onPeerConnected(new Node("watch"));
        assertNotNull(Wearable.DataApi.items.get("/contactos"));
    }

    @Test
    public void theSavedFavouriteBecomesFavouriteOnItsFirstAction() {
        // Saved before the service reads preferences, so Ana's first action makes her the
        // favourite. The service is then started with INTENT_FAVORITO.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("favorito", "Ana").commit();
        Fixtures.serviceWithAna(context);

        assertEquals("Ana", Util.favorite);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(Util.INTENT_FAVORITO, started.getAction());
        assertEquals(AccService.class.getName(), started.getComponent().getClassName());
        DataMap contact = Fixtures.list(Wearable.DataApi.items.get("/contactos"), "contactos").get(0);
        assertEquals(true, contact.get("favorito"));
    }

    @Test
    public void leerRestoresTheSavedSettingsAndCounters() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("active", false).putBoolean("mostrarPredefinidas", false)
                .putBoolean("debug", true).putInt("enviados", 7).commit();

        // Creating the service loads the flags and the "enviados" counter into Util. With no
        // "favorito" saved, favoritoGuardado stays NO_FAVORITE.
        Robolectric.setupService(AccService.class);

        assertFalse(Util.active);
        assertFalse(Util.mostrarFrases);
        assertTrue(Util.debugMode);
        assertEquals(7, Util.mensajesEnviados);
        assertEquals(Util.NO_FAVORITE, Util.favoritoGuardado);
    }
}
