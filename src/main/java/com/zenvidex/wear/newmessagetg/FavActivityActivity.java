/*
 * Lets a watch user dictate a message and send it to the contact stored in Util.favorite on every
 * connected node. onCreate either shows a toast and finishes when no favorite is set, or launches
 * speech recognition. onActivityResult keeps the first transcription in mensaje and starts a
 * delayed-confirmation countdown. The countdown's listener, attached in onResume, either sends the
 * text on a background task or shows a cancel animation and closes. Shared state lives in Util:
 * this activity registers itself in favActividad and reads favorite and servicio.
 */
package com.zenvidex.wear.newmessagetg;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.DelayedConfirmationView;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FavActivityActivity extends Activity {
    private TextView mTextView;
    private static final int SPEECH_REQUEST_CODE = 1;
    /**
     * Assigned only inside the stub's inflation callback, so it is null until then; onResume
     * guards on that.
     */
    DelayedConfirmationView delayedConfirmationView = null;
    /**
     * Transcribed text from the recognizer, which is sent when the countdown finishes.
     */
    String mensaje = "";
    /**
     * Holds the running send and is cleared in onPostExecute.
     */
    AsyncTask<Void, Void, Void> mSendTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        Util.favActividad = this;
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // WatchViewStub inflates its layout asynchronously, so view lookups have to wait for this
        // callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mTextView = (TextView) stub.findViewById(R.id.text);
                mTextView.setText(Util.favorite);
                delayedConfirmationView = (DelayedConfirmationView) stub.findViewById(R.id.delayed_confirmation);
                Util.logDebug("objetos layout creados");

            }
        });

        // Checked without waiting for the layout; with no favorite, the recognizer is never shown.
        if (Util.favorite.equals(Util.NO_FAVORITE)) {

            Util.logDebug("No hay favorito");

            Toast.makeText(this, Util.NO_FAVORITE, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            displaySpeechRecognizer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (delayedConfirmationView != null) {
            // A 3000 ms countdown; tapping the view during it triggers onTimerSelected instead of
            // sending.
            delayedConfirmationView.setTotalTimeMs(3000);

            // set listener for complete or cancel
            delayedConfirmationView.setListener(new DelayedConfirmationView.DelayedConfirmationListener() {

                @Override
                public void onTimerFinished(View view) {
                    Util.logDebug("timer finished!");
                    enviarMensaje(mensaje);
                    // Set after the asynchronous send is started, and cleared by the runnable
                    // below after 3000 ms whatever the outcome.
                    Util.esperandoConfirmacionMensaje = true;

                    // Y me aseguro que la espera sea falsa pasados 3s
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Util.esperandoConfirmacionMensaje = false;
                        }
                    }, 3000);

                }

                @Override
                public void onTimerSelected(View view) {
                    // user selected cancel
                    Util.logDebug("timer selected!");

                    mostrarDelayedConfirmacion("Message Canceled", false);
                }
            });
        }
        // Re-reads the favorite on each resume; skipped until the stub has inflated.
        if (mTextView != null)
            mTextView.setText(Util.favorite);

    }


    /**
     * Runs the send on an AsyncTask because blockingConnect and await block the calling thread. It
     * returns true as soon as the task is queued, before anything is sent.
     */
    private boolean enviarMensaje(final String mensaje) {

        Util.logDebug("Enviando mensaje: " + mensaje + " a: " + Util.favorite);

        mSendTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... args) {
                GoogleApiClient client = new GoogleApiClient.Builder(Util.servicio)
                        .addApi(Wearable.API)
                        .build();

                // Waits up to 30 seconds. If connecting fails, no message goes out, but disconnect
                // still runs below.
                ConnectionResult connectionResult =
                        client.blockingConnect(30, TimeUnit.SECONDS);

                if (connectionResult.isSuccess() && client.isConnected()) {
                    final Iterator<String> itr = getNodes(client).iterator();

                    while (itr.hasNext()) {
                        // Send the RPC
                        String envio = Util.favorite + "|" + mensaje;
                        // One message per node on path /sendMessage; a failed status is only
                        // logged.
                        Wearable.MessageApi.sendMessage(client, itr.next(),
                                "/sendMessage", envio.getBytes()).setResultCallback(
                                new ResultCallback<MessageApi.SendMessageResult>() {
                                    @Override
                                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                        if (!sendMessageResult.getStatus().isSuccess()) {
                                            Util.logDebug("Failed to send message with status code: "
                                                    + sendMessageResult.getStatus().getStatusCode());
                                        }
                                    }
                                }
                        );
                    }
                }
                client.disconnect();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mSendTask = null;
            }

        };

        mSendTask.execute();

        return true;
    }

    /**
     * Blocks on await(), so it must run off the main thread. The HashSet keeps each node ID once.
     */
    public static Collection<String> getNodes(GoogleApiClient client) {
        HashSet<String> results = new HashSet<String>();

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }


    /**
     * Called on cancel with worked=false. It resets the countdown, launches the success or failure
     * animation with the given text, hides the view, then finishes this activity 1000 ms later.
     */
    public void mostrarDelayedConfirmacion(String mensaje, boolean worked) {
        delayedConfirmationView.reset();

        Intent intent = new Intent(getApplicationContext(),
                ConfirmationActivity.class);
        if (worked) {
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
        } else {
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION);
        }

        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, mensaje);
        startActivity(intent);
        delayedConfirmationView.setVisibility(View.INVISIBLE);

        //postergo el cierre de la actividad 1s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);

    }


    private void displaySpeechRecognizer() {


        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The prompt shows the favorite's name.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Telegram for " + Util.favorite);
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
        Util.logDebug("Esperando voz");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only the first entry is used; RecognizerIntent orders results by descending
                // confidence.
                List<String> results = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                String spokenText = results.get(0);
                Util.logDebug(spokenText);
                mensaje = spokenText;
                delayedConfirmationView.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.VISIBLE);
                // From here the listener set in onResume decides between sending and cancelling.
                delayedConfirmationView.start();
            } else {
                // Any non-OK result, such as the user backing out of the recognizer, closes the
                // activity without sending.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
