/*
 * Feeds "/sendMessage" messages to DataLayerListenerService as if they came from a watch. A valid
 * reply is broadcast through the stored Telegram action's PendingIntent, with the text under its
 * RemoteInput key, and the "enviados" counter is saved. Every message, valid or not, produces an
 * "/ACKMessage" carrying "OK" or "KO" to each connected node. Setup stores Ana's action and
 * connects two nodes, so each message yields two acks.
 */
package com.zenvidex.wear.newmessagetg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.RemoteInput;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {
    private Application context;
    private DataLayerListenerService listener;

    @Before
    public void setUp() {
        Fixtures.reset();
        context = RuntimeEnvironment.getApplication();
        Fixtures.serviceWithAna(context);
        Wearable.NodeApi.connectedNodes.add(new Node("watch1"));
        Wearable.NodeApi.connectedNodes.add(new Node("watch2"));
        listener = Robolectric.setupService(DataLayerListenerService.class);
    }

    /**
     * Waits for at least the expected number of acks, then asserts the exact count so that extras
     * fail. The result is a list of "nodeId payload" strings; for example, one message with two
     * nodes gives "watch1 OK" and "watch2 OK".
     */
    private List<String> acks(int expected) throws InterruptedException {
        Fixtures.waitFor(() -> Wearable.MessageApi.sent.size() >= expected);
        assertEquals(expected, Wearable.MessageApi.sent.size());
        List<String> acks = new ArrayList<String>();
        for (MessageEvent ack : Wearable.MessageApi.sent) {
            assertEquals("/ACKMessage", ack.getPath());
            acks.add(ack.getNodeId() + " " + new String(ack.getData()));
        }
        return acks;
    }

    private void receive(String payload) {
        // The payload is "sender|text", and the sender must match a stored action.
        listener.onMessageReceived(new MessageEvent("watch1", "/sendMessage", payload.getBytes()));
    }

    @Test
    public void aReplyFromTheWatchGoesOutThroughTheTelegramAction() throws Exception {
        receive("Ana|on my way");

        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Fixtures.REPLY_ACTION, sent.getAction());
        assertEquals("on my way", RemoteInput.getResultsFromIntent(sent).getCharSequence(Fixtures.REPLY_KEY).toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("enviados", 0));
        List<String> acks = acks(2);
        assertTrue(acks.contains("watch1 OK"));
        assertTrue(acks.contains("watch2 OK"));
    }

    @Test
    public void anUnknownSenderOrAPayloadWithoutBarGetsKO() throws Exception {
        // Bob has no stored action and the second payload has no bar. Both are refused: nothing is
        // broadcast, the counter stays at 0, and two messages to two nodes give four KO acks.
        receive("Bob|hi");
        receive("Ana on my way");

        assertEquals(0, shadowOf(context).getBroadcastIntents().size());
        assertEquals(0, Util.mensajesEnviados);
        for (String ack : acks(4)) {
            assertTrue(ack, ack.endsWith(" KO"));
        }
    }

    @Test
    public void pastTheFreeLimitTheReplyIsRefused() throws Exception {
        // Setting up MainActivity sets Util.actividad before the refused reply.
        Robolectric.setupActivity(MainActivity.class);
        // With the limit at 15 this makes 16 sent, one past the limit. The reply is refused with a
        // toast, and both nodes get KO.
        Util.mensajesEnviados = Util.mensajesDisponibles + 1;

        receive("Ana|on my way");

        assertEquals(0, shadowOf(context).getBroadcastIntents().size());
        assertEquals("No more messages left, look at menu options", ShadowToast.getTextOfLatestToast());
        for (String ack : acks(2)) {
            assertTrue(ack, ack.endsWith(" KO"));
        }
    }
}
