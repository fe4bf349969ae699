/*
 * Shared test helpers. reset() returns every static Util field and the Wearable item, sent and
 * node collections to their start values. post() builds a StatusBarNotification shaped like a chat
 * post with a wearable reply action, and serviceWithAna combines the two. list() and waitFor()
 * help with reading data items and polling background work.
 */
package com.zenvidex.wear.newmessagetg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: Util's state back to a fresh start, and a post as Telegram makes it. */
class Fixtures {
    /**
     * Posts whose package is TELEGRAM are the ones AccService captures. REPLY_KEY and REPLY_ACTION
     * let tests find the reply text and the broadcast.
     */
    static final String TELEGRAM = "org.telegram.messenger";
    static final String REPLY_KEY = "reply_text";
    static final String REPLY_ACTION = "test.REPLY";

    static void reset() {
        Util.acciones.clear();
        Util.favorite = Util.NO_FAVORITE;
        Util.favoritoGuardado = Util.NO_FAVORITE;
        Util.active = true;
        Util.mostrarFrases = true;
        Util.debugMode = false;
        Util.mensajesEnviados = 0;
        // Fifteen is the limit the tests count against; MainActivityTest's 3 sent shows "Messages
        // sent: 3 of 15".
        Util.mensajesDisponibles = 15;
        Util.servicio = null;
        Util.actividad = null;
        Wearable.DataApi.items.clear();
        Wearable.MessageApi.sent.clear();
        Wearable.NodeApi.connectedNodes.clear();
    }

    /** AccService as Android creates it, once Ana's first Telegram post has reached it. */
    static AccService serviceWithAna(Context context) {
        AccService service = Robolectric.setupService(AccService.class);
        service.onNotificationPosted(post(context, TELEGRAM, "Ana", "hello"));
        return service;
    }

    /** A post from package with the ticker "sender: text" and a reply action with choices. */
    static StatusBarNotification post(Context context, String paquete, String sender, String text) {
        // Mutable so that the sender can add RemoteInput results to the intent when it fires.
        PendingIntent reply = PendingIntent.getBroadcast(context, 0, new Intent(REPLY_ACTION),
                PendingIntent.FLAG_MUTABLE);
        RemoteInput remoteInput = new RemoteInput.Builder(REPLY_KEY).setLabel("Reply")
                .setChoices(new CharSequence[] {"OK", "Later"}).build();
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "Reply", reply)
                .addRemoteInput(remoteInput).build();
        // The ticker reads "sender: text", for example "Ana: hello". The reply action is added
        // through WearableExtender, not as a plain action.
        Notification notification = new NotificationCompat.Builder(context, "chats")
                .setSmallIcon(R.drawable.account_outline)
                .setTicker(sender + ": " + text)
                .setContentTitle(sender)
                .setContentText(text)
                .extend(new NotificationCompat.WearableExtender().addAction(action))
                .build();
        // The package serves as both package and op package, with id 1 and no tag.
        return new StatusBarNotification(paquete, paquete, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    static ArrayList<DataMap> list(DataMap item, String key) {
        return (ArrayList<DataMap>) item.get(key);
    }

    /**
     * Polls every 50 ms up to 100 times, about five seconds, and returns without failing on
     * timeout. The caller's next assertion reports a miss.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
