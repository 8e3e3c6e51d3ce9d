package com.dorledex.biocrotalandroid.Bluetooth;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.preference.PreferenceManager;

import com.dorledex.biocrotalandroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The tag reader played under Robolectric. The reader itself is not rebuilt: every socket that
 * BluetoothService opens is a Robolectric shadow BluetoothSocket (a fresh one per attempt, as on a
 * device), remembered by MAC, and a test writes the reader's bytes into its input.
 * Needs the shadow below: {@code @Config(shadows = LectorBTSimulado.SombraDispositivo.class)}.
 */
public final class LectorBTSimulado {

    public static final String MAC = "00:11:22:33:44:55";
    private static final long ESPERA_MS = 5000;

    private static final Map<String, BluetoothSocket> sockets = new ConcurrentHashMap<>();
    private static final Map<String, Integer> intentos = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> seguro = new ConcurrentHashMap<>();
    private static final Set<String> apagados = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private LectorBTSimulado() {}

    /** Call first in each test: Bluetooth on, the reader paired under this name and chosen in Options. */
    public static BluetoothDevice preparar(Context ctx, String mac, String nombre) {
        sockets.clear();
        intentos.clear();
        seguro.clear();
        apagados.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(nombre);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(ctx.getString(R.string.pref_key_store_bluetooth_nombreDispositivo), nombre)
                .putString(ctx.getString(R.string.pref_key_store_bluetooth_macDispositivo), mac)
                .commit();
        return device;
    }

    /** The reader reads a tag: it sends the tag and CR LF. Returns once it has reached the app. */
    public static void leer(String mac, String etiqueta) {
        enviar(mac, etiqueta + "\r\n");
    }

    /** Writes raw bytes into the open connection and runs what they post to the main thread. */
    public static void enviar(String mac, String datos) {
        BluetoothSocket socket = esperarConexion(mac);
        try {
            OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
            feeder.write(datos.getBytes(StandardCharsets.ISO_8859_1));
            feeder.flush();
            InputStream in = socket.getInputStream();
            boolean hayFinDeEtiqueta = datos.matches("(?s).*\\p{Cntrl}.*");
            long fin = System.currentTimeMillis() + ESPERA_MS;
            // Until the service has read everything and, if a tag ended, posted it to the main looper.
            while ((in.available() > 0 || (hayFinDeEtiqueta && shadowMainLooper().isIdle()))
                    && System.currentTimeMillis() < fin) {
                Thread.sleep(2);
            }
            Thread.sleep(20);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowMainLooper().idle();
    }

    /** The reader goes off or out of range: the open link ends (LOST) and new attempts fail. */
    public static void apagar(String mac) {
        apagados.add(mac);
        cortar(mac);
    }

    /** The open link drops (LOST); the reader stays on, so a new attempt connects. */
    public static void cortar(String mac) {
        final BluetoothSocket socket = sockets.get(mac);
        if (socket != null) {
            try {
                shadowOf(socket).getInputStreamFeeder().close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // The service closes its socket when it sees the end of the stream.
            esperarHasta(() -> !socket.isConnected());
        }
    }

    /** The reader is back: the next attempts connect. */
    public static void encender(String mac) {
        apagados.remove(mac);
    }

    /** Connection attempts made to this reader (sockets opened). */
    public static int intentos(String mac) {
        Integer n = intentos.get(mac);
        return n == null ? 0 : n;
    }

    /** Whether the last socket opened to this reader was the secure (authenticated) one. */
    public static boolean ultimoSeguro(String mac) {
        return Boolean.TRUE.equals(seguro.get(mac));
    }

    /** Waits for the service's connect thread to open a connected socket to the reader. */
    public static BluetoothSocket esperarConexion(final String mac) {
        esperarHasta(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BluetoothSocket s = sockets.get(mac);
                return s != null && s.isConnected();
            }
        });
        return sockets.get(mac);
    }

    /** Runs the main looper until the condition holds (the service's threads post to it). */
    public static void esperarHasta(Callable<Boolean> condicion) {
        long fin = System.currentTimeMillis() + ESPERA_MS;
        try {
            while (true) {
                shadowMainLooper().idle();
                if (condicion.call()) {
                    return;
                }
                if (System.currentTimeMillis() > fin) {
                    throw new AssertionError("timed out waiting for the reader link");
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new AssertionError(e);
        }
    }

    /** BluetoothDevice shadow that opens a new shadow socket per attempt, secure or not. */
    @Implements(BluetoothDevice.class)
    public static class SombraDispositivo extends ShadowBluetoothDevice {
        @RealObject private BluetoothDevice dispositivo;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return abrir(true);
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return abrir(false);
        }

        private BluetoothSocket abrir(boolean esSeguro) throws IOException {
            String mac = dispositivo.getAddress();
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (apagados.contains(mac)) {
                socket.close(); // connect() then throws, as with a reader out of range
            }
            intentos.merge(mac, 1, Integer::sum);
            seguro.put(mac, esSeguro);
            sockets.put(mac, socket);
            return socket;
        }
    }
}
