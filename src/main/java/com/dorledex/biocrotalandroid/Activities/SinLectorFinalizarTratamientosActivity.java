/*
 * Records the end of a treatment for a batch of animals handed in through the launching intent,
 * without a tag reader. The product spinner is filled by one loader. Each product choice restarts
 * a second loader, which fills the prescription spinner and appends an empty placeholder entry.
 * The date picked in the date dialog is kept in a field. The generate button, or the confirmation
 * dialog when no real prescription is chosen, calls generarArchivoTratamientos. That method writes
 * one record per animal and, if the save works, counts the download and may start the demo-limit
 * dialog chain.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoRecetasAdapter;
import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoTiposTratamientosAdapter;
import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.DatePickerFragment;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoTratamientos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoRecetasLoader;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoTiposTratamientosLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoTratamientoEntity;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.RecetaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.Core.Model.TipoTratamientoEntity;
import com.dorledex.biocrotalandroid.Core.Views.CustomSpinner;
import com.dorledex.biocrotalandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SinLectorFinalizarTratamientosActivity extends BioCrotalActivityBase implements LoaderManager.LoaderCallbacks<List<? extends BaseEntity>>,
                                                                    ConfirmacionDialog.ConfirmacionDialogListener,
                                                                    AdvertenciaDialog.AdvertenciaDialogListener, DatePickerDialog.OnDateSetListener{
    //region Constantes
    private static final String TAG = "FinTratamientosAct";
    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset tell the two loaders apart by
     * these ids or by the loader's class.
     */
    private static final int PRODUCTOS_LOADER = 1;
    private static final int RECETAS_LOADER = 2;
    /**
     * Keys of the args bundle passed to restartLoader for the prescriptions loader; onCreateLoader
     * reads them back to set up ListadoRecetasLoader.
     */
    private static final String BUNDLE_KEY_EXPLOTACION_LOADER = "key_recetas_loader_codigo_explotacion";
    private static final String BUNDLE_KEY_PRUDUCTO_LOADER = "key_recetas_loader_codigo_producto";
    /**
     * Sentinel id of the blank prescription appended after each prescriptions load; it is treated
     * the same as no selection, and its code is written to the file as null.
     */
    private static final String ID_RECETA_VACIO = "-1";
    /**
     * Dialog tags; onDialogPositiveClick switches on them to decide what a positive click means.
     */
    private static final String CONFIRMACION_DIALOG_GENERAR_SIN_RECETA = "ConfirmacionDialogGenerarSinReceta";
    private static final String ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO = "AdvertenciaPeriodoPruebaFinalizado";
    private static final String ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS = "AdvertenciaDescargasSuperadasDialog";

    /**
     * Extra keys the launching intent must supply, read by ParametrosEntrada.
     */
    public static final String BUNDLE_PARAM_CODIGO_EXPLOTACION = "param_codigo_explotacion";
    public static final String BUNDLE_PARAM_CROTALES_ANIMALES = "param_crotales_animales";
    //endregion

    //region Propiedades
    private ParametrosEntrada mParametrosEntrada;
    private CustomSpinner mSpinnerProductos;
    private CustomSpinner mSpinnerRecetas;
    private TextView mTextViewFechaSeleccionada;
    private ListadoTiposTratamientosAdapter mAdapterProductos;
    private ListadoRecetasAdapter mAdapterRecetas;
    /**
     * Set at instance creation, so it holds the current moment until onDateSet replaces it with a
     * chosen day at midnight.
     */
    private Date mFechaSeleccionada = Calendar.getInstance().getTime();
    //endregion

    //region Eventos
    public void showDatePickerDialog(View view) {
        // The chosen date is handled in onDateSet, the activity's OnDateSetListener callback,
        // which updates mFechaSeleccionada and the on-screen text.
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    //endregion

    //region Funciones privadas
    private void generarArchivoTratamientos(){
        // Builds the batch in memory and persists it with a single guardar call, so records are
        // only written once all animals are added.
        GestorArchivoTratamientos gestorArchivoTratamiento = new GestorArchivoTratamientos("tracta.txt");

        //Obtener los datos del tratamiento:
        TipoTratamientoEntity tipoTratamiento = (TipoTratamientoEntity)mSpinnerProductos.getSelectedItem();
        // May be null before the prescriptions loader has delivered; the null check when setting
        // the code covers that.
        RecetaEntity receta = (RecetaEntity) mSpinnerRecetas.getSelectedItem();
        // The date shown on screen (today until one is picked) goes to every animal in the batch.
        Date fecha = mFechaSeleccionada;

        for(CrotalEntity crotal :mParametrosEntrada.crotales){
            ArchivoTratamientoEntity tempTratamiento = new ArchivoTratamientoEntity();
            tempTratamiento.setCodigoTipoTratamiento(tipoTratamiento.getId());
            // Both null and the "-1" placeholder end up as a null prescription code.
            tempTratamiento.setCodigoReceta((receta != null && !receta.getId().equals(ID_RECETA_VACIO)) ? receta.getId() : null);
            tempTratamiento.setCrotal(crotal.getCrotal());
            tempTratamiento.setFecha(fecha);
            tempTratamiento.setGrupo(crotal.getIdGrupo());
            tempTratamiento.setExplota(crotal.getIdExplotacion());
            gestorArchivoTratamiento.getLista().add(tempTratamiento);
        }

        // Download accounting runs only after a successful save; a failed save just shows the
        // error toast.
        boolean guardadoSatisfactorio = gestorArchivoTratamiento.guardar();
        if(guardadoSatisfactorio){
            showToast(R.string.msg_aviso_proceso_completado_correctamente);
            gestionarDescargasSegunTipoUsuario();
        }else{
            showToastWithTone(R.string.msg_error_datos_archivo_no_guardados);
        }
    }

    private void gestionarDescargasSegunTipoUsuario(){
        GestorRegistroApp.ETipoUsuario tipoUsuario = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();
        //Guardar datos descarga:
        SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
        // The download counter is raised and stored back for every user type, not only demo users.
        sistemaEntity.incremetarDescargas();
        GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);

        // Only demo users get the limit warning; its positive click opens the registration warning
        // (see onDialogPositiveClick).
        if(tipoUsuario == GestorRegistroApp.ETipoUsuario.Demo && GestorRegistroApp.getInstance().superadoMaximoNumeroDescargas()){
            AdvertenciaDialog advertenciaSuperadasDescargas = AdvertenciaDialog.create();
            advertenciaSuperadasDescargas.setTexto(getString(R.string.msg_error_superado_maximo_descargas));
            advertenciaSuperadasDescargas.show(getFragmentManager(), ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS);
        }
    }
    //endregion

    //region Ciclo de vida
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sin_lector_finalizar_tratamientos);

        //Configuración ActionBar
        setTitle(getResources().getString(R.string.sinLectorFinalizarTratamiento_activity_title));

        //Validar parámetros de entrada:
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            // Without extras there are no animals or farm code to work with, so the screen closes
            // before any view or loader is set up.
            finish();
            return;
        }

        mParametrosEntrada = new ParametrosEntrada(bundle);

        mSpinnerProductos = (CustomSpinner) findViewById(R.id.sinLectorFinalizarTratamientos_spinner_productos);
        mSpinnerRecetas = (CustomSpinner) findViewById(R.id.sinLectorFinalizarTratamientos_spinner_recetas);

        mAdapterProductos = new ListadoTiposTratamientosAdapter(this);
        mSpinnerProductos.setAdapter(mAdapterProductos);
        mSpinnerProductos.setOnRejectableClickListener(new CustomSpinner.OnRejectableClickListener() {
            @Override
            public boolean onRejectableClick() {
                // Returning true reports the click as rejected and shows a warning instead, used
                // here when the products load produced nothing.
                if (mAdapterProductos.getCount() == 0) {
                    AdvertenciaDialog advertenciaSinProductos = AdvertenciaDialog.create();
                    advertenciaSinProductos.setTexto(getString(R.string.sinLectorFinalizarTratamiento_msg_sin_productos_disponibles));
                    advertenciaSinProductos.show(getFragmentManager(), "");
                    return true;
                }
                return false;
            }
        });
        mSpinnerProductos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The product id plus the farm code become the args for a fresh prescriptions
                // load; restartLoader drops any earlier prescriptions loader so the list always
                // matches the current product.
                TipoTratamientoEntity tipoTratamientoEntity = (TipoTratamientoEntity) adapterView.getSelectedItem();

                //Llamar de nuevo al loader:
                Bundle args = new Bundle();
                args.putString(BUNDLE_KEY_EXPLOTACION_LOADER, mParametrosEntrada.codigoExplotacion);
                args.putString(BUNDLE_KEY_PRUDUCTO_LOADER, tipoTratamientoEntity.getId());
                getLoaderManager().restartLoader(RECETAS_LOADER, args, SinLectorFinalizarTratamientosActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        mAdapterRecetas = new ListadoRecetasAdapter(this);
        mSpinnerRecetas.setAdapter(mAdapterRecetas);
        mSpinnerRecetas.setOnRejectableClickListener(new CustomSpinner.OnRejectableClickListener() {
            @Override
            public boolean onRejectableClick() {
                // A count of 1 means the list holds only the blank placeholder added in
                // onLoadFinished, that is, no real prescriptions for this product.
                if(mAdapterRecetas.getCount() == 1){
                    AdvertenciaDialog advertenciaSinRecetas = AdvertenciaDialog.create();
                    advertenciaSinRecetas.setTexto(getString(R.string.sinLectorFinalizarTratamiento_msg_sin_recetas_disponibles));
                    advertenciaSinRecetas.show(getFragmentManager(), "");
                    return true;
                }
                return false;
            }
        });

        mTextViewFechaSeleccionada = (TextView) findViewById(R.id.sinLectorFinalizarTratamientos_textView_fecha);
        // Day, full month name and year in the default locale, the same pattern onDateSet uses, so
        // the label format stays consistent after a pick.
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMMM, yyyy");
        String fecha = sdf.format(Calendar.getInstance().getTime());
        mTextViewFechaSeleccionada.setText(fecha);

        Button buttonGenerar = (Button)findViewById(R.id.sinLectorFinalizarTratamientos_button_generar);
        buttonGenerar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Validar si se ha seleccionado el tipo de tratamiento:
                TipoTratamientoEntity tipoTratamiento = (TipoTratamientoEntity)mSpinnerProductos.getSelectedItem();
                // A product is required; no dialog is offered when it is missing.
                if(tipoTratamiento == null){
                    showToastWithTone(R.string.sinLectorFinalizarTratamiento_msg_sin_producto);
                    return;
                }

                RecetaEntity recetaSeleccionada = (RecetaEntity) mSpinnerRecetas.getSelectedItem();
                // With no real prescription the user must confirm, and generation continues from
                // onDialogPositiveClick under the CONFIRMACION_DIALOG_GENERAR_SIN_RECETA tag.
                if(recetaSeleccionada == null || recetaSeleccionada.getId().equals(ID_RECETA_VACIO)){
                    ConfirmacionDialog dialogGenerarSinReceta = ConfirmacionDialog.create();
                    dialogGenerarSinReceta.setTexto(getString(R.string.sinLectorFinalizarTratamiento_msg_confirmar_generar));
                    dialogGenerarSinReceta.setTextoBotonAceptar(getString(R.string.btn_si));
                    dialogGenerarSinReceta.setTextoBotonCancelar(getString(R.string.btn_no));
                    dialogGenerarSinReceta.show(getFragmentManager(),CONFIRMACION_DIALOG_GENERAR_SIN_RECETA);
                }else{
                    generarArchivoTratamientos();
                }
            }
        });

        //Init loaders
        LoaderManager loaderManager = this.getLoaderManager();
        // Only the products loader starts here, with null args; the prescriptions loader is first
        // started by the product spinner's selection listener.
        loaderManager.initLoader(PRODUCTOS_LOADER, null,this);
    }
    //endregion

    //region LoaderManager.LoaderCallbacks
    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle bundle) {
        // Builds the loader for the given id and calls forceLoad at once so loading starts
        // immediately. Any other id returns null.
        Loader<List<? extends BaseEntity>> loader;
        switch (id){
            case PRODUCTOS_LOADER:
                Log.d(TAG, "onCreateLoader --> PRODUCTOS_LOADER");
                loader = new ListadoTiposTratamientosLoader(this.getBaseContext());
                loader.forceLoad();
                return loader;
            case RECETAS_LOADER:
                Log.d(TAG, "onCreateLoader --> RECETAS_LOADER");
                // The bundle is the one passed to restartLoader in the product selection listener;
                // the null bundle from initLoader only ever reaches the products case.
                String codigoExplotacion =  bundle.getString(BUNDLE_KEY_EXPLOTACION_LOADER);
                String codigoTipoTratamiento = bundle.getString(BUNDLE_KEY_PRUDUCTO_LOADER);
                loader = new ListadoRecetasLoader(this.getBaseContext());
                ((ListadoRecetasLoader)loader).setCodigoExplotacion(codigoExplotacion);
                ((ListadoRecetasLoader)loader).setCodigoTipoTratamiento(codigoTipoTratamiento);
                loader.forceLoad();
                return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> list) {
        // Routes the result by loader class. Products go straight to their adapter. Prescriptions
        // get a blank entry appended before going to their adapter.
        Log.d(TAG, "onLoadFinished --> " + loader.getClass().getName() + " Total elementos: " + Integer.toString(list.size()));

        if(loader instanceof ListadoTiposTratamientosLoader){
            mAdapterProductos.setData((List<TipoTratamientoEntity>)list);
            return;
        }

        if(loader instanceof ListadoRecetasLoader){
            RecetaEntity recetaVacia = new RecetaEntity();
            recetaVacia.setId(ID_RECETA_VACIO);
            recetaVacia.setDescripcion("");
            ((List<RecetaEntity>)list).add(recetaVacia);
            mAdapterRecetas.setData((List<RecetaEntity>)list);
            // Selects the appended blank entry, index size-1, index 3 in the 4-entry example. Each
            // new product therefore starts with no prescription chosen, and generating then asks
            // for confirmation.
            mSpinnerRecetas.setSelection(list.size()-1);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        // Clears the matching adapter with null when its loader is reset.
        Log.d(TAG, "onLoaderReset --> " + loader.getClass().getName());
        if(loader instanceof ListadoTiposTratamientosLoader){
            mAdapterProductos.setData(null);
            return;
        }

        if(loader instanceof ListadoRecetasLoader){
            mAdapterRecetas.setData(null);
        }
    }
    //endregion

    //region ConfirmacionDialogListener
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Also receives positive clicks from the warning dialogs, told apart by tag. The demo
        // chain is download-limit warning, then registration warning, then finishAffinity, which
        // closes this activity and those below it in the task. Dialogs shown with an empty tag
        // match no case.
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");
        switch (dialog.getTag()){
            case CONFIRMACION_DIALOG_GENERAR_SIN_RECETA:
                generarArchivoTratamientos();
                break;
            case ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS:
                AdvertenciaDialog advertenciaRegistroDialog = AdvertenciaDialog.create();
                advertenciaRegistroDialog.setTexto(getResources().getString(R.string.msg_aviso_registre_aplicacion));
                advertenciaRegistroDialog.show(getFragmentManager(), ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO);
                break;
            case ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO:
                finishAffinity();
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Declining generation without a prescription does nothing, leaving the screen as it was.
        switch (dialog.getTag()){
            case CONFIRMACION_DIALOG_GENERAR_SIN_RECETA:
                break;
        }
    }
    //endregion

    //region DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Builds the date from the picker's year, month and day; the month is zero-based as
        // Calendar expects. The label uses the same pattern as onCreate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMMM, yyyy");
        Calendar calendar = Calendar.getInstance();
        // clear resets the time fields, so the stored date is that day at midnight rather than
        // carrying the current time of day.
        calendar.clear();
        calendar.set(year, month, day);
        mFechaSeleccionada = calendar.getTime();
        String fecha = dateFormat.format(calendar.getTime());
        mTextViewFechaSeleccionada.setText(fecha);
    }
    //endregion

    //region Clases privadas
    private class ParametrosEntrada{
        /**
         * Reads the farm code and the serialized list of animal records from the launch extras;
         * the list is iterated in generarArchivoTratamientos, one file record per entry.
         */
        public ParametrosEntrada(Bundle bundle){
            codigoExplotacion = bundle.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION);
            crotales = (ArrayList<CrotalEntity>)bundle.getSerializable(BUNDLE_PARAM_CROTALES_ANIMALES);
        }
        public String codigoExplotacion;
        public ArrayList<CrotalEntity> crotales;
    }
    //endregion
}
