/*
 * Runs an animal-exit session: ear tags arrive from a Bluetooth reader or the keyboard, are
 * checked against the database for the selected farm and group, and land in one of two lists,
 * found (entrados) or not found. Insertion and deletion modes decide whether a tag is added or
 * removed, and each change updates crotal records through BD. Finishing asks for a file name,
 * writes the exit file and its index entry, updates the records' exit status and counts a
 * download. Dialog callbacks are dispatched on fragment tags, and Bluetooth reading is stopped
 * before most dialogs and restarted when they are answered.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.DataSetObserver;
import android.os.Build;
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
import android.widget.Toast;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListViewRowBaseAdapter;
import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoExplotacionesAdapter;
import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoGruposAdapter;
import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.FloatingContextMenuDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.FloatingContextMenuDialog.ItemOption;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ListadoNuevosAnimalesDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.NombreArchivoDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.PesoAnimalDialog;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewCrotal;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemTipoAnimal;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBTBase;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes.ETipoAnimal;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesSalida;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.GestorSaveOptionsSalida;
import com.dorledex.biocrotalandroid.Core.Comun.ProcesadorCodigosBarras;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoExplotacionesLoader;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoGruposLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.Core.Model.SalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SaveOptionsSalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.Core.Views.EditTextExtended;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as loader callbacks for the farm and group lists and as listener for the confirmation,
 * weight, file name, warning and floating menu dialogs; the inherited base class supplies the
 * Bluetooth reading calls and the toast and tone helpers used throughout.
 */
