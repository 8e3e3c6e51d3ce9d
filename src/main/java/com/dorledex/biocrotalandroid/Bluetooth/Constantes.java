package com.dorledex.biocrotalandroid.Bluetooth;

/**
 * Constantes del enlace Bluetooth con el lector.
 */
public class Constantes {

    /**
     * Estado de la conexión con el lector que BluetoothService notifica a su listener.
     * NONE: sin conexión (al crear el servicio y tras stop()). CONNECTING: intento en curso.
     * CONNECTED: conectado y leyendo. FAILED: el intento no pudo conectar (o el Bluetooth está
     * apagado). LOST: se perdió una conexión establecida.
     */
    public enum EBluetoothConnectionState {
        NONE,
        CONNECTING,
        CONNECTED,
        FAILED,
        LOST
    }
}
