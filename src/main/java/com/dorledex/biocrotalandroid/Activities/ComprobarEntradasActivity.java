/*
 * Checks animals read by a Bluetooth reader or typed by hand against the crotal list stored for
 * one explotacion and grupo. Selecting an explotacion reloads its grupos, and Buscar loads that
 * grupo's crotales into the entrados list. Each valid read then removes its match from that list,
 * or is added to the no-encontrados list when there is no match. While the entrados list has rows,
 * the explotacion and grupo spinners and Buscar stay locked. The Informe button asks for a file
 * name, then saves the day's counter, records the file in an index file and writes both lists to a
 * report. Dialog callbacks are told apart by fragment tag, and Bluetooth reading is paused while
 * some dialogs are open and resumed when they close.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListViewRowBaseAdapter;
import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoExplotacionesAdapter;
import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoGruposAdapter;
import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.FloatingContextMenuDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.NombreArchivoDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.PesoAnimalDialog;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewCrotal;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBTBase;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoInformeEntradas;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.GestorSaveOptionsCompEnt;
import com.dorledex.biocrotalandroid.Core.Comun.ProcesadorCodigosBarras;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoCrotalesComprobarEntradasLoader;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoExplotacionesLoader;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoGruposLoader;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.Core.Model.SalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SaveOptionsCompEntEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.Core.Views.EditTextExtended;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements one loader callback set for three loaders and listeners for five dialog types; every
 * dialog callback dispatches on the tag the dialog was shown with, so those tag constants are the
 * real routing keys.
 */
