package com.dorledex.biocrotalandroid.Core.Synchro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivosExportacion;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosImportacion;
import com.dorledex.biocrotalandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase que se utiliza para actualizar la base de datos desde los archivos del directorio "upload".
 */
public class SynchroBDService extends Service implements Runnable {
  /**
   * Descritor de log para esta clase.
   */
  private static final String TAG = "SynchroBDServiceTag";

  public static final String BROADCAST_ACTION_FIN = "action_fin_synchro";
  /**
   * Para la generación del observador de sincronización.
   */
  private IObservadorSynchro mObservadorSynchro;
  private String mArchivoProcesado;
  /**
   * Para Binder con el servicio.
   */
  private final IBinder mBinder = new LocalBinder();
  private volatile boolean mSalir;

  public class LocalBinder extends Binder {
    public SynchroBDService getService() {
      return SynchroBDService.this;
    }
  }

  public interface IObservadorSynchro {
    void onActualizar(String mensaje);
  }

  /**
   * Función que permite inicializar el observador de comandos para notficar al front.
   *
   * @param observarSynchro IObservadorSynchro desde donde se recibirá información.
   */
  public void setObservadorSynchro(IObservadorSynchro observarSynchro) {
    mObservadorSynchro = observarSynchro;
  }

  private void onActualizarObservador(final String mensaje) {
    if (mObservadorSynchro != null) {
      mObservadorSynchro.onActualizar(mensaje);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Cuando se enlaza con el servicio arranco el thread para que subir los datos.
    mSalir = false;
    Thread tMain = new Thread(this);
    tMain.start();
    return mBinder;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mSalir = true;
  }

  /**
   * Proceso de actualización de la tabla BD desde los archivos de actualización de almacenadas en la
   * ruta "upload".
   */
  @Override
  public void run() {
    Log.d(TAG, "run");
    BD DB = new BD(BioCrotalAndroidApplication.getAppContext());
    GestorDatosImportacion GestorDatos = GestorDatosImportacion.getInstance();
    mArchivoProcesado = "";
    DB.limpiarDatosSalidas();
    // Eliminar los ficheros que ya existan con las salidas de actualizaciones anteriores.
    GestorArchivosExportacion.eliminarArchivosGenerados();

    // Se registra el observador del progreso de importación en la base de datos.
    DB.setObservadorProgresoImportacion(new BD.IObservadorProgresoImportacion() {
      @Override
      public void onActualizarProgreso(int numeroRegistrosTotal, int numeroRegistrosProcesados) {
        onActualizarObservador(String.format(BioCrotalAndroidApplication.getAppContext().getString(R.string.synchro_msg_procesando_bd), mArchivoProcesado, numeroRegistrosProcesados, numeroRegistrosTotal));
      }
    });

    GestorDatos.setOservadorProcesoImportacion(new GestorDatosImportacion.IObservadorProcesoImportacion() {
      @Override
      public void onActualizarProgreso(int numeroLineasTotal, int numeroLineasProcesadas) {
        onActualizarObservador(String.format(BioCrotalAndroidApplication.getAppContext().getString(R.string.synchro_msg_procesando_archivo), mArchivoProcesado, numeroLineasProcesadas, numeroLineasTotal));
      }
    });

    List<String> listaArchivos = obtenerArchivosDirectorioImportacion();
    for (String rutaArchivo : listaArchivos) {
      if (!mSalir) {
        // Procesar todos los archivos de actualizaciones descargados.
        mArchivoProcesado = rutaArchivo;
        GestorDatos.procesarArchivoImportacion(DB, rutaArchivo);
      } else {
        return;
      }
    }
    // Una vez actualizada la base de datos enviar el broadcast a la Activity actual.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_fin_synchro"));
  }

  /**
   * Obtiene una lista con todos los nombres de los archivos que existen en el directorio de importación
   *
   * @return Retorna una lista con todos los nombres de los archivos que existen en el directorio de importación
   */
  private List<String> obtenerArchivosDirectorioImportacion() {
    File dir = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), "/upload");
    List<String> resultado = new ArrayList<>();
    if (dir.isDirectory()) {
      File[] listaArchivos = dir.listFiles();
      for (File archivoActual : listaArchivos) {
        resultado.add(archivoActual.getName());
      }
    }
    return resultado;
  }
}
