/*
 * Robolectric tests for the Options screen, reached by clicking the main menu's options button and
 * then built from the intent that click produced. Each test taps preferences through the
 * fragment's ListView, as a user would. It then checks three things: the values Configuracion
 * reads back, the preference summaries, and which activity or dialog comes next. One test runs
 * registration against a server that refuses the code and expects the user to stay Demo. Another
 * drives the Bluetooth path: an enable request, the paired-device list, and its result fed back to
 * the screen.
 */
package com.dorledex.biocrotalandroid.Activities;

import static com.dorledex.biocrotalandroid.Activities.SynchroActivityTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorledex.biocrotalandroid.Bluetooth.ListaDispositivosBTActivity;
import com.dorledex.biocrotalandroid.Core.Comun.Configuracion;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Options screen: opened from the main menu, registration, the reader's choice and the way to the sync. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesActivityTest {

    /**
     * Both fields are set before each test by abrirDesdeElMenu and are used by pulsar and resumen.
     */
    private OpcionesActivity mActivity;
    private PreferenceFragment mFragment;

    @Before
    public void abrirDesdeElMenu() {
        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        menu.findViewById(R.id.menu_principal_btn_opciones).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Fails early if the menu button opens any other screen, so later failures point at the
        // Options screen itself.
        assertEquals(OpcionesActivity.class.getName(), intent.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(OpcionesActivity.class, intent).setup().get();
        // The preferences fragment is looked up by the content container id it is placed in;
        // pulsar and resumen both depend on this lookup.
        mFragment = (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference with this key in the fragment's list, as the user does. */
    private void pulsar(int idClave) {
        // Keys are resource strings, so the id is turned into the key text before it is compared
        // with each Preference's key.
        String clave = mActivity.getString(idClave);
        ListView lista = mFragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (clave.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                // The click goes through the list, so the preference's own click handling runs.
                // Idling the main looper lets any dialog or activity start it posts happen before
                // pulsar returns.
                lista.performItemClick(null, i, adapter.getItemId(i));
                shadowMainLooper().idle();
                return;
            }
        }
        // Reached when no row carries the key, for example when that preference is not on screen.
        throw new AssertionError("sin opción " + clave);
    }

    private CharSequence resumen(int idClave) {
        return mFragment.findPreference(mActivity.getString(idClave)).getSummary();
    }

    @Test
    public void muestraLasOpcionesYLlevaALaSincronizacion() {
        // This one instance is read before the taps and again after them, so the assertions need
        // Configuracion to read the stored values on each call.
        Configuracion configuracion = new Configuracion(mActivity);
        // A fresh install starts as demo, with no reader MAC stored and secure mode off.
        assertEquals(mActivity.getString(R.string.version_demo), resumen(R.string.pref_key_store_registro_estado));
        assertNull(configuracion.GetDeviceMAC());
        assertFalse(configuracion.ActivoModoSeguro());

        // One tap flips the checkbox from unchecked to checked, and the new value is visible
        // through Configuracion.
        pulsar(R.string.pref_key_store_bluetooth_modoSeguro);
        assertTrue(((CheckBoxPreference) mFragment.findPreference(mActivity.getString(R.string.pref_key_store_bluetooth_modoSeguro))).isChecked());
        assertTrue(configuracion.ActivoModoSeguro());

        pulsar(R.string.pref_key_store_grupo_synchro_iniciar);
        assertEquals(SynchroActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrarDesdeOpcionesConElServidorQueRechazaDejaAlUsuarioDemo() throws Exception {
        pulsar(R.string.pref_key_store_registro_registrar);
        // The register preference shows a DialogFragment under
        // OpcionesFragment.DIALOG_REGISTRAR_APLICACION. Its AlertDialog holds the code field and
        // the accept button.
        DialogFragment registro = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(OpcionesFragment.DIALOG_REGISTRAR_APLICACION);
        AlertDialog dialogo = (AlertDialog) registro.getDialog();
        ((EditText) dialogo.findViewById(R.id.registrarAplicacion_editText_codigo)).setText("ABCD-1234-EFGH");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The reply arrives off the main thread, so esperar polls until the warning fragment
        // tagged "DialogAdvertenciaRegistro" is added.
        esperar(() -> mActivity.getFragmentManager().findFragmentByTag("DialogAdvertenciaRegistro") != null);
        assertEquals(mActivity.getString(R.string.msg_error_wsbioone_error_servidor_no_disponible),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the user type, the status summary and the register option all stay as
        // they were in demo mode.
        assertEquals(GestorRegistroApp.ETipoUsuario.Demo, GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema());
        assertEquals(mActivity.getString(R.string.version_demo), resumen(R.string.pref_key_store_registro_estado));
        assertTrue(mFragment.findPreference(mActivity.getString(R.string.pref_key_store_registro_registrar)) != null);
    }

    @Test
    public void eligeElLectorEntreLosEmparejadosTrasPedirEncenderElBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice lector = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lector).setName("Lector RFID");
        // One bonded device and a disabled adapter make choosing the reader ask first for
        // Bluetooth to be switched on.
        shadowOf(adapter).setBondedDevices(Collections.singleton(lector));
        shadowOf(adapter).setEnabled(false);

        pulsar(R.string.pref_key_store_bluetooth_seleccionar);
        ShadowActivity.IntentForResult encender = shadowOf(mActivity).getNextStartedActivityForResult();
        // The first activity started for a result is the system enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, encender.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // Enabling the adapter before delivering RESULT_OK matches what the screen sees after the
        // user accepts, and lets it go on to the device list.
        shadowOf(mActivity).receiveResult(encender.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult elegir = shadowOf(mActivity).getNextStartedActivityForResult();
        // The list screen is built from the intent the Options screen started. Row 0 is the only
        // bonded device, and the list's own result code and intent are then handed back.
        ListaDispositivosBTActivity lista = Robolectric.buildActivity(ListaDispositivosBTActivity.class, elegir.intent).setup().get();
        shadowOf((ListView) lista.findViewById(R.id.listaDispositivosBT_listView_dispositivos)).performItemClick(0);
        shadowOf(mActivity).receiveResult(elegir.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());

        // The chosen device's MAC is stored, and the name and MAC summaries show the device just
        // picked.
        assertEquals("00:11:22:33:44:55", new Configuracion(mActivity).GetDeviceMAC());
        assertEquals("Lector RFID", resumen(R.string.pref_key_store_bluetooth_nombreDispositivo));
        assertEquals("00:11:22:33:44:55", resumen(R.string.pref_key_store_bluetooth_macDispositivo));
    }
}