public class ComprobarEntradasActivity extends BioCrotalActivityBTBase implements
        LoaderManager.LoaderCallbacks<List<? extends BaseEntity>>,
        ConfirmacionDialog.ConfirmacionDialogListener,
        PesoAnimalDialog.PesoAnimalDialogListener,
        NombreArchivoDialog.NombreArchivoDialogListener,
        AdvertenciaDialog.AdvertenciaDialogListener,
        FloatingContextMenuDialog.FloatingContextMenuDialogListener {
    private static final String TAG = "ComprobarEntradasAct";
    /**
     * The only option put in the floating menu of the no-encontrados list; onOptionClick matches
     * on this id.
     */
    private static final int ID_OPCION_ELIMINAR = 1;
    /***************************************************************************************
     *        VIEWS & COMP.
     **************************************************************************************/
    private Spinner mSpinnerExplotaciones;
    /**
     * Filled from the explotaciones loader; its selected ExplotacionEntity supplies the id used
     * for grupos, crotal lookup and the report.
     */
    private ListadoExplotacionesAdapter mAdapterExplotaciones;
    private Spinner mSpinnerGrupos;
    /**
     * Receives the grupos list with a blank grupo appended last, so the spinner always offers at
     * least one grupo once an explotacion is loaded.
     */
    private ListadoGruposAdapter mAdapterGrupos;
    private Spinner mSpinnerPaises;
    /**
     * Country labels in sorted order; positions are looked up by string in it, because sorting
     * breaks the link to enum order.
     */
    private List<String> mListadoPaises;
    private ListView mListViewEntrados;
    /**
     * Starts as the loaded crotales of the grupo and shrinks as reads match; at the end it holds
     * the loaded crotales never read, and its emptiness decides whether the spinners and Buscar
     * are enabled.
     */
    private List<ItemListViewCrotal> mListaCrotalesEntrados;
    private ListView mListViewNoEncontrados;
    /**
     * Reads that matched nothing in the entrados list; a repeated read of one already here only
     * raises a toast, so it never holds duplicates.
     */
    private List<ItemListViewCrotal> mListaCrotalesNoEncontrados;
    private EditTextExtended mEditTextCrotal;
    private Button mButtonInforme;
    private Button mButtonBuscar;

    /**
     * Loaded once in onCreate; every later change to mOptions is written back through setmOpcions
     * followed by guardar.
     */
    private GestorSaveOptionsCompEnt mSaveOptionsCompEnt;
    /**
     * Holds the saved current and previous country codes that the country spinner and the
     * previous-country label read and rewrite.
     */
    private SaveOptionsCompEntEntity mOptions;

    /***************************************************************************************
     *        VARIABLES
     **************************************************************************************/
    private boolean mManual = false;

    /**
     * Row of no-encontrados waiting for the delete confirmation; -1 means none, and the positive
     * callback removes only when it is above -1 and then resets it.
     */
    private int indexNoEncontradoAEliminar = -1;

    // Utilizado para memorizar el país del crotal procesado correctamente por última vez.
    // Se resetea al reiniciar.
    private String mCodigoPaisSeleccionado = "";

    /***************************************************************************************
     *        LOADERS
     **************************************************************************************/
    private static final int EXPLOTACIONES_LOADER = 1;
    /**
     * Restarted with the explotacion id under BUNDLE_KEY_GRUPOS_LOADER each time an explotacion is
     * selected.
     */
    private static final int GRUPOS_LOADER = 2;
    private static final String BUNDLE_KEY_GRUPOS_LOADER = "key_grupos_loader_codigo_explotacion";

    /**
     * Needs both the explotacion and grupo ids in its bundle; onCreateLoader reads them under the
     * two keys below.
     */
    private static final int BUSQUEDA_CROTALES_LOADER = 3;
    private static final String BUNDLE_KEY_BUSQCRO_EXPLOTACION_LOADER = "key_busqcro_explotacion_loader";
    private static final String BUNDLE_KEY_BUSQCRO_GRUPO_LOADER = "key_busqcro_grupo_loader";

    /***************************************************************************************
     *        CONSTANTES
     **************************************************************************************/
    /*****************************************************************************************
     *        DIALOGS
     *****************************************************************************************/
    private static final String CONFIRMACION_DIALOG_SALIR_CON_ANIMALES = "ConfirmacionSalidaConAnimales";
    /**
     * Shown from onOptionClick; on confirm the row saved in indexNoEncontradoAEliminar is removed.
     */
    private static final String CONFIRMACION_DIALOG_ELIMINAR_NO_ENCONTRADO = "ConfirmacionDialogEliminarNoEncontrado";
    /**
     * Handled in both dialog callbacks (clear both lists on yes, finish on no), though nothing in
     * this class shows a dialog with this tag.
     */
    private static final String CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA = "ConfirmacionDialogCrearOtraEntrada";
    /**
     * The letter Ö is part of the constant name only; the tag value is plain, and the same
     * constant must be used both when showing and when matching.
     */
    private static final String CONFIRMACIÖN_DIALOG_REINICIAR = "ConfirmacionDialogReiniciar";
    private static final String ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO = "AdvertenciaPeriodoPruebaFinalizado";
    /**
     * Shown after a report when a demo user exceeds the download limit; confirming it opens the
     * trial-ended warning, whose confirmation closes the app task.
     */
    private static final String ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS = "AdvertenciaDescargasSuperadasDialog";

    private static final String NOMBRE_ARCHIVO_DIALOG = "NombreArchivoDialog";

    // Código espacio vacío.
    private static final String COD_PAIS_VACIO = "  ";
    /**
     * Id of the blank grupo appended after every grupos load; it is a real selectable entry, so
     * continuarConBusqueda accepts it.
     */
    private static final String ID_GRUPO_VACIO = "VACIO";
    /**
     * Label for the SinDeterminar country; like COD_PAIS_VACIO it never becomes a typed prefix.
     */
    private static final String COD_PAIS_SIN_DETERMINAR = "??";

    /*****************************************************************************************
     *        MÉTODOS HEREDADOS
     *****************************************************************************************/
    @Override
    // Sobrecargamos el método ReadMessageFromBT una vez leído de BT.
    protected void ReadMessageFromBT(String message) {
        // Comprobar si se han completado los pasos previos (selección explotación y grupo)
        if (!continuarConBusqueda()) return;

        // Solicitamos el país seleccionado.
        obtenerCodigoPaisSeleccionado();

        // Procesar crotal introducido
        procesarCrotalIntroducido(ProcesadorCodigosBarras.ETipoLectura.Lector, message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving with rows in either list needs confirmation; with both lists empty the key falls
        // through and the activity closes normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && (mListViewEntrados.getCount()>0 || mListViewNoEncontrados.getCount()>0)) {
            ConfirmacionDialog.create()
                    .setTexto(getResources().getString(R.string.advertencia_msg_keyback))
                    .setTextoBotonAceptar(getString(R.string.btn_si))
                    .setTextoBotonCancelar(getString(R.string.btn_no))
                    .show(getFragmentManager(), CONFIRMACION_DIALOG_SALIR_CON_ANIMALES);
            // Replacing the code makes the base class ignore this press, so the activity stays
            // open until the dialog's positive button calls finish.
            keyCode = KeyEvent.KEYCODE_UNKNOWN; // Ignorar pulsación
        }
        return super.onKeyDown(keyCode, event);
    }

    /******************************************************************************************
     *        ACTIVITY LIFE CYCLE
     ******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprobar_entradas);
        setTitle(getResources().getString(R.string.comprobarEntradas_activity_title));
        Log.d(TAG, "onCreate");

        /**************************************************************************************
         *        RECUPERAR COMPONENTES
         **************************************************************************************/
        mSpinnerExplotaciones = (Spinner) findViewById(R.id.comprobarEntradas_spinner_Explotaciones);
        mSpinnerGrupos = (Spinner) findViewById(R.id.comprobarEntradas_spinner_Grupos);
        mSpinnerPaises = (Spinner) findViewById(R.id.comprobarEntradas_spinner_Paises);
        mListViewEntrados = (ListView) findViewById(R.id.comprobarEntradas_listView_entrados);
        mListViewNoEncontrados = (ListView) findViewById(R.id.comprobarEntradas_listView_noentrados);
        // Declared final so the anonymous data-set observers below can update these counters.
        final TextView mTextViewTotalEntrados = (TextView) findViewById(R.id.comprobarEntradas_textView_totalentrados_Text);
        final TextView mTextViewTotalNoEncontrados = (TextView) findViewById(R.id.comprobarEntradas_textView_totalnoencontrados_Text);
        mEditTextCrotal = (EditTextExtended) findViewById(R.id.comprobarEntradas_textView_Crotal);
        TextView textViewPaisAnterior = (TextView) findViewById(R.id.comprobarEntradas_textView_paisAnterior_Text);
        mButtonInforme = (Button) findViewById(R.id.comprobarEntradas_button_informe);
        mButtonBuscar = (Button) findViewById(R.id.comprobarEntradas_button_buscar);

        // Options must be loaded before the country spinner is built, because its saved position
        // and the previous-country label are read from mOptions.
        mSaveOptionsCompEnt = new GestorSaveOptionsCompEnt();
        mSaveOptionsCompEnt.cargar();
        mOptions = mSaveOptionsCompEnt.getmOpcions();

////////////////////////EDITTEXT//////////////////////////////////////
        // Listener tecla back
        mEditTextCrotal.setOnKeyBackListener(new EditTextExtended.OnKeyBackListener() {
            // Leaving the edit text with back clears its focus and resumes Bluetooth reading so
            // the reader works again.
            @Override
            public void onKeyBackPressed() {
                // Limpiar foco
                mEditTextCrotal.clearFocus();
                // Reiniciar lectura BT
                StartReadMessageFromBT();
            }
        });


        // Listener tecla enter - teclado Software
        mEditTextCrotal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction -> actionId: " + Integer.toString(actionId));
                // Un Enter físico llega al pulsar y al soltar: se procesa solo al soltar.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) return true;
                // Actuar cuando pulsa enter
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    final String message = mEditTextCrotal.getText().toString().trim();
                    // Comprobar que no esté vacío
                    if (message.isEmpty()) {
                        Log.d(TAG, "No se ha introducido ningún crotal por teclado...");
                        // Empty input is consumed without processing and without restarting
                        // Bluetooth reading.
                        return true;
                    }
                    // Procesar crotal introducido
                    boolean procesadoOk = procesarCrotalIntroducido(ProcesadorCodigosBarras.ETipoLectura.Manual, message);
                    // Only a successful processing clears the field; on failure the text stays for
                    // correction and true is returned so Bluetooth reading is not restarted.
                    if (procesadoOk) {

                        // In manual mode the field is refilled with the country prefix for the
                        // next tag: PL gives "PL005", ES gives "ES0", another real code gives just
                        // the code, and "??" or two spaces leave it empty.
                        if (mManual) {
                            mEditTextCrotal.setText("");
                            String codPais = (String) mSpinnerPaises.getSelectedItem();
                            if (codPais.equals(ProcesadorCodigosBarras.ECodigoPais.PL.name()))
                                mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                            else if (codPais.equals(ProcesadorCodigosBarras.ECodigoPais.ES.name()))
                                mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                            else if (!codPais.equals(COD_PAIS_SIN_DETERMINAR) && !codPais.equals(COD_PAIS_VACIO))
                                mEditTextCrotal.setText(codPais);

                            // Cursor goes to the end so the user keeps typing after the prefix.
                            mEditTextCrotal.setSelection(mEditTextCrotal.length());

                            // Restaurar teclado numérico.
                            InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // Manual mode keeps the soft keyboard up and returns true, skipping
                            // the Bluetooth restart below.
                            keyboard.showSoftInput(mEditTextCrotal, InputMethodManager.SHOW_IMPLICIT);
                            return true;
                        }
                        mEditTextCrotal.setText("");
                    } else {
                        Log.d(TAG, "El crotal procesado no es correcto.");
                        return true;
                    }

                    mEditTextCrotal.setText("");
                }

                // Reiniciar lectura BT
                StartReadMessageFromBT();
                // Returning false leaves the editor action to its default handling after Bluetooth
                // reading restarts.
                return false;
            }

        });

