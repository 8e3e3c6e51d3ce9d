/*
 * Options screen: places OpcionesFragment in the content area and answers the registration dialog.
 * A typed licence code is activated on a background thread through GestorRegistroApp. The result
 * is shown in a warning dialog, and the fragment's registration section is refreshed. The demo
 * code and Cancel leave everything as it is.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.RegistrarAplicacionDialog;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp.Resultado;
import com.dorledex.biocrotalandroid.R;

/**
 * Actividad Opciones: aloja OpcionesFragment y atiende el diálogo de registro que el fragmento
 * muestra al usuario demo.
 */
public class OpcionesActivity extends BioCrotalActivityBase
                              implements RegistrarAplicacionDialog.RegistrarAplicacionDialogListener {

   private static final String TAG = "OpcionesActivity";
   private static final String DIALOG_ADVERTENCIA_REGISTRO = "DialogAdvertenciaRegistro";

   private OpcionesFragment mOpcionesFragment;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.opciones_activity_title);

      // On first creation the fragment is added. After a recreation the framework restores it, so
      // it is looked up by container id instead of being added a second time.
      if (savedInstanceState == null) {
         mOpcionesFragment = new OpcionesFragment();
         getFragmentManager().beginTransaction().replace(android.R.id.content, mOpcionesFragment).commit();
      } else
         mOpcionesFragment = (OpcionesFragment) getFragmentManager().findFragmentById(android.R.id.content);
   }


   @Override
   public void onDialogPositiveClick(DialogFragment dialog) {
      String codigoLicencia = ((RegistrarAplicacionDialog) dialog).getResultado();
      // Con el código demo no hay nada que activar: el usuario ya es demo.
      if (!codigoLicencia.equals(RegistrarAplicacionDialog.getCodigoDemo()))
         new ActivadorLicenciaAPP().execute(codigoLicencia);
   }


   @Override
   public void onDialogNegativeClick(DialogFragment dialog) {
      // Se sigue en las opciones.
   }


   private class ActivadorLicenciaAPP extends AsyncTask<String, Void, Resultado> {
      @Override
      protected Resultado doInBackground(String... strings) {
         // Runs off the main thread so the activation call does not block the screen; only the
         // first argument is used.
         return GestorRegistroApp.getInstance().activarLicencia(strings[0]);
      }

      @Override
      protected void onPostExecute(Resultado resultado) {
         // isDestroyed exists only from API 17 on, so the check is skipped on older versions. If
         // the activity was destroyed in the meantime, showing a dialog or touching the fragment
         // would fail, so the result is dropped.
         if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && isDestroyed())
            return;

         Log.d(TAG, "Activación de licencia: " + resultado.estado);
         // Solo los errores traen mensaje; la activación correcta se anuncia como versión registrada.
         String mensaje = (resultado.mensaje != null) ? resultado.mensaje : getString(R.string.version_registrada);
         AdvertenciaDialog.create().setTexto(mensaje).show(getFragmentManager(), DIALOG_ADVERTENCIA_REGISTRO);

         // Refreshes the registration section after every result, whether success or error.
         mOpcionesFragment.actualizaCategoriaRegistro();
      }
   }
}
