package com.dorledex.biocrotalandroid.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Enlace RFCOMM con el lector de crotales: conecta en un hilo, lee el flujo del lector en otro y
 * entrega al listener cada etiqueta completa. Todos los avisos al listener se envían al hilo
 * principal y siempre de forma asíncrona (nunca dentro de la llamada a connect()).
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";

    /**
     * UUID del perfil de puerto serie (SPP) con el que se comunican los lectores.
     */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int TAM_BUFFER = 1024;

    private final IBluetoothServiceListener mListener;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;

    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private volatile Constantes.EBluetoothConnectionState mState = Constantes.EBluetoothConnectionState.NONE;

    /**
     * Cambia en cada connect() y stop(); los avisos de hilos o intentos anteriores se descartan.
     */
    private int mSesion = 0;

    public BluetoothService(IBluetoothServiceListener listener)
    {
        mListener = listener;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Constantes.EBluetoothConnectionState getState()
    {
        return mState;
    }

    /**
     * Cancela sin avisar cualquier conexión o intento en curso y empieza otro con el dispositivo.
     * El resultado llega después por StateConnetionChange: CONNECTED o FAILED (también FAILED si el
     * Bluetooth está apagado).
     */
    public synchronized void connect(BluetoothDevice device, boolean secure)
    {
        cancelarHilos();
        mSesion++;

        if (mAdapter == null || !mAdapter.isEnabled())
        {
            mState = Constantes.EBluetoothConnectionState.FAILED;
            notificarEstado(mSesion, Constantes.EBluetoothConnectionState.FAILED);
            return;
        }

        mState = Constantes.EBluetoothConnectionState.CONNECTING;
        mConnectThread = new ConnectThread(device, secure, mSesion);
        mConnectThread.start();
    }

    /**
     * Cierra la conexión y los hilos sin ningún aviso (ni LOST ni FAILED).
     */
    public synchronized void stop()
    {
        cancelarHilos();
        mSesion++;
        mState = Constantes.EBluetoothConnectionState.NONE;
    }

    private void cancelarHilos()
    {
        if (mConnectThread != null)
        {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void conectado(BluetoothSocket socket, int sesion)
    {
        if (sesion != mSesion)
        {
            cerrar(socket);
            return;
        }

        mConnectThread = null;
        mState = Constantes.EBluetoothConnectionState.CONNECTED;
        // Se avisa antes de arrancar la lectura, así CONNECTED llega antes que la primera etiqueta.
        notificarEstado(sesion, Constantes.EBluetoothConnectionState.CONNECTED);

        mConnectedThread = new ConnectedThread(socket, sesion);
        mConnectedThread.start();
    }

    /**
     * Fin de un intento (FAILED) o de una conexión (LOST), si aún es el vigente.
     */
    private synchronized void terminado(int sesion, Constantes.EBluetoothConnectionState estado)
    {
        if (sesion != mSesion)
            return;

        mConnectThread = null;
        mConnectedThread = null;
        mState = estado;
        notificarEstado(sesion, estado);
    }

    private synchronized boolean esVigente(int sesion)
    {
        return sesion == mSesion;
    }

    private void notificarEstado(final int sesion, final Constantes.EBluetoothConnectionState estado)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (esVigente(sesion))
                    mListener.StateConnetionChange(estado);
            }
        });
    }

    private void notificarMensaje(final int sesion, final String data)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (esVigente(sesion))
                    mListener.ReadMessage(data);
            }
        });
    }

    private static void cerrar(BluetoothSocket socket)
    {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "Error al cerrar el socket", e);
        }
    }

    /**
     * Abre el socket RFCOMM (seguro o no) y conecta con el lector.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final boolean mmSeguro;
        private final int mmSesion;
        private volatile BluetoothSocket mmSocket;
        private volatile boolean mmCancelado = false;

        ConnectThread(BluetoothDevice device, boolean seguro, int sesion)
        {
            super("BluetoothConnectThread");
            mmDevice = device;
            mmSeguro = seguro;
            mmSesion = sesion;
        }

        @Override
        public void run()
        {
            BluetoothSocket socket = null;
            try {
                // La búsqueda de dispositivos ralentiza la conexión
                mAdapter.cancelDiscovery();

                if (mmSeguro)
                    socket = mmDevice.createRfcommSocketToServiceRecord(UUID_SPP);
                else
                    socket = mmDevice.createInsecureRfcommSocketToServiceRecord(UUID_SPP);

                mmSocket = socket;
                if (mmCancelado)
                    throw new IOException("Conexión cancelada");

                socket.connect();
            } catch (IOException | SecurityException e) {
                Log.d(TAG, "No se pudo conectar con " + mmDevice.getAddress(), e);
                cerrar(socket);
                terminado(mmSesion, Constantes.EBluetoothConnectionState.FAILED);
                return;
            }

            conectado(socket, mmSesion);
        }

        void cancel()
        {
            mmCancelado = true;
            cerrar(mmSocket);
        }
    }

    /**
     * Lee el flujo del lector. Una etiqueta es el texto entre dos caracteres de control (CR, LF,
     * STX, ETX...), sin espacios a los lados; las vacías se descartan.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final int mmSesion;

        ConnectedThread(BluetoothSocket socket, int sesion)
        {
            super("BluetoothConnectedThread");
            mmSocket = socket;
            mmSesion = sesion;
        }

        @Override
        public void run()
        {
            StringBuilder etiqueta = new StringBuilder();
            byte[] buffer = new byte[TAM_BUFFER];

            try {
                InputStream in = mmSocket.getInputStream();
                int leidos;
                while ((leidos = in.read(buffer)) >= 0)
                {
                    for (int i = 0; i < leidos; i++)
                    {
                        char c = (char) (buffer[i] & 0xFF);
                        if (c < ' ')
                        {
                            String texto = etiqueta.toString().trim();
                            etiqueta.setLength(0);
                            if (!texto.isEmpty())
                                notificarMensaje(mmSesion, texto);
                        }
                        else
                        {
                            etiqueta.append(c);
                        }
                    }
                }
                Log.d(TAG, "El lector ha cerrado la conexión");
            } catch (IOException e) {
                Log.d(TAG, "Conexión perdida", e);
            }

            cerrar(mmSocket);
            terminado(mmSesion, Constantes.EBluetoothConnectionState.LOST);
        }

        void cancel()
        {
            cerrar(mmSocket);
            // Desbloquea la lectura en flujos que no se cierran con el socket
            interrupt();
        }
    }
}