//////////////////////////SPINNERS//////////////////////////////////////
        // Spinner explotaciones
        mAdapterExplotaciones = new ListadoExplotacionesAdapter(this);
        mSpinnerExplotaciones.setAdapter(mAdapterExplotaciones);
        mSpinnerExplotaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection, including the first one after the adapter is filled, restarts
                // the grupos loader for that explotacion, so the grupos spinner always belongs to
                // the explotacion shown.
                ExplotacionEntity explotacionSeleccionada = (ExplotacionEntity) parent.getSelectedItem();

                // Recargar lista de grupos
                Bundle args = new Bundle();
                args.putString(BUNDLE_KEY_GRUPOS_LOADER, explotacionSeleccionada.getId());
                getLoaderManager().restartLoader(GRUPOS_LOADER, args, ComprobarEntradasActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner grupos
        mAdapterGrupos = new ListadoGruposAdapter(this);
        mSpinnerGrupos.setAdapter(mAdapterGrupos);

        // Spinner países
        mListadoPaises = new ArrayList<String>(ProcesadorCodigosBarras.ECodigoPais.values().length);
        // Vacio becomes two spaces, SinDeterminar becomes "??", and every other constant uses its
        // enum name.
        for (ProcesadorCodigosBarras.ECodigoPais p : ProcesadorCodigosBarras.ECodigoPais.values()) {
            String nombre = "";
            switch (p) {
                case Vacio:
                    nombre = COD_PAIS_VACIO;
                    break;
                case SinDeterminar:
                    nombre = COD_PAIS_SIN_DETERMINAR;
                    break;
                default:
                    nombre = p.name();
                    break;
            }
            mListadoPaises.add(nombre);
        }

        // Sorting by character code puts the two-space label before "??", and both before names
        // starting with an upper-case letter; spinner positions therefore differ from enum order.
        Collections.sort(mListadoPaises);
        ArrayAdapter<String> dataAdapterPaises = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mListadoPaises);
        dataAdapterPaises.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPaises.setAdapter(dataAdapterPaises);
        // Recargar posición
        String codigoPaisGuardado = mOptions.getmCodigoPaisGuardado();
        // Restores the saved country by label; if the saved label is not in the list, the spinner
        // keeps position 0.
        for (int i = 0; i< mSpinnerPaises.getCount(); i++){
            String input = mSpinnerPaises.getItemAtPosition(i).toString();
            if (codigoPaisGuardado.equals(input)){
                mSpinnerPaises.setSelection(i);
                break;
            }
        }
        mSpinnerPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android's Spinner also delivers this callback for the initial selection, so the
                // saved code is rewritten even when the user has not changed it.
                String codPais = (String) parent.getItemAtPosition(position);
                // In manual mode choosing a country replaces the whole field with the bare code,
                // with no PL005 or ES0 extension.
                if (mManual) {
                    mEditTextCrotal.requestFocus();
                    mEditTextCrotal.setText(codPais);
                    mEditTextCrotal.setSelection(mEditTextCrotal.length());
                }
                mOptions.setmCodigoPaisGuardado(codPais);
                mSaveOptionsCompEnt.setmOpcions(mOptions);
                mSaveOptionsCompEnt.guardar();

                // Only real country codes are remembered; the "??" and blank entries leave the
                // last one in place.
                if(!codPais.equals(COD_PAIS_SIN_DETERMINAR) && ! codPais.equals(COD_PAIS_VACIO))
                    mCodigoPaisSeleccionado = codPais;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

