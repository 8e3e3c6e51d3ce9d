package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class SinLectorSalidasActivity extends BioCrotalActivityBase
        implements LoaderManager.LoaderCallbacks<List<? extends BaseEntity>>,
                   ConfirmacionDialog.ConfirmacionDialogListener,
                   NombreArchivoDialog.NombreArchivoDialogListener,
                   PesoAnimalDialog.PesoAnimalDialogListener,
                   AdvertenciaDialog.AdvertenciaDialogListener   {
    private static final String TAG = "CCrotalesSinLectorsAct";

    private static final int CROTALES_LOADER = 1;

    private ParametrosEntrada mParametrosEntrada;

    /**
     * La lista de crotales a mostras en el ListView.
     *
     * Estas crotales seleccionables, técnicamente son las CrotalesEntity + el booleano
     * para indicar si se ha seleccionado o no el animal
     */
    private ListadoCrotalesSeleccionablesAdapter mAdapterCrotales;

    /**
     * El número total de crotales
     */
    private TextView mTextViewTotal;

    /**
     * El total de crotales seleccionados
     */
    private TextView mTextViewTotalSeleccionados;


    /**
     * El total de animales seleccionados
     */
    private int mTotalSeleccionados;

    /**
     * Tag asociado al 'dialog' para seleccionar el nombre del archivo de salida
     */
    private static final String NOMBRE_ARCHIVO_SALIDA_DIALOG  = "NombreArchivoSalidaDialog";

    /**
     * Tag asociado al dialogo mostrado para editar el peso del animal seleccionado
     */
    private static final String PESO_ANIMAL_DIALOG  = "PesoAnimalDialog";

    /**
     * Tag asociado a dialogo mostrado para advertir usuario DEMO que se ha superado el máximo número
     * de descargas permitidas
     */
    private static final String ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS  = "AdvertenciaDescargasSuperadasDialog";

    /**
     * Tag asociado a dialogo mostrado para advertir usuario que el período de prueba ha finalizado
     */
    private static final String ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO  = "AdvertenciaPeriodoPruebaFinalizado";


    /**
     * Parámetro del bundle para pasar el codigoExplotacion
     */
    public final static String BUNDLE_PARAM_CODIGO_EXPLOTACION = "param_codigo_explotacion";

    /**
     * Parámetro del bundle para pasar la descripción de la explotación
     */
    public final static String BUNDLE_PARAM_DESCRIP_EXPLOTACION = "param_descrip_explotacion";

    /**
     * Parámetro del bundle para pasar el codigoGrupo
     */
    public final static String BUNDLE_PARAM_CODIGO_GRUPO = "param_codigo_grupo";

    /**
     * Parámetro del bundle para pasar el tipo de animal
     */
    public final static String BUNDLE_PARAM_TIPO_ANIMAL = "param_tipo_animal";

    /**
     * Parámetro del bundle para pasar el orden
     */
    public final static String BUNDLE_PARAM_ORDENAR_POR = "param_ordenar_por";

    /**
     * Parámetro del bundle para pasar el número interno
     */
    public final static String BUNDLE_PARAM_NUMERO_INTERNO = "param_numero_interno";

    /**
     * Parámetro del bundle para pasar si ordenar (A)scendente o (D)escendente
     */
    public final static String BUNDLE_PARAM_ASCDESC = "param_asc_desc";

    /**
     * Códigos de acción asociados a los tags de los diálogos
     */

    private static final int DIALOG_ACTION_EDITAR_PESO = 0;
    private static final int DIALOG_ACTION_GENERAR_SALIDA = 1;

    /**
     * Genera un nombre de archivo
     *
     * @param fecha La fecha a usar generar el nombre dle archivo
     * @param descripExplotacion La descripción de la explotación
     * @param numeroSalida El número de salida
     * @return El nombre de archivo generado
     */
    private String generarNombreArchivoDefecto(Date fecha, String descripExplotacion, int numeroSalida) {
        // The calendar only serves to split the given date into day, month and year; the current
        // time it starts with is overwritten by setTime below.
        Calendar calendar = Calendar.getInstance();

        // Eliminar las comas
        descripExplotacion = descripExplotacion.replaceAll(",", "");

        // Si tiene más de 15 caracteres --> Quedarse con los 16 primeros
        if (descripExplotacion.length() > 15) {
            // Any description longer than 15 characters is cut to exactly its first 16, so the
            // prefix is at most 16 characters; a 15-character one is kept whole.
            descripExplotacion = descripExplotacion.substring(0, 16);
        }

        calendar.setTime(fecha);

        // Day and month are not zero-padded and Calendar months start at 0, hence the +1; for
        // example "Granja Norte" on 5 March 2024 with counter 2 gives "Granja Norte-5_3_2024-2".
        return String.format("%s-%d_%d_%d-%d", descripExplotacion,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                numeroSalida);
    }

    /**
     * Solicitar el nombre del archivo de salidas
     */
    private void solicitarNombreArchivoSalidas() {
        // Obtener la salida
        BD bd = new BD(getBaseContext());
        Date fecha = Utils.obtenerFechaActual();

        SalidaEntity salidaEntity = bd.obtenerSalida(fecha);
        // A counter of 0 is taken to mean there is no saved exit for today yet, so the date is set
        // and numbering starts at 1; otherwise the next number is used.
        if (salidaEntity.getContador() == 0) {
            // Es la primera salida del día...
            salidaEntity.setData(fecha);
            salidaEntity.setContador(1);
        }
        else {
            // Incrementar el contador !!
            salidaEntity.incrementarContador();
        }

        // Generar nombre del archivo por defecto
        String nombrePorDefecto = generarNombreArchivoDefecto(fecha, mParametrosEntrada.descripExplotacion, salidaEntity.getContador());

        // The exit entity travels with the dialog as its object tag and is only saved in
        // generarArchivoSalida after the user confirms; cancelling leaves the stored counter
        // unchanged.
        NombreArchivoDialog
                .create()
                .setNombreArchivo(nombrePorDefecto)
                .setExtensionArchivo("txt")
                .setObjectTag(salidaEntity)
                .setNoComprobarExistenciaArchivo(false)
                .show(getFragmentManager(), NOMBRE_ARCHIVO_SALIDA_DIALOG);
    }

    /**
     * Genera el archivo de salidas
     *
     * Se procese a:
     *      1. Guardar la salida
     *      2. Guardar el nombre del archivo en el archivo de indices
     *      3. Generar el archivo de animales correspondiente
     *      4. Guardar los crotales marcados como exportados (tipoS = 10)
     *
     */
    private void generarArchivoSalida(final SalidaEntity salidaEntity, final String nombreArchivo) {
        BD bd = new BD(getBaseContext());

        // PASO 1. Guardar la salida
        bd.guardarSalida(salidaEntity);

        // PASO 2. Guardar el nombre del archivo en el archivo de indices
        GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");

        // Cargar
        gestorArchivoIndiceArchivos.cargar();

        // Registro
        RegistroArchivoIndice rai = new RegistroArchivoIndice();
        // The index stores the name with its ".txt" extension, and the same name is then used for
        // the animals file, so both refer to the same file.
        rai.setNombreArchivo(nombreArchivo + ".txt");

        // The index file is saved before the animals file is written, so if writing the animals
        // fails the index still lists the file name.
        gestorArchivoIndiceArchivos.agregarRegistroArchivo(rai);
        gestorArchivoIndiceArchivos.guardar();

        // PASO 3. Generar el archivo de animales correspondiente
        String nombreArchivoIndiceSalidaActual = rai.getNombreArchivo();

        // Escribir el archivo con los crotales
        GestorArchivoAnimalesSalidaSinLector gasas = new GestorArchivoAnimalesSalidaSinLector(nombreArchivoIndiceSalidaActual);

        // PASO 4. Actualización de los crotales exportados (tipoS = 10)
        List<CrotalEntity> listaCrotales = new ArrayList<>();


        // Recorrer lista de animales
        for (int i = 0; i < mAdapterCrotales.getCount(); i++) {
            // Items are read straight from the adapter, so this relies on the list not having been
            // reloaded between the dialog opening and the user confirming.
            ItemCrotalEntitySeleccionable item = mAdapterCrotales.getItem(i);

            // Evaluar si animal marcado para exportar
            if (item.isSeleccionado()) {
                // Recuperar el crotal
                CrotalEntity crotalEntity = item.getCrotalEntity();

                // Marcar crotal el crotal como exportado
                crotalEntity.setTipusS(10);

                // Crear la entidad del animal
                ArchivoAnimalesSalidaSinLectorEntity a = new ArchivoAnimalesSalidaSinLectorEntity();
                a.setCrotal(crotalEntity.getCrotal());
                a.setPreMarca(crotalEntity.getPreMarca());

                // The weight is written as Float.toString of the stored value, for example 0.0
                // when no weight was ever entered.
                a.setPeso(Float.toString(crotalEntity.getPesS()));

                gasas.getListaAnimales().add(a);

                // Añadir a la lista de crotales a actualizar
                listaCrotales.add(crotalEntity);
            }
        } // for

        // The crotals are saved as exported only when the animals file was written, so a failed
        // write leaves them with their previous type in the database.
        boolean animalesGuardados = gasas.guardar();

        if (animalesGuardados) {
            // Actualizar los crotales del archivo con tipoS = 10
            bd.guardarCrotales(listaCrotales);
        }
    } // generarArchivoSalida

    /**
     * Gestiona el número de descargas en función del tipo de usuario quedará limitado el número de descargas según esté
     * registrado o sea usuario en modo demo
     */
    private void gestionarDescargasSegunTipoUsuario() {

        GestorRegistroApp.ETipoUsuario tipoUsuario = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();

        // Incrementar el número de descargas general
        SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
        // The download count goes up on every generated exit, whatever the user type; only the
        // warning below depends on the user being Demo.
        sistemaEntity.incremetarDescargas();
        GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);

        // Indicar al usuario que el proceso se ha completado correctamente
        showToast(R.string.msg_aviso_proceso_completado_correctamente);

        // Evaluar si superado el número de descargas
        if  (tipoUsuario == GestorRegistroApp.ETipoUsuario.Demo &&  GestorRegistroApp.getInstance().superadoMaximoNumeroDescargas()) {
            AdvertenciaDialog
                    .create()
                    .setTexto(getString(R.string.msg_error_superado_maximo_descargas))
                    .show(getFragmentManager(), ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sin_lector_salidas);

        setTitle(getResources().getString(R.string.sinLectorSalidas_activity_title));

        // Recoger parámetros de entrada
        Bundle bundle = getIntent().getExtras();
        // Without extras there are no parameters for the loader, so the activity closes at once;
        // ParametrosEntrada is never created in that case.
        if (bundle == null) {
            finish();
            return;
        }

        // Recuperar los parámetros del bundle
        // La clase ParametrosEntrada facilitará crear un nuevo bundle con los mismos parámetros
        mParametrosEntrada = new ParametrosEntrada(bundle);

        ListView listView = (ListView)findViewById(R.id.sin_lector_salidas_listview);

        // Recuperar el TextView total y el control de total seleccionados
        mTextViewTotal = (TextView) findViewById(R.id.sinLector_salidas_total);

        mTextViewTotalSeleccionados = (TextView) findViewById(R.id.sinLector_salidas_total_seleccionados);
        // The counter starts at 0 here and is reset in onLoadFinished after every load, so it only
        // counts selections made on the current list.
        mTextViewTotalSeleccionados.setText("0");

        // Crear el adapter con el adapter y asignarlo al ListView
        mAdapterCrotales = new ListadoCrotalesSeleccionablesAdapter(this);
        List<ItemCrotalEntitySeleccionable> listaCrotalesSeleccionables = new ArrayList<>();
        mAdapterCrotales.setData(listaCrotalesSeleccionables);
        listView.setAdapter(mAdapterCrotales);
        // Pulsación larga: menú contextual para editar el peso de la fila
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemCrotalEntitySeleccionable itemSeleccionable = mAdapterCrotales.getItem(position);

                // Each tap flips the item's flag, and the counter below moves by one in the
                // matching direction, so the counter stays equal to the number of selected items.
                itemSeleccionable.setSeleccionado(!itemSeleccionable.isSeleccionado());

                mAdapterCrotales.notifyDataSetChanged();

                // Actualizar contador seleccionados
                if (itemSeleccionable.isSeleccionado()) {
                    // +1
                    mTotalSeleccionados++;
                }
                else {
                    // -1
                    mTotalSeleccionados--;
                }

                mTextViewTotalSeleccionados.setText(Integer.toString(mTotalSeleccionados));
            }
        });


        // Lanzar Loading
        getLoaderManager().initLoader(CROTALES_LOADER, mParametrosEntrada.crearBundle(), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sin_lector_salidas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_sinLectorSalidas_opcion_seleccionarTodo:
            {
                Log.d(TAG, "onOptionsItemSelected -> Seleccionar todo");

                // Para seleccionar todos
                // 1. Recorremos la lista y lo marcamos
                // 2. Actualizamos en número de animales seleccionados
                for (int i = 0; i < mAdapterCrotales.getCount(); i++) {
                    mAdapterCrotales.getItem(i).setSeleccionado(true);
                }

                // Actualizar el total número de animales seleccionados (son todos)
                mTotalSeleccionados = mAdapterCrotales.getCount();
                mTextViewTotalSeleccionados.setText(Integer.toString(mTotalSeleccionados));

                mAdapterCrotales.notifyDataSetChanged();

                return true;
            }

            case R.id.menu_sinLectorSalidas_opcion_generarSalida:
            {
                Log.d(TAG, "onOptionsItemSelected -> Generar Salida");

                // Evaluamos si hay animales seleccionado
                if (mTotalSeleccionados == 0) {
                    showToastWithTone(R.string.sinLectorConsultaCrotales_msg_sin_crotales_seleccionados);
                    return false;
                }

                // Solicitamos nombre del archivo
                solicitarNombreArchivoSalidas();
                return true;
            }

            case R.id.menu_sinLectorSalidas_opcion_editarPeso:
            {
                // Hay que evaluar que solo esté un animal seleccionado
                if (mTotalSeleccionados == 1) {
                    ItemCrotalEntitySeleccionable itemSeleccionable = null;
                    // When the counter is 1 the loop finds that one item; the break leaves
                    // itemSeleccionable pointing at it.
                    for (int i = 0; i < mAdapterCrotales.getCount(); i++) {
                        itemSeleccionable = mAdapterCrotales.getItem(i);
                        if (itemSeleccionable.isSeleccionado()) {
                            // Encontrado...
                            break;
                        }
                    }

                    PesoAnimalDialog dialog = new PesoAnimalDialog();
                    dialog.setIndexAnimal(mAdapterCrotales.getPosition(itemSeleccionable));
                    dialog.setPesoAnimal(itemSeleccionable.getCrotalEntity().getPesS());

                    dialog.show(getFragmentManager(), PESO_ANIMAL_DIALOG);
                }
                else {
                    showToastWithTone(R.string.consultaAnimalesSalidas_msg_seleccione_animal_peso);
                }
                return true;
            }


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_contextual_sin_lector_salidas, menu);

        menu.setHeaderTitle(getString(R.string.menu_contextual_sinLector_salidas_titulo));
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();

        int id = menuItem.getItemId();

        // Recuperar el item seleccionado
        ItemCrotalEntitySeleccionable itemSeleccionable = null;

        switch (id) {
            case R.id.menu_contextual_sinLectorSalidas_editarPeso:
            {
                // The context menu works on the long-pressed row, whether it is selected or not.
                itemSeleccionable = mAdapterCrotales.getItem(menuInfo.position);
                PesoAnimalDialog dialog = new PesoAnimalDialog();
                dialog.setIndexAnimal(menuInfo.position);
                dialog.setPesoAnimal(itemSeleccionable.getCrotalEntity().getPesS());

                dialog.show(getFragmentManager(), PESO_ANIMAL_DIALOG);

                return true;
            }

        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult");
        }
    }

    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int codeLoader, Bundle args) {
        switch (codeLoader) {
            case CROTALES_LOADER:
            {
                // Mostrar el diálogo de carga de datos
                mostrarDialogoProgreso(getString(R.string.cargando_datos), getString(R.string.cargando_datos_solicitados), false, null);

                // Lanzar CrotalesLoader
                ListadoCrotalesConsultarCrotalesSinLectorLoader loader = new ListadoCrotalesConsultarCrotalesSinLectorLoader(getBaseContext());

                // Establecer los argumentos
                loader.setCodigoExplotacion(args.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION));
                loader.setCodigoGrupo(args.getString(BUNDLE_PARAM_CODIGO_GRUPO));
                // valueOf throws if the string does not name a constant, so the bundle must carry
                // the enum name as written by crearBundle.
                loader.setTipoAnimal(Constantes.ETipoAnimal.valueOf(args.getString(BUNDLE_PARAM_TIPO_ANIMAL)));
                loader.setOrdenarPor(Constantes.EOrdenarCrotalPor.valueOf(args.getString(BUNDLE_PARAM_ORDENAR_POR)));
                loader.setNumeroInterno(args.getString(BUNDLE_PARAM_NUMERO_INTERNO));
                loader.setAd(args.getString(BUNDLE_PARAM_ASCDESC));

                // Filtro por tipoS = 0
                loader.setTipusS(0);

                // Force load
                loader.forceLoad();

                return loader;
            }

        } // Switch

        return null;
    } // onCreateLoader

    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> data) {
        // Procesar el resultado
        List<CrotalEntity> listaCrotales = (List<CrotalEntity>)data;
        List<ItemCrotalEntitySeleccionable> listaCrotalesSeleccionables = new ArrayList<>();

        // Recorrer cada crotal y crear su crotalSeleccionable
        for (CrotalEntity crotalEntity : listaCrotales) {
            ItemCrotalEntitySeleccionable itemCrotalEntitySeleccionable = new ItemCrotalEntitySeleccionable();
            itemCrotalEntitySeleccionable.setCrotalEntity(crotalEntity);

            listaCrotalesSeleccionables.add(itemCrotalEntitySeleccionable);
        }

        mAdapterCrotales.setData(listaCrotalesSeleccionables);
        mAdapterCrotales.notifyDataSetChanged();

        // Actualizar total crotales
        mTextViewTotal.setText(Integer.toString(data.size()));

        // Inicializar número de animales seleccionados
        mTotalSeleccionados = 0;
        mTextViewTotalSeleccionados.setText(Integer.toString(mTotalSeleccionados));

        // An empty list still replaces the adapter data and resets the counters; the toast only
        // tells the user.
        if (data.size() == 0) {
            showToastWithTone(R.string.msg_aviso_no_hay_animales_para_listar);
        }

        // Cerrar diálogo carga datos
        cerrarDialogoProgreso();
    }

    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        mAdapterCrotales.setData(null);
    }

    /**
     * CALLBACKS
     *
     * Callbacks de los diálogos.
     * Según el tag del diálogo se decide la acción a realizar.
     *
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");

        int codigoAccion = -1;

        String tagDialog = dialog.getTag();

        // The dialog tag decides the action, so each dialog must be shown with one of these tags.
        switch (tagDialog) {
            case PESO_ANIMAL_DIALOG:
                codigoAccion = DIALOG_ACTION_EDITAR_PESO;
                break;

             case NOMBRE_ARCHIVO_SALIDA_DIALOG:
                 codigoAccion = DIALOG_ACTION_GENERAR_SALIDA;
                break;

            case ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS:
                // 2 and 3 are the codes for the two warning dialogs.
                codigoAccion = 2;
                break;

            case ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO:
                codigoAccion = 3;
                break;

        }

        switch (codigoAccion) {
            case DIALOG_ACTION_EDITAR_PESO:
            {
                PesoAnimalDialog dlg = (PesoAnimalDialog)dialog;

                int indexAnimal = dlg.getIndexAnimal();
                float peso = dlg.getPesoAnimal();

                // Recuperar el crotal a partir de la posición en el array
                ItemCrotalEntitySeleccionable itemCrotalEntitySeleccionable = mAdapterCrotales.getItem(indexAnimal);

                CrotalEntity crotalEntity = itemCrotalEntitySeleccionable.getCrotalEntity();
                // Editing a weight also sets the pre-mark flag; the change stays in memory and is
                // only saved for selected crotals when an exit is generated.
                crotalEntity.setPesS(peso);
                crotalEntity.setPreMarca(true);

                // No hay que actualizar ninguna listView...
            }
            break;

            case DIALOG_ACTION_GENERAR_SALIDA:
            {
                // Generar el archivo de salidas
                NombreArchivoDialog dlg = (NombreArchivoDialog)dialog;

                SalidaEntity salidaEntity = (SalidaEntity) dlg.getObjectTag();
                String nombreArchivo = dlg.getNombreArchivo();

                // The file is written before the download count goes up and before the reload,
                // which replaces the adapter items this step reads.
                generarArchivoSalida(salidaEntity, nombreArchivo);

                // Gestionar
                gestionarDescargasSegunTipoUsuario();

                // Reiniciar Loader
                getLoaderManager().restartLoader(CROTALES_LOADER, mParametrosEntrada.crearBundle(), this);
            }
            break;

            case 2:
            {
                // Accepting the download-limit warning leads to the registration notice, and
                // accepting that one closes the whole task.
                AdvertenciaDialog
                        .create()
                        .setTexto(getResources().getString(R.string.msg_aviso_registre_aplicacion))
                        .show(getFragmentManager(), ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO);
            }
            break;

            case 3: // ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO
            {
                // finishAffinity closes this activity and all those below it in the same task.
                finishAffinity();
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // No hay que hacer nada en el caso de que se pulse 'Cancelar'
    }


    /**
     * Clase auxiliar para encapsular los parámetros de entrada y crear un bundle
     * a partir de estos parámetros
     */
    private class ParametrosEntrada {
        public String codigoExplotacion;
        public String descripExplotacion;
        public String codigoGrupo;
        public Constantes.ETipoAnimal tipoAnimal;
        public Constantes.EOrdenarCrotalPor ordenarCrotalPor;
        public String numeroInterno;
        public String ad;

        public ParametrosEntrada(Bundle bundle) {

            this.codigoExplotacion = bundle.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION);
            this.descripExplotacion = bundle.getString(BUNDLE_PARAM_DESCRIP_EXPLOTACION);
            this.codigoGrupo = bundle.getString(BUNDLE_PARAM_CODIGO_GRUPO);
            this.tipoAnimal = Constantes.ETipoAnimal.valueOf(bundle.getString(BUNDLE_PARAM_TIPO_ANIMAL));
            this.ordenarCrotalPor = Constantes.EOrdenarCrotalPor.valueOf(bundle.getString(BUNDLE_PARAM_ORDENAR_POR));
            this.numeroInterno = bundle.getString(BUNDLE_PARAM_NUMERO_INTERNO);
            this.ad = bundle.getString(BUNDLE_PARAM_ASCDESC);

        }

        /**
         * The values come from the outer mParametrosEntrada, not from this instance; the enums are
         * stored by name so valueOf can read them back in onCreateLoader and in the constructor.
         */
        public Bundle crearBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_PARAM_CODIGO_EXPLOTACION, mParametrosEntrada.codigoExplotacion);
            bundle.putString(BUNDLE_PARAM_DESCRIP_EXPLOTACION, mParametrosEntrada.descripExplotacion);
            bundle.putString(BUNDLE_PARAM_CODIGO_GRUPO, mParametrosEntrada.codigoGrupo);
            bundle.putString(BUNDLE_PARAM_TIPO_ANIMAL, mParametrosEntrada.tipoAnimal.name());
            bundle.putString(BUNDLE_PARAM_ORDENAR_POR, mParametrosEntrada.ordenarCrotalPor.name());
            bundle.putString(BUNDLE_PARAM_NUMERO_INTERNO, mParametrosEntrada.numeroInterno);
            bundle.putString(BUNDLE_PARAM_ASCDESC, mParametrosEntrada.ad);

            return bundle;
        }
    }

}
