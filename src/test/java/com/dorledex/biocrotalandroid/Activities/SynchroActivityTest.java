/*
 * Robolectric tests that play the PC program over loopback against the Wi-Fi sync service. A
 * socket client connects to the IP and port that SynchroActivity shows, logs in, pulls exit files
 * with GET and pushes data files with PUT, and the test then checks the database import. Static
 * helpers fake a loopback Wi-Fi network, register a created service's binder so bindService
 * reaches it, and poll the main looper until a condition holds. The network is faked and the
 * services registered before the activity is set up, so its bindService calls find them.
 */
package com.dorledex.biocrotalandroid.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesSalida;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaEntity;
import com.dorledex.biocrotalandroid.Core.Synchro.SynchroBDService;
import com.dorledex.biocrotalandroid.Core.Synchro.SynchroWifiService;
import com.dorledex.biocrotalandroid.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Sync with the PC: the test plays the PC program over loopback against SynchroWifiService. */
@RunWith(RobolectricTestRunner.class)
public class SynchroActivityTest {

    private ServiceController<SynchroWifiService> mWifi;

    /** A Wi-Fi network whose address is loopback, so the PC side can run on this machine. */
    static void redLocalEnLoopback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports an active, connected Wi-Fi network to ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
    }

    /** Plays the system for bindService: the service exists and its binder goes to whoever binds it. */
    static <T extends Service> ServiceController<T> servicio(Class<T> clase) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(clase).create();
        // Reads the service's private mBinder field by reflection, so the service must already be
        // created, which create() above ensures.
        IBinder binder = ReflectionHelpers.getField(controller.get(), "mBinder");
        // From here on, a bindService with an intent for this class receives the service's own
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, clase), new ComponentName(app, clase), binder);
        return controller;
    }

    /**
     * Polls every 20 ms for up to 30 s, running pending main-looper tasks before each check so
     * posted text updates and dialogs are applied; fails the test if time runs out.
     */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        for (long fin = System.currentTimeMillis() + 30000; System.currentTimeMillis() < fin; Thread.sleep(20)) {
            shadowMainLooper().idle();
            if (condicion.call()) return;
        }
        fail("no se ha llegado al estado esperado");
    }

    /**
     * Joins fields with "|", e.g. linea("G1", "Terneros", "ES0001") gives "G1|Terneros|ES0001".
     */
    static String linea(String... campos) {
        return String.join("|", campos);
    }

    @After
    public void cerrarServidor() {
        // The null check covers the second test, which destroys the service itself and clears the
        // field.
        if (mWifi != null) mWifi.destroy();
    }

    @Test
    public void elPCRecogeLasSalidasYEnviaLosDatosQueSeImportanEnLaBD() throws Exception {
        redLocalEnLoopback();
        // A file the app wrote: an exit list
        GestorArchivoAnimalesSalida salida = new GestorArchivoAnimalesSalida("salida01.txt");
        ArchivoAnimalesSalidaEntity animal = new ArchivoAnimalesSalidaEntity();
        animal.setCrotal("ES0987654321");
        salida.getListaAnimales().add(animal);
        salida.guardar(false);
        // After the sync ends, this file must be gone.
        File archivoSalida = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "salida01.txt");
        assertTrue(archivoSalida.exists());

        mWifi = servicio(SynchroWifiService.class);
        ServiceController<SynchroBDService> bdService = servicio(SynchroBDService.class);
        final SynchroActivity activity = Robolectric.buildActivity(SynchroActivity.class).setup().get();
        mWifi.bind();
        final TextView ip = activity.findViewById(R.id.synchro_textview_ip);
        final TextView puerto = activity.findViewById(R.id.synchro_textview_port);
        final TextView estado = activity.findViewById(R.id.synchro_textview_estado);
        // Waits for the loopback IP set by redLocalEnLoopback; the status text must then name the
        // PC program.
        esperar(() -> ip.getText().toString().equals("127.0.0.1"));
        assertTrue(estado.getText().toString().contains(activity.getString(R.string.app_name_biocrotalandroidpc)));

        // The pdacrotal line has 32 fields, mostly empty, so the joined line holds 31 separators.
        // Index 0 matches the farm code sent in pdaexplota, 1 the group in pdagrup, and 2 the tag
        // looked up after the import.
        String[] crotal = new String[32];
        Arrays.fill(crotal, "");
        crotal[0] = "ES0001"; crotal[1] = "G1"; crotal[2] = "ES0123456789"; crotal[3] = "0001"; crotal[5] = "01/02/2024"; crotal[10] = "450";
        try (Socket pc = new Socket(ip.getText().toString(), Integer.parseInt(puerto.getText().toString()))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(pc.getInputStream()));
            PrintWriter out = new PrintWriter(pc.getOutputStream(), true);
            // A GET before login gets NOLOGINUSER, a wrong password gets ERRLOGIN, and only
            // BCAndroid:BCAndroid gets LOGINOK.
            out.println("GET");
            assertTrue(in.readLine().startsWith("NOLOGINUSER"));
            out.println("LOGIN BCAndroid:otra");
            assertTrue(in.readLine().startsWith("ERRLOGIN"));
            out.println("LOGIN BCAndroid:BCAndroid");
            assertEquals("LOGINOK", in.readLine());
            // With the PC connected, Back asks before leaving; "No" stays
            esperar(() -> estado.getText().toString().equals(activity.getString(R.string.synchro_msg_cliente_conectado)));
            activity.onBackPressed();
            shadowMainLooper().idle();
            DialogFragment pregunta = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_cancelar_sincronizacion");
            ((AlertDialog) pregunta.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(activity.isFinishing());

            // GET sends each exit file as START_FILE with its name, one line per animal and
            // END_FILE, then END_CMD. An animal with only its tag set comes out as
            // "ES0987654321,,".
            out.println("GET");
            assertEquals(Arrays.asList("START_FILE salida01.txt", "ES0987654321,,", "END_FILE", "END_CMD"),
                    Arrays.asList(in.readLine(), in.readLine(), in.readLine(), in.readLine()));

            // Each file is framed by enviar; END_CMD ends the upload and QUIT ends the session.
            // The recipe names farm ES0001 and treatment type T1, the keys used to query it later.
            out.println("PUT");
            enviar(out, "pdaexplota.txt", linea("ES0001", "Titular", "B1", "CX", "Vic", "Granja Norte", "C/ Major", "BCN", "93", "", ""));
            enviar(out, "pdagrup.txt", linea("G1", "Terneros", "ES0001"));
            enviar(out, "pdacrotal.txt", linea(crotal));
            enviar(out, "pdattracta.txt", linea("T1", "Desparasitar", "1", "P1", "5", "Ivermectina"));
            enviar(out, "pdarecepta.txt", linea("R1", Utils.obtenerFecha(Utils.obtenerFechaActual()), "Vet", "3", "1", "10", "Prov", "T1", "1", "ES0001"));
            out.println("END_CMD");
            out.println("QUIT");
        }

        // The status must switch to starting the update before the DB service is bound. Completion
        // shows the dialog tagged "dialog_sincronizacion_finalizada", the status lists a .txt name
        // and the exit file is deleted.
        esperar(() -> estado.getText().toString().equals(activity.getString(R.string.synchro_msg_iniciando_actualizacion)));
        bdService.bind();
        esperar(() -> activity.getFragmentManager().findFragmentByTag("dialog_sincronizacion_finalizada") != null);
        assertEquals(activity.getString(R.string.synchro_msg_actualizacion_finalizada),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(estado.getText().toString().contains(".txt"));
        assertFalse(archivoSalida.exists());

        // Each uploaded file is checked through one BD query: farm description, group of farm
        // ES0001, tag, treatment type, and the recipe for farm ES0001 with type T1.
        BD bd = new BD(activity);
        assertEquals("Granja Norte", bd.obtenerExplotaciones().get(0).getDescripcion());
        assertEquals("G1", bd.obtenerGruposExplotacion("ES0001").get(0).getId());
        assertNotNull(bd.obtenerCrotal("ES0123456789"));
        assertEquals("T1", bd.obtenerTipoTratamiento().get(0).getId());
        assertEquals("R1", bd.obtenerRecetasTipoTratamiento("ES0001", "T1").get(0).getId());
        mWifi.unbind();
        bdService.unbind().destroy();
    }

    @Test
    public void arrancadoYEnlazadoUnSoloServidorYCadaConexionSeAutentica() throws Exception {
        redLocalEnLoopback();
        mWifi = servicio(SynchroWifiService.class);
        // Starts and binds the same service, then waits until it reports a listening port above
        // zero.
        mWifi.startCommand(0, 0);
        mWifi.bind();
        esperar(() -> mWifi.get().obtenerPuertoEscucha() > 0);
        String[] respuestas = new String[2];
        for (int i = 0; i < 2; i++) {
            try (Socket pc = new Socket("127.0.0.1", mWifi.get().obtenerPuertoEscucha())) {
                BufferedReader in = new BufferedReader(new InputStreamReader(pc.getInputStream()));
                PrintWriter out = new PrintWriter(pc.getOutputStream(), true);
                // The first connection logs in; the second sends GET without logging in and must
                // get NOLOGINUSER.
                out.println(i == 0 ? "LOGIN BCAndroid:BCAndroid" : "GET");
                respuestas[i] = in.readLine();
            }
        }
        assertEquals("LOGINOK", respuestas[0]);
        assertTrue(respuestas[1], respuestas[1].startsWith("NOLOGINUSER"));   // a new connection logs in again

        // Clearing the field keeps @After from destroying the service twice. The wait then passes
        // only when no thread has a SynchroWifiService run frame on its stack.
        mWifi.destroy();
        mWifi = null;
        esperar(() -> Thread.getAllStackTraces().values().stream().noneMatch(pila -> Arrays.stream(pila)
                .anyMatch(f -> f.getClassName().equals(SynchroWifiService.class.getName()) && f.getMethodName().equals("run"))));
    }

    /**
     * Frames one uploaded file: a START_FILE line with its name, the content lines, then END_FILE.
     */
    private static void enviar(PrintWriter out, String nombre, String... lineas) {
        out.println("START_FILE " + nombre);
        for (String l : lineas) out.println(l);
        out.println("END_FILE");
    }
}
