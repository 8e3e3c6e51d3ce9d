/*
 * Robolectric tests of the start-up screen. Each test starts CargaActivity, waits for its first
 * dialog, presses buttons and checks the message shown, the stored user type and which activity is
 * launched next, if any. The helpers are used in that order: arrancar, then dialogo, then pulsar.
 * State such as the download total, the stored licence or the lack of a connection is set before
 * arrancar, because the screen reads it at start.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroAppTest;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the licence check, registration, the demo. */
@RunWith(RobolectricTestRunner.class)
public class CargaActivityTest {

    private CargaActivity arrancar() {
        CargaActivity actividad = Robolectric.buildActivity(CargaActivity.class).setup().get();
        // The first dialog may not exist yet right after setup, so the test polls for it instead
        // of reading it at once.
        LectorBTSimulado.esperarHasta(() -> ShadowDialog.getLatestDialog() != null);
        return actividad;
    }

    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button on the newest dialog and returns that same dialog's message, or null when it
     * has none.
     */
    private static String pulsar(int boton) {
        AlertDialog dialogo = dialogo();
        dialogo.getButton(boton).performClick();
        // Runs the work the click posted to the main looper, so the effects of the click can be
        // seen before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialogo).getMessage() == null ? null : shadowOf(dialogo).getMessage().toString();
    }

    @Test
    public void sinLicenciaSePideElCodigoYElServidorLoRechaza() {
        CargaActivity actividad = arrancar();
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.carga_textView_demo).getVisibility());
        final AlertDialog registro = dialogo();
        ((EditText) registro.findViewById(R.id.registrarAplicacion_editText_codigo)).setText("ABCD-1234");
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // The server's answer arrives later; a newest dialog different from registro shows that
        // the error has replaced the registration dialog.
        LectorBTSimulado.esperarHasta(() -> dialogo() != registro);

        assertEquals(actividad.getString(R.string.msg_error_wsbioone_error_servidor_no_disponible), shadowOf(dialogo()).getMessage().toString());
        // A rejected code leaves the user as Demo.
        assertEquals(GestorRegistroApp.ETipoUsuario.Demo, GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema());
        // Accepting the error closes the screen without opening any other activity.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(actividad.isFinishing());
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void laVersionDemoAbreElMenuPrincipal() {
        CargaActivity actividad = arrancar();
        // The neutral button picks the demo version here and leads straight to the main menu.
        pulsar(DialogInterface.BUTTON_NEUTRAL);
        Intent menu = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MenuPrincipalActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(GestorRegistroApp.ETipoUsuario.Demo, GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema());
    }

    @Test
    public void laVersionDemoPasadoElMaximoDeDescargasAvisaYCierra() {
        SistemaEntity sistema = GestorDatosSistema.getInstance().getSistemaEntity();
        // A total of 6 downloads is past the demo limit, so the same neutral button gives the
        // maximum-downloads error instead of the menu.
        sistema.setTotalDescargas(6);
        GestorDatosSistema.getInstance().setSistemaEntity(sistema);
        CargaActivity actividad = arrancar();
        pulsar(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(actividad.getString(R.string.msg_error_superado_maximo_descargas), shadowOf(dialogo()).getMessage().toString());
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(actividad.isFinishing());
        assertNull(shadowOf(actividad).getNextStartedActivity());
    }

    @Test
    public void unaLicenciaSinConexionCercaDeLosTreintaDiasAvisaAntesDelMenu() {
        GestorRegistroAppTest.sinConexion();
        // No server connection and a stored licence close to thirty days, as the test name says:
        // the first dialog is a warning, and accepting it still opens the menu.
        GestorRegistroAppTest.guardarLicencia(-100, 100, -25, -1);
        CargaActivity actividad = arrancar();
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MenuPrincipalActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }
}
