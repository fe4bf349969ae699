/*
 * Receives Wearable data-layer events from the watch. A "/sendMessage" message is split into a
 * name and a text and handed to Util.sendMessage. Its result is answered with "OK" or "KO" on path
 * "/ACKMessage" to every connected node from an AsyncTask. A newly connected peer triggers
 * Util.sendDataToWearable, and onDataChanged connects a client and disconnects it again.
 */
package com.zenvidex.wear.newmessagetg;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class DataLayerListenerService extends WearableListenerService {

	private static final String TAG = "DataLayerSample";
	/**
	 * Holds the running reply task; each enviarMensaje replaces it and onPostExecute clears it.
	 */
	AsyncTask<Void, Void, Void> mSendTask;
	
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Util.logDebug("onDataChanged: " + dataEvents);
        }

        FreezableUtils.freezeIterable(dataEvents);

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        ConnectionResult connectionResult =
                        googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        // blockingConnect waits up to 30 seconds. On failure this logs and returns; otherwise the
        // client is disconnected right away.
        if (!connectionResult.isSuccess()) {
            Log.e(TAG, "Failed to connect to GoogleApiClient.");
            return;
        }
        googleApiClient.disconnect();
    }    
    
	private boolean enviarMensaje(final String mensaje) {
        Util.logDebug("Enviando confirmacion de mensaje: " + mensaje);
        
        mSendTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
            	
            	// The client is built on Util.servicio, so this relies on AccService having been
            	// created. blockingConnect can wait up to 30 seconds, which is why it runs in
            	// doInBackground.
            	GoogleApiClient apiClient= new GoogleApiClient.Builder(Util.servicio).addApi(Wearable.API).build();
            	ConnectionResult connectionResult =  
            			apiClient.blockingConnect(30, TimeUnit.SECONDS);

            	if (connectionResult.isSuccess() && apiClient.isConnected()) {

            		Collection<String> nodes = getNodes(apiClient);
                    Iterator<String> itrNodes = nodes.iterator();
                    while(itrNodes.hasNext()) {
                    	String nodo=itrNodes.next();
                        // Each node gets its own send, and the callback only logs failures.
                        // mensaje.getBytes uses the platform default charset.
                        Wearable.MessageApi.sendMessage(apiClient, nodo, "/ACKMessage", mensaje.getBytes()).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                	Util.logDebug("Failed to send message with status code: "
                                        + sendMessageResult.getStatus().getStatusCode());
                                } 
                            }
                        });
                    }
            	}
            	// Disconnects whether or not the connection succeeded.
            	apiClient.disconnect();
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Void voids) {
                mSendTask = null;
            }
        };

        mSendTask.execute(null, null, null);
        
        // Always reports true, so the outcome of the send shows only in the log.
        return true;
    }    	
	
	public static Collection<String> getNodes(GoogleApiClient client) {
        HashSet<String> results = new HashSet<String>();

        // await() blocks until the node list arrives, and the HashSet keeps each node ID once.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }		
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Util.logDebug("onMessageReceived: " + messageEvent);
		if (messageEvent.getPath().equals("/sendMessage")) {
			
			byte[] datos=messageEvent.getData();
			// The bytes are decoded with the platform default charset.
			String envio=new String(datos);
			
			String nombre="";
    		String mensaje="";
    		
    		// formato: nombre|mensaje
    		if (envio.indexOf("|")>-1) { 			
    			nombre=envio.substring(0,envio.indexOf("|"));
    			mensaje=envio.substring(envio.indexOf("|")+1);
    		}
    		
    		boolean retorno=Util.sendMessage(nombre, mensaje);
    		
    		if (retorno) {
    			enviarMensaje("OK");
    		}
    		else {
    			enviarMensaje("KO");
    		}
		}
	}	
	
	@Override
	public void onPeerConnected(Node node) {
		super.onPeerConnected(node);
		
		Util.logDebug("onPeerConnected: " + node);
		// Pushes the current data as soon as a watch connects.
		Util.sendDataToWearable();
	}	

	@Override
	public void onPeerDisconnected(Node node) {
		
		Util.logDebug("onPeerDisconnected: " + node);
		
	}
	
}
