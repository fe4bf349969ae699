/*
 * Plain holder for a contact's name, favourite flag and photo.
 */
package com.zenvidex.wear.newmessagetg;

import android.graphics.Bitmap;

public class Contact {
	public String nombre="";
	public boolean favorito=false;
	public Bitmap foto=null;
}
