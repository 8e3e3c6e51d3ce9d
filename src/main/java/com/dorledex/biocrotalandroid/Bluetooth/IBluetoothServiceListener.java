package com.dorledex.biocrotalandroid.Bluetooth;

/**
 * Recibe del BluetoothService los cambios de estado de la conexión y cada etiqueta leída.
 * Todas las llamadas llegan en el hilo principal.
 */
public interface IBluetoothServiceListener {

    /**
     * Cambio de estado: CONNECTED, FAILED o LOST (NONE y CONNECTING no se notifican).
     */
    void StateConnetionChange(Constantes.EBluetoothConnectionState status);

    /**
     * Una etiqueta completa leída por el lector, sin espacios ni fin de línea a los lados.
     */
    void ReadMessage(String data);
}
