package com.dorledex.biocrotalandroid.Activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dorledex.biocrotalandroid.Activities.Dialogs.RegistrarAplicacionDialog;
import com.dorledex.biocrotalandroid.Bluetooth.ListaDispositivosBTActivity;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.R;

import java.util.Date;

/**
 * Fragmento de la actividad Opciones para configurar algunas opciones de la app.
 * Ver recursos: res/xml/preferences.xml e res/values/strings.xml - preferences
 */
public class OpcionesFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private final static String TAG = "OpcionesFragment";

    // Identificadores peticiones para la actividad resultado de otra invocada
    private static final int REQUEST_LIST_DEVICE_BT = 2;
    private static final int REQUEST_ENABLE_BT = 3;

    private static final String CONFIRMACION_DIALOG_BORRAR_CROTALES = "ConfirmacionDialogBorrarCrotales";

    // Recursos localizados
    private SharedPreferences mSharedPref;
    private Preference mPrefNombreDispositivo;
    private Preference mPrefMACDispositivo;
    private Preference mPrefEstadoRegistro;

    // Identificadores diálogos
    public static final String DIALOG_REGISTRAR_APLICACION = "DialogRegistrarAplicacion";

    /**
     * Muestra diálogo para seleccionar el dispositivo bluetooth
     */
    private void MostrarSelectorDispositivosBT(){
        // Al seleccionar un elemento de la lista de dispositivos recuperar el identificador del dispositivo y actualizar opción en SharedPreferences
        Intent intent = new Intent(getActivity(), ListaDispositivosBTActivity.class);
        startActivityForResult(intent, REQUEST_LIST_DEVICE_BT);
    }

    /**
     * Inicializa la pantalla. Recupera las preferencias actuales.
     * @param savedInstanceState es el estado salvado anterior.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Poner valores por defecto al iniciar la session la primera vez.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Cargar la definición de las opciones
        addPreferencesFromResource(R.xml.preferences);

        // Personalizar algunos elementos
        final String keyPrefNombreDispositivo = getString(R.string.pref_key_store_bluetooth_nombreDispositivo);
        final String keyPrefMACDispositivo = getString(R.string.pref_key_store_bluetooth_macDispositivo);
        final String valorNombreDispositivo = mSharedPref.getString(keyPrefNombreDispositivo, "");
        final String valorMACDispositivo = mSharedPref.getString(keyPrefMACDispositivo, "");
        mPrefNombreDispositivo = findPreference(keyPrefNombreDispositivo);
        mPrefNombreDispositivo.setSummary(valorNombreDispositivo);
        mPrefMACDispositivo = findPreference(keyPrefMACDispositivo);
        mPrefMACDispositivo.setSummary(valorMACDispositivo);

        // Boton synchro
        Preference prefSynchro = findPreference(getString(R.string.pref_key_store_grupo_synchro_iniciar));
        prefSynchro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity().getBaseContext(), SynchroActivity.class);
                startActivity(intent);

                // Returning false leaves the default click handling of the preference in place
                // after starting the activity.
                return false;
            }
        });

        // Al pulsar la opción, comprobar el bluetooth y mostrar el selector de dispositivos
        Preference prefSelectorBT = findPreference(getString(R.string.pref_key_store_bluetooth_seleccionar));
        prefSelectorBT.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Verificar bluetooth disponible en el dispositivo
                final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

                // getDefaultAdapter returns null on hardware without Bluetooth, and in that case
                // neither the enable request nor the selector is started.
                if (btAdapter == null) {
                    // Aviso dispositivo no tiene bluetooth
                    String textoAviso = getResources().getString(R.string.msg_aviso_bt_no_disponible);
                    Toast.makeText(getActivity(), textoAviso, Toast.LENGTH_LONG).show();

                    return false;
                }

                // Si el bluetooth está desactivado solicitar activar el BT
                if (!btAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The enable request is answered in onActivityResult under REQUEST_ENABLE_BT,
                    // which then opens the device selector.
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                    return false;
                }

                MostrarSelectorDispositivosBT();

                return false;
            }
        });

        // Personalizar la categoría Registro
        actualizaCategoriaRegistro();
    }

    /**
     * Recibe el resultado de la selección dispositivo Bluetooth o configuración BT activada por usuario
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request is dropped unless the result is RESULT_OK, so the else branch under
        // REQUEST_ENABLE_BT never runs and a refused Bluetooth activation returns here silently.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_LIST_DEVICE_BT:
                // Obtener el nombre y MAC
                final String nombreDispositivo = data.getExtras().getString(ListaDispositivosBTActivity.EXTRA_NOMBRE_DISPOSITIVO);
                final String macDispositivo = data.getExtras().getString(ListaDispositivosBTActivity.EXTRA_MAC_DISPOSITIVO);

                // Guardar en SharedPreferences
                SharedPreferences.Editor editor = mSharedPref.edit();

                editor.putString(getString(R.string.pref_key_store_bluetooth_nombreDispositivo), nombreDispositivo);
                editor.putString(getString(R.string.pref_key_store_bluetooth_macDispositivo), macDispositivo);
                // commit writes synchronously, so the name and MAC are on disk before the
                // summaries change; the same write also triggers onSharedPreferenceChanged while
                // the fragment is resumed.
                editor.commit();

                // Cambiar el resumen mostrado de las opciones
                mPrefNombreDispositivo.setSummary(nombreDispositivo);
                mPrefMACDispositivo.setSummary(macDispositivo);

                Log.d(TAG, "Dispositivo Bluetooth seleccionado: " + nombreDispositivo + " - " + macDispositivo);
                break;
            // Reached only after the user accepts enabling Bluetooth, and then the device selector
            // opens straight away without a second tap.
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    MostrarSelectorDispositivosBT();
                }
                else {
                    Log.d(TAG, "BT no activado.");
                }
        }

    }

    /**
     * Se inscribe para detectar cambios en las preferencias.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the fragment is visible and removed in onPause, so
        // summaries are not updated on a detached screen.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Se desinscribe para detectar cambios en las preferencias.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Al detectar toda cambio en una opción/componente se obliga a actualizar el valor mostrado
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged");

        Preference connectionPref;
        // Figure out which preference changed
        if (key.equals(getString(R.string.pref_key_store_bluetooth_nombreDispositivo))) {
            connectionPref = findPreference(key);
            // Set summary to be the user-description for the selected value
            connectionPref.setSummary(sharedPreferences.getString(
                    getString(R.string.pref_key_store_bluetooth_nombreDispositivo), ""));
        }
        else
        if (key.equals(getString(R.string.pref_key_store_bluetooth_macDispositivo))) {
            connectionPref = findPreference(key);
            // Set summary to be the user-description for the selected value
            connectionPref.setSummary(sharedPreferences.getString(
                    getString(R.string.pref_key_store_bluetooth_macDispositivo), ""));
        }
    }

    /**
     * Actualiza la categoría de registro de la app
     */
    public void actualizaCategoriaRegistro() {
        // Recuperar el estado del registro
        final GestorRegistroApp.ETipoUsuario tipoUsuarioApp = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();
        String valorEstadoRegistro;

        Preference prefRegistrarApk = findPreference(getString(R.string.pref_key_store_registro_registrar));

        // Only the Demo user keeps the register option; every other user type shows the licence
        // dates and loses the option.
        if (tipoUsuarioApp != GestorRegistroApp.ETipoUsuario.Demo) {
            Date[] fechas = GestorRegistroApp.getInstance().obtenerFechasLicencia();
            // Index 0 is taken as the licence start date and index 1 as its expiry date, so
            // obtenerFechasLicencia must return at least two dates.
            final String fechaInicioLicencia = Utils.obtenerFecha(fechas[0]);
            final String fechaCaducidadLicencia = Utils.obtenerFecha(fechas[1]);

            String valorLicencia;
            if (tipoUsuarioApp == GestorRegistroApp.ETipoUsuario.ComercialReducido)
                valorLicencia = getString(R.string.version_registrada_sin_lector);
            else
                valorLicencia = getString(R.string.version_registrada);

            // Gives, for example, "<licence text> [<start> - <expiry>]", where both dates come
            // from Utils.obtenerFecha.
            valorEstadoRegistro = String.format("%s [%s - %s]", valorLicencia, fechaInicioLicencia, fechaCaducidadLicencia);

            // Eliminar la opción de registro de la aplicación
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.pref_key_store_registro_settings));
            // The register preference is removed from its category, so it no longer exists in that
            // category after this call; a later call would then pass null as prefRegistrarApk.
            category.removePreference(prefRegistrarApk);
        }
        else {
            // Mantener la opción de registrar la aplicación
            valorEstadoRegistro = getString(R.string.version_demo);

            prefRegistrarApk.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Mostrar diálogo para registrar la aplicación
                    RegistrarAplicacionDialog dialogo = RegistrarAplicacionDialog.create();
                    dialogo.show(getFragmentManager(), DIALOG_REGISTRAR_APLICACION);

                    return false;
                }
            });
        }

        // The summary is kept in a field, and both branches above always set valorEstadoRegistro
        // before this point.
        mPrefEstadoRegistro = findPreference(getString(R.string.pref_key_store_registro_estado));
        mPrefEstadoRegistro.setSummary(valorEstadoRegistro);
    }

}
