/*
 * Listens to posted status-bar notifications and, for non-ongoing ones from the package
 * org.telegram.messenger, builds a sender name and message text from the ticker, title and text
 * extras. onNotificationPosted passes the result through sendTo to sendNotif. sendNotif picks a
 * 100x100 photo, stores it on the matching Accion in Util.acciones and, if the notification
 * carries wearable actions, calls extraerContestacion to register the first RemoteInput of each
 * action with Util. State is shared through Util: onCreate publishes the service as Util.servicio
 * and loads the flags with leer, and Util.active gates all processing.
 */
package com.zenvidex.wear.newmessagetg;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class AccService extends NotificationListenerService implements TextToSpeech.OnInitListener
{
	private Runnable getContacts;

    @Override
	public void onCreate () {
		// Publishing the instance here lets other classes call actualizarWearable and lets
		// DataLayerListenerService build its client from this context.
		Util.servicio=this;
		Util.listPhrases=getResources().getStringArray(R.array.frases);
		// leer falls back to the current Util values for missing keys, so flags never saved keep
		// their in-code defaults.
		leer();
	}
    
    public void sendTo(String mensaje, String quien, Bitmap icono, int id, String paquete, String tag, String emisor, Notification notif)
    {
    	try {
    		Util.logDebug("Enviando notif");
				
    			sendNotif("", "", mensaje, quien, icono, id, paquete, tag, emisor, notif); 			

    	} catch (Exception e) {
			// Every exception stops here after logging, so a failure with one notification does
			// not escape into onNotificationPosted.
			Util.logDebug("Excepcion lanzando mensaje a Smartband: "+ e.getMessage());
		} 					

    }    
    
	@Override
	public void onInit(int status) {
	       Util.logDebug("onInit");						
	}	    
    
	@Override
	public void onStart(Intent intent, int startid) {
		Util.logDebug("onStart");
		
    	try { 
    		
        	if (intent!=null) {
                // INTENT_FAVORITO and INTENT_ACTUALIZAR both trigger the same refresh; a null
                // intent or any other action does nothing.
                if (Util.INTENT_FAVORITO.equals(intent.getAction()) ) {
                	Util.logDebug("onStart action: INTENT_FAVORITO");
                	actualizarWearable();
                }
        		
                if (Util.INTENT_ACTUALIZAR.equals(intent.getAction()) ) {
                	Util.logDebug("onStart action: INTENT_ACTUALIZAR");
                	actualizarWearable();
                }        		
        	}
    	
		} catch (Exception e) {
			Util.logDebug("Exception en onStartCommand: " + e.getMessage());
		}		
	}    
	

    public void actualizarWearable() {
    	// Each call starts its own thread, so the work of Util.sendDataToWearable stays off the
    	// caller's thread and back-to-back calls can run at the same time.
    	Thread t=new Thread(new Runnable() {
            @Override
            public void run()
            {
            	Util.sendDataToWearable();
            }
    	});

    	t.start();
	}
	
	public static Collection<String> getNodes(GoogleApiClient client) {
        HashSet<String> results = new HashSet<String>();

        // await() blocks until the connected-node list arrives, so this must not run on the main
        // thread; the HashSet keeps each node ID once.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }    
	
	protected void cancelarNotificacion() {
		
	}
	
	
	public void sendNotif(String pname, String ps, String mensaje, String quien, Bitmap icono, int id, String paquete, String tag, String emisor, Notification notif) {

    	Util.logDebug("sending notif");
    	
        try {            
        	// Every photo is scaled to 100x100 regardless of its aspect ratio.
        	int ancho=100;
        	int alto=100;
        	
			NotificationCompat.WearableExtender wearableExtender =
			        new NotificationCompat.WearableExtender(notif);
			    
			    Bundle extras=notif.extras;
			    Bitmap foto=null;
			    if (extras.getParcelable(android.app.Notification.EXTRA_PICTURE)!=null) {
			    	Util.logDebug("picture no nulo");
			    }
			    // From Android 6 on, the large icon comes as an Icon.
			    Object largeIcon=extras.getParcelable(android.app.Notification.EXTRA_LARGE_ICON);
			    // If the loaded drawable is not a BitmapDrawable the cast throws, and the outer
			    // catch ends sendNotif after logging.
			    Bitmap large=largeIcon instanceof Icon ? ((BitmapDrawable) ((Icon) largeIcon).loadDrawable(this)).getBitmap() : (Bitmap) largeIcon;
			    if (large!=null) {
			    	Util.logDebug("largeIcon no nulo");
			    	try {
			    		foto=Bitmap.createScaledBitmap(large, ancho, alto, true);
				    	
						// Only the first Accion matching both emisor and paquete receives the
						// photo, because the loop stops there.
						for (int i=0;i<Util.acciones.size();i++) {
							Accion a=Util.acciones.get(i);
							if (a.emisor.equals(emisor) && a.paquete.equals(paquete)) {
								Util.logDebug("encontrado accion para foto");								
								Util.acciones.get(i).foto=foto;
								break;
							}
						}			    		
			    	} catch (Exception e) {};
			    	
			    }
			    
			    // A background image replaces the large-icon photo for extraerContestacion, but
			    // unlike that photo it is not written onto the matching Accion here.
			    Bitmap background = wearableExtender.getBackground();
			    if (background!=null) {
			    	Util.logDebug("background no nulo");
			    	try {
			    		foto=Bitmap.createScaledBitmap(background, ancho, alto, true);
			    	} catch (Exception e) {};
			    }
			    
			    if (foto==null) {
			    	Util.logDebug("foto = null, ponemos icono por defecto");
			    	// The default picture is used only when neither source produced a bitmap, and
			    	// it is then stored on the matching Accion like the large icon.
			    	foto = BitmapFactory.decodeResource(getResources(), R.drawable.account_outline);
			    	
					// The size check sits inside the try so that any exception while reading the
					// list just ends the search.
					for (int i=0;;i++) {
						try {
							if (i>=Util.acciones.size()) {
								break;
							}
							Accion a=Util.acciones.get(i);
							if (a.emisor.equals(emisor) && a.paquete.equals(paquete)) {
								Util.logDebug("encontrado accion para foto");								
								Util.acciones.get(i).foto=foto;
								break;
							}
						} catch (Exception e) {
							break;
						}
					}			    	
			    	
			    }

			    Util.logDebug2("actions");
			    // Without wearable actions there is no reply input to record, so nothing reaches
			    // extraerContestacion.
			    if (wearableExtender.getActions().size() == 0) {
			    	Util.logDebug("No actions");
			    }
			    else {
				    extraerContestacion(quien, paquete, emisor, notif, id, foto);
			    }			    
			    
    		
			} catch (Exception e1) {
		    	Util.logDebug("sendNotif() Exception: " + e1.getMessage());
				e1.printStackTrace();
			}		    
    }
	
	
	private void extraerContestacion(String quien, String paquete, String emisor, Notification notification, int id, Bitmap foto){
		Util.logDebug("extraerContestacion");
		// Accions are matched by sender and package, so an empty sender returns before any Accion
		// is inserted or updated.
		if (emisor.equals("")) {
			Util.logDebug("emisor vacio");
			return;
		}
		NotificationCompat.WearableExtender wearableExtender =
		        new NotificationCompat.WearableExtender(notification);
		Util.logDebug("actions");
	
		List<NotificationCompat.Action> actions = wearableExtender.getActions();
		for (NotificationCompat.Action action : actions) {
			 NotificationCompat.Action.WearableExtender wearableExtenderAction = new NotificationCompat.Action.WearableExtender(action);
			 Util.logDebug("action: " + action.title);
			 Util.logDebug("action icon: " + action.icon);
			 RemoteInput[] remoteInputs = action.getRemoteInputs();
			 
			 // Actions without remote inputs are skipped. An empty array would make
			 // remoteInputs[0] throw, and the catch in sendNotif logs it.
			 if (remoteInputs!=null) {
				 // The loop body runs once, for index 0 only, so only the first RemoteInput of
				 // each action is used.
				 for(int ii=0;ii<=0;ii++) {
					
					 String clave=remoteInputs[ii].getResultKey();
					 Util.logDebug("result key: " + clave);
					 Util.logDebug("label: " + remoteInputs[ii].getLabel());
					 Util.logDebug("ri: " + ii + " " + remoteInputs[ii].getAllowFreeFormInput());
					 
					 // Util.buscarAccion on the (emisor, paquete) pair chooses between inserting a
					 // new entry and updating the existing one, each time with the first
					 // RemoteInput and the full action list.
					 if (!Util.buscarAccion(emisor, paquete)) {
						 Util.insertarAccion(quien, id, paquete, emisor, remoteInputs[0], action, actions, foto);
					 }
					 else {
						 Util.logDebug("Actualizando accion");
						 Util.actualizarAccion(quien, id, paquete, emisor, remoteInputs[0], action, actions, foto);
					 }
				 
					 if (Util.actividad!=null) {
						 // This runs on the listener's thread, so the activity refresh is posted
						 // to its UI thread; the null check covers the case where no activity is
						 // registered.
						 Util.actividad.runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								Util.actividad.update();
							}
						 });
					 }
				 }
			 }
		}
   	}	

    public void leer() {
    	SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
    	// The keys debug, active and mostrarPredefinidas match those written by
    	// AccPreferenceActivity.grabar. enviados defaults to 0, the others to their current Util
    	// values.
    	Util.debugMode=settings.getBoolean("debug", Util.debugMode);
    	Util.active=settings.getBoolean("active", Util.active);
    	Util.mostrarFrases=settings.getBoolean("mostrarPredefinidas", Util.mostrarFrases);
    	Util.favoritoGuardado=settings.getString("favorito", Util.NO_FAVORITE);
    	Util.mensajesEnviados=settings.getInt("enviados", 0);
    	Util.mensajesDisponibles=settings.getInt("disponibles", Util.mensajesDisponibles);
    }	    
	
    @Override
	public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	public void onNotificationPosted(StatusBarNotification sbn) {
    	Util.logDebug("notificacion recibida: " + sbn.getPackageName()); 
    	Notification notification = null;
        // Nothing is processed while Util.active is false, and ongoing notifications are only
        // logged.
        if (Util.active) {
        		if ((sbn.isOngoing())) {
        			Util.logDebug("onGoing...");
        		}
        		else {
    				// Locking the service serializes overlapping callbacks, since the parsing and
    				// the writes to Util state below run inside this block.
    				synchronized (this) {
    					String origen="";
    					try {
	    					String s="";
	    					try {
	        					// tickerText may be null; the resulting exception is swallowed and
	        					// s stays empty.
	        					s=sbn.getNotification().tickerText.toString();	
	    					}	
	    					catch(Exception ex) {
	    						
	    					}    					
	    						
    						Util.logDebug("s: " + s);
    						// Example: the ticker "Message from Ana: hi" loses its prefix below
    						// and becomes "Ana: hi", and the colon cut further down then leaves
    						// "Ana".
    						String emisor=s;
    						
    						emisor=emisor.replace("[", "");
    						emisor=emisor.replace("]", "");
    						
    						emisor=emisor.replace(getString(R.string.Notificacion)+" ","");
    						emisor=emisor.replace("Message from ","");
    						emisor=emisor.replace("Mensaje de ","");
    						
    						// de Alemán
    						emisor=emisor.replace("Nachricht von ","");
    						// de Francés
    						emisor=emisor.replace("Message de ","");
    						// de Italiano
    						emisor=emisor.replace("Messaggio da ","");
    						emisor=emisor.trim();
    						
    						Util.logDebug("emisor: " + emisor);
    						origen = sbn.getPackageName();	
    						Util.logDebug("PackageName: " + origen);	
    						
    						if (origen.equals("android")) return;
    						// solo se tratan las notificaciones de Telegram
    						if (!origen.equals("org.telegram.messenger")) return;
    						String quien="telegram";
    						
    						s=s.replace("[", "");
	    					s=s.replace("]", "");						
	    					
	    					Util.logDebug("notificacion: " + s);
	    					
	    					Util.logDebug("quien: " + quien);
	    					if (quien.equals("telegram")) {
	    						// Text after the first colon is dropped, keeping only the sender
	    						// name.
	    						if (emisor.contains(":")) {
	       							emisor=emisor.substring(0,emisor.indexOf(":"));
	       							Util.logDebug("Nuevo emisor: " + emisor);
	    						}
	    					}
	    					
	    					try {
	    						notification=sbn.getNotification();
	    						Bundle extras=notification.extras;
	    						// Concatenating with "" turns a null extra into the string "null",
	    						// which is why the checks below compare against "null".
	    						String text=""+extras.getCharSequence(Notification.EXTRA_TEXT);
	    						if (Build.VERSION.SDK_INT>20 && extras.getCharSequence(Notification.EXTRA_BIG_TEXT)!=null) {
	    							String bigText=""+extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
	    							Util.logDebug("bigText: " + bigText);
	    							// On API above 20, a big text replaces the short text; the
	    							// leading space is trimmed later.
	    							text=" "+bigText;
	    						}
	    						Util.logDebug("text: " + text);
	    						String title=""+extras.getCharSequence(Notification.EXTRA_TITLE);
	    						Util.logDebug("title: " + title);
	    						// When the ticker produced no sender, the title stands in for it.
	    						if (emisor.equals("")) {
	    							emisor=title;
	    						}
	    						String titleBig=""+extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
	    						Util.logDebug("titleBig: " + titleBig);
	    						if (!titleBig.equals("") && !titleBig.equals("null")) {
	    							title=titleBig;
	    						}
	    						
	    						// inbox style
	    						CharSequence[] lineas=extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
	    						String linea="";
	    						if (lineas!=null) {
	    							Util.logDebug("inbox Style encontrado");
	    							// On API above 20, inbox-style notifications are dropped
	    							// without sending anything.
	    							if (Build.VERSION.SDK_INT>20) {
	    								Util.logDebug("lollipop, volvemos...");
	    								return;
	    							}
	    							// buscar picks the last line for quien "whatsapp" and the
	    							// first line otherwise; with quien fixed to "telegram" it is
	    							// index 0.
	    							int buscar;
	    							if (quien.equals("whatsapp")) {
	    								buscar=lineas.length-1;
	    							}
	    							else {
	    								buscar=0;
	    							}
	    							for (int i=0;i<lineas.length;i++) {
	    								if (i==buscar) {
	    									linea=lineas[i].toString();
	    								}
	    								Util.logDebug("Quien: " + quien + " Linea " + i + ": " + lineas[i].toString());
	    							}
	    						}
	    						
	    						// Example: title "Ana" and text "hi" give "Ana hi". Text already
	    						// inside the title is not repeated, and a chosen inbox line
	    						// replaces both.
	    						s="";
	    						if (!title.equals("") && !title.equals("null")) {
	    							s=s+" "+title;
	    						}
	    						if (!text.equals("") && !text.equals("null") && !s.contains(text)) {
	    							s=s+" "+text;
	    						}
	    						if (!linea.equals("")) {
	    							s=linea;
	    						}
	    						s=s.trim();
	    					} catch (Exception e) {
	    						Util.logDebug("Exception: " + e.getMessage());
	    					}
					    	
					    	Util.logDebug("mensaje nuevo: " + s);
					    	if (s.trim().equals("")) {
					    		Util.logDebug("notificacion vacia");
					    		return;
					    	}
					        
							BitmapDrawable icono=null;
							try {
								// getApplicationIcon returns a Drawable; if it is not a
								// BitmapDrawable the cast fails and the icon stays null.
								icono = (BitmapDrawable) getPackageManager().getApplicationIcon(sbn.getPackageName());
							} catch (Exception e1) {
							}
					        
						// Example: emisor "Ana" and s "hi" give "Ana hi", while an s already
						// starting with "Ana" is left unchanged.
						if (!s.startsWith(emisor)) {
							s=emisor+" "+s;
						}
					    	Util.logDebug("Notificacion final: " + s);
							sendTo(s, quien, icono!=null ? icono.getBitmap() : null, sbn.getId(), sbn.getPackageName(), sbn.getTag(), emisor, notification);

						} catch(Exception ex) {
							Util.logDebug("Exception Notificacion: " + ex.getMessage());
						}
    				}
    			}
        }
    }     
    
    @Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
    }     
      
}
