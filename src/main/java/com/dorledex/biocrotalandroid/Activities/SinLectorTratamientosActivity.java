/*
 * Loads a filtered list of ear tag entities through a loader, shows each one as a selectable row,
 * and keeps a running count of selected rows beside the total. The filter comes from the launching
 * Intent's extras. It is held in ParametrosEntrada and rebuilt into a Bundle each time the loader
 * starts or restarts. The options menu either selects every row or sends the selected entities to
 * SinLectorFinalizarTratamientosActivity. Dialog confirmations are routed by fragment tag: the
 * file-name dialog writes an output file, records it in an index file and the database, raises the
 * download count and reloads the list, and the demo-limit warnings chain into closing the app.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoCrotalesSeleccionablesAdapter;
import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.NombreArchivoDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.PesoAnimalDialog;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemCrotalEntitySeleccionable;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesSalidaSinLector;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoCrotalesConsultarCrotalesSinLectorLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaSinLectorEntity;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.Core.Model.SalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own loader callback and implements four dialog listener interfaces. Every
 * confirmation lands in onDialogPositiveClick, which tells the dialogs apart only by the tag given
 * when each was shown, so the tag constants must stay distinct.
 */
@SuppressWarnings("ALL")
public class SinLectorTratamientosActivity extends BioCrotalActivityBase
        implements LoaderManager.LoaderCallbacks<List<? extends BaseEntity>>, ConfirmacionDialog.ConfirmacionDialogListener, NombreArchivoDialog.NombreArchivoDialogListener, PesoAnimalDialog.PesoAnimalDialogListener, AdvertenciaDialog.AdvertenciaDialogListener {
    // LOG
    private static final String TAG = "TratamSinLectorsAct";

    //----------------------------------------------------------------------------------------------
    // Constantes
    //----------------------------------------------------------------------------------------------
    // CONSTANTES: Parametros aplicacion
    public static final String BUNDLE_PARAM_CODIGO_EXPLOTACION = "param_codigo_explotacion";
    /**
     * These keys are shared by the launching Intent, ParametrosEntrada and onCreateLoader. The
     * tipo animal and ordenar por values travel as enum constant names.
     */
    public static final String BUNDLE_PARAM_CODIGO_GRUPO = "param_codigo_grupo";
    public static final String BUNDLE_PARAM_TIPO_ANIMAL = "param_tipo_animal";
    public static final String BUNDLE_PARAM_ORDENAR_POR = "param_ordenar_por";
    public static final String BUNDLE_PARAM_NUMERO_INTERNO = "param_numero_interno";
    public static final String BUNDLE_PARAM_ASCDESC = "param_asc_desc";

    // CONSTANTES: Dialogs
    private static final String PESO_ANIMAL_DIALOG = "PesoAnimalDialog";
    /**
     * Each tag value is matched in onDialogPositiveClick to choose the action taken on
     * confirmation.
     */
    private static final String ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS = "AdvertenciaDescargasSuperadasDialog";
    private static final String NOMBRE_ARCHIVO_SALIDA_DIALOG = "NombreArchivoSalidaDialog";
    private static final String ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO = "AdvertenciaPeriodoPruebaFinalizado";

//--------------------------------------------------------------------------------------------------
// Atributos y clases internas.
//--------------------------------------------------------------------------------------------------
    // MEMBERS: Parametros aplicacion
    private class ParametrosEntrada {
        /**
         * Snapshot of the Intent extras, kept for the activity's lifetime so that restartLoader
         * can reuse the same filter after an output file is written.
         */
        public String codigoExplotacion;
        public String codigoGrupo;
        public Constantes.ETipoAnimal tipoAnimal;
        public Constantes.EOrdenarCrotalPor ordenarCrotalPor;
        public String numeroInterno;
        public String ad;

        /**
         * Absent String keys simply give null. The two enum fields go through valueOf, which
         * throws NullPointerException for a missing key and IllegalArgumentException for a name
         * that matches no constant, so the caller must supply both.
         */
        public ParametrosEntrada(Bundle bundle) {
            this.codigoExplotacion = bundle.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION);
            this.codigoGrupo = bundle.getString(BUNDLE_PARAM_CODIGO_GRUPO);
            this.tipoAnimal = Constantes.ETipoAnimal.valueOf(bundle.getString(BUNDLE_PARAM_TIPO_ANIMAL));
            this.ordenarCrotalPor = Constantes.EOrdenarCrotalPor.valueOf(bundle.getString(BUNDLE_PARAM_ORDENAR_POR));
            this.numeroInterno = bundle.getString(BUNDLE_PARAM_NUMERO_INTERNO);
            this.ad = bundle.getString(BUNDLE_PARAM_ASCDESC);
        }

        /**
         * Copies values from the activity's mParametrosEntrada field rather than from this
         * instance, so it only works once that field has been assigned in onCreate. Enums are
         * written back with name() so that onCreateLoader can parse them again with valueOf.
         */
        public Bundle crearBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_PARAM_CODIGO_EXPLOTACION, mParametrosEntrada.codigoExplotacion);
            bundle.putString(BUNDLE_PARAM_CODIGO_GRUPO, mParametrosEntrada.codigoGrupo);
            bundle.putString(BUNDLE_PARAM_TIPO_ANIMAL, mParametrosEntrada.tipoAnimal.name());
            bundle.putString(BUNDLE_PARAM_ORDENAR_POR, mParametrosEntrada.ordenarCrotalPor.name());
            bundle.putString(BUNDLE_PARAM_NUMERO_INTERNO, mParametrosEntrada.numeroInterno);
            bundle.putString(BUNDLE_PARAM_ASCDESC, mParametrosEntrada.ad);
            return bundle;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Constantes privadas
    //----------------------------------------------------------------------------------------------
    // CONSTANTES: Identificadores de loaders
    private static final int CROTALES_LOADER = 1;

    //----------------------------------------------------------------------------------------------
    // Iniciar control vistas
    //----------------------------------------------------------------------------------------------
    private ParametrosEntrada mParametrosEntrada;
    /**
     * Holds the wrapper items for the loaded entities. The selection flag lives on each item, so
     * the adapter is where the selected rows are read from.
     */
    private ListadoCrotalesSeleccionablesAdapter mAdapterCrotales;
    private TextView mTextViewTotal;
    private TextView mTextViewTotalSeleccionados;
    /**
     * Must match the number of items flagged as selected. The click listener adds or subtracts one
     * per toggle, select all sets it to the item count, and each finished load resets it to 0. The
     * tratamientos option relies on it being non-zero.
     */
    private int mTotalSeleccionados;

    //----------------------------------------------------------------------------------------------
    // Logica interna
    //----------------------------------------------------------------------------------------------
    @SuppressLint("DefaultLocale")
    private String generarNombreArchivoDefecto(Date fecha, String codigoExplotacion, int numeroSalida) {
        // Builds the suggested output name as code-day_month_year-counter, without zero padding.
        // For example, code "AB,,CD" on day 5 of the month whose Calendar index is 2, with counter
        // 3, gives "ABCD-5_3_<year>-3".
        Calendar cal = Calendar.getInstance();
        String result;
        // The regex removes every run of commas, so no comma reaches the file name.
        String codigo = codigoExplotacion.replaceAll(",+", "");
        // A code longer than 15 characters is cut to its first 16; in effect any code of 16
        // characters or fewer passes unchanged.
        if (codigo.length() > 15)
            result = codigo.substring(0, 16);
        else
            result = codigo;
        cal.setTime(fecha);
        // Calendar.MONTH is zero-based, hence the +1.
        return String.format("%s-%d_%d_%d-%d", result, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), numeroSalida);
    }

    /**
     * Prepares the day's output record in memory and asks for a file name; nothing is saved here.
     * A counter of 0 from obtenerSalida is treated as no record for today, so the date is set and
     * numbering starts at 1. Otherwise the counter is incremented, giving each new file of the day
     * the next number. The entity travels as the dialog's object tag and is persisted only on
     * confirmation, in generarArchivoSalida.
     */
    private void solicitarNombreArchivoSalidas() {
        BD bd = new BD(getBaseContext());
        Date date = Utils.obtenerFechaActual();
        // Obtenemos la salida del dia. Si no existe generaremos una nueva
        SalidaEntity salidaEntity = bd.obtenerSalida(date);
        if (salidaEntity.getContador() == 0) {
            salidaEntity.setData(date);
            salidaEntity.setContador(1);
        } else {
            salidaEntity.incrementarContador();
        }
        // Establecemos el nombre del archivo por defecto
        String nombre = generarNombreArchivoDefecto(date, mParametrosEntrada.codigoExplotacion, salidaEntity.getContador());

        // Establecemos los datos del dialog y lo mostramos
        NombreArchivoDialog dialog = NombreArchivoDialog.create();
        // The NOMBRE_ARCHIVO_SALIDA_DIALOG tag routes the confirmation to case 1 of
        // onDialogPositiveClick.
        dialog.setNombreArchivo(nombre).setExtensionArchivo("txt").setObjectTag(salidaEntity).show(getFragmentManager(), NOMBRE_ARCHIVO_SALIDA_DIALOG);
    }

    /**
     * Runs when the file-name dialog is confirmed, using the record prepared by
     * solicitarNombreArchivoSalidas. The steps run in order. First the day's output record is
     * stored. Then the new file name is added to the index file and saved. Then the selected rows
     * are written to the output file. The ear tag entities are updated in the database only when
     * that write reports success; the record and the index entry are stored whatever the outcome
     * of the write.
     */
    private void generarArchivoSalida(SalidaEntity salidaEntity, String nombreArchivoSalida) {
        BD bd = new BD(getBaseContext());
        // Guardar informacion salidas en la BD
        bd.guardarSalida(salidaEntity);

        // Gestion archivo id sortides
        GestorArchivoIndiceArchivos gestorArchivosSalida = new GestorArchivoIndiceArchivos("idSortides.txt");
        gestorArchivosSalida.cargar();
        // Agregamos el archivo de salida al indice de archivos
        RegistroArchivoIndice registroArchivoIndice = new RegistroArchivoIndice();
        // The name from the dialog gets ".txt" appended here, and the output file reuses this full
        // name through getNombreArchivo.
        registroArchivoIndice.setNombreArchivo(nombreArchivoSalida + ".txt");
        gestorArchivosSalida.agregarRegistroArchivo(registroArchivoIndice);
        gestorArchivosSalida.guardar();

        // Crear el nuevo archivo de salida
        String nombreArchivoAnimalesSalida = registroArchivoIndice.getNombreArchivo();
        GestorArchivoAnimalesSalidaSinLector gestorAnimalesSalida = new GestorArchivoAnimalesSalidaSinLector(nombreArchivoAnimalesSalida);

        // Preparamos las entidades CrotalEntity que se guardaraa en la bd y los dtos que iran al archivo de salida
        List<CrotalEntity> crotalEntityList = new ArrayList<>();
        // Only rows flagged as selected are written. With none selected, the output file's list
        // stays empty, and on a successful write guardarCrotales receives an empty list.
        for (int i = 0; i < mAdapterCrotales.getCount(); i++) {
            ItemCrotalEntitySeleccionable itemCrotal = mAdapterCrotales.getItem(i);
            if (itemCrotal.isSeleccionado()) {
                CrotalEntity crotalEntity = itemCrotal.getCrotalEntity();
                // Sets TipusS to 10 on the entity taken from the row. This value reaches the
                // database through guardarCrotales; the file line carries only crotal, premarca
                // and weight.
                crotalEntity.setTipusS(10);
                ArchivoAnimalesSalidaSinLectorEntity animalSalida = new ArchivoAnimalesSalidaSinLectorEntity();
                animalSalida.setCrotal(crotalEntity.getCrotal());
                animalSalida.setPreMarca(crotalEntity.getPreMarca());
                // The weight is written as Float.toString text, so 412.5 becomes "412.5" and a
                // weight of 0 becomes "0.0".
                animalSalida.setPeso(Float.toString(crotalEntity.getPesS()));
                gestorAnimalesSalida.getListaAnimales().add(animalSalida);
                // Agregar entidad crotal a la lista de crotales que se actualizaran en la bd
                crotalEntityList.add(crotalEntity);
            }
        }

        // Guardar el archivo y actualizar la bd
        if (gestorAnimalesSalida.guardar())
            bd.guardarCrotales(crotalEntityList);
    }

    /**
     * Called after each confirmed output file. The download counter in the shared system data is
     * increased and stored back, and success is announced. Only then is the demo limit checked, so
     * the file just written already counts. The warning shown here starts a chain: its
     * confirmation (case 2) shows a registration notice, and that notice's confirmation (case 3)
     * closes the app.
     */
    private void gestionarDescargasSegunTipoUsuario() {
        GestorRegistroApp.ETipoUsuario eTipoUsuario = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();
        SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
        sistemaEntity.incremetarDescargas();
        GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);

        // Completada con exito
        showToast(R.string.msg_aviso_proceso_completado_correctamente);

        // Si se es un usuario demo y se superan el numero maximo de descargas, mostrar el dialog de aviso
        if (eTipoUsuario == GestorRegistroApp.ETipoUsuario.Demo && GestorRegistroApp.getInstance().superadoMaximoNumeroDescargas()) {
            AdvertenciaDialog advertenciaDialog = AdvertenciaDialog.create();
            advertenciaDialog.setTexto(getString(R.string.msg_error_superado_maximo_descargas)).show(getFragmentManager(), ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS);
        }
    }


