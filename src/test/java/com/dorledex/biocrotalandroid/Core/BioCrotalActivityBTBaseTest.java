package com.dorledex.biocrotalandroid.Core;

import static com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado.MAC;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The reader link rules of BioCrotalActivityBTBase over the real BluetoothService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LectorBTSimulado.SombraDispositivo.class)
public class BioCrotalActivityBTBaseTest {

    /** The smallest screen on the base class: it keeps what ReadMessageFromBT receives. */
    public static class LectorActivity extends BioCrotalActivityBTBase {
        final List<String> leidos = new ArrayList<>();
        boolean fueraDelHiloPrincipal;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void ReadMessageFromBT(String data) {
            fueraDelHiloPrincipal |= Thread.currentThread() != Looper.getMainLooper().getThread();
            leidos.add(data);
        }
    }

    @Before
    public void preparar() {
        LectorBTSimulado.preparar(RuntimeEnvironment.getApplication(), MAC, "Lector");
    }

    private static ActivityController<LectorActivity> abrir() {
        return Robolectric.buildActivity(LectorActivity.class).setup();
    }

    private static DialogFragment esperarDialogo(final Activity a, final String tag) {
        LectorBTSimulado.esperarHasta(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    private static void pulsar(DialogFragment d, int boton) {
        ((AlertDialog) d.getDialog()).getButton(boton).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void cadaEtiquetaLlegaEnteraAlHiloPrincipal() {
        LectorActivity a = abrir().get();

        LectorBTSimulado.enviar(MAC, "0841234");
        LectorBTSimulado.enviar(MAC, "5678905\r\n\u0002ES051234567890\u0003\r\n  PL005123456789 \n");
        assertEquals(asList("08412345678905", "ES051234567890", "PL005123456789"), a.leidos);
        assertEquals(false, a.fueraDelHiloPrincipal);
        assertEquals(false, LectorBTSimulado.ultimoSeguro(MAC));

        a.StopReadMessageFromBT();
        LectorBTSimulado.leer(MAC, "FR1234567890");
        a.StartReadMessageFromBT();
        LectorBTSimulado.leer(MAC, "BE123456789");
        assertEquals(asList("08412345678905", "ES051234567890", "PL005123456789", "BE123456789"), a.leidos);
    }

    @Test
    public void tresIntentosFallidosPreguntanSiReintentar() {
        LectorBTSimulado.apagar(MAC);
        LectorActivity a = abrir().get();

        DialogFragment pregunta = esperarDialogo(a, "ConfirmacionDialogReintentarConexionBT");
        assertEquals(3, LectorBTSimulado.intentos(MAC));

        // Yes: a new round of attempts, which connects once the reader is back.
        LectorBTSimulado.encender(MAC);
        pulsar(pregunta, DialogInterface.BUTTON_POSITIVE);
        LectorBTSimulado.leer(MAC, "ES051234567890");
        assertEquals(asList("ES051234567890"), a.leidos);

        // The link drops and the reader stays off: after the retries the question again; No closes.
        LectorBTSimulado.apagar(MAC);
        pregunta = esperarDialogo(a, "ConfirmacionDialogReintentarConexionBT");
        pulsar(pregunta, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void conexionPerdidaReconectaSolaYStopNoAvisa() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_store_bluetooth_modoSeguro), true)
                .commit();
        ActivityController<LectorActivity> c = abrir();
        LectorActivity a = c.get();
        LectorBTSimulado.leer(MAC, "ES051234567890");

        LectorBTSimulado.cortar(MAC);
        LectorBTSimulado.leer(MAC, "FR1234567890");
        assertEquals(asList("ES051234567890", "FR1234567890"), a.leidos);
        assertEquals(2, LectorBTSimulado.intentos(MAC));
        assertTrue(LectorBTSimulado.ultimoSeguro(MAC));

        // Closing the screen stops the link without a LOST, so nothing tries to reconnect.
        c.destroy();
        LectorBTSimulado.apagar(MAC);
        Thread.sleep(50);
        shadowMainLooper().idle();
        assertEquals(2, LectorBTSimulado.intentos(MAC));
    }

    @Test
    public void conBluetoothApagadoPideEncenderlo() {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(false);

        LectorActivity rechaza = abrir().get();
        Intent peticion = esperarPeticion(rechaza);
        shadowOf(rechaza).receiveResult(peticion, Activity.RESULT_CANCELED, null);
        assertTrue(rechaza.isFinishing());

        LectorActivity acepta = abrir().get();
        peticion = esperarPeticion(acepta);
        assertEquals(0, LectorBTSimulado.intentos(MAC));
        shadowOf(adaptador).setEnabled(true);
        shadowOf(acepta).receiveResult(peticion, Activity.RESULT_OK, null);
        LectorBTSimulado.leer(MAC, "ES051234567890");
        assertEquals(asList("ES051234567890"), acepta.leidos);
    }

    private static Intent esperarPeticion(final LectorActivity a) {
        LectorBTSimulado.esperarHasta(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult peticion = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, peticion.intent.getAction());
        return peticion.intent;
    }
}
