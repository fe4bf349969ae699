/*
 * Holds one received message for display: its text, sender, package, tag, app icon, notification
 * id and actions, with fecha set to the construction time. The constructor leaves foto and accion
 * null.
 */
package com.zenvidex.wear.newmessagetg;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import java.util.Date;
import java.util.List;

public class Dialogo {
	String emisor="";
	String quien="";
	String tag="";
	Date fecha=null;
	Bitmap icono=null;
	int id=0;
	String paquete="";
	String mensaje="";
	Bitmap foto=null;
	Accion accion=null;
	List<NotificationCompat.Action> actions=null;
	
	public Dialogo(String pmensaje, String pquien, String ptag, Bitmap picono, int pid, String ppaquete, String pemisor, List<NotificationCompat.Action> pactions) {
		this.mensaje=pmensaje;
		this.emisor=pemisor;
		this.tag=ptag;
		this.quien=pquien;
		this.fecha=new Date();
		this.icono=picono;
		this.id=pid;
		this.paquete=ppaquete;
		this.actions=pactions;
	}
}