//////////////////////////LISTVIEW/////////////////////////////////////
        // List view - Entrados
        // --> Rellenar tabla con los datos cargados

        mListaCrotalesEntrados = new ArrayList<>();
        ListViewRowBaseAdapter listAdapterEntrados = new ListViewRowBaseAdapter(this, mListaCrotalesEntrados);
        mListViewEntrados.setAdapter(listAdapterEntrados);

        // Runs on every notifyDataSetChanged of this adapter, so every change to
        // mListaCrotalesEntrados must be followed by that call or the counter and locked controls
        // go stale.
        listAdapterEntrados.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Refrescar contador
                mTextViewTotalEntrados.setText(Integer.toString(mListaCrotalesEntrados.size()));

                // Habilitar/deshabilitar los spinners y el botón buscar.
                // Se habilitarán cuando la lista de crotales esté vacía.
                boolean lst_status = (mListaCrotalesEntrados.size() == 0) ? true : false;
                mSpinnerExplotaciones.setEnabled(lst_status);
                mSpinnerGrupos.setEnabled(lst_status);
                mButtonBuscar.setEnabled(lst_status);
            }
        });


        // List view - No encontrados
        // --> Rellenar tabla con los datos cargados
        // --> Establecemos un listener onClick.
        mListaCrotalesNoEncontrados = new ArrayList<>();
        ListViewRowBaseAdapter listAdapterNoEncontrados = new ListViewRowBaseAdapter(this, mListaCrotalesNoEncontrados);
        mListViewNoEncontrados.setAdapter(listAdapterNoEncontrados);
        // --> onClick
        mListViewNoEncontrados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row position travels as the dialog's object tag and comes back in
                // onOptionClick as the row to delete.
                List<FloatingContextMenuDialog.ItemOption> options = new ArrayList<>();
                options.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_eliminar), ID_OPCION_ELIMINAR));
                FloatingContextMenuDialog.create()
                        .setObjectTag(position)
                        .setTitle(getString(R.string.menu_contextual_comprobarEntradas_no_encontrados_titulo))
                        .setOptions(options)
                        .show(getFragmentManager(), null);
            }
        });
        // --> Contador
        listAdapterNoEncontrados.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Refrescar contador
                mTextViewTotalNoEncontrados.setText(Integer.toString(mListaCrotalesNoEncontrados.size()));
            }
        });

//////////////////////////TEXTVIEW/////////////////////////////////////
        // Nombre bloque paises anterior.
        textViewPaisAnterior.setText(mOptions.getmCodigoPaisAntiguoGuardado());
        // Tapping swaps the spinner's country with the one shown here; for example, spinner ES and
        // label PL become saved current PL, saved previous ES, label ES, and the spinner moves to
        // PL.
        textViewPaisAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombrePaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();
                // Obtener nombre pais antiguo.
                TextView labelPaisAntiguo = (TextView) v;
                String codPaisAntiguo = (String) labelPaisAntiguo.getText();
                // Actualizar valores
                mOptions.setmCodigoPaisAntiguoGuardado(nombrePaisSeleccionado);
                mOptions.setmCodigoPaisGuardado(codPaisAntiguo);
                mSaveOptionsCompEnt.setmOpcions(mOptions);
                mSaveOptionsCompEnt.guardar();
                // Actualizar vista end
                labelPaisAntiguo.setText(nombrePaisSeleccionado);
                // Actualizar seleccion país item

                if (!codPaisAntiguo.equals("")){
                    int indexPaisAntiguo = mListadoPaises.indexOf(codPaisAntiguo);
                    // indexOf returns -1 when the label text is not one of the spinner labels, in
                    // which case the spinner is left unchanged.
                    if (indexPaisAntiguo != -1) {
                        mSpinnerPaises.setSelection(indexPaisAntiguo);
                        // Actualizar texto edittext
                        if (mManual){
                            mEditTextCrotal.requestFocus();
                            mEditTextCrotal.setText(nombrePaisSeleccionado);
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            mEditTextCrotal.setSelection(mEditTextCrotal.length());
                        }
                    }
                }
            }
        });

