/*
 * Holds the app's shared static state and helpers for relaying messaging notifications to a paired
 * Wear device and sending replies back. Notification reply actions are kept in the `acciones`
 * list, keyed by sender and package name. A group sender is reduced to the substring starting at
 * its first "@", so every member of a group shares one entry. Each insertion pushes the contact
 * list and reply phrases to the watch through the Wearable Data Layer. `sendMessage` fires a
 * stored action's PendingIntent with the typed text as a RemoteInput result and counts it against
 * a quota saved in preferences. Most helpers dereference `servicio`, so the service must assign it
 * before calling them, while `actividad` is optional and only used for UI updates.
 */
package com.zenvidex.wear.newmessagetg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Util  {

    /**
     * Gates `logDebug`, and its value is also sent to the watch as "debug" in every data push.
     */
    public static boolean debugMode = false;
    public static boolean debugMode2 = false;
    public static String NO_FAVORITE = "No Favorite";
    /**
     * Currently active favorite sender, or `NO_FAVORITE`. It is promoted from `favoritoGuardado`
     * when that sender's notification is first inserted, and compared by name when building
     * contacts.
     */
    public static String favorite = NO_FAVORITE;
    public static String favoritoGuardado  = NO_FAVORITE;
   	public static Intent intentService = null;
   	public static String mensajeAEnviar = "";
    public static String contactoNotificacion = "";
    /**
     * Context for preferences, package lookups, Data Layer connections, service starts and reply
     * intents. Most methods here throw or log a NullPointerException if it is still null.
     */
    public static AccService servicio = null;
    /**
     * May be null. Every use is guarded, and it is only used to run toasts and `update()` on its
     * UI thread.
     */
    public static MainActivity actividad = null;
    public static FavActivityActivity favActividad = null;
    public static boolean esperandoConfirmacionMensaje = false;
    public static final String INTENT_ACTUALIZAR = "actualizar";
    public static final String INTENT_FAVORITO = "favorito";
    public static boolean active = true;
    /**
     * Reply actions ordered by `insertarAccion`'s comparator: senders not starting with "@" come
     * first, then group senders, each alphabetically.
     */
    public static ArrayList<Accion> acciones = new ArrayList<Accion>();
    /**
     * Default reply phrases. They must be non-null before `sendDataToWearable`, which iterates
     * them; otherwise the push aborts inside its catch block.
     */
    public static String[] listPhrases = null;
    public static int mensajesEnviados = 0;
    /**
     * Quota checked in `sendMessage` against `mensajesEnviados`. It is ignored when `premium` is
     * true.
     */
    public static int mensajesDisponibles = 15;
    public static boolean premium = false;
    public static boolean mostrarFrases = true;
    
    
    /**
     * Appends a timestamped line to a fixed file on external storage and to logcat, only when
     * `debugMode` is set. The file is reopened in append mode on every call, and any I/O error is
     * swallowed.
     */
    public static void logDebug(String line){
    	if(debugMode){
    		FileOutputStream fs;
    		try {
    			fs = new FileOutputStream("/sdcard/wear_newMessage_tg.txt",true);
    			String cadena = new Date().toLocaleString()+" "+line+"\r\n";
    			Log.d("wear_newMessage", cadena);
    			fs.write(cadena.getBytes());
    			fs.close();
    		} catch (Exception e) {

    		}
    	}
    }
    
    /**
     * Same as `logDebug` but gated by `debugMode2`, writing to the same file.
     */
    public static void logDebug2(String line){
    	if(debugMode2){
    		FileOutputStream fs;
    		try {
    			fs = new FileOutputStream("/sdcard/wear_newMessage_tg.txt",true);
    			String cadena = new Date().toLocaleString()+" "+line+"\r\n";
    			Log.d("wear_newMessage", cadena);
    			fs.write(cadena.getBytes());
    			fs.close();
    		} catch (Exception e) {

    		}
    	}
    }
    
    
    

    /**
     * Replaces the reply inputs and actions of the first entry matching sender and package, so a
     * new notification from a known sender refreshes its reply target. Title, id and photo are not
     * changed, and nothing happens when no entry matches.
     */
    public static void actualizarAccion(String titulo, int identificador, String paquete, String emisor, RemoteInput remoteInput, NotificationCompat.Action action, List<NotificationCompat.Action> actions, Bitmap foto){
    	//comprobar si es grupo
        if(emisor.indexOf("@") > -1)
       	{
       		// Example: "user@team" becomes "@team". Every lookup method applies this same
       		// reduction so keys match what `insertarAccion` stored.
       		emisor = emisor.substring(emisor.indexOf("@"));
       		logDebug("Emisor grupo, nuevo emisor: "+emisor);
       	}
    	for(int i=0;i < acciones.size(); i++){
    		Accion a = acciones.get(i);
    		if(a.emisor.equals(emisor) && a.paquete.equals(paquete)) {
    			logDebug("encontrado accion para actualizar");
    			acciones.get(i).remoteInput = remoteInput;
                acciones.get(i).action = action;
                acciones.get(i).actions = actions;
    			break;
    		}
    	}       	      	
    }
    
    /**
     * Reports whether any entry matches the sender and package. It scans the whole list rather
     * than stopping at the first hit.
     */
    public static boolean buscarAccion(String emisor, String paquete){
    	boolean retorno = false;
    	//comprobar si es grupo
        if(emisor.indexOf("@") > -1)
       	{
       		emisor = emisor.substring(emisor.indexOf("@"));
       		logDebug("Emisor grupo, nuevo emisor: "+emisor);
       	}
    	Iterator<Accion> i = acciones.iterator();
    	while (i.hasNext()) {
    		Accion d = i.next();
    		logDebug("* Elmento- paquete: "+d.paquete+" emisor: "+d.emisor);
    		if(d.emisor.equals(emisor) && d.paquete.equals(paquete)) {
    			logDebug("encontrado accion para responder");
    			retorno = true;
    		}
    	}    	
        return retorno;
    }
    
    /**
     * Appends a new entry without checking for an existing one with the same key, re-sorts the
     * list, may activate the saved favorite, then pushes everything to the watch. Always returns
     * true.
     */
    public static boolean insertarAccion(String titulo, int identificador, String paquete, String emisor, RemoteInput remoteInput, NotificationCompat.Action action, List<NotificationCompat.Action> actions,  Bitmap foto){
    	boolean retorno = true;
    	//comprobar si es grupo
        if(emisor.indexOf("@") > -1)
       	{
       		emisor = emisor.substring(emisor.indexOf("@"));
       		logDebug("Emisor grupo, nuevo emisor: "+emisor);
       	}
    	logDebug("Anadido nuevo accion- emisor: "+emisor+" paquete: "+paquete);
    	acciones.add(new Accion(titulo, identificador, paquete, emisor, remoteInput, action, actions, foto));
    	logDebug("Elementos: "+acciones.size());
    	//ordenar acciones (los que empiezan con @ al final)
    	Collections.sort(acciones, new Comparator<Accion>(){
            public int compare(Accion a, Accion b){
                // When both senders are in the same category they are compared by natural String
                // order. Otherwise the one starting with "@" is placed after the other.
                if (a.emisor.startsWith("@") && b.emisor.startsWith("@") ||
                        !a.emisor.startsWith("@") && !b.emisor.startsWith("@")
                        )
                    return a.emisor.compareTo(b.emisor);
                else
                if (a.emisor.startsWith("@")  && !b.emisor.startsWith("@"))
                    return 1;
                else
                    return -1;
            }
        });
    	logDebug("Util.favorite: "+favorite);
    	logDebug("Util.favoritoGuardado: "+favoritoGuardado);

        //comprobar si el emisor es el favorito guardado y aun no hay favorito activo
    	if(emisor.equals(Util.favoritoGuardado) && Util.favorite.equals(Util.NO_FAVORITE)){
    		Util.favorite = Util.favoritoGuardado;
    		logDebug("Util.favorite 2: "+favorite);
            //enviar mensaje favorito
            Intent mIntent = new Intent(servicio.getApplicationContext(), AccService.class);
            mIntent.setAction(INTENT_FAVORITO);
            servicio.getApplicationContext().startService(mIntent);
    	}

        //enviar contactos
		sendDataToWearable();

        
    	return retorno;
    }

    /**
     * Builds one contact per action, in list order, plus default and notification reply phrases,
     * and writes them as a single data item under "/contactos". This blocks the calling thread for
     * up to 30 seconds while connecting and then until the put completes. Any exception is only
     * logged.
     */
    public static void sendDataToWearable(){
        logDebug("sendDataToWearable");
        try{
            ArrayList<Contact> contactos =  new ArrayList<Contact>();
            //crear contacto
            Iterator<Accion> it = Util.acciones.iterator();
            while (it.hasNext())
            {
                Accion a = it.next();

                Contact c = new Contact();
                c.nombre = a.emisor;
                c.foto = a.foto;
                // Exactly one contact is flagged favorite per matching name. If no sender equals
                // `favorite` (for example `NO_FAVORITE`), none is flagged.
                if(favorite.equals(c.nombre))
                    c.favorito = true;
                else
                    c.favorito = false;

                contactos.add(c);

            }
            // A new client is built and connected on every push, then disconnected at the end of
            // the try block.
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(servicio)
                    .addApi(Wearable.API).build();

            ConnectionResult connectionResult =
                    googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

            int count = contactos.size();
            ArrayList<DataMap> contactsData = new ArrayList<DataMap>(count);
            int i;
            for (i = 0; i < count; i++) {

                Contact contacto = contactos.get(i);
                DataMap contactData = new DataMap();
                contactData.putString("nombre",contacto.nombre);
                contactData.putBoolean("favorito",contacto.favorito);

                // A null photo yields a null asset, so that contact's "foto" entry is null.
                Asset assetFoto = createAssetFromBitmap(contacto.foto);
                contactData.putAsset("foto",assetFoto);


                contactsData.add(contactData);
            }

            ArrayList<DataMap> frasesData = new ArrayList<DataMap>();
            //crear frases de defecto
            for(i=0; i < listPhrases.length; i++){
                DataMap fraseData = new DataMap();
                fraseData.putString("frase",listPhrases[i]);
                fraseData.putInt("numero_predef", i);
                frasesData.add(fraseData);
            }

            //crear frases de notificacion (solo las de la primera accion)
            if(Util.acciones.size() > 0 && Util.acciones.get(0) != null) {
                List<NotificationCompat.Action> acciones = Util.acciones.get(0).actions;
                Iterator<NotificationCompat.Action> it2 = acciones.iterator();
                while (it2.hasNext()) {

                    NotificationCompat.Action accion = it2.next();
                    RemoteInput[] ri = accion.getRemoteInputs();
                    if (ri != null && ri.length > 0) {
                        // Only the first RemoteInput of each action is read for choices, and the
                        // index restarts at 0 for each action.
                        CharSequence[] cs = ri[0].getChoices();
                        if (cs != null) {
                            for (i = 0; i < cs.length; i++) {
                                DataMap fraseData = new DataMap();
                                fraseData.putString("frase", cs[i].toString());
                                fraseData.putInt("numero_accion", i);
                                frasesData.add(fraseData);
                            }
                        }
                    }
                }
           }
            // The data item is only written when the connection succeeded and at least one contact
            // exists. In any other case, the connection error code is logged instead.
            if(connectionResult.isSuccess() && googleApiClient.isConnected() && contactsData.size() > 0)
            {

                PutDataMapRequest dataMap = PutDataMapRequest.create("/contactos");
                dataMap.getDataMap().putDataMapArrayList("contactos", contactsData);
                dataMap.getDataMap().putDataMapArrayList("frases",frasesData);

                // The current timestamp makes each map differ from the previous one, so an
                // otherwise identical contact list still counts as a new data item value.
                dataMap.getDataMap().putLong("fecha",new Date().getTime());
                dataMap.getDataMap().putBoolean("mostrarFrases",Util.mostrarFrases);
                dataMap.getDataMap().putBoolean("debug",Util.debugMode);
                dataMap.getDataMap().putBoolean("debug2",Util.debugMode2);

                PutDataRequest request = dataMap.asPutDataRequest();
                // `await()` blocks until the Data Layer accepts or rejects the put. A failure is
                // only logged and not retried.
                DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleApiClient,request)
                        .await();
                if (!result.getStatus().isSuccess()) {
                    Util.logDebug(String.format("Error sending data using DataApi (error code = %d)", result.getStatus().getStatusCode()));
                }

            }else
            {
                Util.logDebug(String.format("Error en google client (error code = %d)", connectionResult.getErrorCode()));
            }
            googleApiClient.disconnect();
        }catch(Exception e)
        {
            Util.logDebug("Exception: "+e.getMessage());
        }
  
    }
    /**
     * Resolves an asset to a Bitmap through the Data Layer, blocking on `await()`, so it must run
     * off the main thread. It throws on a null asset and returns null if the asset cannot be
     * opened.
     */
    public static Bitmap loadBitmapFromAsset(GoogleApiClient apiClient, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                apiClient, asset).await().getInputStream();

        if (assetInputStream == null) {
            Util.logDebug("Requested an unknown Asset.");
            return null;
        }
        // The stream is closed after decoding whether or not decoding produced a bitmap. A close
        // failure is only logged.
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        try {
            assetInputStream.close();
        } catch (IOException e) {
            Util.logDebug("Exception: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Builds an {@link com.google.android.gms.wearable.Asset} from a bitmap, encoded as PNG.
     * Returns null if the bitmap is null.
     */
    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            return Asset.createFromBytes(byteStream.toByteArray());
        }
        return null;
    }
    
    /**
     * Removes every entry matching the sender and package, not just the first, and returns true if
     * at least one was removed.
     */
    public static boolean borrarAccion(String emisor, String paquete){
    	boolean retorno = false;
    	//comprobar si es grupo
        if(emisor.indexOf("@") > -1)
       	{
       		emisor = emisor.substring(emisor.indexOf("@"));
       		logDebug("Emisor grupo, nuevo emisor: "+emisor);
       	}
    	Iterator<Accion> i = acciones.iterator();
    	while (i.hasNext()) {
    		Accion d = i.next();
    		if(d.emisor.equals(emisor) && d.paquete.equals(paquete)) {
    			logDebug("encontrado dialogo para eliminar");
    			// Removing through the iterator avoids a ConcurrentModificationException while
    			// scanning the list.
    			i.remove();
    			retorno = true;
    		}
    	}    	
        return retorno;
    }
    
    /**
     * Returns the matching entry or null. If duplicates exist, the last match in list order wins,
     * because the loop keeps overwriting `retorno`.
     */
    public static Accion dameAccion(String emisor, String paquete){
    	Accion retorno = null;
    	//comprobar si es grupo
        if(emisor.indexOf("@") > -1)
       	{
       		emisor = emisor.substring(emisor.indexOf("@"));
       		logDebug("Emisor grupo, nuevo emisor: "+emisor);
       	}
    	Iterator<Accion> i = acciones.iterator();
    	while (i.hasNext()) {
    		Accion d = i.next();
    		logDebug("* Elmento- paquete: "+d.paquete+" emisor: "+d.emisor);
    		if(d.emisor.equals(emisor) && d.paquete.equals(paquete)) {
    			logDebug("encontrado accion para responder");
    			retorno = d;
    		}
    	}    	
        return retorno;
    }
    
	
	/**
	 * Sends the text as a reply through the stored notification action of the given sender. It
	 * returns true only when the PendingIntent was sent without throwing, and counts each such
	 * send toward the quota.
	 */
	public static boolean sendMessage(String emisor, String mensaje){

    	boolean retorno = false;
    	
		//comprobar si superado el limite de mensajes
    	if(mensajesEnviados > mensajesDisponibles && !premium){
    		logDebug("Superado numero mensajes disponibles");
    		//mensaje emergente
    		if(Util.actividad != null){
    			// The toast is posted on the activity's UI thread, using the service as context,
    			// so it shows even when this method runs on another thread.
    			Util.actividad.runOnUiThread(new Runnable() {
    			     public void run() {             
    			    	 Toast.makeText(Util.servicio,"No more messages left, look at menu options", Toast.LENGTH_LONG).show();
    			     }
    			});
    		}
    		return retorno;
    	}
    	
 
		try{	
			// Lookup is fixed to one package name, so entries stored under any other package never
			// receive replies from this method.
			Accion accion = Util.dameAccion(emisor, "org.telegram.messenger");
			
			if(accion != null) {
		        RemoteInput[] respuesta = new RemoteInput[1];
		        
				try{
					respuesta[0] = accion.remoteInput; 
					Bundle b = new Bundle();
					// The text is keyed by the action's first RemoteInput result key.
					// `addResultsToIntent` reads the bundle by the result key of each input in
					// `respuesta`, which here is the separately stored `remoteInput`.
					b.putString(getRemoteInputKey(accion), mensaje);	
	    			Intent newIntent = new Intent();
	    			RemoteInput.addResultsToIntent(respuesta, newIntent, b);
	    			// Fires the notification's reply PendingIntent with `newIntent` as fill-in
	    			// data carrying the RemoteInput results. A CanceledException or any other
	    			// failure skips counting the message.
	    			accion.action.actionIntent.send(Util.servicio.getApplicationContext(), 99, newIntent);    
	    			// The counter only advances after a successful send, and is persisted
	    			// immediately so the quota survives restarts.
	    			mensajesEnviados++;
	    			grabarNumeroMensajes();  
	    			retorno = true;

				}catch(Exception e){
					Util.logDebug("Exception enviando respuesta texto: "+e.getMessage());
				}  
			
			}   			    				
		}catch(Exception e){
			Util.logDebug("Exception: "+e.getMessage());
		}

    	return retorno;
    }
    
    /**
     * Saves the sent count under "enviados" in default shared preferences, then refreshes the
     * activity, if one is attached, on its UI thread.
     */
    protected static void grabarNumeroMensajes(){

    	Util.logDebug("Mensajes enviados: "+mensajesEnviados+" Mensajes disponibles: "+mensajesDisponibles);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(servicio);
	 	SharedPreferences.Editor editor = settings.edit();
	 	editor.putInt("enviados", mensajesEnviados);
	 	// `commit()` writes synchronously, so the count is on disk before the UI refresh is
	 	// posted.
	 	editor.commit();

    	if(actividad != null){
			Util.actividad.runOnUiThread(new Runnable() {
			     public void run() {                   
			    	 actividad.update();
		    	}
    		});
		}

    }    
    
	/**
	 * Returns the result key of the action's first RemoteInput, or null when the action has none.
	 */
	protected static String getRemoteInputKey(Accion a) {
	   final RemoteInput[] ri = a.action.getRemoteInputs();
	   if(ri != null && ri.length > 0) {
	       return ri[0].getResultKey();
	   }
	   return null;
	}
    
	/**
	 * Looks up the launcher label of an installed package by scanning all launcher activities. It
	 * returns null when no launcher activity belongs to that package or when the query throws.
	 */
	public static String getInstalledApp(String packageName){
		String aplicacion = null;
		try{
			final PackageManager pm = servicio.getPackageManager();
			final Intent mainIntent = new Intent( Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    List<ResolveInfo> packs = pm.queryIntentActivities(mainIntent, 0);    
		    try{
		    	// Sorting by display name means that when a package has several launcher
		    	// activities, the one with the alphabetically first label is returned. A sort
		    	// failure leaves the list unsorted and the scan continues.
		    	Collections.sort(packs, new ResolveInfo.DisplayNameComparator(pm));
		    }catch(Exception e){
		    	Util.logDebug("Exception: "+e.getMessage());
		    }
		    
		    for (int i = 0; i < packs.size(); i++) {
		        ResolveInfo p = packs.get(i);       
		        if(p.activityInfo.applicationInfo.packageName.equals(packageName)) {
		        	return p.loadLabel(servicio.getPackageManager()).toString();            	            	
		        }
		    }
		}catch(Exception e){
			Util.logDebug("Exception: "+e.getMessage());
		}
		
		return aplicacion;
	}
	
	/**
	 * Extracts text from a RemoteViews by reading its internal action list through reflection. It
	 * returns distinct strings in first-seen order, and an empty list when nothing matches.
	 */
	public static ArrayList<String> parser(RemoteViews notification) {
		ArrayList<String> notifText = new ArrayList<String>();
        
        // leer por reflexion las acciones internas de RemoteViews
        Class remoteViewsClass = notification.getClass();

        try {
            Field[] outerFields = remoteViewsClass.getDeclaredFields();
          	
            for (int i = 0; i < outerFields.length; i++) {                
            	
                // Only the field named "mActions" is read, and all other declared fields are
                // skipped.
                if (!outerFields[i].getName().equals("mActions")) continue;

                // The field is private, so access checks must be disabled before `get()`, or an
                // IllegalAccessException ends parsing.
                outerFields[i].setAccessible(true);

                @SuppressWarnings("unchecked")
                ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
                        .get(notification);

                for (Object action : actions) {
                    // The type and value may be declared on a superclass of the action.
                    ArrayList<Field> innerFields = new ArrayList<Field>();
                    // Walks up to Object, collecting declared fields from every class, so a value
                    // or type declared on a parent action class is still found.
                    for (Class c = action.getClass(); c != null; c = c.getSuperclass()) {
                        innerFields.addAll(Arrays.asList(c.getDeclaredFields()));
                    }

                    Object value = null;
                    Integer type = null;
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        // Both plain and "m"-prefixed names are accepted for value and type. If
                        // several fields match, the last one visited in the hierarchy order wins.
                        if (field.getName().equals("value") || field.getName().equals("mValue")) {
                            value = field.get(action);
                        } else if (field.getName().equals("type") || field.getName().equals("mType")) {
                            type = field.getInt(action);
                        } else if (field.getName().equals("viewId")) {
                            field.getInt(action);
                        }
                    }

                    String texto = "";
                    if (type != null ) {
                        // tipos 9 y 10: valores de texto
                        if (type==9 || type==10) {
                            if (value != null) {
                            	texto = value.toString();
                            	// Duplicate strings are skipped, so repeated text is returned
                            	// once.
                            	if(!notifText.contains(texto))
                            		notifText.add(texto);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

			// Any reflection failure stops parsing, and the strings gathered before the failure
			// are still returned.
			Util.logDebug("Exception: "+e.getMessage());
        }
        return notifText;    	    	

	}	

}
