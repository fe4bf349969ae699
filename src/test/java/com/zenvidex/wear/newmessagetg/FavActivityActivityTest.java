/*
 * Tests the watch screen that sends a spoken reply to the favourite. It starts the speech
 * recognizer with a prompt naming the favourite, then runs a countdown. When the countdown ends,
 * the first recognized result goes out as "favourite|text" on "/sendMessage" to every connected
 * node. A tap cancels with a failure confirmation, while a cancelled recognizer or a missing
 * favourite closes the screen. Setup connects two phone nodes.
 */
package com.zenvidex.wear.newmessagetg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavActivityActivityTest {
    @Before
    public void setUp() {
        Fixtures.reset();
        Wearable.NodeApi.connectedNodes.add(new Node("phone1"));
        Wearable.NodeApi.connectedNodes.add(new Node("phone2"));
    }

    /** Opens the screen with Ana as favourite and answers the recognizer. */
    private FavActivityActivity speak(int resultCode) {
        // The favourite is set before setup because the recognizer prompt built at creation names
        // it.
        Util.favorite = "Ana";
        FavActivityActivity activity = Robolectric.setupActivity(FavActivityActivity.class);
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("Telegram for Ana", recognizer.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // There are two candidates, and only the first, "on my way", is expected in the sent
        // message.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("on my way", "on my wait")));
        shadowOf(activity).receiveResult(recognizer, resultCode, result);
        return activity;
    }

    @Test
    public void withoutFavouriteItClosesAtOnce() {
        FavActivityActivity activity = Robolectric.setupActivity(FavActivityActivity.class);

        // With no favourite, the toast text equals Util.NO_FAVORITE, the screen finishes, and no
        // recognizer is started.
        assertEquals(Util.NO_FAVORITE, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theSpokenReplyGoesToEveryNodeWhenTheCountdownEnds() throws Exception {
        speak(Activity.RESULT_OK);
        // After 2900 ms of main-looper time nothing has been sent. The next 100 ms bring the total
        // to 3000 and finish the countdown, and the sends then complete off the main thread, hence
        // the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, Wearable.MessageApi.sent.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fixtures.waitFor(() -> Wearable.MessageApi.sent.size() == 2);

        ArrayList<String> nodes = new ArrayList<String>();
        for (MessageEvent message : Wearable.MessageApi.sent) {
            assertEquals("/sendMessage", message.getPath());
            assertEquals("Ana|on my way", new String(message.getData()));
            nodes.add(message.getNodeId());
        }
        assertTrue(nodes.containsAll(Arrays.asList("phone1", "phone2")));
    }

    @Test
    public void aTapCancelsTheReply() {
        FavActivityActivity activity = speak(Activity.RESULT_OK);

        // A tap on the confirmation view calls onTimerSelected.
        activity.findViewById(R.id.delayed_confirmation).performClick();

        Intent confirmation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION,
                confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertEquals("Message Canceled", confirmation.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        // The activity is still open right after the tap. Five seconds of idle later it is
        // finishing, and no message was ever sent.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertEquals(0, Wearable.MessageApi.sent.size());
    }

    @Test
    public void aCancelledRecognizerClosesIt() {
        FavActivityActivity activity = speak(Activity.RESULT_CANCELED);

        assertTrue(activity.isFinishing());
    }
}