//----------------------------------------------------------------------------------------------
// Funciones ciclo de vida Actividad
//----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sin_lector_tratamientos);
        setTitle(getResources().getString(R.string.sinLectorTratamientos_activity_title));

        // Comprobar parametros entrada
        Bundle extras = getIntent().getExtras();
        // Without extras there are no filter values, so the activity closes. The return stops the
        // rest of onCreate, which would otherwise fail while building ParametrosEntrada.
        if (extras == null) {
            finish();
            return;
        }
        // Cargar parametros entrada aplicacion
        mParametrosEntrada = new ParametrosEntrada(extras);

        final ListView listView = (ListView) findViewById(R.id.sin_lector_tratamientos_listview);
        mTextViewTotal = (TextView) findViewById(R.id.sinLector_tratamientos_total);
        mTextViewTotalSeleccionados = (TextView) findViewById(R.id.sinLector_tratamientos_total_seleccionados);
        // Starts the selected-count label at 0 to match mTotalSeleccionados before any load.
        mTextViewTotalSeleccionados.setText("0");

        // Cargar Datos iniciales
        mAdapterCrotales = new ListadoCrotalesSeleccionablesAdapter(this);
        // An empty list gives the adapter data to show until onLoadFinished replaces it.
        mAdapterCrotales.setData(new ArrayList<>());
        listView.setAdapter(mAdapterCrotales);

        // Capturar evento click para la selección de animales
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggles the tapped row, then moves the counter by one in the direction of the
                // row's new state, so tapping the same row twice returns the count to its earlier
                // value.
                ItemCrotalEntitySeleccionable itemCrotal = mAdapterCrotales.getItem(position);
                itemCrotal.setSeleccionado(!itemCrotal.isSeleccionado());
                mAdapterCrotales.notifyDataSetChanged();

                // Actualizar label tratammientos seleccionados
                if (itemCrotal.isSeleccionado())
                    mTotalSeleccionados++;
                else
                    mTotalSeleccionados--;
                mTextViewTotalSeleccionados.setText(Integer.toString(mTotalSeleccionados));
            }
        });

        // Cargamos el listado de crotales
        getLoaderManager().initLoader(CROTALES_LOADER, mParametrosEntrada.crearBundle(), this);
    }

    // Funciones menus

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sin_lector_tratamientos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_sinLectorTratamienos_opcion_seleccionarTodo:
                Log.d(TAG, "onOptionsItemSelected -> Seleccionar todo");
                // Select all flags every row and sets the counter straight to the item count
                // rather than adding to it, so rows that were already selected are not counted
                // twice.
                for (int i = 0; i < mAdapterCrotales.getCount(); i++) {
                    ItemCrotalEntitySeleccionable itemCrotal = mAdapterCrotales.getItem(i);
                    itemCrotal.setSeleccionado(true);
                }
                mTotalSeleccionados = mAdapterCrotales.getCount();
                mTextViewTotalSeleccionados.setText(Integer.toString(mTotalSeleccionados));
                mAdapterCrotales.notifyDataSetChanged();
                return true;
            case R.id.menu_sinLectorTratamienos_opcion_tratamientos:
                Log.d(TAG, "onOptionsItemSelected -> Tratamientos");
                // With no row selected, a toast with tone is shown and false is returned, so no
                // screen is opened.
                if (mTotalSeleccionados == 0) {
                    showToastWithTone(R.string.sinLectorTratamientos_msg_sin_crotales_seleccionados);
                    return false;
                }

                // Preparar la lista de crotales seleccionados para tratar.
                ArrayList<CrotalEntity> listaCrotalEntity = new ArrayList<>();
                // Collects the entities of the selected rows in list order.
                for (int i = 0; i < mAdapterCrotales.getCount(); i++) {
                    ItemCrotalEntitySeleccionable itemCrotal = mAdapterCrotales.getItem(i);
                    if (itemCrotal.isSeleccionado())
                        listaCrotalEntity.add(itemCrotal.getCrotalEntity());
                }

                // Pasamos a la vista de tratamiento pasando los crotales seleccionados
                Bundle bundle = new Bundle();
                // The literal key equals the value of BUNDLE_PARAM_CODIGO_EXPLOTACION. The
                // selected list goes in as an ArrayList through putSerializable, so CrotalEntity
                // must be serializable when the bundle is written for the new activity.
                bundle.putString("param_codigo_explotacion", mParametrosEntrada.codigoExplotacion);
                bundle.putSerializable("param_crotales_animales", listaCrotalEntity);
                Intent intent = new Intent(getBaseContext(), SinLectorFinalizarTratamientosActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
        }

        // Other items, such as Home/Up, are passed to the base class.
        return super.onOptionsItemSelected(item);
    }

