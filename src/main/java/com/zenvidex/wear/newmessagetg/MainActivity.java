package com.zenvidex.wear.newmessagetg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Phone screen: the senders whose reply action is stored, with the favourite checked, and the
 * messages sent against the free limit. Tapping a sender makes it the favourite.
 */
public class MainActivity extends Activity {
	ListView contactos;
	TextView mensajes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Util.actividad=this;
		mensajes=(TextView) findViewById(R.id.mensajes);
		contactos=(ListView) findViewById(R.id.contactos);
		contactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved under the key AccService.leer() reads, then the watch is told.
				Util.favorite=(String) parent.getItemAtPosition(position);
				Util.favoritoGuardado=Util.favorite;
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
						.putString("favorito", Util.favorite).commit();
				Intent mIntent=new Intent(getApplicationContext(), AccService.class);
				mIntent.setAction(Util.INTENT_FAVORITO);
				startService(mIntent);
			}
		});
		update();
	}

	/**
	 * Called on the UI thread after an action is stored and after a reply is counted.
	 */
	public void update() {
		ArrayList<String> nombres=new ArrayList<String>();
		for (Accion a : Util.acciones) {
			nombres.add(a.emisor);
		}
		contactos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, nombres));
		if (nombres.contains(Util.favorite)) {
			contactos.setItemChecked(nombres.indexOf(Util.favorite), true);
		}
		mensajes.setText(getString(R.string.mensajes, Util.mensajesEnviados, Util.mensajesDisponibles));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.ajustes);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, AccPreferenceActivity.class));
		return true;
	}
}
