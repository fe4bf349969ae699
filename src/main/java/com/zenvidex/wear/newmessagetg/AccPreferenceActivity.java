/*
 * Shows the preference screen loaded from R.xml.preferences and keeps three checkboxes (active,
 * mostrarPredefinidas, debug) bound to static flags in Util. Each box starts from its Util flag. A
 * change writes the new value to Util and then calls grabar, so SharedPreferences and the wearable
 * follow. A fourth entry, moreApps, opens a Play Store search instead of holding a value.
 */
package com.zenvidex.wear.newmessagetg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class AccPreferenceActivity extends PreferenceActivity {
	Context context=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getApplicationContext();
		// Must run before the findPreference calls below, because without the loaded hierarchy
		// they return null and the casts and setChecked calls would throw.
		addPreferencesFromResource(R.xml.preferences);		
		
		CheckBoxPreference preferenceActive=(CheckBoxPreference) findPreference("active");
		// The box shows the in-memory flag rather than its own stored value. The listener is
		// attached afterwards, so this first setChecked does not call grabar.
		preferenceActive.setChecked(Util.active);
		preferenceActive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Util is updated before grabar because grabar writes from Util, not from
				// newValue.
				Util.active=(boolean) newValue;
            	
				grabar();
				
            	// Returning true lets the checkbox accept and store the change; returning false
            	// would keep the old state.
            	return true;
            }
		});			
		
		CheckBoxPreference preferenceFrases=(CheckBoxPreference) findPreference("mostrarPredefinidas");
		preferenceFrases.setChecked(Util.mostrarFrases);
		preferenceFrases.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	Util.mostrarFrases=(boolean) newValue;
            	
				grabar();
				
				return true;
            }
		});	
		
		Preference pMoreApps=findPreference("moreApps");
		pMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
				moreApps();
				return true;
            }
		});			
		
		CheckBoxPreference preferenceDebug=(CheckBoxPreference) findPreference("debug");
		preferenceDebug.setChecked(Util.debugMode);
		preferenceDebug.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	Util.debugMode=(boolean) newValue;
				if (Util.debugMode) {
					Util.logDebug("Debug activado");
			    }
            	
				grabar();
				
				return true;
            }
		});			
	}  
	
	protected void moreApps() {

		Util.logDebug("moreApps");
		String surl="https://play.google.com/store/search?q=sampledeveloper";
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(surl));		
		// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets the opened viewer be cleared from this task
		// when the task is reset.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(myIntent);		
	}	
	
	/**
	 * Writes all three flags together under the keys AccService.leer() reads back, so one checkbox
	 * change also rewrites the other two from Util. The wearable is refreshed only while AccService
	 * runs, as Util.servicio is set only in AccService.onCreate.
	 */
	protected void grabar() {
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean("active", Util.active);
		editor.putBoolean("mostrarPredefinidas", Util.mostrarFrases);
		editor.putBoolean("debug", Util.debugMode);
		editor.commit();	
		
		if (Util.servicio != null)
			Util.servicio.actualizarWearable();
	}
}