//////////////////////////BOTONES/////////////////////////////////////
        // Listener Informe
        mButtonInforme.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The spinner is enabled exactly when the entrados list is empty, whether no
                // search has run yet or every loaded crotal has been matched; in both cases no
                // report is offered.
                if (mSpinnerExplotaciones.isEnabled()){
                    showToastWithTone(R.string.comprobarEntradas_msg_buscar_animales_primero);
                    return;
                }
                solicitarNombreArchivoInforme();
            }
        });

        // Listener Buscar
        mButtonBuscar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The guard ensures both spinner items are non-null before their ids are read
                // below.
                if (!continuarConBusqueda())
                    return;

                // Cargar crotales del grupo seleccionado
                ExplotacionEntity explotacionSeleccionada = (ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem();
                GrupoEntity grupoEntity = (GrupoEntity) mSpinnerGrupos.getSelectedItem();
                // Recargar lista de crotales
                Bundle args = new Bundle();
                args.putString(BUNDLE_KEY_BUSQCRO_EXPLOTACION_LOADER, explotacionSeleccionada.getId());
                args.putString(BUNDLE_KEY_BUSQCRO_GRUPO_LOADER, grupoEntity.getId());
                // restartLoader drops any earlier result; onLoadFinished then replaces the
                // entrados list while leaving no-encontrados as it is.
                getLoaderManager().restartLoader(BUSQUEDA_CROTALES_LOADER, args, ComprobarEntradasActivity.this);
            }
        });

