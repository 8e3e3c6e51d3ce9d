/*
 * A start-up screen that shows the app name and version, then checks the licence on a background
 * thread and, from the result state, either opens the main menu, shows a warning or asks for a
 * licence code. Every dialog is shown under a string tag, and onDialogPositiveClick maps that tag
 * back to an action. An entered code takes one of two routes: the demo code is checked locally
 * against the maximum download count, and any other code is activated in the background by
 * ActivadorLicenciaAPP. Both background tasks go through the GestorRegistroApp singleton and
 * report back on the UI thread.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.RegistrarAplicacionDialog;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp.Resultado;
import com.dorledex.biocrotalandroid.R;

public class CargaActivity extends BioCrotalActivityBase
                           implements RegistrarAplicacionDialog.RegistrarAplicacionDialogListener,
                           AdvertenciaDialog.AdvertenciaDialogListener {

   private static final String TAG = "CargaActivity";
   /**
    * These tags are used both to show each dialog and to route its clicks in
    * onDialogPositiveClick, so each must stay unique.
    */
   private static final String DIALOG_REGISTRAR_APLICACION = "DialogRegistrarAplicacion";
   private static final String DIALOG_ADVERTENCIA_ERRORES = "DialogErroresWS";
   private static final String DIALOG_LICENCIA_SIN_CONEXION = "DialogLicenciaSinConexion";
   private static final String DIALOG_ADVERTENCIA_DESCARGAS_SUPERADAS = "DialogAdvertenciaDescargasSuperadas";

   private ProgressBar mProgressBar;
   private TextView mTextViewDescPerfil;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_carga);

      mProgressBar = findViewById(R.id.progressBar);

      mTextViewDescPerfil = findViewById(R.id.carga_textView_demo);
      mTextViewDescPerfil.setVisibility(View.INVISIBLE);

      String titulo = getResources().getString(R.string.app_name);
      String version = "";
      try {
         // If the package info is not found, version stays empty and the label reads the app name
         // followed by " v".
         version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      TextView textViewVersion = findViewById(R.id.textViewVersion);
      textViewVersion.setText(titulo + " v" + version);

      // The licence check runs off the UI thread, and the progress bar stays visible until its
      // onPostExecute hides it.
      new VerificadorLicenciaAPP().execute();
   }


   /**
    * The screen is not finished here, so it stays on the back stack under the main menu.
    */
   private void iniciarMenuPrincipal() {
      Intent intent = new Intent(getBaseContext(), MenuPrincipalActivity.class);
      startActivity(intent);
   }


   @Override
   public void onDialogPositiveClick(DialogFragment dialog) {

      // These local ids turn the string tag into an int so the second switch can group cases, and
      // a tag not listed leaves -1, which falls to the default and does nothing.
      final int DIALOG_REGISTRAR_APLICACION_ID = 0;
      final int DIALOG_ADVERTENCIA_ID = 1;
      final int DIALOG_ADVERTENCIA_DESCARGAS_SUPERADAS = 2;
      final int DIALOG_LICENCIA_SIN_CONEXION_ID = 3;

      int dialogId = -1;
      String tag = dialog.getTag();
      switch (tag){
         case CargaActivity.DIALOG_REGISTRAR_APLICACION:
            dialogId = DIALOG_REGISTRAR_APLICACION_ID;
            break;
         case CargaActivity.DIALOG_ADVERTENCIA_ERRORES:
            dialogId = DIALOG_ADVERTENCIA_ID;
            break;
         case CargaActivity.DIALOG_ADVERTENCIA_DESCARGAS_SUPERADAS:
            dialogId = DIALOG_ADVERTENCIA_DESCARGAS_SUPERADAS;
            break;
         case CargaActivity.DIALOG_LICENCIA_SIN_CONEXION:
            dialogId = DIALOG_LICENCIA_SIN_CONEXION_ID;
            break;
      }

      switch (dialogId){
         case DIALOG_REGISTRAR_APLICACION_ID:
            Log.d(TAG, "onDialogPositiveClick -> DIALOG_REGISTRAR_APLICACION");
            RegistrarAplicacionDialog registrarAplicacionDialog = (RegistrarAplicacionDialog) dialog;
            String codigoLicencia = registrarAplicacionDialog.getResultado();
            // The demo code skips server activation and only checks the download limit, while any
            // other code is sent to ActivadorLicenciaAPP.
            if(codigoLicencia.equals(RegistrarAplicacionDialog.getCodigoDemo())) {
               // Comprobar número máximo de descargas
               GestorRegistroApp gestorRegistro = GestorRegistroApp.getInstance();
               if (gestorRegistro.superadoMaximoNumeroDescargas()) {
                   AdvertenciaDialog advertenciaDialog = new AdvertenciaDialog();
                   advertenciaDialog.setTexto(getString(R.string.msg_error_superado_maximo_descargas))
                                    .show(getFragmentManager(), CargaActivity.DIALOG_ADVERTENCIA_DESCARGAS_SUPERADAS);
               } else {
                  iniciarMenuPrincipal();
               }
            } else
               new ActivadorLicenciaAPP().execute(codigoLicencia);
            break;
         // Accepting either warning ends the activity, so a licence error or the download limit
         // stops the app at this screen.
         case DIALOG_ADVERTENCIA_ID:
         case DIALOG_ADVERTENCIA_DESCARGAS_SUPERADAS:
            finish();
            break;
         // An offline licence that only carries a warning lets the user go on to the menu once
         // they accept.
         case DIALOG_LICENCIA_SIN_CONEXION_ID:
            iniciarMenuPrincipal();
            break;
         default:
            break;
      }
   }


   @Override
   public void onDialogNegativeClick(DialogFragment dialog) {
      // A negative click on any of this screen's dialogs closes the activity.
      finish();
   }


   /**
    * Runs comprobarLicencia on a worker thread, and the returned state chooses the next step on
    * the UI thread.
    */
   private class VerificadorLicenciaAPP extends AsyncTask<Void, Void, Resultado> {
      @Override
      protected Resultado doInBackground(Void... voids) {
         return GestorRegistroApp.getInstance().comprobarLicencia();
      }


      @Override
      protected void onPostExecute(Resultado resultado) {
         try {
            // isDestroyed exists from API 17 on, hence the version check, and returning early
            // keeps dialogs off a fragment manager whose activity is already gone.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
               if(isDestroyed())
                  return;
            }

            mProgressBar.setVisibility(View.INVISIBLE);

            // Each of these error states shows a non-cancellable warning under the errors tag, and
            // accepting it ends the activity.
            switch (resultado.estado){
               case ErrorInterno:
               case LicenciaExpirada:
               case CodigoIncorrectoLicenciaExpirada:
               case ServidorNoDisponible:
               case LicenciaSinConexion30Pasados:
               case NumLicenciasSuperado:
                  AdvertenciaDialog advertenciaDialog = AdvertenciaDialog.create();
                  advertenciaDialog.setCancelable(false);
                  advertenciaDialog.setTexto(resultado.mensaje)
                                   .show(CargaActivity.this.getFragmentManager(), DIALOG_ADVERTENCIA_ERRORES);

                  break;
               case LicenciaActiva:
                  iniciarMenuPrincipal();
                  break;
               case LicenciaSinConexionConAviso:
                  AdvertenciaDialog advertenciaSinConexionDialog = AdvertenciaDialog.create();
                  advertenciaSinConexionDialog.setCancelable(false);
                  advertenciaSinConexionDialog.setTexto(resultado.mensaje)
                                              .show(CargaActivity.this.getFragmentManager(), DIALOG_LICENCIA_SIN_CONEXION);
                  break;
               // Any state not handled above reveals mTextViewDescPerfil and shows the
               // non-cancellable registration dialog, whose result comes back through
               // onDialogPositiveClick.
               default:
                  mTextViewDescPerfil.setVisibility(View.VISIBLE);
                  RegistrarAplicacionDialog dialog = RegistrarAplicacionDialog.create();
                  dialog.setCancelable(false);
                  dialog.show(CargaActivity.this.getFragmentManager(), CargaActivity.DIALOG_REGISTRAR_APLICACION);
            }
         } catch (Exception ex){
            // Error inesperado
         }
      }
   }


   /**
    * Activates the code passed to execute, read as strings[0], and reports back through the same
    * Resultado states as the check.
    */
   private class ActivadorLicenciaAPP extends AsyncTask<String, Void, Resultado>{
      @Override
      protected Resultado doInBackground(String... strings) {
         return GestorRegistroApp.getInstance().activarLicencia(strings[0]);
      }

      @Override
      protected void onPostExecute(Resultado resultado) {
         try {
            // SinConexionInternet is handled here as an error, while states not listed show no
            // dialog and start no navigation.
            switch (resultado.estado) {
               case ErrorInterno:
               case LicenciaExpirada:
               case NumLicenciasSuperado:
               case ServidorNoDisponible:
               case SinConexionInternet:
               case CodigoIncorrectoLicenciaExpirada:
                  AdvertenciaDialog advertenciaDialog = AdvertenciaDialog.create();
                  advertenciaDialog.setCancelable(false);
                  advertenciaDialog.setTexto(resultado.mensaje)
                                   .show(CargaActivity.this.getFragmentManager(), DIALOG_ADVERTENCIA_ERRORES);
                  break;
               case LicenciaActiva:
                  iniciarMenuPrincipal();
                  break;
            }
         } catch (Exception ex){
            // Error inesperado
         }
      }
   }
}