public class EfectuarSalidasActivity extends BioCrotalActivityBTBase implements LoaderManager.LoaderCallbacks<List<? extends BaseEntity>>,
        ConfirmacionDialog.ConfirmacionDialogListener, PesoAnimalDialog.PesoAnimalDialogListener, NombreArchivoDialog.NombreArchivoDialogListener,
        AdvertenciaDialog.AdvertenciaDialogListener, FloatingContextMenuDialog.FloatingContextMenuDialogListener {
    private static final String TAG = "EfectuarSalidasAct";

    /**
     * Floating menu option ids: each one encodes both the action and the list the tapped row came
     * from, so onOptionClick knows which list the row position refers to.
     */
    private static final int ID_OPCION_EDITAR_PESO_ENTRADOS = 1;
    private static final int ID_OPCION_ELIMINAR_ENTRADOS = 2;
    private static final int ID_OPCION_EDITAR_PESO_NO_ENCONTRADOS = 3;
    private static final int ID_OPCION_ELIMINAR_NO_ENCONTRADOS = 4;

    /**
     * Loader ids; the groups loader reads the farm id from its args bundle under
     * BUNDLE_KEY_GRUPOS_LOADER.
     */
    private static final int EXPLOTACIONES_LOADER = 1;
    private static final String BUNDLE_KEY_GRUPOS_LOADER = "key_grupos_loader_codigo_explotacion";

    private static final int GRUPOS_LOADER = 2;
    public static final String KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA = "key_nombre_archivo_animales_salida";
    /**
     * Fragment tags: onDialogPositiveClick and onDialogNegativeClick switch on them, so each
     * dialog must be shown with its own tag to be handled there.
     */
    private static final String CONFIRMACION_DIALOG_MODO = "ConfirmacionDialogModo";
    private static final String CONFIRMACION_DIALOG_SALIDA_COMPLETADA = "ConfirmacionDialogSalidaCompletada";
    private static final String CONFIRMACION_DIALOG_CREAR_OTRA_SALIDA = "ConfirmacionDialogCrearOtraEntrada";
    private static final String CONFIRMACION_DIALOG_ELIMINAR_CROTAL_NO_ENCONTRADO = "ConfirmacionDialogEliminarCrotalYaEntrados";
    private static final String CONFIRMACION_DIALOG_ELIMINAR_CROTAL_ENTRADO = "ConfirmacionDialogEliminarCrotalNuevo";
    /**
     * Id of the extra empty group appended to every loaded group list.
     */
    private static final String ID_GRUPO_VACIO = "VACIO";
    private static final String PESO_ANIMAL_ENTRADO_DIALOG = "PesoAnimalEntradoDialog";
    private static final String PESO_ANIMAL_NO_ENCONTRADO_DIALOG = "PesoAnimalNoEncontradoDialog";
    private static final String NOMBRE_ARCHIVO_SALIDA_DIALOG = "NombreArchivoSalidaDialog";
    private static final String CONFIRMACION_DIALOG_SALIR_CON_ANIMALES = "ConfirmacionSalidaConAnimales";
    private static final String CONFIRMACION_DIALOG_DELETE = "ConfirmacionDialogModoDeleteCrotal";
    private static final String ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS = "AdvertenciaDescargasSuperadasDialog";
    private static final String ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO = "AdvertenciaPeriodoPruebaFinalizado";
    /**
     * Spinner labels for the two non-country entries of ECodigoPais; obtenerCodigoPaisSeleccionado
     * maps them back to the enum.
     */
    private static final String COD_PAIS_VACIO = "  ";
    private static final String COD_PAIS_SIN_DETERMINAR = "??";

    /**
     * mModoInsercion is true while tags are added and false while they are removed; it changes
     * only through the mode confirmation dialog. mManual is set by either manual-entry menu option
     * and makes an accepted keyboard entry refill the field with the country prefix instead of
     * resuming Bluetooth reading.
     */
    private boolean mModoInsercion = true; private boolean mManual = false;
    private TextView mTextViewModo = null;
    private EditTextExtended mEditTextCrotal;
    private Spinner mSpinnerExplotaciones;
    private Spinner mSpinnerGrupos;
    private Spinner mSpinnerSexos;
    private Spinner mSpinnerPaises;
    private ListView mListViewEntrados;
    private ListViewRowBaseAdapter listViewAdapterEntrados;
    /**
     * Tags found in the database for the current farm and group and not yet out; its adapter's
     * observer updates the shown count and locks the farm and group spinners while it is not
     * empty.
     */
    private List<ItemListViewCrotal> mListaCrotalesEntrados;
    private ListView mListViewNoEncontrados;
    private ListViewRowBaseAdapter listViewAdapterNoEncontrados;
    /**
     * Tags absent from the database or whose record is marked not found (tipusS 11).
     */
    private List<ItemListViewCrotal> mListaCrotalesNoEncontrados;
    private ListadoExplotacionesAdapter mAdapterExplotaciones;
    private ListadoGruposAdapter mAdapterGrupos;
    /**
     * Name of an existing exit file passed in the intent; when set, the file is loaded once the
     * farms arrive, and finishing offers to write over it instead of asking for a new name.
     */
    private String mNombreArchivoSalida;
    /**
     * Farm and group of the first animal of the opened file, used to preselect the spinners after
     * each load.
     */
    private String mIdExplotacionArchivoSalida;
    private String mIdGrupoArchivoSalida;
    /**
     * Persisted options holding the saved sex, the current country and the previous country; every
     * change is written back at once through mSaveOptionsSalida.
     */
    private SaveOptionsSalidaEntity mOptions;
    private GestorSaveOptionsSalida mSaveOptionsSalida;
    private List<String> mListadoPaises;
    /**
     * Row position waiting for a deletion confirmation in either list; set by onOptionClick, then
     * consumed and reset to -1 by the matching positive callback.
     */
    private int indexCrotalAEliminar = -1;
    private String mCodigoPaisSeleccionado = "";
    /**
     * Animals this session created in the database from insertion mode; shown by the nuevos menu
     * option and cleared when a new exit starts.
     */
    private List<ItemListViewCrotal> mListadoAnimalesCreados;

    /**
     * Membership test by tag alone: builds a probe item holding only the tag and relies on
     * ItemListViewCrotal's equals, through List.contains, to match it.
     */
    private boolean crotalExisteEnLista(String crotal, List<ItemListViewCrotal> lista){
        ItemListViewCrotal itemListViewCrotal = new ItemListViewCrotal();
        itemListViewCrotal.setCrotal(crotal);
        return lista.contains(itemListViewCrotal);
    }

    /**
     * Converts the spinner label back to ECodigoPais: the two special labels map directly, any
     * other label goes through valueOf, and a label with no matching constant makes valueOf throw,
     * which falls back to SinDeterminar.
     */
    private ProcesadorCodigosBarras.ECodigoPais obtenerCodigoPaisSeleccionado(){
        String codigoPais = mSpinnerPaises.getSelectedItem().toString();
        ProcesadorCodigosBarras.ECodigoPais eCodigoPais;
        try {
            switch (codigoPais){
                case COD_PAIS_VACIO:
                    eCodigoPais = ProcesadorCodigosBarras.ECodigoPais.Vacio;
                    break;
                case COD_PAIS_SIN_DETERMINAR:
                    eCodigoPais = ProcesadorCodigosBarras.ECodigoPais.SinDeterminar;
                    break;
                default:
                    eCodigoPais = ProcesadorCodigosBarras.ECodigoPais.valueOf(codigoPais);
                    break;
            }
        }catch (Exception ex){
            eCodigoPais = ProcesadorCodigosBarras.ECodigoPais.SinDeterminar;
        }
        return eCodigoPais;
    }

    /**
     * Handles one tag: normalises it with ProcesarCodigoBarrasPuro and the chosen country, then
     * adds or removes it according to the mode, updating lists and database. It returns false when
     * the tag is invalid or rejected, which lets the keyboard path keep the text for correction,
     * and true otherwise, including when the normalised code is empty and nothing is done.
     */
    private boolean procesarCrotalIntroducido(ProcesadorCodigosBarras.ETipoLectura tipoLectura, String crotalIntroducido) {
        int i;
        String tipoAnimal;
        String codigoBarras;
        boolean bExisteCrotal;
        Log.d(TAG, String.format("procesarCrotalIntroducido en Modo %s", mModoInsercion?"Inserción":"Eliminación"));

        codigoBarras = ProcesadorCodigosBarras.ProcesarCodigoBarrasPuro(tipoLectura, obtenerCodigoPaisSeleccionado(), crotalIntroducido);
        // An empty normalised code is ignored and reported as success.
        if(codigoBarras.equals(""))
            return true;
        else if(codigoBarras.equals("CROTAL_ERRONEO")){
            // El crotal no es correcto
            showToastWithTone(getResources().getString(R.string.msg_error_crotal_no_correcto));
            generarTonoAlerta();
            return  false;
        }else {
            // Insertion checks only the found list here; a repeat in the not-found list is caught
            // further down. Deletion accepts a tag present in either list.
            if (mModoInsercion){
                // Modo Inserción
                bExisteCrotal  = crotalExisteEnLista(codigoBarras, mListaCrotalesEntrados);
            }
            else {
                // Modo Eliminación
                bExisteCrotal = crotalExisteEnLista(codigoBarras, mListaCrotalesEntrados) || crotalExisteEnLista(codigoBarras, mListaCrotalesNoEncontrados);
            }

            // Rejects a duplicate insertion or a deletion of an unknown tag before the database is
            // touched.
            if((mModoInsercion && bExisteCrotal) || (!mModoInsercion && !bExisteCrotal)){
                showToastWithTone(mModoInsercion?R.string.efectuarSalidas_msg_animal_yaEntrado:R.string.efectuarSalidas_msg_animal_noEncontrado);
                return false;
            }

            // Buscamos si tenemos algún crotal con este valor en la BBDD
            BD db = new BD(this);
            int eliminadoDe = 0;
            // Lookups use the farm and group selected now; once the found list is not empty those
            // spinners are disabled, keeping later lookups on the same keys.
            String idExplotacion = ((ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem()).getId();
            String idGrupo = ((GrupoEntity) mSpinnerGrupos.getSelectedItem()).getId();
            ETipoAnimal tipusAnimal = ((ItemTipoAnimal)mSpinnerSexos.getSelectedItem()).getSexo();

            CrotalEntity crotalEntity = db.obtenerCrotal(idExplotacion, idGrupo, codigoBarras);
            if(mModoInsercion) {
                // Crotales que no existen en la BD o marcados como no encontrados (11)
                if (crotalEntity == null || crotalEntity.getTipusS() == 11) {
                    // The item keeps the chosen sex; it takes a weight from the record only when a
                    // record exists.
                    ItemListViewCrotal itemListViewCrotal = new ItemListViewCrotal();
                    itemListViewCrotal.setCrotal(codigoBarras);
                    itemListViewCrotal.setTipusAnimal(tipusAnimal);

                    // A tag already in the not-found list is refused, so each tag appears at most
                    // once across both lists.
                    if (crotalExisteEnLista(codigoBarras, mListaCrotalesNoEncontrados)) {
                        showToastWithTone(R.string.msg_aviso_animal_yaEntrado);
                        return false;
                    } else {
                        if (crotalEntity == null) {
                            // el crotal se añade a la base de datos
                            crotalEntity = new CrotalEntity();
                            crotalEntity.setIdExplotacion(idExplotacion);
                            crotalEntity.setIdGrupo(idGrupo);
                            crotalEntity.setCrotal(codigoBarras);
                            crotalEntity.setPesS(0);
                            // New records start as not found (11) with zero weight.
                            crotalEntity.setTipusS(11);

                            // The stored type is the first letter of the enum name, so Macho gives
                            // M and Hembra gives H; with Vacio no type is set.
                            if(tipusAnimal != ETipoAnimal.Vacio)
                                crotalEntity.setTipusAnimal(tipusAnimal.name().substring(0,1));

                            // Saved at once, so the record exists even if the exit is never
                            // completed; the item is also kept in mListadoAnimalesCreados for the
                            // nuevos listing.
                            db.guardarCrotal(crotalEntity);
                            // el crotal se añade a la lista de nuevos
                            mListadoAnimalesCreados.add(itemListViewCrotal);
                        } else {
                            itemListViewCrotal.setPesoAnimal(crotalEntity.getPesS());
                        }
                        // el crotal se añade a la lista de no encontrados
                        mListaCrotalesNoEncontrados.add(itemListViewCrotal);
                        ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();
                    }
                } else if (crotalEntity.getTipusS() == 10) {
                    // El animal ya ha salido
                    showToastWithTone(R.string.msg_aviso_animal_yaSalido);
                    // Status 10 marks an animal already out; it is not listed again.
                    return false;
                } else {
                    // Any other status counts as found, and the item takes the stored weight.
                    ItemListViewCrotal itemListViewCrotal = new ItemListViewCrotal();
                    itemListViewCrotal.setCrotal(codigoBarras);
                    itemListViewCrotal.setPesoAnimal(crotalEntity.getPesS());
                    itemListViewCrotal.setTipusAnimal(tipusAnimal);

                    // Only the first character of the stored type is replaced by the chosen sex
                    // and the rest is kept: a stored HX with Macho chosen becomes MX, an empty
                    // stored type becomes just M. The record is saved only in this case.
                    if(tipusAnimal != ETipoAnimal.Vacio) {
                        tipoAnimal = "";
                        if(crotalEntity.getTipusAnimal().length() > 0)
                            tipoAnimal = crotalEntity.getTipusAnimal().substring(1);

                        tipoAnimal = tipusAnimal.name().substring(0, 1) + tipoAnimal;

                        // actualizamos el tipo de animal
                        crotalEntity.setTipusAnimal(tipoAnimal);
                        // guardamos en la BD
                        db.guardarCrotal(crotalEntity);
                    }

                    // el crotal se añade a la lista de entrados
                    mListaCrotalesEntrados.add(itemListViewCrotal);
                    ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                }
            }else {
                // Deletion mode: the tag is removed from the found list first, and from the
                // not-found list only if it was not in the found one.
                ItemListViewCrotal itemListViewCrotal = new ItemListViewCrotal();
                itemListViewCrotal.setCrotal(codigoBarras);

                // Procedemos a eliminar el crotal de la lista que deba de ser eliminado
                i = mListaCrotalesEntrados.indexOf(itemListViewCrotal);
                if(i > -1){
                    // Lo eliminamos de la lista
                    mListaCrotalesEntrados.remove(i);
                    ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                    // eliminadoDe records where the crotal was removed: 0 for nowhere, 1 for
                    // entrados, 2 for no encontrados.
                    eliminadoDe = 1;
                }

                if(!(eliminadoDe == 1)) {
                    i = mListaCrotalesNoEncontrados.indexOf(itemListViewCrotal);
                    if(i > -1){
                        // Lo eliminamos de la lista
                        mListaCrotalesNoEncontrados.remove(i);
                        ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();
                        eliminadoDe = 2;
                    }
                }

                // A removed tag whose record exists is set back to 11, so inserting it again later
                // sends it to the not-found list.
                if(eliminadoDe != 0)
                {
                    if(crotalEntity != null) {
                        // procedemos a modificar el estado del crotal en la BD
                        crotalEntity.setTipusS(11);
                        db.guardarCrotal(crotalEntity);
                    }
                }else
                    showToastWithTone(R.string.msg_aviso_animal_noEncontrado);
            }
        }
        return  true;
    }

    /**
     * Función que realizará diferentes validaciones.
     *
     * @return true si todas las validaciones son correctas.
     */
    private boolean continuarCapturaCrotal(){
        ExplotacionEntity explotacionEntity = ((ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem());
        GrupoEntity grupoEntity = ((GrupoEntity) mSpinnerGrupos.getSelectedItem());

        // Both spinners must have a selection; with neither, msg_seleccionar_exp_gru is shown, and
        // any other failing case shows msg_seleccionar_gru.
        boolean bContinuar = explotacionEntity != null && grupoEntity != null;

        if(!bContinuar)
            showToastWithTone(explotacionEntity == null && grupoEntity==null?R.string.msg_seleccionar_exp_gru:R.string.msg_seleccionar_gru);

        return  bContinuar;
    }

    /**
     * Función que genera el nombre propuesto para el archivo de salidas (PROPOSITO-D_M_AAAA-INDICE)
     *
     * @param fechaEscogida: Fecha sobre la que se va a generar el nombre.
     * @param proposito: Descripción de la explotación seleccionada.
     * @param indice: Contador de salidas del día.
     */
    private String generarNombreArchivoDefecto(Date fechaEscogida, String proposito, int indice){
        Calendar calendario = Calendar.getInstance();
        // Eliminamos las comas existentes
        String propositoSinComas = proposito.replaceAll(",", "");
        // Commas are stripped and the text is capped at 16 characters: descriptions of up to 16
        // characters pass unchanged, a 20-character one keeps its first 16.
        String fraseProposito = (propositoSinComas.length() > 15)?propositoSinComas.substring(0, 16):propositoSinComas;

        calendario.setTime(fechaEscogida);
        // Calendar.MONTH counts from zero, hence the +1: for the description Granja on the 7th of
        // the first month with counter 2, the name is Granja-7_1_ followed by the year and -2.
        return String.format("%s-%d_%d_%d-%d", fraseProposito, calendario.get(Calendar.DAY_OF_MONTH), calendario.get(Calendar.MONTH) + 1,
                calendario.get(Calendar.YEAR), indice);
    }

    /**
     * Prepares the day's exit counter and starts the naming step: an opened file goes straight to
     * the completion confirmation, otherwise the user first edits a proposed name.
     */
    private void solicitarNombreArchivoSalidas(){
        BD db = new BD(getBaseContext());
        Date fechaActual = Utils.obtenerFechaActual();
        Log.d(TAG, "Fecha actual: "+fechaActual.toString());
        SalidaEntity salidaEntity = db.obtenerSalida(fechaActual);
        ArrayList<Object> data;
        // A counter of 0 means no exit yet today, so the date is set and the counter starts at 1;
        // otherwise it is incremented. Nothing saves this entity until generarArchivoSalida runs.
        if(salidaEntity.getContador() == 0){
            salidaEntity.setData(fechaActual);
            salidaEntity.setContador(1);
        }else
            salidaEntity.incrementarContador();

        if(mNombreArchivoSalida != null){
            // The tag list is [salida, file name, true]; the true tells generarArchivoSalida that
            // the file already has an index entry.
            data = new ArrayList<>();
            data.add(salidaEntity);
            data.add(mNombreArchivoSalida);
            data.add(true);
            // Este es el caso que se ejecuta al abrir un archivo ya guardado.
            // Se solicita confirmación para guardar directamente sobre él.
            ConfirmacionDialog.create().setTexto(getResources().getString(R.string.efectuarSalidas_msg_salida_completada))
                    .setTextoBotonAceptar(getString(R.string.btn_si))
                    .setTextoBotonCancelar(getString(R.string.btn_no)).setObjectTag(data)
                    .show(getFragmentManager(), CONFIRMACION_DIALOG_SALIDA_COMPLETADA);
        }else {
            // The proposed name uses the selected farm's description and the new counter; the
            // dialog carries the SalidaEntity as its tag, which the NOMBRE_ARCHIVO_SALIDA_DIALOG
            // callback passes on.
            String nombreArchivoSalida = generarNombreArchivoDefecto(fechaActual, ((ExplotacionEntity) mSpinnerExplotaciones.
                    getSelectedItem()).getDescripcion(), salidaEntity.getContador());

            NombreArchivoDialog.create().setNombreArchivo(nombreArchivoSalida).setExtensionArchivo("txt").
                    setObjectTag(salidaEntity).show(getFragmentManager(), NOMBRE_ARCHIVO_SALIDA_DIALOG);
        }
    }

    /**
     * Función encargada de generar el archivo de salida
     * @param setProData: Si es false, el nombre del archivo lleva el prefijo "."
     * @param salidaEntity: SalidaEntity
     * @param nombreArchivo: Nombre del archivo (puede cambiar si se abre un archivo)
     * @param bExisteDescarga: Boolean para saber si el archivo existe o no.
     */
    private void generarArchivoSalida(boolean setProData, SalidaEntity salidaEntity, String nombreArchivo,
                                      boolean bExisteDescarga){
        // Both answers of the completion dialog end here: yes passes setProData true, no passes
        // false and puts a leading dot on the file name.
        String prefijo = "";
        BD db = new BD(getBaseContext());
        if(!setProData)
            prefijo = ".";

        // Guardamos todo los cambios que hayamos podido realizar en la BD
        // sobre SalidaEntity
        db.guardarSalida(salidaEntity);

        // The index file idSortides.txt lists the exit files; it is loaded before any change and
        // saved after it.
        GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
        gestorArchivoIndiceArchivos.cargar();

        // New file: an index entry named prefix plus name plus .txt is added, so the name Salida-3
        // answered with no gives .Salida-3.txt, and that full name is used from here on.
        if(!bExisteDescarga) {
            RegistroArchivoIndice registroArchivoIndice = new RegistroArchivoIndice();
            registroArchivoIndice.setNombreArchivo(prefijo + nombreArchivo + ".txt");
            gestorArchivoIndiceArchivos.agregarRegistroArchivo(registroArchivoIndice);
            gestorArchivoIndiceArchivos.guardar();
            nombreArchivo = registroArchivoIndice.getNombreArchivo();
        }else{
            // Se renombra el archivo cuando el prefijo "." no corresponde con setProData
            if(nombreArchivo.substring(0, 1).equals(".") == setProData)
            {
                // An existing file whose dot prefix disagrees with the answer is renamed:
                // .Salida-3.txt with yes becomes Salida-3.txt, and Salida-3.txt with no becomes
                // .Salida-3.txt. The index entry is changed and renombrarArchivo is called with
                // the old and new names.
                for(RegistroArchivoIndice registroArchivoIndice : gestorArchivoIndiceArchivos.getListaSalidas()){
                    if(registroArchivoIndice.getNombreArchivo().equals(nombreArchivo)){
                        String sNuevoNombre;
                        if(setProData)
                            sNuevoNombre = nombreArchivo.substring(1);
                        else
                            sNuevoNombre = "." + nombreArchivo;

                        registroArchivoIndice.setNombreArchivo(sNuevoNombre);
                        gestorArchivoIndiceArchivos.renombrarArchivo(nombreArchivo, sNuevoNombre);
                        nombreArchivo = sNuevoNombre;
                        break;
                    }
                }
                // The index is saved whether or not a matching entry was found.
                gestorArchivoIndiceArchivos.guardar();
            }
        }

        // creamos en la ruta, la salida en formato de texto
        GestorArchivoAnimalesSalida gestorArchivoAnimalesSalida = new GestorArchivoAnimalesSalida(nombreArchivo);
        // Records are looked up with the currently selected farm and group, the same keys used
        // while scanning.
        String idExplotacion = ((ExplotacionEntity) mSpinnerExplotaciones.getSelectedItem()).getId();
        String idGrupo = ((GrupoEntity) mSpinnerGrupos.getSelectedItem()).getId();

        // Actualizamos cada uno de los crotales que se encuentren en la lista de
        // entrados y en la lista de no encontrados.
        ArchivoAnimalesSalidaEntity archivoAnimalesSalidaEntity;
        List<CrotalEntity> listaCrotalEntity = new ArrayList<>();
        CrotalEntity crotalEntity;
        // Each found item becomes a file line with the record's tag, premark, weight and type;
        // statuses 0, 10 and 11 are set to 10, any other status is kept, and the record joins
        // listaCrotalEntity for the batch save.
        for (ItemListViewCrotal itemListViewCrotal : mListaCrotalesEntrados){
            crotalEntity = db.obtenerCrotal(idExplotacion, idGrupo, itemListViewCrotal.getCrotal());

            if(crotalEntity != null){
                // actualizamos la base de datos
                archivoAnimalesSalidaEntity = new ArchivoAnimalesSalidaEntity();
                archivoAnimalesSalidaEntity.setCrotal(crotalEntity.getCrotal());
                archivoAnimalesSalidaEntity.setPreMarca(crotalEntity.getPreMarca());
                archivoAnimalesSalidaEntity.setPeso(Float.toString(crotalEntity.getPesS()));
                archivoAnimalesSalidaEntity.setExisteEnBD(true);
                archivoAnimalesSalidaEntity.setTipusAnimal(crotalEntity.getTipusAnimal());
                // añadimos el objeto creado a la lista
                gestorArchivoAnimalesSalida.getListaAnimales().add(archivoAnimalesSalidaEntity);

                if(crotalEntity.getTipusS() == 0 || crotalEntity.getTipusS() == 10 || crotalEntity.getTipusS() == 11){
                    // actualizamos el registro, ahora es un animal que forma parte de una salida
                    crotalEntity.setTipusS(10);
                }
                listaCrotalEntity.add(crotalEntity);
            }else {
                // Lo añadimos a la BD, a la lista de crotales.
                crotalEntity = new CrotalEntity();
                // An item without a record gets a new entity with weight 0 and status 11, which is
                // saved at once and also queued for the batch save.
                crotalEntity.setCrotal(itemListViewCrotal.getCrotal());
                crotalEntity.setPesS(0f);
                crotalEntity.setTipusS(11);
                // añadimos el objeto creado a la lista
                archivoAnimalesSalidaEntity = new ArchivoAnimalesSalidaEntity();
                archivoAnimalesSalidaEntity.setCrotal(crotalEntity.getCrotal());
                archivoAnimalesSalidaEntity.setPreMarca(crotalEntity.getPreMarca());
                archivoAnimalesSalidaEntity.setPeso(Float.toString(crotalEntity.getPesS()));
                archivoAnimalesSalidaEntity.setExisteEnBD(true);
                archivoAnimalesSalidaEntity.setTipusAnimal(crotalEntity.getTipusAnimal());
                gestorArchivoAnimalesSalida.getListaAnimales().add(archivoAnimalesSalidaEntity);

                db.guardarCrotal(crotalEntity);
                listaCrotalEntity.add(crotalEntity);
            }
        }

        // Not-found items: records marked 11 become 10 and other statuses stay; items without a
        // record are created directly with status 10.
        for (ItemListViewCrotal itemListViewCrotal : mListaCrotalesNoEncontrados){
            crotalEntity = db.obtenerCrotal(idExplotacion, idGrupo, itemListViewCrotal.getCrotal());
            if(crotalEntity != null){
                archivoAnimalesSalidaEntity = new ArchivoAnimalesSalidaEntity();
                archivoAnimalesSalidaEntity.setCrotal(crotalEntity.getCrotal());
                archivoAnimalesSalidaEntity.setPreMarca(crotalEntity.getPreMarca());
                archivoAnimalesSalidaEntity.setPeso(Float.toString(crotalEntity.getPesS()));
                archivoAnimalesSalidaEntity.setExisteEnBD(true);
                archivoAnimalesSalidaEntity.setTipusAnimal(crotalEntity.getTipusAnimal());
                // añadimos el objeto creado a la lista
                gestorArchivoAnimalesSalida.getListaAnimales().add(archivoAnimalesSalidaEntity);

                if(crotalEntity.getTipusS() == 11){
                    crotalEntity.setTipusS(10);
                }
                listaCrotalEntity.add(crotalEntity);
            }else{
                // Lo añadimos a la BD, a la lista de crotales.
                // Creamos el animal
                crotalEntity = new CrotalEntity();
                crotalEntity.setCrotal(itemListViewCrotal.getCrotal());
                crotalEntity.setPesS(0f);
                crotalEntity.setTipusS(10);
                // añadimos el objeto creado a la lista
                archivoAnimalesSalidaEntity = new ArchivoAnimalesSalidaEntity();
                archivoAnimalesSalidaEntity.setCrotal(crotalEntity.getCrotal());
                archivoAnimalesSalidaEntity.setPreMarca(crotalEntity.getPreMarca());
                archivoAnimalesSalidaEntity.setPeso(Float.toString(crotalEntity.getPesS()));
                archivoAnimalesSalidaEntity.setExisteEnBD(true);
                archivoAnimalesSalidaEntity.setTipusAnimal(crotalEntity.getTipusAnimal());
                // añadimos el objeto creado a la lista
                gestorArchivoAnimalesSalida.getListaAnimales().add(archivoAnimalesSalidaEntity);

                db.guardarCrotal(crotalEntity);
                listaCrotalEntity.add(crotalEntity);
            }
        }

        // The batch save of statuses runs only if writing the exit file succeeds; records created
        // inside the loops were already saved one by one either way.
        if(gestorArchivoAnimalesSalida.guardar(false)) {
            // Actualizamos la lista de crotales
            db.guardarCrotales(listaCrotalEntity);
        }
    }

    /**
     * Runs after every file generation: bumps the download counter in the system data, confirms
     * with a toast, warns a demo user past the maximum, then always asks whether to start another
     * exit.
     */
    private void gestionarDescargasSegunTipoUsuario(){
        GestorRegistroApp.ETipoUsuario eTipoUsuario = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();

        SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
        sistemaEntity.incremetarDescargas();
        GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);

        // No se ha notificado con ningún tono, porque se quiere indicar al usuario que
        // se ha generado el archivo, pero aún queda indicarle si desea generar otro archivo.
        showToast(R.string.msg_aviso_proceso_completado_correctamente);

        // For a demo user past the limit a warning opens; its positive click opens the
        // end-of-trial warning, whose positive click calls finishAffinity.
        if(eTipoUsuario == GestorRegistroApp.ETipoUsuario.Demo &&
                GestorRegistroApp.getInstance().superadoMaximoNumeroDescargas()){
            AdvertenciaDialog.create().setTexto(getString(R.string.msg_error_superado_maximo_descargas))
                    .show(getFragmentManager(), ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS);
        }

        // Not cancellable, so the user must answer: yes clears the session for a new exit, no
        // finishes the activity.
        ConfirmacionDialog confirmacionDialog = new ConfirmacionDialog();
        confirmacionDialog.setCancelable(false);
        confirmacionDialog.setTexto(getResources().getString(R.string.efectuarSalidas_msg_crear_otra_salida))
                .setTextoBotonAceptar(getResources().getString(R.string.btn_si))
                .setTextoBotonCancelar(getResources().getString(R.string.btn_no))
                .show(getFragmentManager(), CONFIRMACION_DIALOG_CREAR_OTRA_SALIDA);
    }

    /**
     * Maps a type string read from a file by comparing it with the localized macho and hembra
     * labels; anything else, an empty string included, gives Vacio.
     */
    private ETipoAnimal obtenerTipusAnimal(String tipoAnimal){
        ETipoAnimal sexoAnimalEntity = ETipoAnimal.Vacio;
        if(getResources().getString(R.string.tipo_animal_macho).equals(tipoAnimal))
            sexoAnimalEntity = ETipoAnimal.Macho;
        else if(getResources().getString(R.string.tipo_animal_hembra).equals(tipoAnimal))
            sexoAnimalEntity = ETipoAnimal.Hembra;

        return sexoAnimalEntity;
    }

    /* ########################################################################################
    *                                           CALLBACKS BT
    *  ####################################################################################### */
    @Override
    protected void ReadMessageFromBT(String sMessage) {
        // Bluetooth reads are processed only once a farm and a group are selected; otherwise the
        // selection toast is shown and the read is dropped.
        if(continuarCapturaCrotal()){
            obtenerCodigoPaisSeleccionado();
            procesarCrotalIntroducido(ProcesadorCodigosBarras.ETipoLectura.Lector, sMessage);
        }
    }


    /* ########################################################################################
    *                                           CALLBACKS ACTIVITY
    *  ####################################################################################### */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mListViewEntrados.getCount() > 0 || mListViewNoEncontrados.getCount() > 0) {
                // Back with animals in either list asks for confirmation, and the key code is
                // swapped for KEYCODE_UNKNOWN so the base handling does not treat this press as
                // back; with both lists empty back proceeds normally.
                keyCode = KeyEvent.KEYCODE_UNKNOWN;
                ConfirmacionDialog.create().setTexto(getResources().getString(R.string.advertencia_msg_keyback))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_SALIR_CON_ANIMALES);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efectuar_salidas);
        setTitle(getResources().getString(R.string.efectuarSalidas_activity_title));
        Log.d(TAG, "onCreate");

        ItemTipoAnimal itemTipoAnimal;
        // The intent may name an existing exit file to reopen; without extras a new exit starts.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            mNombreArchivoSalida = bundle.getString(KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA);

        // Saved options are loaded before the spinners are built, because their initial selections
        // come from them.
        mSaveOptionsSalida = new GestorSaveOptionsSalida();
        mSaveOptionsSalida.cargar();
        mOptions = mSaveOptionsSalida.getmOpcions();

        mListadoAnimalesCreados = new ArrayList<>();

        // Identificadores de los diferentes layout
        mTextViewModo = findViewById(R.id.efectuarSalidas_Text_Modo);
        mSpinnerExplotaciones = findViewById(R.id.efectuarSalidas_spinner_Explotaciones);
        mSpinnerGrupos = findViewById(R.id.efectuarSalidas_spinner_Grupos);
        mSpinnerSexos = findViewById(R.id.efectuarSalidas_spinner_sexos);
        mSpinnerPaises = findViewById(R.id.efectuarSalidas_spinner_Paises);
        mListViewEntrados = findViewById(R.id.efectuarSalidas_listView_Nuevos);
        mListViewNoEncontrados = findViewById(R.id.efectuarSalidas_listView_YaEntrados);

        final TextView mTextViewTotalNuevos = findViewById(R.id.efectuarSalidas_textView_totalNuevo_Text);
        final TextView mTextViewTotalYaEntrados = findViewById(R.id.efectuarSalidas_textView_totalYaEntrados_Text);
        mEditTextCrotal = findViewById(R.id.efectuarSalidas_textView_Crotal);
        mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_TEXT);
        final TextView textViewPaisAnterior = findViewById(R.id.efectuarSalidas_textView_paisAnterior_Text);
        Button btnCompletarSalida = findViewById(R.id.efectuarSalidas_button_salida);

        // Back while editing the tag hands input back to the Bluetooth reader.
        mEditTextCrotal.setOnKeyBackListener(new EditTextExtended.OnKeyBackListener() {
            @Override
            public void onKeyBackPressed() {
                mEditTextCrotal.clearFocus();
                StartReadMessageFromBT();
            }
        });

        // captura el evento de introducción del crotal por teclado
        mEditTextCrotal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keyboard entry: processing, refilling the prefix and resuming Bluetooth all
                // depend on the action received and on mManual.
                Log.d(TAG, "onEditorAction -> actionId: "+Integer.toString(actionId));
                // Un Enter físico llega al pulsar y al soltar: se procesa solo al soltar.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) return true;
                // Only IME_NULL, IME_ACTION_DONE or the release of Enter trigger processing; any
                // other action skips to the Bluetooth resumption below.
                if (
                        (actionId == EditorInfo.IME_NULL) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event!= null &&
                                event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                ) {
                    String crotal = mEditTextCrotal.getText().toString().trim();
                    // An empty or whitespace-only field is consumed without processing.
                    if(crotal.isEmpty()){
                        Log.d(TAG, "No se ha introducido ningún crotal por teclado...");
                        return true;
                    }

                    // On success in manual mode the field is refilled with the country prefix and
                    // the keyboard is shown for the next tag; outside manual mode the field is
                    // cleared and Bluetooth resumes. A rejected tag stays in the field for
                    // correction.
                    if(procesarCrotalIntroducido(ProcesadorCodigosBarras.ETipoLectura.Manual, crotal)){
                        if(mManual){
                            // Añadimos al textView el prefijo del país por el cual estamos para
                            // agilizar la introducción manual del crotal.
                            mEditTextCrotal.setText("");
                            String codigoPaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();
                            // Prefix per country: PL gives PL005, ES gives ES0, other codes give
                            // the bare code, and the two special entries leave the field empty;
                            // both manual menu options use the same mapping.
                            switch (codigoPaisSeleccionado){
                                case COD_PAIS_VACIO:
                                case COD_PAIS_SIN_DETERMINAR:
                                    break;
                                case "PL":
                                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                                    break;
                                case "ES":
                                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                                    break;
                                default:
                                    mEditTextCrotal.setText(codigoPaisSeleccionado);
                                    break;
                            }

                            // situamos el cursos del textFielt al final del texto asignado
                            mEditTextCrotal.setSelection(mEditTextCrotal.length());

                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditTextCrotal, InputMethodManager.SHOW_IMPLICIT);
                            return true;
                        }else {
                            mEditTextCrotal.setText("");
                        }
                    }else {
                        Log.d(TAG, "El crotal procesado no es correcto.");
                        return true;
                    }
                }

                // Reanudamos la lectura Bluetooth
                if(!mManual)
                    StartReadMessageFromBT();

                // Returning false lets the editor run its default action after Bluetooth resumes.
                return false;
            }
        });

        // ADAPTADOR PARA LA EXPLOTACIÓN
        mAdapterExplotaciones = new ListadoExplotacionesAdapter(this);
        mSpinnerExplotaciones.setAdapter(mAdapterExplotaciones);

        // Each farm selection restarts the groups loader with that farm's id, so the group list
        // follows the selected farm.
        mSpinnerExplotaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ExplotacionEntity explotacionEntity = (ExplotacionEntity)adapterView.getSelectedItem();
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_GRUPOS_LOADER, explotacionEntity.getId());
                getLoaderManager().restartLoader(GRUPOS_LOADER, bundle, EfectuarSalidasActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //*********************************************************************

        // ADAPTADOR PARA LOS GRUPOS
        mAdapterGrupos = new ListadoGruposAdapter(this);
        mSpinnerGrupos.setAdapter(mAdapterGrupos);
        //*********************************************************************

        // ADAPTADOR PARA LOS TIPOS DE ANIMAL
        List<ItemTipoAnimal> listItemAnimal = new ArrayList<>();
        // Order matters: Macho at position 0, Hembra at 1 and the empty type at 2 are the
        // positions used when restoring the saved type below.
        itemTipoAnimal = new ItemTipoAnimal(ETipoAnimal.Macho, getResources().getString(R.string.tipo_animal_macho));
        listItemAnimal.add(itemTipoAnimal);
        itemTipoAnimal = new ItemTipoAnimal(ETipoAnimal.Hembra, getResources().getString(R.string.tipo_animal_hembra));
        listItemAnimal.add(itemTipoAnimal);
        itemTipoAnimal = new ItemTipoAnimal(ETipoAnimal.Vacio, "");
        listItemAnimal.add(itemTipoAnimal);
        ArrayAdapter<ItemTipoAnimal> mAdapterSexo = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listItemAnimal);
        mAdapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSexos.setAdapter(mAdapterSexo);

        //********************************************************************
        String tipoAnimal = mOptions.getmTipoAnimalGuardado();
        // A saved M selects position 0, H selects 1, any other value selects the empty type.
        if(tipoAnimal.equals("M"))
            mSpinnerSexos.setSelection(0);
        else if(tipoAnimal.equals("H"))
            mSpinnerSexos.setSelection(1);
        else
            mSpinnerSexos.setSelection(2);

        //********************************************************************
        mSpinnerSexos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each sex change is saved at once, using the item's text.
                String itemSpinnerTipoAnimal = adapterView.getItemAtPosition(i).toString();
                mOptions.setmTipoAnimalGuardado(itemSpinnerTipoAnimal);
                mSaveOptionsSalida.setmOpcions(mOptions);
                mSaveOptionsSalida.guardar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //********************************************************************

        // ADAPTADOR PARA LOS PAISES POSIBLES
        mListadoPaises = new ArrayList<>();
        String nombrePais = "";
        // Country labels come from every ECodigoPais constant, with the two special ones shown as
        // two spaces and ??. After sorting, the two-space label comes first and ?? second, since
        // space and ? both precede uppercase letters.
        for(ProcesadorCodigosBarras.ECodigoPais eCodigoPais : ProcesadorCodigosBarras.ECodigoPais.values()){
            switch (eCodigoPais){
                case Vacio:
                    nombrePais = COD_PAIS_VACIO;
                    break;
                case SinDeterminar:
                    nombrePais = COD_PAIS_SIN_DETERMINAR;
                    break;
                default:
                    nombrePais = eCodigoPais.name();
                    break;
            }
            mListadoPaises.add(nombrePais);
        }
        Collections.sort(mListadoPaises);
        ArrayAdapter<String> mAdapterPaises = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mListadoPaises);
        mAdapterPaises.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPaises.setAdapter(mAdapterPaises);
        //*********************************************************************
        int i;
        // Selects the saved country by label; if none matches, the spinner keeps its first entry,
        // the empty one.
        String codigoPaisGuardado = mOptions.getmCodigoPaisGuardado();
        for(i=0; i<mSpinnerPaises.getCount(); i++){
            if(codigoPaisGuardado.equals(mSpinnerPaises.getItemAtPosition(i).toString())){
                mSpinnerPaises.setSelection(i);
                break;
            }
        }
        mSpinnerPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // In manual mode a new country replaces the field text with the bare code. The
                // choice is saved, and only real country codes are stored in
                // mCodigoPaisSeleccionado.
                String codigoPais = (String) adapterView.getItemAtPosition(i);
                if(mManual){
                    mEditTextCrotal.requestFocus();
                    mEditTextCrotal.setText(codigoPais);
                    mEditTextCrotal.setSelection(mEditTextCrotal.length());
                }

                mOptions.setmCodigoPaisGuardado(codigoPais);
                mSaveOptionsSalida.setmOpcions(mOptions);
                mSaveOptionsSalida.guardar();

                if(!codigoPais.equals(COD_PAIS_VACIO) && !codigoPais.equals(COD_PAIS_SIN_DETERMINAR))
                    mCodigoPaisSeleccionado = codigoPais;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //*********************************************************************

        // ADAPTADOR PARA LOS CROTALES INTRODUCIDOS
        mListaCrotalesEntrados = new ArrayList<>();
        // Every change to this list is followed by notifyDataSetChanged on the adapter, which
        // refreshes the view and fires the observer below.
        listViewAdapterEntrados = new ListViewRowBaseAdapter(this, mListaCrotalesEntrados);
        mListViewEntrados.setAdapter(listViewAdapterEntrados);

        // Activamos los listeners que responderá cuando se haga click.
        mListViewEntrados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a found row opens a menu to edit its weight or remove it; the row
                // position travels as the dialog's tag to onOptionClick.
                String titulo;
                List<ItemOption> listItemOptions = new ArrayList<>();
                ItemOption itemOption = new ItemOption(getString(R.string.menu_contextual_opcion_editar_peso),
                        ID_OPCION_EDITAR_PESO_ENTRADOS);
                listItemOptions.add(itemOption);
                itemOption = new ItemOption(getString(R.string.menu_contextual_opcion_eliminar),
                        ID_OPCION_ELIMINAR_ENTRADOS);
                listItemOptions.add(itemOption);

                titulo = String.format("%s - %s", listViewAdapterEntrados.getItem(position).toString(),
                        getString(R.string.efectuarSalidas_textView_entrados));
                FloatingContextMenuDialog floatingContextMenuDialog =
                        FloatingContextMenuDialog.create().setObjectTag(position).setTitle(titulo).setOptions(listItemOptions);

                floatingContextMenuDialog.show(getFragmentManager(), null);
            }
        });

        listViewAdapterEntrados.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Keeps the found count shown and enables the farm and group spinners only while
                // the found list is empty, so records are not looked up under a different farm or
                // group during a session.
                super.onChanged();
                mTextViewTotalNuevos.setText(Integer.toString(mListaCrotalesEntrados.size()));
                mSpinnerExplotaciones.setEnabled(mListaCrotalesEntrados.size() == 0);
                mSpinnerGrupos.setEnabled(mListaCrotalesEntrados.size() == 0);
            }
        });
        //*********************************************************************

        // ADAPTADOR PARA LOS CROTALES NO ENCONTRADOS
        mListaCrotalesNoEncontrados = new ArrayList<>();
        listViewAdapterNoEncontrados = new ListViewRowBaseAdapter(this, mListaCrotalesNoEncontrados);
        mListViewNoEncontrados.setAdapter(listViewAdapterNoEncontrados);

        mListViewNoEncontrados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same menu for not-found rows, with their own option ids.
                String titulo;
                List<ItemOption> listItemOptions = new ArrayList<>();
                ItemOption itemOption = new ItemOption(getString(R.string.menu_contextual_opcion_editar_peso),
                        ID_OPCION_EDITAR_PESO_NO_ENCONTRADOS);
                listItemOptions.add(itemOption);
                itemOption = new ItemOption(getString(R.string.menu_contextual_opcion_eliminar),
                        ID_OPCION_ELIMINAR_NO_ENCONTRADOS);
                listItemOptions.add(itemOption);

                titulo = String.format("%s - %s", listViewAdapterNoEncontrados.getItem(position).toString(),
                        getString(R.string.efectuarSalidas_textView_noEncontrados));
                FloatingContextMenuDialog floatingContextMenuDialog =
                        FloatingContextMenuDialog.create().setObjectTag(position).setTitle(titulo).setOptions(listItemOptions);

                floatingContextMenuDialog.show(getFragmentManager(), null);
            }
        });

        listViewAdapterNoEncontrados.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The not-found count is updated, but this list does not lock the spinners.
                super.onChanged();
                mTextViewTotalYaEntrados.setText(Integer.toString(mListaCrotalesNoEncontrados.size()));
            }
        });

        //*********************************************************************
        textViewPaisAnterior.setText(mOptions.getmCodigoPaisAntiguoGuardado());
        // The label shows the previous country, and tapping swaps it with the current one: with FR
        // selected and ES in the label, after a tap the label shows FR, the spinner moves to ES,
        // and both values are saved.
        textViewPaisAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String codigoPaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();
                String codigoPaisAntiguo = ((TextView)view).getText().toString();
                mOptions.setmCodigoPaisAntiguoGuardado(codigoPaisSeleccionado);
                mOptions.setmCodigoPaisGuardado(codigoPaisAntiguo);
                mSaveOptionsSalida.setmOpcions(mOptions);
                mSaveOptionsSalida.guardar();
                // Intercambiamos el texto del país anterior por el código seleccionado.
                ((TextView)view).setText(codigoPaisSeleccionado);

                // Si había un código de país anterior, se selecciona en el spinner.
                if(!codigoPaisAntiguo.equals("")) {
                    // The spinner moves only when the previous code is one of its labels; an empty
                    // label just takes the current code.
                    int index = mListadoPaises.indexOf(codigoPaisAntiguo);
                    if(index != -1) {
                        mSpinnerPaises.setSelection(index);

                        // Actualizamos el code Text Editor
                        if (mManual) {
                            mEditTextCrotal.requestFocus();
                            mEditTextCrotal.setText(codigoPaisSeleccionado);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            mEditTextCrotal.setSelection(mEditTextCrotal.length());
                        }
                    }
                }
            }
        });

        // Al hacer click sobre el boton, se procede a solicitar el nombre del archivo.
        btnCompletarSalida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both lists empty only a toast is shown; otherwise the naming and saving
                // flow starts.
                if(mListaCrotalesEntrados.size() == 0 && mListaCrotalesNoEncontrados.size()==0) {
                    ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                    showToastWithTone(R.string.msg_sin_salidas);
                }else {
                    solicitarNombreArchivoSalidas();
                }
            }
        });
        //********************************************************************

        registerForContextMenu(mListViewEntrados);
        registerForContextMenu(mListViewNoEncontrados);

        // Se inicializa el Loader de EXPLOTACIONES (el Loader de GRUPOS se inicia
        // al seleccionar una explotación en el spinner)
        getLoaderManager().initLoader(EXPLOTACIONES_LOADER, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /* ########################################################################################
    *                                           MENU
    *  ####################################################################################### */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_efectuar_salidas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.menu_efecutarSalidas_opcion_manual:
            {
                // Manual text entry: requires farm and group, switches to text input, prefills the
                // country prefix, forces the keyboard open and puts the cursor after the prefix;
                // mManual stays set afterwards.
                Log.d(TAG, "onOptionsItemSelected -> Modo Manual");
                if(continuarCapturaCrotal()) {
                    mManual = true;
                    mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    mEditTextCrotal.setText("");
                    // Añadimos al textView el prefijo del país por el cual estamos para
                    // agilizar la introducción manual del crotal.
                    String codigoPaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();
                    switch (codigoPaisSeleccionado){
                        case COD_PAIS_VACIO:
                        case COD_PAIS_SIN_DETERMINAR:
                            break;
                        case "PL":
                            mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                            break;
                        case "ES":
                            mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                            break;
                        default:
                            mEditTextCrotal.setText(codigoPaisSeleccionado);
                            break;
                    }

                    mEditTextCrotal.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mEditTextCrotal.requestFocus();
                    // situamos el cursos del textFielt al final del texto asignado
                    mEditTextCrotal.setSelection(mEditTextCrotal.length());
                }
                return true;
            }

            case R.id.menu_efecutarSalidas_opcion_manual_numeric:
            {
                // Same as the text option but with a numeric keyboard.
                Log.d(TAG, "onOptionsItemSelected -> Modo Manual");
                if(continuarCapturaCrotal()) {
                    mManual = true;
                    mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    mEditTextCrotal.setText("");
                    // Añadimos al textView el prefijo del país por el cual estamos para
                    // agilizar la introducción manual del crotal.
                    String codigoPaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();
                    switch (codigoPaisSeleccionado){
                        case COD_PAIS_VACIO:
                        case COD_PAIS_SIN_DETERMINAR:
                            break;
                        case "PL":
                            mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                            break;
                        case "ES":
                            mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                            break;
                        default:
                            mEditTextCrotal.setText(codigoPaisSeleccionado);
                            break;
                    }

                    mEditTextCrotal.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mEditTextCrotal.requestFocus();
                    // situamos el cursos del textFielt al final del texto asignado
                    mEditTextCrotal.setSelection(mEditTextCrotal.length());
                }
                return true;
            }
            case R.id.menu_efecutarSalidas_opcion_reconectar:
            {
                // Reconnects the reader, then resumes reading.
                conectarDispositivoBT();
                StartReadMessageFromBT();
                return true;
            }
            case R.id.menu_efecutarSalidas_opcion_modo: {
                Log.d(TAG, "onOptionsItemSelected -> Cambio modo (Eliminar / Insertar)");
                // Reading stops while the mode question is open; either answer resumes it in the
                // dialog callbacks.
                StopReadMessageFromBT();
                String strMessage = getResources().getString(R.string.msg_desea_cambiar);
                if(mModoInsercion)
                    strMessage += " \'" + getResources().getString(R.string.texto_modo_eliminacion) + "\'?";
                else
                    strMessage += " \'" + getResources().getString(R.string.texto_modo_insercion) + "\'?";
                ConfirmacionDialog.create().setTexto(strMessage)
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_MODO);
                return true;
            }

            case R.id.menu_efecutarSalidas_opcion_nuevos: {
                // Nothing to show when no animal was created this session.
                if(mListadoAnimalesCreados.size() == 0){
                    showToastWithTone(R.string.msg_aviso_no_existen_crotales_nuevos);
                    return true;
                }
                StopReadMessageFromBT();
                // La lectura se reanuda al cerrar el listado.
                ListadoNuevosAnimalesDialog.create().setListadoCrotales(mListadoAnimalesCreados)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                StartReadMessageFromBT();
                            }
                        })
                        .show(getFragmentManager(), null);

                return true;
            }

            case R.id.menu_delete_crotals:{
                // The deletion of all crotal records runs in onDialogPositiveClick only after this
                // confirmation.
                ConfirmacionDialog.create().setTexto(getString(R.string.menu_opcion_delete_crotals_confirm))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_DELETE);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /* ########################################################################################
    *                                  CALLbACKS LOADER
    *  ####################################################################################### */

    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle args) {
        // Each loader starts at once through forceLoad. The groups loader needs args holding the
        // farm id, which only the farm spinner's restartLoader supplies.
        Loader<List<? extends BaseEntity>> loader = null;
        switch (id){
            case EXPLOTACIONES_LOADER:
                Log.d(TAG, "onCreateLoader --> EXPLOTACIONES_LOADER");
                loader = new ListadoExplotacionesLoader(getBaseContext());
                loader.forceLoad();
                break;

            case GRUPOS_LOADER:
                Log.d(TAG, "onCreateLoader --> GRUPOS_LOADER");
                String idExplotacion = args.getString(BUNDLE_KEY_GRUPOS_LOADER);
                loader = new ListadoGruposLoader(getBaseContext());
                ((ListadoGruposLoader)loader).setCodigoExplotacion(idExplotacion);
                loader.forceLoad();
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> data) {
        if(loader instanceof ListadoExplotacionesLoader) {
            mAdapterExplotaciones.setData((List<ExplotacionEntity>) data);

            // With an opened file, the farm of its first animal is found by tag alone and selected
            // if it is in the list, else the first farm; that selection fires the groups loader,
            // which then preselects the file's group.
            if(mNombreArchivoSalida != null) {
                GestorArchivoAnimalesSalida gestorArchivoAnimalesSalida = new GestorArchivoAnimalesSalida(mNombreArchivoSalida);
                gestorArchivoAnimalesSalida.cargar();
                // **************************************************
                String crotal = gestorArchivoAnimalesSalida.getListaAnimales().get(0).getCrotal();
                BD db = new BD(this);
                CrotalEntity crotalEntity = db.obtenerCrotal(crotal);
                if (crotalEntity != null) {
                    mIdExplotacionArchivoSalida = crotalEntity.getIdExplotacion();
                    mIdGrupoArchivoSalida = crotalEntity.getIdGrupo();
                    boolean bEncontrado = false;
                    for (int i = 0; i < data.size(); i++) {
                        if (((ExplotacionEntity) data.get(i)).getId().equals(mIdExplotacionArchivoSalida)) {
                            bEncontrado = true;
                            mSpinnerExplotaciones.setSelection(i);
                            break;
                        }
                    }

                    if (!bEncontrado) {
                        mSpinnerExplotaciones.setSelection(0);
                    }
                }
                // **************************************************

                for (ArchivoAnimalesSalidaEntity archivoAnimalesSalidaEntity : gestorArchivoAnimalesSalida.getListaAnimales()) {
                    // Every animal of the file goes into the found list, an empty weight read as 0
                    // and the type mapped by obtenerTipusAnimal; no database check is made here.
                    ItemListViewCrotal itemListViewCrotal = new ItemListViewCrotal();
                    itemListViewCrotal.setCrotal(archivoAnimalesSalidaEntity.getCrotal());
                    itemListViewCrotal.setPesoAnimal(!archivoAnimalesSalidaEntity.getPeso().isEmpty()?Float.parseFloat(archivoAnimalesSalidaEntity.getPeso()):0);
                    itemListViewCrotal.setTipusAnimal(obtenerTipusAnimal(archivoAnimalesSalidaEntity.getTipusAnimal()));
                    mListaCrotalesEntrados.add(itemListViewCrotal);
                    ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                }
            }
        }
        else if(loader instanceof ListadoGruposLoader){

            // An empty group is appended to every result and selected by default, being last; a
            // group from an opened file takes its place when present.
            GrupoEntity grupoEntity = new GrupoEntity();
            grupoEntity.setId(ID_GRUPO_VACIO);
            grupoEntity.setDescripcion("");
            ((List<GrupoEntity>)data).add(grupoEntity);
            mAdapterGrupos.setData((List<GrupoEntity>) data);

            int posicionGrupo = data.size()-1;
            if(mIdGrupoArchivoSalida != null && !mIdGrupoArchivoSalida.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    if (((GrupoEntity) data.get(i)).getId().equals(mIdGrupoArchivoSalida)) {
                        posicionGrupo = i;
                        break;
                    }
                }
            }

            mSpinnerGrupos.setSelection(posicionGrupo);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        Log.d(TAG, "onLoaderReset --> " + loader.getClass().getName());

        // Clears the adapters' data when a loader is reset.
        if(loader instanceof ListadoExplotacionesLoader)
            mAdapterExplotaciones.setData(null);
        else if(loader instanceof ListadoGruposLoader)
            mAdapterGrupos.setData(null);
    }

    /* ########################################################################################
    *                                   CALLbACKS DIALOGS
    *  ####################################################################################### */

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {
        // super handles the base class's own dialogs first; every path through this switch ends by
        // restarting Bluetooth reading.
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialogFragment.getTag() + ")");
        // Los diálogos de conexión BT de la clase base se atienden allí.
        super.onDialogPositiveClick(dialogFragment);
        switch (dialogFragment.getTag()){
            case CONFIRMACION_DIALOG_SALIR_CON_ANIMALES:
                // Adapters are detached before finishing.
                mListViewNoEncontrados.setAdapter(null);
                mListViewEntrados.setAdapter(null);
                finish();
                break;

            case CONFIRMACION_DIALOG_DELETE:
            {
                BD db = new BD(this);
                // Deletes crotal records through BD.eliminarCrotales; the lists on screen are not
                // cleared.
                db.eliminarCrotales();
                Toast.makeText(getApplicationContext(), R.string.opcionesFragment_crotal_toast,
                        Toast.LENGTH_SHORT).show();
                break;
            }

            case CONFIRMACION_DIALOG_MODO:
            {
                // Only a confirmation changes the mode, and the label text and color are updated
                // to match. Context.getColor exists from API 23, so older versions use
                // Resources.getColor.
                mModoInsercion = !mModoInsercion;
                // Asignamos los valores correspondientes al textView indicativo del modo de trabajo
                int nResModo, nResColor;
                int nVersion = Build.VERSION.SDK_INT;
                if(mModoInsercion) {
                    nResModo = R.string.texto_modo_insercion;
                    nResColor = R.color.colorTextoModoInsercion;
                } else {
                    nResModo = R.string.texto_modo_eliminacion;
                    nResColor = R.color.colorTextoModoEliminacion;
                }

                int color;
                if(nVersion>= Build.VERSION_CODES.M)
                    color = getBaseContext().getColor(nResColor);
                else
                    color = getResources().getColor(nResColor);

                mTextViewModo.setText(getResources().getString(nResModo));
                mTextViewModo.setTextColor(color);
                break;
            }

            case CONFIRMACION_DIALOG_ELIMINAR_CROTAL_NO_ENCONTRADO:
                // The pending row is removed, the index reset and the view refreshed; -1 means
                // nothing is pending.
                if(indexCrotalAEliminar > -1) {
                    mListaCrotalesNoEncontrados.remove(indexCrotalAEliminar);
                    indexCrotalAEliminar = -1;
                    ((ListViewRowBaseAdapter) mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();
                }
                break;

            case CONFIRMACION_DIALOG_ELIMINAR_CROTAL_ENTRADO:
                if(indexCrotalAEliminar > -1) {
                    // Removing an entrado, like a no-encontrado, only takes it off the list; the
                    // animal's database record stays.
                    mListaCrotalesEntrados.remove(indexCrotalAEliminar);
                    indexCrotalAEliminar = -1;
                    ((ListViewRowBaseAdapter) mListViewEntrados.getAdapter()).notifyDataSetChanged();
                }
                break;

            case CONFIRMACION_DIALOG_SALIDA_COMPLETADA:
            {
                // Yes on completion generates the file without the dot prefix, then handles the
                // download count.
                ConfirmacionDialog confirmacionDialog = (ConfirmacionDialog)dialogFragment;
                List<Object> objectTag = (List<Object>) confirmacionDialog.getObjectTag();
                generarArchivoSalida(true, (SalidaEntity) objectTag.get(0), (String) objectTag.get(1), (boolean) objectTag.get(2));
                gestionarDescargasSegunTipoUsuario();
                break;
            }

            case PESO_ANIMAL_ENTRADO_DIALOG:
            case PESO_ANIMAL_NO_ENCONTRADO_DIALOG:
            {
                // The dialog carries the row index it was opened for, and its tag names the list.
                // The new weight updates the item and, when a record exists for the current farm
                // and group, sets its pesS and sets preMarca true.
                int index = ((PesoAnimalDialog)dialogFragment).getIndexAnimal();
                float pesoAnimal = ((PesoAnimalDialog)dialogFragment).getPesoAnimal();
                ItemListViewCrotal itemListViewCrotal;

                if(dialogFragment.getTag().equals(PESO_ANIMAL_ENTRADO_DIALOG))
                    // Se ha editado el peso de un animal entrado.
                    itemListViewCrotal = mListaCrotalesEntrados.get(index);
                else
                    // Se ha editado el peso de un animal no encontrado.
                    itemListViewCrotal = mListaCrotalesNoEncontrados.get(index);

                // Actualizamos el peso
                itemListViewCrotal.setPesoAnimal(pesoAnimal);

                BD db = new BD(this);
                CrotalEntity crotalEntity = db.obtenerCrotal(((ExplotacionEntity)mSpinnerExplotaciones.getSelectedItem()).getId(),
                        ((GrupoEntity)mSpinnerGrupos.getSelectedItem()).getId(), itemListViewCrotal.getCrotal());
                if(crotalEntity != null) {
                    crotalEntity.setPesS(pesoAnimal);
                    crotalEntity.setPreMarca(true);
                    db.guardarCrotal(crotalEntity);
                }
                break;
            }

            case NOMBRE_ARCHIVO_SALIDA_DIALOG:
            {
                NombreArchivoDialog nombreArchivoDialog = (NombreArchivoDialog) dialogFragment;
                // The chosen name is checked against the exit index: when comprobarNombreArchivo
                // returns true the name is refused with a toast and alert tone, otherwise
                // completion is asked with the tag [salida, name, false].
                GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
                if(!gestorArchivoIndiceArchivos.comprobarNombreArchivo(nombreArchivoDialog.getNombreArchivo())) {
                    List<Object> data = new ArrayList<>();
                    data.add(nombreArchivoDialog.getObjectTag());
                    data.add(nombreArchivoDialog.getNombreArchivo());
                    data.add(false);
                    ConfirmacionDialog.create().setTexto(getResources().getString(R.string.efectuarSalidas_msg_salida_completada))
                            .setTextoBotonAceptar(getString(R.string.btn_si))
                            .setTextoBotonCancelar(getString(R.string.btn_no)).setObjectTag(data)
                            .show(getFragmentManager(), CONFIRMACION_DIALOG_SALIDA_COMPLETADA);
                }else {
                    showToastWithTone(getResources().getString(R.string.msg_filename_repeated));
                    generarTonoAlerta();
                }
                break;
            }

            case ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS:
            {
                // Chains the demo warning into the end-of-trial warning.
                AdvertenciaDialog.create().setTexto(getResources().getString(R.string.msg_aviso_registre_aplicacion))
                        .show(getFragmentManager(), ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO);
                break;
            }

            case ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO:
            {
                // Closes this activity and those below it in the task.
                finishAffinity();
                break;
            }

            case CONFIRMACION_DIALOG_CREAR_OTRA_SALIDA:
            {
                // Starts another exit: clears both lists and the created-animals list, and forgets
                // the opened file so the next completion asks for a new name; the farm and group
                // adapters keep their data.
                mListadoAnimalesCreados.clear();
                mListaCrotalesEntrados.clear();
                ((ListViewRowBaseAdapter)mListViewEntrados.getAdapter()).notifyDataSetChanged();
                mListaCrotalesNoEncontrados.clear();
                ((ListViewRowBaseAdapter)mListViewNoEncontrados.getAdapter()).notifyDataSetChanged();
                mNombreArchivoSalida = null;
                // No se borra el adapter.
                mIdExplotacionArchivoSalida = null;
                mIdGrupoArchivoSalida = null;
                break;
            }
        }

        // Reanudamos la lectura Bluetooth
        StartReadMessageFromBT();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {
        // Only the default case resumes Bluetooth; a no on completion still generates the file,
        // with the dot prefix.
        super.onDialogNegativeClick(dialogFragment);
        String tag = dialogFragment.getTag();
        switch (tag){
            case CONFIRMACION_DIALOG_SALIDA_COMPLETADA:
            {
                ConfirmacionDialog confirmacionDialog = (ConfirmacionDialog)dialogFragment;
                List<Object> objectTag = (List<Object>) confirmacionDialog.getObjectTag();
                generarArchivoSalida(false, (SalidaEntity) objectTag.get(0), (String) objectTag.get(1), (boolean) objectTag.get(2));
                gestionarDescargasSegunTipoUsuario();

                break;
            }

            case NOMBRE_ARCHIVO_SALIDA_DIALOG:
                // Se cancela sin generar el archivo
                break;
            // Declining another exit closes the activity; cancelling the name dialog above leaves
            // the lists as they are.
            case CONFIRMACION_DIALOG_CREAR_OTRA_SALIDA:
            {
                // Se ha decidido cerrar la salida. Se habrán guardado los cambios en el archivo
                finish();
                break;
            }
            default:
                // Reanudamos la lectura Bluetooth
                StartReadMessageFromBT();
                break;
        }
    }

    /* ********************************************************
     *                   FloatingContextMenuDialogListener
     *  ******************************************************** */
    /**
     *  Función que suministra el id de la opción seleccionada en el listado y proporciona
     *  además el código con el cual se ha identificado el menú dialog.
     *
     * @param dialogFragment: DialogFragment que ha lanzado la notificación
     * @param idOpcionSeleccionada: Integer con el valor de la opción seleccionada
     */
    @Override
    public void onOptionClick(DialogFragment dialogFragment, int idOpcionSeleccionada) {
        // The tag holds the row position given when the menu opened, and it indexes the list named
        // by the option id. Reading stops before each follow-up dialog and resumes in the dialog
        // callbacks.
        int index = (int)((FloatingContextMenuDialog)dialogFragment).getObjectTag();
        switch (idOpcionSeleccionada){
            case ID_OPCION_EDITAR_PESO_ENTRADOS:
            {
                ItemListViewCrotal itemListViewCrotal = mListaCrotalesEntrados.get(index);
                StopReadMessageFromBT();
                // The weight dialog receives the row index and the current weight; its tag routes
                // the result to the found list.
                PesoAnimalDialog pesoAnimalDialog = new PesoAnimalDialog();
                pesoAnimalDialog.setIndexAnimal(index);
                pesoAnimalDialog.setPesoAnimal(itemListViewCrotal.getPesoAnimal());
                pesoAnimalDialog.show(getFragmentManager(), PESO_ANIMAL_ENTRADO_DIALOG);
                break;
            }

            case ID_OPCION_ELIMINAR_ENTRADOS:
            {
                StopReadMessageFromBT();
                // Remembers the row until the confirmation is answered.
                indexCrotalAEliminar = index;
                ConfirmacionDialog.create().setTexto(getResources().getString(R.string.efectuarSalidas_msg_elimnar_de_lista))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_CROTAL_ENTRADO);
                break;
            }

            case ID_OPCION_EDITAR_PESO_NO_ENCONTRADOS:
            {
                ItemListViewCrotal itemListViewCrotal = mListaCrotalesNoEncontrados.get(index);
                StopReadMessageFromBT();
                PesoAnimalDialog pesoAnimalDialog = new PesoAnimalDialog();
                pesoAnimalDialog.setIndexAnimal(index);
                pesoAnimalDialog.setPesoAnimal(itemListViewCrotal.getPesoAnimal());
                pesoAnimalDialog.show(getFragmentManager(), PESO_ANIMAL_NO_ENCONTRADO_DIALOG);
                break;
            }

            case ID_OPCION_ELIMINAR_NO_ENCONTRADOS:
            {
                StopReadMessageFromBT();
                indexCrotalAEliminar = index;
                ConfirmacionDialog.create().setTexto(getResources().getString(R.string.efectuarSalidas_msg_elimnar_de_lista))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_CROTAL_NO_ENCONTRADO);
                break;
            }
        }
    }
}
