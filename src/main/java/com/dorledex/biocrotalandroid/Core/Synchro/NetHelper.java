package com.dorledex.biocrotalandroid.Core.Synchro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetHelper {
  private static final String TAG = "NetHelperTag";

  /**
   * Función que permite saber si el dispositivo tiene acceso a internet.
   *
   * @return Retorna true o false dependiendo si tiene o no acceso a internet.
   */
  public static boolean isInternetConnected() {
    // Se obtiene el ConnectivityManager para comprobar los estado de la conexión.
    ConnectivityManager mConnect = (ConnectivityManager) BioCrotalAndroidApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Se obtienen los datos de la trama de conexión actual.
    NetworkInfo infoNetwork = mConnect.getActiveNetworkInfo();
    if (infoNetwork == null) {
      // No se puede determinar la conectividad. No permitir comunicación.
      return false;
    }
    // Comprobar que se está conectado y que la conexión está disponible.
    if (!infoNetwork.isConnected()) {
      return false;
    }
    if (!infoNetwork.isAvailable()) {
      return false;
    }
    return true;
  }

  /**
   * Función que permite saber si el dispositivo está conectado a una red local.
   *
   * @return Retorna true o false dependiendo si está conectado o no a una red local.
   */
  public static boolean isConnectedToLocalNetwork() {
    ConnectivityManager connectivityManager = (ConnectivityManager) BioCrotalAndroidApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return (networkInfo != null &&
            networkInfo.isConnected() &&
            (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET));
  }

  /**
   * Función que permite saber si el dispositivo está conectado a una red local utilizando Wi-Fi.
   *
   * @return Retorna true o false dependiendo si está conectado o no a una red local utilizando Wi-Fi.
   */
  public static boolean isConnectedUsingWifi() {
    ConnectivityManager connectivityManager = (ConnectivityManager) BioCrotalAndroidApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return (networkInfo != null &&
            networkInfo.isConnected() &&
            networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
  }

  /**
   * Función que retorna el InetAddress de la Ip del dispositivo.
   *
   * @return Retorna el InetAddress asignado o null si no está conectado o se ha producido algún error.
   */
  public static InetAddress getLocalInetAddress() {
    int ipAddress = 0;
    if (!isConnectedToLocalNetwork()) {
      Log.e(TAG, "Dispositivo no conectado a la red local");
      return null;
    }

    // La dirección IP del dispositivo solo la puedo obtener directamente si está conectado vía Wi-Fi.
    if (isConnectedUsingWifi()) {
      WifiManager wmanager = (WifiManager) BioCrotalAndroidApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      ipAddress = wmanager.getConnectionInfo().getIpAddress();
      if (ipAddress == 0) {
        return null;
      }
      return intToInet(ipAddress);
    }
    return null;
  }

  /**
   * Función que convierte un Integer en un InetAddress.
   *
   * @param value Valor entero con la ip.
   * @return Retorna el InetAddress con la ip corresponiente.
   */
  public static InetAddress intToInet(int value) {
    final byte[] bytes = new byte[4];
    int indice = 0;
    while (indice < 4) {
      bytes[indice] = byteOfInt(value, indice);
      indice++;
    }
    try {
      return InetAddress.getByAddress(bytes);
    } catch (UnknownHostException e) {
      // This only happens if the byte array has a bad length
      return null;
    }
  }

  /**
   * Función que devuelve un byte extraído de un entero.
   *
   * @param value Entero de donde extraer el byte.
   * @param indice Índice del byte a extraer (el primer byte del entero comienza en el índice = 0).
   * @return Retorna el porción del entero correspondiente al índice solicitado.
   */
  public static byte byteOfInt(int value, int indice) {
    return (byte) (value >> 8 * indice);
  }
}