//----------------------------------------------------------------------------------------------
// Callback loaders
//----------------------------------------------------------------------------------------------
    // CALLBACKS: Loader
    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle args) {
        // Only CROTALES_LOADER is built; any other id returns null. The progress dialog opened
        // here is closed in onLoadFinished. This method also runs on the restartLoader call made
        // after an output file is written.
        switch (id) {
            case CROTALES_LOADER:
                // Mostrar dialogo de progreso
                mostrarDialogoProgreso(getString(R.string.cargando_datos), getString(R.string.cargando_datos_solicitados), false, null);

                ListadoCrotalesConsultarCrotalesSinLectorLoader loader = new ListadoCrotalesConsultarCrotalesSinLectorLoader(getBaseContext());
                loader.setCodigoExplotacion(args.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION));
                loader.setCodigoGrupo(args.getString(BUNDLE_PARAM_CODIGO_GRUPO));
                // Enum names from the Bundle are parsed back with valueOf, matching the name()
                // values put in by crearBundle.
                loader.setTipoAnimal(Constantes.ETipoAnimal.valueOf(args.getString(BUNDLE_PARAM_TIPO_ANIMAL)));
                loader.setOrdenarPor(Constantes.EOrdenarCrotalPor.valueOf(args.getString(BUNDLE_PARAM_ORDENAR_POR)));
                loader.setNumeroInterno(args.getString(BUNDLE_PARAM_NUMERO_INTERNO));
                loader.setAd(args.getString(BUNDLE_PARAM_ASCDESC));
                // TipusS is fixed at 0 here, unlike the 10 that generarArchivoSalida stores on
                // written entities.
                loader.setTipusS(0);
                // forceLoad starts loading right away.
                loader.forceLoad();
                return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> list) {
        // The unchecked cast assumes the loader delivers CrotalEntity items.
        List<CrotalEntity> crotalEntityList = (List<CrotalEntity>) list;
        List<ItemCrotalEntitySeleccionable> itemCrotalEntityList = new ArrayList<>();
        // Each entity gets a new wrapper, so selection flags held by the old wrappers do not carry
        // over. The counter is reset to 0 below to match.
        for (CrotalEntity ce : crotalEntityList) {
            ItemCrotalEntitySeleccionable itemCrotal = new ItemCrotalEntitySeleccionable();
            itemCrotal.setCrotalEntity(ce);
            itemCrotalEntityList.add(itemCrotal);
        }
        mAdapterCrotales.setData(itemCrotalEntityList);
        mAdapterCrotales.notifyDataSetChanged();
        // The total label shows the size of the loaded list; 0 also triggers the toast below.
        mTextViewTotal.setText(Integer.toString(list.size()));

        // Limpiar la cantidad de elementos seleccionados
        mTotalSeleccionados = 0;
        mTextViewTotalSeleccionados.setText(Integer.toString(mTotalSeleccionados));

        // Mensaje de aviso si no hay elementos
        if (list.size() == 0) // Mostrar mensaje de que no hay animales para listar
            showToastWithTone(R.string.msg_aviso_no_hay_animales_para_listar);

        // Cerrar dialogo progreso
        cerrarDialogoProgreso();
    }

    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        // Drops the adapter's data when the loader is reset.
        mAdapterCrotales.setData(null);
    }

