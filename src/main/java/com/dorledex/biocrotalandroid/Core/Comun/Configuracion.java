/*
 * Reads the stored Bluetooth device settings from the app's default SharedPreferences, with keys
 * taken from string resources. A missing name or MAC returns null, and a missing mode flag returns
 * false.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorledex.biocrotalandroid.R;

public class Configuracion {

    private Context mContext;
    private SharedPreferences prefs;

    public Configuracion(Context context)
    {
        mContext=context;
        // The preferences object is fetched once, but each getter reads it again, so values saved
        // later are seen.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String GetDeviceName(){
        String prefKeyNombre = mContext.getString(R.string.pref_key_store_bluetooth_nombreDispositivo);
        return prefs.getString(prefKeyNombre, null);
    }

    public String GetDeviceMAC(){
        String prefKeyMAC = mContext.getString(R.string.pref_key_store_bluetooth_macDispositivo);
        return prefs.getString(prefKeyMAC, null);
    }

    public boolean ActivoModoSeguro(){
        String prefKeyModoSeguro = mContext.getString(R.string.pref_key_store_bluetooth_modoSeguro);
        return prefs.getBoolean(prefKeyModoSeguro, false);
    }
}
