/*
 * Holds what a reply to one conversation needs: the sender and package that identify it, the
 * notification id, the reply RemoteInput with its action and the notification's full action list,
 * a photo, and the creation time stamped by the constructor.
 */
package com.zenvidex.wear.newmessagetg;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.util.Date;
import java.util.List;

public class Accion {
	String emisor="";
	String quien="";
	Date fecha=null;
	int id=0;
	String paquete="";
	RemoteInput remoteInput=null;
	NotificationCompat.Action action=null;
	List<NotificationCompat.Action> actions=null;
	Bitmap foto=null;
	
	public Accion(String pquien, int pid, String ppaquete, String pemisor, RemoteInput premoteInput, NotificationCompat.Action paction, List<NotificationCompat.Action> pactions, Bitmap pfoto) {
		this.emisor=pemisor;
		this.quien=pquien;
		this.fecha=new Date();
		this.id=pid;
		this.paquete=ppaquete;
		this.remoteInput=premoteInput;
		this.action=paction;
		this.actions=pactions;
		this.foto=pfoto;
	}
}
