/*
 * Checks Util's static helpers. It covers the ordering and lookup of stored actions, including
 * group senders stored under the part from "@", and app names read from the package manager. It
 * also covers the texts pulled out of RemoteViews and a bitmap's round trip through a Wearable
 * Asset.
 */
package com.zenvidex.wear.newmessagetg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Before
    public void setUp() {
        Fixtures.reset();
        // Setting up the service sets Util.servicio, which the GoogleApiClient builder below uses.
        Robolectric.setupService(AccService.class);
    }

    @Test
    public void groupSendersShareOneEntryAndSortLast() {
        // "Ana @ Team" is stored as "@ Team" and sorts after the plain names Al and Zoe.
        Util.insertarAccion("telegram", 1, Fixtures.TELEGRAM, "Ana @ Team", null, null, null, null);
        Util.insertarAccion("telegram", 2, Fixtures.TELEGRAM, "Zoe", null, null, null, null);
        Util.insertarAccion("telegram", 3, Fixtures.TELEGRAM, "Al", null, null, null, null);

        assertEquals("Al", Util.acciones.get(0).emisor);
        assertEquals("Zoe", Util.acciones.get(1).emisor);
        assertEquals("@ Team", Util.acciones.get(2).emisor);
        // Any sender ending in "@ Team" maps to that one entry, id 1, while the same sender in
        // another package finds nothing.
        assertEquals(1, Util.dameAccion("Bob @ Team", Fixtures.TELEGRAM).id);
        assertTrue(Util.buscarAccion("@ Team", Fixtures.TELEGRAM));
        assertNull(Util.dameAccion("Zoe", "com.other.chat"));

        // Deleting returns true once and false the second time, when no entry is left.
        assertTrue(Util.borrarAccion("@ Team", Fixtures.TELEGRAM));
        assertFalse(Util.buscarAccion("Ana @ Team", Fixtures.TELEGRAM));
        assertFalse(Util.borrarAccion("@ Team", Fixtures.TELEGRAM));
    }

    @Test
    public void getInstalledAppNamesOnlyInstalledLauncherApps() {
        // This app's own label is returned, while Telegram gives null.
        assertEquals("New Message for Telegram", Util.getInstalledApp("com.zenvidex.wear.newmessagetg"));
        assertNull(Util.getInstalledApp(Fixtures.TELEGRAM));
    }

    @Test
    public void parserGivesTheTextsOfARemoteViews() {
        // Three texts are set, and the expected list holds "Ana" once, followed by "hello".
        RemoteViews views = new RemoteViews("com.zenvidex.wear.newmessagetg", R.layout.activity_main);
        views.setTextViewText(R.id.mensajes, "Ana");
        views.setTextViewText(R.id.contactos, "hello");
        views.setTextViewText(R.id.text, "Ana");

        assertEquals(Arrays.asList("Ana", "hello"), Util.parser(views));
    }

    @Test
    public void aBitmapGoesThroughAnAssetWithItsSize() {
        GoogleApiClient client = new GoogleApiClient.Builder(Util.servicio).addApi(Wearable.API).build();
        Asset asset = Util.createAssetFromBitmap(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

        // The round trip keeps the size, 30 by 20.
        Bitmap back = Util.loadBitmapFromAsset(client, asset);

        assertEquals(30, back.getWidth());
        assertEquals(20, back.getHeight());
        // A null bitmap gives a null asset.
        assertNull(Util.createAssetFromBitmap(null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void loadBitmapFromAssetRefusesNull() {
        // A null asset throws IllegalArgumentException.
        Util.loadBitmapFromAsset(null, null);
    }
}
