/*
 * Checks GestorRegistroApp.comprobarLicencia against a licence that each test writes straight into
 * the GestorDatosSistema entity, with every date placed relative to Utils.obtenerFechaActual.
 * sinConexion removes the active network through Robolectric's shadow, so only the tests that call
 * it see the offline branches. The assertions check the returned state and message, and whether
 * the check erased the key or reset the profile.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorledex.biocrotalandroid.Core.Comun.Constantes.EEstadosYErroresLicencia;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp.ETipoUsuario;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp.Resultado;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The licence rules the start rests on. The licence is stored as the test's setup, behind the check. */
@RunWith(RobolectricTestRunner.class)
public class GestorRegistroAppTest {

    /** A licence from inicio to fin days from today, last confirmed by the server servidor days from today. */
    public static void guardarLicencia(int inicio, int fin, int servidor, int anterior) {
        // Reads the cached entity, overwrites the licence fields and stores it back. The profile
        // is set to Comercial so that a later Demo profile shows the check reset it. anterior is
        // the last day the app ran.
        SistemaEntity sistema = GestorDatosSistema.getInstance().getSistemaEntity();
        sistema.setKeyLicencia("CLAVE-PRUEBA");
        sistema.setFechaInicioLicencia(dia(inicio));
        sistema.setFechaFinLicencia(dia(fin));
        sistema.setFechaServidor(dia(servidor));
        sistema.setFechaAnteriorSistema(dia(anterior));
        sistema.setPerfilUsuario(ETipoUsuario.Comercial);
        GestorDatosSistema.getInstance().setSistemaEntity(sistema);
    }

    public static void sinConexion() {
        // With no active NetworkInfo the device reads as offline; without this call Robolectric's
        // default network stays active.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Adds days to today's date, rolling across months; a negative count goes back, so dia(-21) is
     * three weeks before today.
     */
    private static Date dia(int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utils.obtenerFechaActual());
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return calendar.getTime();
    }

    private static Resultado comprobar() {
        return GestorRegistroApp.getInstance().comprobarLicencia();
    }

    private static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void sinLicenciaGuardadaEsDemo() {
        // Nothing is stored here, so the entity starts empty.
        Resultado resultado = comprobar();
        assertEquals(EEstadosYErroresLicencia.SinLicenciaActiva, resultado.estado);
        assertEquals(ETipoUsuario.Demo, GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema());
    }

    @Test
    public void fechasFueraDelPeriodoOConRelojAtrasadoExpiranYBorranLaLicencia() {
        sinConexion();
        // The period ended yesterday (fin -1), so the licence expires and its key is erased.
        guardarLicencia(-100, -1, -1, -1);
        assertEquals(EEstadosYErroresLicencia.LicenciaExpirada, comprobar().estado);
        assertNull(GestorDatosSistema.getInstance().getSistemaEntity().getKeyLicencia());

        // The period starts tomorrow (inicio 1), which also counts as expired.
        guardarLicencia(1, 100, -1, -1);
        assertEquals(EEstadosYErroresLicencia.LicenciaExpirada, comprobar().estado);

        // The clock was set back: today is before the last day the app ran.
        guardarLicencia(-100, 100, -1, 2);
        // Besides erasing the key, the check drops the profile to Demo and moves the last-run date
        // back to today.
        assertEquals(EEstadosYErroresLicencia.LicenciaExpirada, comprobar().estado);
        SistemaEntity sistema = GestorDatosSistema.getInstance().getSistemaEntity();
        assertNull(sistema.getKeyLicencia());
        assertEquals(ETipoUsuario.Demo, sistema.getPerfilUsuario());
        assertEquals(Utils.obtenerFechaActual(), sistema.getFechaAnteriorSistema());
    }

    @Test
    public void sinConexionSeTrabajaTreintaDiasYSeAvisaLosNueveUltimos() {
        sinConexion();
        // The server last confirmed 21 days ago, which is still inside the offline allowance
        // without a warning.
        guardarLicencia(-100, 100, -21, -1);
        assertEquals(EEstadosYErroresLicencia.LicenciaActiva, comprobar().estado);

        guardarLicencia(-100, 100, -25, -1);
        // At 25 days offline the message is formatted with 5, the 30 − 25 days left.
        Resultado aviso = comprobar();
        assertEquals(EEstadosYErroresLicencia.LicenciaSinConexionConAviso, aviso.estado);
        assertEquals(String.format(texto(com.dorledex.biocrotalandroid.R.string.msg_error_licencia_sin_conexion_aviso), 5), aviso.mensaje);

        guardarLicencia(-100, 100, -31, -1);
        // Past 30 days the state changes, but the key is kept, unlike an expiry.
        assertEquals(EEstadosYErroresLicencia.LicenciaSinConexion30Pasados, comprobar().estado);
        assertEquals("CLAVE-PRUEBA", GestorDatosSistema.getInstance().getSistemaEntity().getKeyLicencia());
    }

    @Test
    public void conConexionElServidorNoDisponibleNoBorraLaLicencia() {
        // The network is active here, and the test expects the server check to fail with
        // ServidorNoDisponible while the key is kept.
        guardarLicencia(-100, 100, -1, -1);
        assertEquals(EEstadosYErroresLicencia.ServidorNoDisponible, comprobar().estado);
        assertEquals("CLAVE-PRUEBA", GestorDatosSistema.getInstance().getSistemaEntity().getKeyLicencia());

        sinConexion();
        // Offline, activation returns SinConexionInternet.
        assertEquals(EEstadosYErroresLicencia.SinConexionInternet, GestorRegistroApp.getInstance().activarLicencia("OTRA").estado);
    }
}