//----------------------------------------------------------------------------------------------
// FUNCIONES: Dialog
//----------------------------------------------------------------------------------------------
// DIALOG CALLBACK: Confirmacion Dialog
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    /**
     * Confirmations are told apart only by dialog.getTag(): a first switch maps the tag to a
     * number, and a second switch acts on it. An unknown tag maps to -1 and nothing happens. A
     * null tag would throw NullPointerException in the String switch.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");
        String dialogTag = dialog.getTag();
        int opcion;

        switch (dialogTag) {
            case PESO_ANIMAL_DIALOG:
                opcion = 0;
                break;
            case NOMBRE_ARCHIVO_SALIDA_DIALOG:
                opcion = 1;
                break;
            case ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS:
                opcion = 2;
                break;
            case ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO:
                opcion = 3;
                break;
            default:
                opcion = -1;
                break;
        }

        switch (opcion) {
            case 0:
                // Stores the weight from the dialog on the entity of the row at the index the
                // dialog carries, and sets PreMarca to true. That index must still be within the
                // adapter's range. The row's selection and the counter are left unchanged.
                PesoAnimalDialog pesoAnimalDialog = (PesoAnimalDialog) dialog;
                int indexAnimal = pesoAnimalDialog.getIndexAnimal();
                float pesoAnimal = pesoAnimalDialog.getPesoAnimal();
                ItemCrotalEntitySeleccionable itemCrotal = mAdapterCrotales.getItem(indexAnimal);
                itemCrotal.getCrotalEntity().setPesS(pesoAnimal);
                itemCrotal.getCrotalEntity().setPreMarca(true);
                break;
            case 1:
                NombreArchivoDialog nombreArchivoDialog = (NombreArchivoDialog) dialog;
                // Writes the file, counts the download, then restarts the loader with the same
                // filter so the list is rebuilt from the database after the update. The rebuild
                // also clears the selection.
                generarArchivoSalida((SalidaEntity) nombreArchivoDialog.getObjectTag(), nombreArchivoDialog.getNombreArchivo());
                gestionarDescargasSegunTipoUsuario();
                getLoaderManager().restartLoader(CROTALES_LOADER, mParametrosEntrada.crearBundle(), this);
                break;
            case 2:
                // Mostrar dialog de advertencia sobre solicitar registro de la app.
                AdvertenciaDialog advertenciaRegistroAppDialog = AdvertenciaDialog.create();
                // This second notice is shown with the PERIODO_PRUEBA_FINALIZADO tag, so its own
                // confirmation falls into case 3.
                advertenciaRegistroAppDialog.setTexto(getResources().getString(R.string.msg_aviso_registre_aplicacion)).show(getFragmentManager(), ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO);
                break;
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            case 3:
                // Finalizar actividad y salir de la app principal
                finishAffinity();
                break;
        }
    }
}