//////////////////////////LOADERS/////////////////////////////////////
        // START LOADERS
        getLoaderManager().initLoader(EXPLOTACIONES_LOADER, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comprobar_entradas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar clicks otiones del menu.
        switch (item.getItemId()) {
            // Numeric manual entry: the raw input type changes the keyboard offered, while the
            // code still writes letter prefixes into the field.
            case R.id.menu_comprobarEntradas_opcion_manual: {
                Log.d(TAG, "onOptionsItemSelected -> Modo Manual");
                // Comprobar si se han completado los pasos previos (selección explotación y grupo)
                if (!continuarConBusqueda()) break;

                // Nothing in this class sets mManual back to false; once enabled it stays on until
                // the activity closes.
                mManual = true;
                mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                mEditTextCrotal.setText("");
                String codPais = (String) mSpinnerPaises.getSelectedItem();
                if (codPais.equals(ProcesadorCodigosBarras.ECodigoPais.PL.name()))
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                else if (codPais.equals(ProcesadorCodigosBarras.ECodigoPais.ES.name()))
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                else if (!codPais.equals(COD_PAIS_SIN_DETERMINAR) && !codPais.equals(COD_PAIS_VACIO))
                    mEditTextCrotal.setText(codPais);

                mEditTextCrotal.setEnabled(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                mEditTextCrotal.requestFocus();
                mEditTextCrotal.setSelection(mEditTextCrotal.length());
                break;
            }
            // Same as the numeric manual option, but with a text keyboard so the user can type
            // letters.
            case R.id.menu_comprobarEntradas_opcion_manual2: {
                Log.d(TAG, "onOptionsItemSelected -> Modo Manual");
                // Comprobar si se han completado los pasos previos (selección explotación y grupo)
                if (!continuarConBusqueda()) break;

                mManual = true;
                mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_TEXT);
                mEditTextCrotal.setText("");
                String codPais = (String) mSpinnerPaises.getSelectedItem();
                if (codPais.equals(ProcesadorCodigosBarras.ECodigoPais.PL.name()))
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                else if (codPais.equals(ProcesadorCodigosBarras.ECodigoPais.ES.name()))
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                else if (!codPais.equals(COD_PAIS_SIN_DETERMINAR) && !codPais.equals(COD_PAIS_VACIO))
                    mEditTextCrotal.setText(codPais);

                mEditTextCrotal.setEnabled(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                mEditTextCrotal.requestFocus();
                mEditTextCrotal.setSelection(mEditTextCrotal.length());
                break;
            }
            case R.id.menu_comprobarEntradas_opcion_reiniciar: {
                Log.d(TAG, "onOptionsItemSelected -> Reiniciar");
                // Reading stops while the restart confirmation is open; both dialog callbacks
                // restart it on yes or no.
                StopReadMessageFromBT();
                ConfirmacionDialog.create()
                        .setTexto(getResources().getString(R.string.comprobarEntradas_msg_reiniciar))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACIÖN_DIALOG_REINICIAR);
                break;
            }
            // Reconnects the Bluetooth device, then resumes reading from it.
            case R.id.menu_comprobarEntradas_opcion_reconectar: {
                conectarDispositivoBT();
                // Iniciar lectura bluetooth
                StartReadMessageFromBT();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        // Every handled case returns true, even when continuarConBusqueda stops manual mode, so
        // the menu item is treated as consumed.
        return true;

    }

    //////////////////////////////////////////////////////////////////////////////////////
    //              ASYNC LOADERS
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle args) {
        Loader<List<? extends BaseEntity>> loader = null;
        switch (id) {
            case EXPLOTACIONES_LOADER:
                Log.d(TAG, "onCreateLoader --> EXPLOTACIONES_LOADER");
                loader = new ListadoExplotacionesLoader(getBaseContext());
                break;
            case GRUPOS_LOADER:
                Log.d(TAG, "onCreateLoader --> GRUPOS_LOADER");
                String codigoExplotacion = args.getString(BUNDLE_KEY_GRUPOS_LOADER);
                ListadoGruposLoader listadoGruposLoader = new ListadoGruposLoader(getBaseContext());
                listadoGruposLoader.setCodigoExplotacion(codigoExplotacion);
                loader = listadoGruposLoader;

                break;
            case BUSQUEDA_CROTALES_LOADER:
                Log.d(TAG, "onCreateLoader --> BUSQUEDA_CROTALES_LOADER");
                String codigoExplotacion2 = args.getString(BUNDLE_KEY_BUSQCRO_EXPLOTACION_LOADER);
                String codigoGrupo2 = args.getString(BUNDLE_KEY_BUSQCRO_GRUPO_LOADER);
                ListadoCrotalesComprobarEntradasLoader listadoCrotalesLoader = new ListadoCrotalesComprobarEntradasLoader(getBaseContext());
                listadoCrotalesLoader.setCodigoExplotacion(codigoExplotacion2);
                listadoCrotalesLoader.setCodigoGrupo(codigoGrupo2);
                // Passes 0 as the loader's tipusS value as written.
                listadoCrotalesLoader.setTipusS(0);
                loader = listadoCrotalesLoader;
                break;
            default:
                // An unknown id returns null before forceLoad, so the null loader is never used.
                return null;
        }
        // forceLoad starts loading as soon as the loader is created and does not wait for a
        // separate start request.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> data) {
        Log.d(TAG, "onLoadFinished --> " + loader.getClass().getName() + " Total elementos: " + Integer.toString(data.size()));
        if (loader instanceof ListadoExplotacionesLoader) {
            mAdapterExplotaciones.setData((List<ExplotacionEntity>) data);
        } else if (loader instanceof ListadoGruposLoader) {
            // Añadir grupo vacío como última opción.
            GrupoEntity groupVacio = new GrupoEntity();
            groupVacio.setId(ID_GRUPO_VACIO);
            groupVacio.setDescripcion("");
            ((List<GrupoEntity>) data).add(groupVacio);

            mAdapterGrupos.setData((List<GrupoEntity>) data);
            // Seleccionar el grupo vacío.
            mSpinnerGrupos.setSelection(data.size() - 1);
        } else if (loader instanceof ListadoCrotalesComprobarEntradasLoader) {

            // A new search replaces all previous entrados; only the crotal code is copied into the
            // list items.
            mListaCrotalesEntrados.clear();
            for (CrotalEntity crotal : (List<CrotalEntity>) data) {
                ItemListViewCrotal item = new ItemListViewCrotal();
                item.setCrotal(crotal.getCrotal());
                mListaCrotalesEntrados.add(item);
            }
            ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();

        }
    }

    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        // Only the two spinner adapters are cleared; the entrados list stays as it is when its
        // loader resets.
        Log.d(TAG, "onLoaderReset --> " + loader.getClass().getName());
        if (loader instanceof ListadoExplotacionesLoader) {
            mAdapterExplotaciones.setData(null);
        } else if (loader instanceof ListadoGruposLoader) {
            mAdapterGrupos.setData(null);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //              DIALOGS CALLBACKS
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // User touched the dialog's positive button
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");
        // Los diálogos de conexión BT de la clase base se atienden allí.
        super.onDialogPositiveClick(dialog);
        switch (dialog.getTag()) {
            case CONFIRMACION_DIALOG_SALIR_CON_ANIMALES:
                // Both list adapters are detached before the activity finishes.
                mListViewEntrados.setAdapter(null);
                mListViewNoEncontrados.setAdapter(null);
                finish();
                break;
            case CONFIRMACION_DIALOG_ELIMINAR_NO_ENCONTRADO:
                // The -1 check skips removal when no row is pending, and the reset keeps a later
                // confirmation from removing a second row.
                if(indexNoEncontradoAEliminar > -1){
                    mListaCrotalesNoEncontrados.remove(indexNoEncontradoAEliminar);
                    indexNoEncontradoAEliminar=-1;
                    ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();
                }
                break;
            case CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA:
                mListaCrotalesEntrados.clear();
                ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                mListaCrotalesNoEncontrados.clear();
                ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();

                break;
            case CONFIRMACIÖN_DIALOG_REINICIAR:
                // Restart also forgets the remembered country; the notifications below re-enable
                // the spinners and Buscar once the entrados list is empty.
                mCodigoPaisSeleccionado = "";
                mListaCrotalesEntrados.clear();
                ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                mListaCrotalesNoEncontrados.clear();
                ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();
                break;

            case ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS:
                // The first warning's confirmation chains to the trial-ended warning instead of
                // ending directly.
                AdvertenciaDialog.create()
                        .setTexto(getResources().getString(R.string.msg_aviso_registre_aplicacion))
                        .show(getFragmentManager(), ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO);
                break;
            case ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO:
                // finishAffinity closes this activity and every activity below it in the same
                // task.
                finishAffinity();
                break;
            case NOMBRE_ARCHIVO_DIALOG:
                // The object tag is the SalidaEntity built in solicitarNombreArchivoInforme, with
                // its counter already advanced; it is written to the database only here.
                NombreArchivoDialog nombreDialog = (NombreArchivoDialog) dialog;
                // Generar informe.
                generarFicheroInforme((SalidaEntity) nombreDialog.getObjectTag(), nombreDialog.getNombreArchivo());
                // Gestionar el numero de descargas (importaciones).
                gestionarDescargasSegunTipoUsuario();

                break;
            default:
                break;
        }
        // Runs after every positive button, including ones that have just called finish.
        StartReadMessageFromBT();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // User touched the dialog's negative button
        super.onDialogNegativeClick(dialog);
        switch (dialog.getTag()) {
            case CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA:
                // Declining this choice closes the activity instead of resuming reading.
                finish();
                break;
            // Cancelling the file name dialog saves nothing, so the counter advanced in memory
            // never reaches the database.
            case NOMBRE_ARCHIVO_DIALOG:
                // Sin acción
                break;
            default:
                // Declining any other dialog, such as restart or delete, resumes Bluetooth
                // reading.
                StartReadMessageFromBT();
                break;
        }
    }

    @Override
    public void onOptionClick(DialogFragment dialog, int id) {
        switch (id) {
            case ID_OPCION_ELIMINAR:
                // Eliminar registro de la lista de no encontrados.
                StopReadMessageFromBT();
                FloatingContextMenuDialog floatingDialog = (FloatingContextMenuDialog)dialog;
                // The boxed position set in the list's click listener is unboxed here and kept
                // until the user confirms.
                indexNoEncontradoAEliminar = (int) floatingDialog.getObjectTag();
                ConfirmacionDialog.create()
                        .setTexto(getResources().getString(R.string.msg_aviso_eliminar_de_lista))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_NO_ENCONTRADO);
                break;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //              METODOS PRIVADOS
    //////////////////////////////////////////////////////////////////////////////////////

    private ProcesadorCodigosBarras.ECodigoPais obtenerCodigoPaisSeleccionado() {
        // Maps a spinner label back to the enum: "??" gives SinDeterminar, two spaces give Vacio,
        // and "PL" gives PL through valueOf.
        ProcesadorCodigosBarras.ECodigoPais codigoPaisSeleccionado=ProcesadorCodigosBarras.ECodigoPais.SinDeterminar;
        String codigoPaisTexto = mSpinnerPaises.getSelectedItem().toString();

        // valueOf throws for a label that is not a constant name; the catch leaves the result at
        // SinDeterminar.
        try {
            switch (codigoPaisTexto) {
                case COD_PAIS_SIN_DETERMINAR:
                    codigoPaisSeleccionado = ProcesadorCodigosBarras.ECodigoPais.SinDeterminar;
                    break;
                case COD_PAIS_VACIO:
                    codigoPaisSeleccionado = ProcesadorCodigosBarras.ECodigoPais.Vacio;
                    break;
                default:
                    codigoPaisSeleccionado = ProcesadorCodigosBarras.ECodigoPais.valueOf(codigoPaisTexto);
                    break;
            }
        } catch (Exception e) {
            // País no reconocido: queda sin determinar.
        }
        return codigoPaisSeleccionado;
    }


    private boolean procesarCrotalIntroducido(ProcesadorCodigosBarras.ETipoLectura tipoLectura, String message) {

        // An empty entrados list, either before Buscar or once every loaded crotal has been
        // matched, rejects the read or the typed crotal with a toast instead of counting it.
        if (mListaCrotalesEntrados.size() == 0) {
            showToastWithTone(R.string.comprobarEntradas_msg_buscar_animales);
            return false;
        }

        // Solicitamos el país seleccionado.
        ProcesadorCodigosBarras.ECodigoPais codigoPaisSeleccionado = obtenerCodigoPaisSeleccionado();

        // The raw read is normalised using the reading source and the country chosen in the
        // spinner before any lookup.
        String crotalProcess = ProcesadorCodigosBarras.ProcesarCodigoBarrasPuro(tipoLectura, codigoPaisSeleccionado, message);

        // This return value marks an invalid read: a toast plus an alert tone are shown, and false
        // keeps manual input in the field.
        if (crotalProcess.equals("CROTAL_ERRONEO")) {
            showToastWithTone(R.string.msg_error_crotal_no_correcto);
            generarTonoAlerta();
            return false;
        }
        // An empty result changes no list but still counts as success, so manual mode clears the
        // field and refills the prefix.
        if (crotalProcess.equals(""))
            return true;

        // Comprobar si crotal ya ha sido salido de explotación
        CrotalEntity crotalEntity = new BD(this).obtenerCrotal(
                ((ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem()).getId(),
                ((GrupoEntity) mSpinnerGrupos.getSelectedItem()).getId(),
                crotalProcess
        );
        // A stored tipusS of 10 stops processing with the already-left warning, and false is
        // returned so the input stays.
        if (crotalEntity != null && crotalEntity.getTipusS() == 10){
            showToastWithTone(R.string.msg_aviso_animal_yaSalido);
            return false;
        }

        // En caso contrario añadir a la lista de crotales entrados
        ItemListViewCrotal itemCrotal = new ItemListViewCrotal();
        itemCrotal.setCrotal(crotalProcess);

        // For example, with entrados [A, B], reading B leaves [A]; reading C then adds C to
        // no-encontrados, and reading C again only raises a toast.
        if (mListaCrotalesEntrados.contains(itemCrotal)) {
            mListaCrotalesEntrados.remove(itemCrotal);
            ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
        }else if(mListaCrotalesNoEncontrados.contains(itemCrotal)){
            showToastWithTone(R.string.comprobarEntradas_msg_animal_comprobado);
        }else {
            mListaCrotalesNoEncontrados.add(itemCrotal);
            ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();

        }

        return true;
    }

    /**
     * Both spinners must have a selection; when both are null the user is told to choose an
     * explotacion, and any other failing case asks for a grupo.
     */
    private boolean continuarConBusqueda() {
        // Comprobar si se han completado los pasos previos (selección explotación y grupo)
        ExplotacionEntity explotacionSeleccionada = (ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem();
        GrupoEntity grupoSeleccionado = (GrupoEntity) mSpinnerGrupos.getSelectedItem();
        boolean pasosPreviosCompletados = (explotacionSeleccionada != null && grupoSeleccionado != null);
        if (!pasosPreviosCompletados) {
            int msg = (explotacionSeleccionada == null && grupoSeleccionado == null) ? R.string.comprobarEntradas_msg_seleccionar_exp : R.string.comprobarEntradas_msg_seleccionar_gru;
            showToastWithTone(msg);
        }

        return pasosPreviosCompletados;
    }

    /**
     * Builds the report name before asking for it, using the day's salida counter, which is saved
     * only if the user confirms the name.
     */
    private void solicitarNombreArchivoInforme(){
        /*****************************************************************************************
         *        Solicitar nombre del archivo Informe
         *****************************************************************************************/
        // incrementar/crear contador
        BD db = new BD(getBaseContext());
        Date fechaActual = Utils.obtenerFechaActual();
        Log.d(TAG, "Fecha actual: "+ fechaActual.toString());
        SalidaEntity salida = db.obtenerSalida(fechaActual);
        // A counter of 0 is taken as no salida stored for today, so the date is set and numbering
        // starts at 1; otherwise the stored counter is incremented.
        if (salida.getContador() == 0) {
            salida.setData(fechaActual);
            salida.setContador(1);
        }
        else
            salida.incrementarContador();

        String nombreDefecto = generarNombreArchivoDefecto(fechaActual, salida.getContador());
        // The "-" prefix and "txt" extension shown here match the ones generarFicheroInforme
        // rebuilds, so the file written has the name the user saw.
        NombreArchivoDialog.create()
                .setPrefijoArchivo("-")
                .setNombreArchivo(nombreDefecto)
                .setExtensionArchivo("txt")
                .setObjectTag(salida)
                .show(getFragmentManager(), NOMBRE_ARCHIVO_DIALOG);
    }

    private String generarNombreArchivoDefecto(Date fecha, int contador){
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence +1; for example, day 7, month index 0 and contador 3
        // give "Errores7_1_<year>-3", with no zero padding.
        int m = cal.get(Calendar.MONTH)+1;
        int y = cal.get(Calendar.YEAR);
        return String.format("Errores%d_%d_%d-%d", d,m,y,contador);
    }

    /**
     * Writes the confirmed report: it first saves the salida counter, then appends the file to the
     * index file, then writes the report file.
     */
    private void generarFicheroInforme(SalidaEntity salida, String nombreArchivo) {
        /*****************************************************************************************
         *        Generar informe Entradas
         *****************************************************************************************/
        final String prefijo = "-";
        final String extension = ".txt";

        // Rebuilds the full file name from the user's text; it is used both in the index record
        // and as the report's file name.
        String nombreArchivoAbsoluto = prefijo + nombreArchivo + extension;
        // Actualizar salida
        BD db = new BD(getBaseContext());
        db.guardarSalida(salida);

        // Guardar nombre archivo en fichero indice archivos.
        final String nombreFichero = "idSortides.txt";
        GestorArchivoIndiceArchivos gestorArchivoIndices = new GestorArchivoIndiceArchivos(nombreFichero);
        // The index is loaded before the new record is added, so guardar keeps the earlier records
        // instead of overwriting them.
        gestorArchivoIndices.cargar();

        RegistroArchivoIndice registroArchivo = new RegistroArchivoIndice();
        registroArchivo.setNombreArchivo(nombreArchivoAbsoluto);

        gestorArchivoIndices.agregarRegistroArchivo(registroArchivo);
        gestorArchivoIndices.guardar();


        ExplotacionEntity explotacion = (ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem();
        GrupoEntity grupo  = (GrupoEntity)  mSpinnerGrupos.getSelectedItem();
        // Plain crotal codes are copied out of both lists: entrados holds the loaded crotales
        // never read, and no-encontrados holds the reads with no match.
        List<String> allCrotalesEntrados = new ArrayList<>();
        List<String> allCrotalesNoEncontrados = new ArrayList<>();

        for (ItemListViewCrotal item : mListaCrotalesEntrados) {
            allCrotalesEntrados.add(item.getCrotal());
        }

        for (ItemListViewCrotal item : mListaCrotalesNoEncontrados) {
            allCrotalesNoEncontrados.add(item.getCrotal());
        }

        GestorArchivoInformeEntradas archivoInforme = new GestorArchivoInformeEntradas(nombreArchivoAbsoluto, explotacion, grupo, allCrotalesEntrados, allCrotalesNoEncontrados);
        archivoInforme.guardar();

    }

    /**
     * Counts every report written as a download, shows the success toast, then checks the demo
     * limit.
     */
    private void gestionarDescargasSegunTipoUsuario(){
        // Gestionar descargas
        GestorRegistroApp.ETipoUsuario tipoUsuario = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();
        // Incrementar descargas sistema
        SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
        // The count is incremented before the limit check, so the report that reaches the maximum
        // triggers the warning.
        sistemaEntity.incremetarDescargas();
        GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);

        showToast(R.string.msg_aviso_proceso_completado_correctamente);

        // Only demo users can exceed the download limit; other user types skip the check.
        if (tipoUsuario == GestorRegistroApp.ETipoUsuario.Demo) {
            if (GestorRegistroApp.getInstance().superadoMaximoNumeroDescargas()) {
                AdvertenciaDialog.create()
                        .setTexto(getString(R.string.msg_error_superado_maximo_descargas))
                        .show(getFragmentManager(), ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS);
            }
        }
    }
}
