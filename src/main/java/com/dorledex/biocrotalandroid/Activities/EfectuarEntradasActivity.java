/*
 * Collects animal ear-tag codes from a Bluetooth reader or from keyboard entry and sorts each one
 * into a "Nuevos" list (no database record for the chosen farm and group) or a "Ya entrados" list
 * (a record exists and has not left). The farm spinner's selection restarts the group loader, and
 * every group load ends by adding and selecting an empty group. A mode flag switches scanning
 * between adding and removing codes. When the user confirms, the "Nuevos" animals are written to
 * the database and to a named text file. The flow runs from the Entrada button to the file-name
 * dialog, then file generation, then the download count and a "create another" question. Every
 * dialog reports back through onDialogPositiveClick or onDialogNegativeClick, which switch on the
 * dialog's fragment tag and usually restart Bluetooth reading.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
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
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesEntrada;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.GestorSaveOptionsEntrada;
import com.dorledex.biocrotalandroid.Core.Comun.ProcesadorCodigosBarras;
import com.dorledex.biocrotalandroid.Core.Comun.ProcesadorCodigosBarras.ECodigoPais;
import com.dorledex.biocrotalandroid.Core.Comun.ProcesadorCodigosBarras.ETipoLectura;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoExplotacionesLoader;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoGruposLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesEntradaEntity;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.Core.Model.SalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SaveOptionsEntradaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.Core.Views.EditTextExtended;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as the loader callback for both the farm and group loaders and as the listener for five
 * dialog types. Each dialog is told apart only by the tag string passed to show(), so those tags
 * are what route a confirmation to the right branch.
 */
public class EfectuarEntradasActivity extends BioCrotalActivityBTBase implements LoaderManager.LoaderCallbacks<List<? extends BaseEntity>>,
        ConfirmacionDialog.ConfirmacionDialogListener, PesoAnimalDialog.PesoAnimalDialogListener, NombreArchivoDialog.NombreArchivoDialogListener,
        AdvertenciaDialog.AdvertenciaDialogListener, FloatingContextMenuDialog.FloatingContextMenuDialogListener {

    /**
     * Log tag shared by every Log.d call in this activity.
     */
    private static final String TAG = "EfectuarEntradasAct";

    /**
     * Loader ids passed to initLoader/restartLoader and switched on in onCreateLoader; they must
     * stay distinct or a group request would build a farm loader.
     */
    private static final int EXPLOTACIONES_LOADER = 1;
    private static final int GRUPOS_LOADER = 2;
    /**
     * Option ids carried by FloatingContextMenuDialog items and switched on in onOptionClick. Ids
     * 1 and 2 are offered only for "Nuevos" rows and id 3 only for "Ya entrados" rows, so each id
     * also implies which list the row index refers to.
     */
    private static final int ID_OPCION_EDITAR_PESO_NUEVO = 1;
    private static final int ID_OPCION_ELIMINAR_NUEVO = 2;
    private static final int ID_OPCION_ELIMINAR_YA_ENTRADO = 3;

    /**
     * Bundle key that carries the selected farm id from the farm spinner listener to
     * onCreateLoader for GRUPOS_LOADER.
     */
    private static final String BUNDLE_KEY_GRUPOS_LOADER = "key_grupos_loader_codigo_explotacion";
    /**
     * Fragment tags for the dialogs. onDialogPositiveClick and onDialogNegativeClick switch on
     * dialog.getTag(), so each value must be unique and must match the tag used when the dialog
     * was shown.
     */
    private static final String CONFIRMACION_DIALOG_MODO = "ConfirmacionDialogModo";
    private static final String CONFIRMACION_DIALOG_SALIR_CON_ANIMALES = "ConfirmacionSalidaConAnimales";
    private static final String CONFIRMACION_DIALOG_ELIMINAR_CROTAL_YA_ENTRADOS = "ConfirmacionDialogEliminarCrotalYaEntrados";
    private static final String CONFIRMACION_DIALOG_ELIMINAR_CROTAL_NUEVO = "ConfirmacionDialogEliminarCrotalNuevo";
    private static final String CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA = "ConfirmacionDialogCrearOtraEntrada";
    private static final String PESO_ANIMAL_DIALOG = "PesoAnimalDialog";
    private static final String NOMBRE_ARCHIVO_DIALOG = "NombreArchivoDialog";
    /**
     * The AdvertenciaDialog tags are handled in onDialogPositiveClick as well, so the warning
     * dialogs report through the same confirmation callback. A positive click on the downloads
     * warning opens the trial-ended warning, whose positive click closes the app.
     */
    private static final String ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO = "AdvertenciaPeriodoPruebaFinalizado";
    private static final String ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS = "AdvertenciaDescargasSuperadasDialog";

    // Valores para las opciones del Spinner con el listado de países
    private static final String COD_PAIS_SIN_DETERMINAR = "??";
    /**
     * Spinner labels standing for ECodigoPais.SinDeterminar and ECodigoPais.Vacio.
     * obtenerCodigoPaisSeleccionado maps them back to the enum, and the manual-entry prefill code
     * skips both so the text box is left empty for them.
     */
    private static final String COD_PAIS_VACIO = "  ";
    // ID del grupo vacío.
    private static final String ID_GRUPO_VACIO = "VACIO";

    /**
     * Set to true by either manual menu option and never set back to false in this class. While
     * true, a country change and each accepted typed code refill the text box with a country
     * prefix.
     */
    private boolean mManual = false;
    /**
     * True means scanned codes are added to a list, false means they are removed. It is flipped
     * only in the CONFIRMACION_DIALOG_MODO branch of onDialogPositiveClick.
     */
    private boolean mModoInsercion = true;

    /**
     * Header label showing the current mode; its text and color are replaced whenever the mode is
     * toggled.
     */
    private TextView mTextViewModo = null;
    private Spinner mSpinnerExplotaciones;
    /**
     * Farm and group adapters receive loader results in onLoadFinished and are cleared in
     * onLoaderReset.
     */
    private ListadoExplotacionesAdapter mAdapterExplotaciones;

    private Spinner mSpinnerGrupos;
    private ListadoGruposAdapter mAdapterGrupos;

    private Spinner mSpinnerPaises;
    /**
     * The two ListViews wrap mListaCrotalesNuevos and mListaCrotalesYaEntrados. Code changes those
     * lists directly and then calls notifyDataSetChanged on the adapter to refresh the view.
     */
    private ListView mListViewNuevos;
    private ListView mListViewYaEntrados;

    /**
     * Text box for manual entry. Its editor action sends typed codes to procesarCrotalIntroducido
     * with ETipoLectura.Manual.
     */
    private EditTextExtended mEditTextCrotal;
    private Button mButtonEntrada;

    /**
     * Loaded once in onCreate. It is saved again on every country spinner change and every click
     * on the previous-country label.
     */
    private GestorSaveOptionsEntrada mSaveOptionsEntrada;
    // Contendrá los valores de las opciones que se deben guardar para el caso de procesar Entradas.
    private SaveOptionsEntradaEntity mOptions;

    /**
     * Sorted country labels that back the country spinner adapter. A label's index here equals its
     * spinner position, which the previous-country click handler relies on.
     */
    private List<String> mListadoPaises;
    /**
     * Only "Nuevos" items are written to the database and the output file. "Ya entrados" items are
     * listed so duplicates can be detected, but they are never saved. Both lists are searched with
     * contains/indexOf on probe items, so matching depends on ItemListViewCrotal's equality.
     */
    private List<ItemListViewCrotal> mListaCrotalesNuevos;
    private List<ItemListViewCrotal> mListaCrotalesYaEntrados;

    // Variable con el índice del animal a eliminar de la lista.
    private int indexCrotalAEliminar = -1;
    // Último código de país seleccionado que no es "sin determinar" ni vacío.
    private String mCodigoPaisSeleccionado = "";


    /**
     * Comprueba si un código existe en las listas de "Nuevos" o "Ya entrados". En caso afirmativo,
     * devuelve true, de lo contrario false.
     *
     * @param crotalAProcesar código del crotal a buscar.
     * @return True, si existe. False, en caso contrario.
     */
    private boolean crotalYaExisteEnListas(String crotalAProcesar) {

        // The probe item carries only the code, so a match depends on how
        // ItemListViewCrotal.equals compares items.
        ItemListViewCrotal newItem = new ItemListViewCrotal();
        newItem.setCrotal(crotalAProcesar);

        // A code present in either list counts. Insert mode therefore refuses it, and delete mode
        // accepts it for removal.
        return (mListaCrotalesNuevos.contains(newItem) || mListaCrotalesYaEntrados.contains(newItem));
    }

    /**
     * Devuelve el Codigo País seleccionado en el Spinner de países.
     *
     * @return Código de país.
     */
    private ECodigoPais obtenerCodigoPaisSeleccionado() {
        ECodigoPais codPais;
        // The country spinner is filled in onCreate from every ECodigoPais value, so it always has
        // an item to return here.
        String codPaisSeleccionado = mSpinnerPaises.getSelectedItem().toString();

        try {
            // Maps a label back to the enum. COD_PAIS_SIN_DETERMINAR gives SinDeterminar,
            // COD_PAIS_VACIO gives Vacio, and any other label is looked up by constant name, so
            // "ES" gives ECodigoPais.ES.
            switch (codPaisSeleccionado) {
                case COD_PAIS_SIN_DETERMINAR:
                    codPais = ECodigoPais.SinDeterminar;
                    break;
                case COD_PAIS_VACIO:
                    codPais = ECodigoPais.Vacio;
                    break;
                default:
                    codPais = ECodigoPais.valueOf(codPaisSeleccionado);
                    break;
            }
        } catch (Exception ex) {
            // valueOf throws when a label matches no enum constant; any such failure falls back to
            // SinDeterminar rather than stopping the scan.
            codPais = ECodigoPais.SinDeterminar;
        }

        return codPais;
    }

    /**
     * Procesa el código introducido y lo añade a la lista correspondiente, según el modo de trabajo.
     *
     * @param strCrotal Crotal a procesar.
     * @return True, si el proceso se ha realizado correctamente. False, en caso contrario.
     */
    private boolean procesarCrotalIntroducido(ETipoLectura tipoLectura, String strCrotal) {

        Log.d(TAG, "procesarCrotalIntroducido en Modo " + (this.mModoInsercion ? "Inserción" : "Eliminación"));

        // The selected country is passed to the barcode processor, so the same raw reading can
        // normalise differently depending on the spinner.
        ECodigoPais codPaisSeleccionado = obtenerCodigoPaisSeleccionado();

        // Procesamos el código antes de ser introducido en la lista.
        String crotalAProcesar = ProcesadorCodigosBarras.ProcesarCodigoBarrasPuro(
                tipoLectura, codPaisSeleccionado, strCrotal);
        // An empty result counts as success with nothing added. Callers then behave as they do
        // after a valid code, so the manual text box is still cleared or refilled.
        if (crotalAProcesar.equals("")) return true;

        // El crotal no es correcto.
        if (crotalAProcesar.equals("CROTAL_ERRONEO")) {
            // "CROTAL_ERRONEO" is the marker the processor returns for a rejected code. Returning
            // false makes the manual-entry handler keep the typed text so it can be corrected.
            showToastWithTone(R.string.msg_error_crotal_no_correcto);
            return false;
        }

        // Comprobamos si existe en las listas.
        boolean existeEnListas = this.crotalYaExisteEnListas(crotalAProcesar);

        // En modo Insercion, el crotal NO existe en ninguna de las listas. En modo Eliminación, el
        // crotal SI DEBE existir en alguna de las listas. De lo contrario ha habido algún error.
        if ((this.mModoInsercion && existeEnListas) || (!this.mModoInsercion && !existeEnListas)) {
            // For example, insert mode with a code already in "Nuevos" gives the "ya entrado"
            // toast, and delete mode with a code in neither list gives the "no encontrado" toast.
            showToastWithTone(this.mModoInsercion ? R.string.msg_aviso_animal_yaEntrado : R.string.msg_aviso_animal_noEncontrado);
            return false;
        }

        if (this.mModoInsercion) {
            // A new BD is opened for each accepted code. The lookup uses the ids of the farm and
            // group currently selected in the spinners. ReadMessageFromBT calls
            // continuarCapturaCrotal first, which checks that both spinners have a selection.
            BD db = new BD(this);
            // Obtenemos el ID de la explotación y el ID de grupo seleccionados.
            String idExplotacion = ((ExplotacionEntity) this.mSpinnerExplotaciones.getSelectedItem()).getId();
            // This can be ID_GRUPO_VACIO, because onLoadFinished always appends that empty group
            // and selects it.
            String idGrupo = ((GrupoEntity) this.mSpinnerGrupos.getSelectedItem()).getId();

            // Obtenemos el crotal preguntando por Explotación, Grupo y Crotal seleccionados.
            CrotalEntity crotal = db.obtenerCrotal(idExplotacion, idGrupo, crotalAProcesar);

            // No record for this farm, group and code means the animal is new to this farm and
            // group, so it goes to "Nuevos".
            if (crotal == null) {
                // Añadimos el código a la lista de "Nuevos".
                ItemListViewCrotal newItem = new ItemListViewCrotal();
                newItem.setCrotal(crotalAProcesar);
                // The notify call below also fires the "Nuevos" observer, which updates the
                // counter and locks the farm and group spinners once the list has an item.
                this.mListaCrotalesNuevos.add(newItem);

                // Realizamos un notifyDataSeChanged para actualizar la ListView con los nuevos datos.
                ((ListViewRowBaseAdapter) this.mListViewNuevos.getAdapter()).notifyDataSetChanged();
            } else {
                // El crotal existe en la BD.
                if (crotal.getTipusS() > 0) {
                    // Crotal ya salido.
                    this.showToastWithTone(R.string.msg_aviso_animal_yaSalido);
                    // A record with TipusS above zero is refused. generarFicheroEntrada saves new
                    // animals with TipusS 0, so animals entered earlier through this screen pass
                    // this check and land in "Ya entrados".
                    return false;
                }

                // Añadimos el código a la lista de "Ya entrados".
                ItemListViewCrotal newItem = new ItemListViewCrotal();
                newItem.setCrotal(crotalAProcesar);
                // "Ya entrados" items are only listed; generarFicheroEntrada ignores them.
                this.mListaCrotalesYaEntrados.add(newItem);

                // Realizamos un notifyDataSeChanged para actualizar la ListView con los nuevos datos.
                ((ListViewRowBaseAdapter) this.mListViewYaEntrados.getAdapter()).notifyDataSetChanged();
            }
        } else {
            // In delete mode, "Nuevos" is searched first. Insert mode never puts the same code in
            // both lists, so at most one removal happens.
            ItemListViewCrotal newCrotalFind = new ItemListViewCrotal();
            newCrotalFind.setCrotal(crotalAProcesar);

            // En primer lugar, lo buscamos dentro de la lista de Nuevos.
            int index = this.mListaCrotalesNuevos.indexOf(newCrotalFind);
            if (index > -1) {
                this.mListaCrotalesNuevos.remove(index);
                // Realizamos un notifyDataSeChanged para actualizar la ListView con los nuevos datos.
                ((ListViewRowBaseAdapter) this.mListViewNuevos.getAdapter()).notifyDataSetChanged();
                return true;
            }

            // El crotal no se encuentra en la lista de "Nuevos". Lo buscaremos en la lista de "Ya entrados".
            index = this.mListaCrotalesYaEntrados.indexOf(newCrotalFind);
            // The existence check above guarantees that the code is in one of the two lists, so
            // reaching here means it belongs to "Ya entrados".
            if (index > -1) {
                this.mListaCrotalesYaEntrados.remove(index);
                // Realizamos un notifyDataSeChanged para actualizar la ListView con los nuevos datos.
                ((ListViewRowBaseAdapter) this.mListViewYaEntrados.getAdapter()).notifyDataSetChanged();
            }
        }

        // Removals and successful additions both return true, which lets the caller clear the
        // manual text box.
        return true;
    }

    /**
     * Comprueba que se puede seguir capturando crotales. Además muestra en caso reequerido mensajes
     * en pantalla.
     *
     * @return True, si se puede seguir capturando. False, en caso contrario.
     */
    private boolean continuarCapturaCrotal() {
        boolean validacion = true;

        // A spinner returns null from getSelectedItem while its adapter is empty, for example
        // before a loader has delivered data.
        ExplotacionEntity explotacion = (ExplotacionEntity) this.mSpinnerExplotaciones.getSelectedItem();
        GrupoEntity grupo = (GrupoEntity) this.mSpinnerGrupos.getSelectedItem();

        // The toast says which selection is missing: the combined farm-and-group message only when
        // both are null, otherwise the group message.
        if ((explotacion == null) || (grupo == null)) {
            // Alguna de las opciones seleccionadas está vacía, por lo que se debe alertar en pantalla
            // y salir.
            validacion = false;

            // Mostramos mensaje en función de que los dos valores estén vacíos o solo uno de ellos.
            if ((explotacion == null) && (grupo == null))
                showToastWithTone(R.string.msg_seleccionar_exp_gru);
            else
                showToastWithTone(R.string.msg_seleccionar_gru);
        }

        return validacion;
    }

    /**
     * Devuelve un nombre de archivo por defecto con el formato: ABCDEFGHIJKLMNO-dia_mes_ano-numero
     * ó 0-dia_mes_ano-numero.
     *
     * @param fecha      Fecha con la que se completará el nombre del archivo.
     * @param descExp    Descripcion de la explotación seleccionada.
     * @param contArchEn Número de archivo entrada generado.
     * @return Nombre del archivo de entrada.
     */
    private String generarNombreArchivoDefecto(Date fecha, String descExp, int contArchEn) {
        // Builds "<description>-<day>_<month>_<year>-<counter>". For example, a description of
        // "Granja, Norte Principal" loses its comma to become "Granja Norte Principal" (22
        // characters) and is cut to "Granja Norte Pr". With day 7, Calendar.MONTH 0 and counter 2,
        // the result is "Granja Norte Pr-7_1_<year>-2".
        Calendar calendar = Calendar.getInstance();
        // Nos quedamos con los primeros 15 caracteres de la descripción de la explotación.
        int short_desc_maxlength = 15;
        int short_desc_start = 0;

        // Commas are removed before truncating, so up to 15 non-comma characters are kept.
        descExp = descExp.replaceAll(",", "");
        // Si el valor de la descripcion excede de 15, nos quedamos con los primeros 15.
        if (descExp.length() > short_desc_maxlength)
            descExp = descExp.substring(short_desc_start, short_desc_maxlength);

        // Formamos el nombre por defecto.
        calendar.setTime(fecha);
        // Calendar.MONTH is zero-based, hence the +1. Day and month are not zero-padded, so
        // single-digit values print as one character.
        return String.format("%s-%d_%d_%d-%d",
                descExp,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                contArchEn);
    }

    /**
     * Solicita el nombre del archivo de entrada, generando previamente un nombre por defecto.
     */
    private void solicitarNombreArchivoEntrada() {
        // Only reads the Salida record here. The updated counter is saved in
        // generarFicheroEntrada, so cancelling the name dialog leaves the stored counter
        // unchanged.
        BD bd = new BD(this.getBaseContext());
        // Generamos un nombre de archivo por defecto y se lo enviamos al diálogo para que lo visualice.
        Date fecha = Utils.obtenerFechaActual();
        Log.d(TAG, "Fecha actual: " + fecha.toString());

        SalidaEntity salida = bd.obtenerSalida(fecha);
        // Si el contador es 0 (La fecha se ha creado por defecto al no existir), entonces debemos
        // de establecer la fecha y el contador a 1. En caso contrario, deberiamos de aumentar el contador.
        if (salida.getContador() == 0) {
            // A counter of 0 means no stored record for today, so the date is set and numbering
            // starts at 1. Otherwise the stored counter is increased, so a stored 4 produces a
            // name ending in "-5".
            salida.setData(fecha);
            salida.setContador(1);
        } else {
            salida.incrementarContador();
        }

        // Uses the selected farm's description. The Entrada button only calls this when "Nuevos"
        // is non-empty.
        String nombreArchivoDefecto = generarNombreArchivoDefecto(
                fecha,
                ((ExplotacionEntity) this.mSpinnerExplotaciones.getSelectedItem()).getDescripcion(),
                salida.getContador());

        // The dialog shows the "_" prefix and "txt" extension around the editable name and keeps
        // salida as its tag. The NOMBRE_ARCHIVO_DIALOG branch hands that tag and the bare name to
        // generarFicheroEntrada, which rebuilds the same "_" + name + ".txt" form.
        NombreArchivoDialog
                .create()
                .setPrefijoArchivo("_")
                .setNombreArchivo(nombreArchivoDefecto)
                .setExtensionArchivo("txt")
                .setObjectTag(salida)
                .show(getFragmentManager(), NOMBRE_ARCHIVO_DIALOG);
    }

    /**
     * Genera el fichero de Entrada.
     */
    private void generarFicheroEntrada(SalidaEntity salida, String nombreArchivo) {
        // Steps run in a fixed order: save the Salida date and counter, append the file name to
        // the idSortides.txt index, then build and save both the database rows and the entrance
        // file. Each step is persisted before the next begins.
        BD bd = new BD(this.getBaseContext());

        // Guardamos la entidad Salida para actualizar o crear la información de Fecha y Contador.
        bd.guardarSalida(salida);

        // Creamos el nuevo gestor del fichero idSortides.txt
        GestorArchivoIndiceArchivos gestorIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
        // Cargamos el contenido del fichero en memoria.
        gestorIndiceArchivos.cargar();

        // Creamos el registro con los datos del registro a guardar o editar.
        RegistroArchivoIndice registro = new RegistroArchivoIndice();
        // Se recogen los datos del nombre del archivo intorducido por el usuario.
        registro.setNombreArchivo("_" + nombreArchivo + ".txt");

        // Añadimos a la lista el registro con los datos.
        gestorIndiceArchivos.agregarRegistroArchivo(registro);
        // Guardamos los datos actualizados.
        gestorIndiceArchivos.guardar();

        // Creamos el nuevo gestor para el archivo de entradas.
        GestorArchivoAnimalesEntrada gestorArchivoEntrada = new GestorArchivoAnimalesEntrada(registro.getNombreArchivo());

        // Obtenemos el ID de la explotación y el ID de grupo seleccionados.
        ExplotacionEntity expoSeleccionado = (ExplotacionEntity) this.mSpinnerExplotaciones.getSelectedItem();
        // The group spinner always holds at least the appended empty group after a load, but the
        // null check still leaves IdGrupo unset if no group is selected.
        GrupoEntity grupoSeleccionado = (GrupoEntity) this.mSpinnerGrupos.getSelectedItem();

        // Only "Nuevos" are written. Every animal gets the farm and group selected now, which
        // match the ones used to classify it because the "Nuevos" observer locks both spinners
        // while the list is non-empty.
        List<CrotalEntity> animalesEntrados = new ArrayList<>();

        for (ItemListViewCrotal item : this.mListaCrotalesNuevos) {
            CrotalEntity animalEntrado = new CrotalEntity();
            animalEntrado.setIdExplotacion(expoSeleccionado.getId());
            animalEntrado.setCrotal(item.getCrotal());
            // The weight comes from the PesoAnimalDialog edit, or the item's default if it was
            // never edited.
            animalEntrado.setPesS(item.getPesoAnimal());
            // TipusS 0 is what procesarCrotalIntroducido treats as "not exited", so these animals
            // are later classed as "Ya entrados" rather than refused.
            animalEntrado.setTipusS(0);
            if (grupoSeleccionado != null) {
                animalEntrado.setIdGrupo(grupoSeleccionado.getId());
            }

            // Registramos el animal en el ArrayList de animales entrados.
            animalesEntrados.add(animalEntrado);

            // The file record stores the code and the weight as text from Float.toString; a weight
            // of 250.5f is written as "250.5".
            ArchivoAnimalesEntradaEntity animalEntradaEntity = new ArchivoAnimalesEntradaEntity();
            animalEntradaEntity.setCrotal(item.getCrotal());
            animalEntradaEntity.setPeso(Float.toString(item.getPesoAnimal()));

            // Registramos el animal en el archivo de animales entrados.
            gestorArchivoEntrada.getListaAnimales().add(animalEntradaEntity);
        }

        // Guardamos los animales entrados en la tabla Crotales de la BD.
        bd.guardarCrotales(animalesEntrados);
        // Guardamos el archivo de entrada.
        gestorArchivoEntrada.guardar(false);
    }

    /**
     * Actualiza el número de descargas y muestra el mensaje correspondiente segun el tipo de usuario.
     */
    private void gestionarDescargasSegunTipoUsuario() {

        // The user type is read before the download count is increased; only a Demo user can then
        // get the limit warning.
        GestorRegistroApp.ETipoUsuario tipoUsuario = GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema();

        // Obtenemos de memoria el contenido de SistemaEntity.
        SistemaEntity sistema = GestorDatosSistema.getInstance().getSistemaEntity();
        // Incremetamos en uno el número de descargas.
        sistema.incremetarDescargas();
        // Actualizamos el SistemaEntity en memoria.
        GestorDatosSistema.getInstance().setSistemaEntity(sistema);

        // Mostramos un mensaje de aviso para informar de que el proceso se ha realizado
        // con exito.
        showToast(R.string.msg_aviso_proceso_completado_correctamente);

        // Si estamos en modo "Demo" y hemos superado el máximo número de descargas, mostraremos
        // un aviso para informar de ello.
        if ((tipoUsuario == GestorRegistroApp.ETipoUsuario.Demo) &&
                GestorRegistroApp.getInstance().superadoMaximoNumeroDescargas()) {
            // Shown on top of the "create another" question. Its positive click opens a second
            // warning tagged ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO, whose positive click
            // calls finishAffinity.
            AdvertenciaDialog
                    .create()
                    .setTexto(getString(R.string.msg_error_superado_maximo_descargas))
                    .show(getFragmentManager(), ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS);
        }

        // Mostramos un dialogo para preguntar si se desea generar otra nueva entrada.
        // En caso de ser que no, se cerrará la actividad.
        ConfirmacionDialog crearOtraEntrada = new ConfirmacionDialog();
        // Not cancelable, so the user has to answer. Yes clears both lists for a new capture; no
        // finishes the activity in onDialogNegativeClick.
        crearOtraEntrada.setCancelable(false);
        crearOtraEntrada
                .setTexto(getResources().getString(R.string.efectuarEntradas_msg_crear_otra_entrada))
                .setTextoBotonAceptar(getResources().getString(R.string.btn_si))
                .setTextoBotonCancelar(getResources().getString(R.string.btn_no))
                .show(getFragmentManager(), CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA);
    }


    /**
     * Método llamando tras recibir un mensaje por BT.
     *
     * @param message Cadena recibida desde el lector BT.
     */
    @Override
    protected void ReadMessageFromBT(String message) {
        // Continuamos el proceso.
        if (!this.continuarCapturaCrotal()) return;

        // Obtenemos el código del país seleccionado.
        obtenerCodigoPaisSeleccionado();

        // Procesamos el código de barras leído.
        this.procesarCrotalIntroducido(ETipoLectura.Lector, message);
    }

    /**
     * Acciones a ejecutar ante cualquier tecla que el usuario pulse en el dispositivo.
     *
     * @param keyCode Código de la tecla pulsada.
     * @param event   Evento ocurrido al pulsar sobre la tecla.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // ListView counts mirror the two backing lists. With any animal listed, leaving
                // goes through a confirmation dialog instead.
                if ((this.mListViewNuevos.getCount() > 0) || (this.mListViewYaEntrados.getCount() > 0)) {
                    // Hay animales sin generar su entrada en fichero, por lo que se alertará antes
                    // de salir.
                    keyCode = 0;
                    // Mostramos un diálogo con el aviso de salir con animales.
                    ConfirmacionDialog.create()
                            .setTexto(getResources().getString(R.string.advertencia_msg_keyback))
                            .setTextoBotonAceptar(getString(R.string.btn_si))
                            .setTextoBotonCancelar(getString(R.string.btn_no))
                            .show(getFragmentManager(), CONFIRMACION_DIALOG_SALIR_CON_ANIMALES);
                }
                break;
        }

        // When keyCode was replaced with 0, the superclass does not see a back press and the
        // activity stays open. Its positive click calls finish().
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Llamamos al constructor de la clase padre.
        super.onCreate(savedInstanceState);
        // Establecemos la vista a mostar.
        setContentView(R.layout.activity_efectuar_entradas);

        // Definimos el título de la actividad.
        this.setTitle(getResources().getString(R.string.efectuarEntradas_activity_title));
        // Views, saved options and listeners are all set up before initLoader starts the farm
        // load, so the listeners are in place when data arrives.
        Log.d(TAG, "onCreate");

        // Obtenemos los controles visuales definidos en el layout.
        this.mTextViewModo = findViewById(R.id.efectuarEntradas_Text_Modo);
        this.mSpinnerExplotaciones = findViewById(R.id.efectuarEntradas_spinner_Explotaciones);
        this.mSpinnerGrupos = findViewById(R.id.efectuarEntradas_spinner_Grupos);
        this.mSpinnerPaises = findViewById(R.id.efectuarEntradas_spinner_Paises);
        this.mListViewNuevos = findViewById(R.id.efectuarEntradas_listView_Nuevos);
        this.mListViewYaEntrados = findViewById(R.id.efectuarEntradas_listView_YaEntrados);
        // Declared final because the DataSetObserver anonymous classes below capture them to show
        // the list counts.
        final TextView mTextViewTotalNuevos = findViewById(R.id.efectuarEntradas_textView_totalNuevo_Text);
        final TextView mTextViewTotalYaEntrados = findViewById(R.id.efectuarEntradas_textView_totalYaEntrados_Text);
        this.mEditTextCrotal = findViewById(R.id.efectuarEntradas_textView_Crotal);
        // Shows the previously used country. Clicking it swaps it with the spinner's current
        // country.
        TextView mTextViewPaisAnterior = findViewById(R.id.efectuarEntradas_textView_paisAnterior_Text);
        this.mButtonEntrada = findViewById(R.id.efectuarEntradas_button_entrada);

        // Inicializamos el objeto que contendrá las opciones guardadas para Entradas.
        this.mSaveOptionsEntrada = new GestorSaveOptionsEntrada();
        // Leemos las opciones guardadas del sistema.
        this.mSaveOptionsEntrada.cargar();
        // Obtenemos el objeto que contiene los valores de las opciones guardadas.
        this.mOptions = this.mSaveOptionsEntrada.getmOpcions();

        // Back pressed inside the text box leaves the field and resumes Bluetooth reading without
        // closing the activity.
        this.mEditTextCrotal.setOnKeyBackListener(new EditTextExtended.OnKeyBackListener() {
            @Override
            public void onKeyBackPressed() {
                // Quitamos el foco del crotal y reanudamos la lectura desde el dispositivo BT.
                mEditTextCrotal.clearFocus();
                StartReadMessageFromBT();
            }
        });

        this.mEditTextCrotal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction -> actionId: " + Integer.toString(actionId));
                // Un Enter físico llega al pulsar y al soltar: se procesa solo al soltar.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) return true;
                // Accepts IME_NULL, the Done action, or an Enter key-up event. Any other action
                // skips the block and falls through to restart Bluetooth reading.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null)
                        && (event.getAction() == KeyEvent.ACTION_UP)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // Trimmed first, so input made only of spaces counts as empty.
                    String crotalAAnadir = mEditTextCrotal.getText().toString().trim();

                    // Returning true consumes the action, so nothing is processed and Bluetooth
                    // reading is not restarted.
                    if (crotalAAnadir.isEmpty()) {
                        Log.d(TAG, "No se ha introducido ningún crotal por teclado...");
                        // Devolvemos true para indicar que no se ejecute el comportamiento de pulsar
                        // el boton.
                        return true;
                    }

                    // Procesamos el crotal.
                    if (!procesarCrotalIntroducido(ETipoLectura.Manual, crotalAAnadir)) {
                        // The field keeps its text so the user can correct it; any error toast was
                        // already shown by procesarCrotalIntroducido.
                        Log.d(TAG, "El crotal procesado no es correcto.");
                        return true;
                    }

                    // In manual mode the box is refilled with the country prefix and the keyboard
                    // stays up for the next code. Returning true here also skips the
                    // StartReadMessageFromBT call below.
                    if (mManual) {
                        // Estamos en modo manual, dejaremos establecido el código del país seleccionado.
                        mEditTextCrotal.setText("");
                        // Prefill rules: PL gives "PL005", ES gives "ES0", any other real country
                        // gives its label, and the two special labels leave the box empty.
                        String codPaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();

                        if (codPaisSeleccionado.equals(ProcesadorCodigosBarras.ECodigoPais.PL.name())) {
                            // Para el caso de 'PL', el texto a mostrar por defecto será "PL005".
                            mEditTextCrotal.setText(ECodigoPais.PL.name() + "005");
                        } else if (codPaisSeleccionado.equals(ProcesadorCodigosBarras.ECodigoPais.ES.name())) {
                            // Para España, el texto a mostrar por defecto será "ES0".
                            mEditTextCrotal.setText(ECodigoPais.ES.name() + "0");
                        } else {
                            // Se usa la opción de la lista como valor por defecto en el nuevo
                            // EditText y en caso de no seleccionar nada, simplemente se deja "en blanco".
                            if (!codPaisSeleccionado.equals(COD_PAIS_SIN_DETERMINAR) &&
                                    !codPaisSeleccionado.equals(COD_PAIS_VACIO)) {
                                mEditTextCrotal.setText(codPaisSeleccionado);
                            }
                        }

                        // Colocamos el cursor al final de la cadena.
                        mEditTextCrotal.setSelection(mEditTextCrotal.length());

                        // Obtenemos el InputMethodManager para manejar el estado del teclado virtual.
                        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Mostramos el teclado virtual.
                        imeManager.showSoftInput(mEditTextCrotal, InputMethodManager.SHOW_IMPLICIT);
                        return true;
                    }

                    // Outside manual mode, an accepted code clears the box before Bluetooth
                    // reading resumes.
                    mEditTextCrotal.setText("");
                    mEditTextCrotal.setText("");
                }

                // Returning false lets the default editor action run as well after reading is
                // restarted.
                StartReadMessageFromBT();
                return false;
            }
        });

        // Creamos el adaptador para el Spinner con el listado de las explotaciones.
        this.mAdapterExplotaciones = new ListadoExplotacionesAdapter(this);
        // Farm entities come from EXPLOTACIONES_LOADER through onLoadFinished.
        this.mSpinnerExplotaciones.setAdapter(this.mAdapterExplotaciones);

        // Implementamos las acciones a realizar cuando el usuario selecciona una explotación.
        this.mSpinnerExplotaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Obtenemos la explotacion seleccionada.
                ExplotacionEntity explotacion = (ExplotacionEntity) parent.getSelectedItem();

                // Every farm selection restarts the group loader with that farm's id, which drops
                // the previous farm's group results. The spinner is locked while "Nuevos" has
                // items, so the group list can only change while that list is empty.
                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_GRUPOS_LOADER, explotacion.getId());
                getLoaderManager().restartLoader(GRUPOS_LOADER, bundle, EfectuarEntradasActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Creamos el adaptador para el Spinner con el listado de grupos.
        this.mAdapterGrupos = new ListadoGruposAdapter(this);
        // Group entities come from GRUPOS_LOADER. onLoadFinished adds and selects the empty group
        // each time.
        this.mSpinnerGrupos.setAdapter(this.mAdapterGrupos);

        // Cargamos el selector con la lista de países disponibles.
        this.mListadoPaises = new ArrayList<>();
        // Enum constants are turned into display labels, with the two special values replaced by
        // COD_PAIS_SIN_DETERMINAR and COD_PAIS_VACIO.
        String codPais;

        // Convertimos los valores definidos en el enum 'ECodigoPais' a String.
        for (ECodigoPais valor : ECodigoPais.values()) {

            switch (valor) {
                case SinDeterminar:
                    codPais = COD_PAIS_SIN_DETERMINAR;
                    break;
                case Vacio:
                    codPais = COD_PAIS_VACIO;
                    break;
                default:
                    codPais = valor.name();
                    break;
            }
            // Añadimos el valor al listado de países.
            this.mListadoPaises.add(codPais);
        }
        // Ordenamos.
        Collections.sort(this.mListadoPaises);

        // Creamos un ArrayAdapter con el que poblar el Spinner.
        ArrayAdapter<String> adapterPaises = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, this.mListadoPaises);
        // String ordering puts spaces before '?' and '?' before letters, so COD_PAIS_VACIO sorts
        // first and COD_PAIS_SIN_DETERMINAR second, ahead of the letter labels.
        adapterPaises.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mSpinnerPaises.setAdapter(adapterPaises);

        // Obtenemos el valor del código del país guardado.
        String codPaisGuardado = this.mOptions.getmCodigoPaisGuardado();
        // Establecemos por defecto el valor guardado del país.
        for (int i = 0; i < this.mSpinnerPaises.getCount(); i++) {
            // Restores the saved country by label. If no label matches, the spinner keeps its
            // default first position.
            if (codPaisGuardado.equals(this.mSpinnerPaises.getItemAtPosition(i).toString())) {
                this.mSpinnerPaises.setSelection(i);
                break;
            }
        }

        // Establecemos las acciones a llevar a cabo cuando se selecciona un país concreto.
        this.mSpinnerPaises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for every country change, including the one caused by the previous-country
                // swap.
                String paisSeleccionado = (String) parent.getItemAtPosition(position);

                // In manual mode the box is refilled with the raw label, cursor at the end. Unlike
                // the prefill after an accepted code, this path applies no PL or ES suffix.
                if (mManual) {
                    mEditTextCrotal.requestFocus();
                    mEditTextCrotal.setText(paisSeleccionado);
                    mEditTextCrotal.setSelection(mEditTextCrotal.length());
                }

                // Guardamos el código del país seleccionado por el usuario.
                mOptions.setmCodigoPaisGuardado(paisSeleccionado);
                // Every change is saved at once, so the next time this screen opens it starts with
                // this country.
                mSaveOptionsEntrada.setmOpcions(mOptions);
                mSaveOptionsEntrada.guardar();

                // Only real countries are kept in mCodigoPaisSeleccionado; the two special labels
                // leave it unchanged.
                if (!paisSeleccionado.equals(COD_PAIS_SIN_DETERMINAR) && !paisSeleccionado.equals(COD_PAIS_VACIO)) {
                    mCodigoPaisSeleccionado = paisSeleccionado;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //region | ListView "Nuevos" |

        this.mListaCrotalesNuevos = new ArrayList<>();
        // The adapter wraps the same list instance, so changing mListaCrotalesNuevos and then
        // calling notifyDataSetChanged is enough to refresh the view.
        final ListViewRowBaseAdapter adaptadorListaNuevos = new ListViewRowBaseAdapter(this, this.mListaCrotalesNuevos);
        this.mListViewNuevos.setAdapter(adaptadorListaNuevos);

        // A row tap opens a menu offering weight edit and delete. The row position travels as the
        // menu's object tag so onOptionClick can find the item.
        this.mListViewNuevos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mostraremos el menú contextual.
                List<FloatingContextMenuDialog.ItemOption> listaOpcionMenu = new ArrayList<>();
                listaOpcionMenu.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_editar_peso),
                        ID_OPCION_EDITAR_PESO_NUEVO));
                listaOpcionMenu.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_eliminar),
                        ID_OPCION_ELIMINAR_NUEVO));

                // Title is "<code> - <Nuevos label>". It indexes the list by ListView position,
                // which matches because the adapter is built on this list.
                String mTitulo = String.format("%s - %s", mListaCrotalesNuevos.get(position).toString(), getString(R.string.efectuarEntradas_textView_nuevos));
                // Creamos y mostramos el menú contextual al usuario.
                FloatingContextMenuDialog
                        .create()
                        .setObjectTag(position)
                        .setTitle(mTitulo)
                        .setOptions(listaOpcionMenu)
                        .show(getFragmentManager(), null);
            }
        });

        // Al producirse un cambio en la lista se actualizarán el valor del número de items mostrados.
        adaptadorListaNuevos.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Fires on every notifyDataSetChanged of this adapter, including the clears in
                // onDialogPositiveClick, so the counter always matches the list size.
                mTextViewTotalNuevos.setText(Integer.toString(mListaCrotalesNuevos.size()));

                // Si la lista de animlaes nuevos no tiene elementos, entonces podremos habilitar
                // los campos de Explotación y Grupo.
                boolean enable = (mListaCrotalesNuevos.size() == 0);

                mSpinnerExplotaciones.setEnabled(enable);
                mSpinnerGrupos.setEnabled(enable);
            }
        });

        //endregion

        //region | ListView "Ya entrados" |

        this.mListaCrotalesYaEntrados = new ArrayList<>();
        final ListViewRowBaseAdapter adaptadorListaYaEntrados = new ListViewRowBaseAdapter(this, this.mListaCrotalesYaEntrados);
        this.mListViewYaEntrados.setAdapter(adaptadorListaYaEntrados);

        // "Ya entrados" rows offer only delete, since their weight is never saved.
        this.mListViewYaEntrados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mostraremos el menú contextual.
                List<FloatingContextMenuDialog.ItemOption> listaOpcionMenu = new ArrayList<>();
                listaOpcionMenu.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_eliminar),
                        ID_OPCION_ELIMINAR_YA_ENTRADO));

                String mTitulo = String.format("%s - %s", mListaCrotalesYaEntrados.get(position).toString(), getString(R.string.efectuarEntradas_textView_yaEntrados));
                // Creamos y mostramos el menú contextual al usuario.
                FloatingContextMenuDialog
                        .create()
                        .setObjectTag(position)
                        .setTitle(mTitulo)
                        .setOptions(listaOpcionMenu)
                        .show(getFragmentManager(), null);
            }
        });

        // Al producirse un cambio en la lista se actualizarán el valor del número de items mostrados.
        adaptadorListaYaEntrados.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Only the counter is updated; this list does not lock the spinners.
                mTextViewTotalYaEntrados.setText(Integer.toString(mListaCrotalesYaEntrados.size()));
            }
        });

        // Cargamos el valor del país anterior.
        mTextViewPaisAnterior.setText(mOptions.getmCodigoPaisAntiguoGuardado());
        // Gestionamos los eventos cuando se pulsa sobre el codigo de país anterior.
        mTextViewPaisAnterior.setOnClickListener(new View.OnClickListener() {
            // Swaps the spinner country with the label country. For example, with spinner "ES" and
            // label "PL", afterwards the label shows "ES", the spinner selects "PL", and the saved
            // options hold PL as current and ES as previous.
            @Override
            public void onClick(View v) {
                // Cambiamos las etiquetas de los paises.
                String paisSeleccionadoActual = (String) mSpinnerPaises.getSelectedItem();
                TextView mTextViewPaisAnterior = (TextView) v;
                String codPaisAnterior = (String) mTextViewPaisAnterior.getText();

                // Establecemos las variables de trabajo con los valores de código correctos.
                // Actualizamos el valor en memoria.
                mOptions.setmCodigoPaisAntiguoGuardado(paisSeleccionadoActual);
                // Both values are saved before the spinner moves. The selection change then runs
                // the spinner listener, which saves the current country again.
                mOptions.setmCodigoPaisGuardado(codPaisAnterior);
                // Actualizamos el contenido del objeto con las opciones guardadas para las Opciones.
                mSaveOptionsEntrada.setmOpcions(mOptions);
                // Guardamos las opciones actualizadas.
                mSaveOptionsEntrada.guardar();
                // Procedemos a actualizar el valor del código del país anterior en el control correspondiente.
                mTextViewPaisAnterior.setText(paisSeleccionadoActual);


                // Seleccionamos desde la lista el código del país anterior.
                if (!codPaisAnterior.equals("")) {
                    // An empty label means no previous country has been saved, so the spinner is
                    // left alone. An index of -1 means the saved label is not in the list.
                    int indexCodPaisAnterior = mListadoPaises.indexOf(codPaisAnterior);
                    if (indexCodPaisAnterior != -1) {
                        // Seleccionamos el Spinner con el páis seleccionado.
                        mSpinnerPaises.setSelection(indexCodPaisAnterior);
                        // Estamos en modo Manual, dejaremos establecido el código del país seleccionado.
                        if (mManual) {
                            mEditTextCrotal.requestFocus();
                            mEditTextCrotal.setText(paisSeleccionadoActual);
                            // Obtenemos el InputMethodManager para manejar el estado del teclado virtual.
                            InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Alternamos el estado del teclado virtual.
                            imeManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                            // Colocamos el cursor al final de la cadena.
                            mEditTextCrotal.setSelection(mEditTextCrotal.length());
                        }
                    }
                }
            }
        });

        //endregion

        // Establecemos el comportamiento del bonton "Entrada".
        this.mButtonEntrada.setOnClickListener(new View.OnClickListener() {
            // Generation needs at least one "Nuevos" item; "Ya entrados" alone produce no file.
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick nuevo crotal");

                // En caso de no existir animales para generar la entrada, alertamos.
                if (mListaCrotalesNuevos.size() == 0) {
                    // Hacemos un "NotifyDataSetChanged" para mostrar mensaje en la lista sin eleentos.
                    ((ListViewRowBaseAdapter) mListViewNuevos.getAdapter()).notifyDataSetChanged();
                    // The empty-list notify refreshes the row display and then the toast plays a
                    // tone.
                    showToastWithTone(R.string.msg_sin_entradas);
                } else {
                    // Procedemos a la solicitud del nobmre del fichero de entrada.
                    solicitarNombreArchivoEntrada();
                }
            }
        });

        // Inicializamos el cargador de datos de las explotaciones.
        this.getLoaderManager().initLoader(EXPLOTACIONES_LOADER, null, this);
    }

    /**
     * Only logs; all setup happens in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }


    //region | Generación del menú superior (ActionBar) |

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflamos el menú. Este adjunta ítems en la ActionBar, si está disponible.
        getMenuInflater().inflate(R.menu.menu_efectuar_entradas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gestionamos las acciones a ejecutar en función del item seleccionado del menu.
        switch (item.getItemId()) {
            // Bluetooth reading is stopped while the confirmation is open. Both answers restart
            // it: the positive path at the end of onDialogPositiveClick and the negative path in
            // its default branch.
            case R.id.menu_efecutarEntradas_opcion_modo:
                Log.d(TAG, "onOptionsItemSelected -> Cambio modo (Eliminar / Insertar)");
                // Paramos el lector BT para evitar que entre algún dato que no corresponde.
                this.StopReadMessageFromBT();

                // The question names the mode it would switch to, e.g. "<msg_desea_cambiar>
                // '<eliminación>'?" while in insert mode.
                String textoAMostralModo = getResources().getString(R.string.msg_desea_cambiar);
                if (mModoInsercion) {
                    textoAMostralModo = String.format("%s '%s'?", textoAMostralModo, getResources().getString(R.string.texto_modo_eliminacion));
                } else {
                    textoAMostralModo = String.format("%s '%s'?", textoAMostralModo, getResources().getString(R.string.texto_modo_insercion));
                }

                // Mostramos un diálogo de confirmación.
                ConfirmacionDialog.create()
                        .setTexto(textoAMostralModo)
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_MODO);
                return true;

            // Refused like Bluetooth input when farm or group is missing. Otherwise manual mode
            // stays on for the rest of this activity.
            case R.id.menu_efecutarEntradas_opcion_manual: // Modo manual (numérico).
                Log.d(TAG, "onOptionsItemSelected -> Modo Manual");

                // Continuamos el proceso.
                if (!this.continuarCapturaCrotal()) return true;

                // Ponemos el modo manual a true.
                mManual = true;

                // Establecemos el tipo de datos aceptados desde el teclado 'hardware'.
                mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                // Cleared before the prefill so no earlier text is left in the box. The prefill
                // uses the same PL, ES and other-country rules as the editor handler.
                mEditTextCrotal.setText("");

                // Ponemos el código del país seleccionado como valor del cuadro de texto del crotal.
                String codPaisSeleccionado = (String) mSpinnerPaises.getSelectedItem();
                if (codPaisSeleccionado.equals(ProcesadorCodigosBarras.ECodigoPais.PL.name())) {
                    // Para el caso de 'PL', el texto a mostrar por defecto será "PL005".
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                } else if (codPaisSeleccionado.equals(ProcesadorCodigosBarras.ECodigoPais.ES.name())) {
                    // Para España, el texto a mostrar por defecto será "ES0".
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                } else {
                    // Se usa la opción de la lista como valor por defecto en el nuevo
                    // EditText y en caso de no seleccionar nada, simplemente se deja "en blanco".
                    if (!codPaisSeleccionado.equals(COD_PAIS_SIN_DETERMINAR) && !codPaisSeleccionado.equals(COD_PAIS_VACIO)) {
                        mEditTextCrotal.setText(codPaisSeleccionado);
                    }
                }

                // Habilitamos el texbox del crotal.
                mEditTextCrotal.setEnabled(true);
                // Obtenemos el InputMethodManager para manejar el estado del teclado virtual.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Mostramos el teclado virtual.
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                // toggleSoftInput shows the keyboard if it is hidden; focus and cursor placement
                // follow so typing continues after the prefix.
                mEditTextCrotal.requestFocus();
                // Colocamos el cursor al final de la cadena.
                mEditTextCrotal.setSelection(mEditTextCrotal.length());

                return true;

            // Same as the numeric option except the raw input class is TYPE_CLASS_TEXT, so letters
            // can be typed with a hardware keyboard.
            case R.id.menu_efecutarEntradas_opcion_manual2: // Modo manual (texto).
                Log.d(TAG, "onOptionsItemSelected -> Modo Manual");

                // Continuamos el proceso.
                if (!this.continuarCapturaCrotal()) return true;

                // Ponemos el modo manual a true.
                mManual = true;

                // Establecemos el tipo de datos aceptados desde el teclado 'hardware'.
                mEditTextCrotal.setRawInputType(InputType.TYPE_CLASS_TEXT);
                mEditTextCrotal.setText("");

                // Ponemos el código del país seleccionado como valor del cuadro de texto del crotal.
                String codPaisSeleccionadoTexto = (String) mSpinnerPaises.getSelectedItem();
                if (codPaisSeleccionadoTexto.equals(ProcesadorCodigosBarras.ECodigoPais.PL.name())) {
                    // Para el caso de 'PL', el texto a mostrar por defecto será "PL005".
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.PL.name() + "005");
                } else if (codPaisSeleccionadoTexto.equals(ProcesadorCodigosBarras.ECodigoPais.ES.name())) {
                    // Para España, el texto a mostrar por defecto será "ES0".
                    mEditTextCrotal.setText(ProcesadorCodigosBarras.ECodigoPais.ES.name() + "0");
                } else {
                    // Se usa la opción de la lista como valor por defecto en el nuevo
                    // EditText y en caso de no seleccionar nada, simplemente se deja "en blanco".
                    if (!codPaisSeleccionadoTexto.equals(COD_PAIS_SIN_DETERMINAR) && !codPaisSeleccionadoTexto.equals(COD_PAIS_VACIO)) {
                        mEditTextCrotal.setText(codPaisSeleccionadoTexto);
                    }
                }

                // Habilitamos el texbox del crotal.
                mEditTextCrotal.setEnabled(true);
                // Obtenemos el InputMethodManager para manejar el estado del teclado virtual.
                InputMethodManager immTexto = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Mostramos el teclado virtual.
                immTexto.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                mEditTextCrotal.requestFocus();
                // Colocamos el cursor al final de la cadena.
                mEditTextCrotal.setSelection(mEditTextCrotal.length());

                return true;

            // After connecting, reading is restarted explicitly so scans are received again.
            case R.id.menu_efecutarEntradas_opcion_reconectar: // Reconectar / Conectar
                this.conectarDispositivoBT();

                // Llamaremos a StartReadMessageFromBT para activar la rutina de lectura
                // después de reconectar.
                this.StartReadMessageFromBT();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion


    //region | Eventos para LoaderCallbacks |

    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle args) {
        // An unknown id returns null.
        Loader<List<? extends BaseEntity>> loader = null;

        switch (id) {
            case EXPLOTACIONES_LOADER:
                Log.d(TAG, "onCreateLoader --> " + "EXPLOTACIONES_LOADER");

                // Creamos un cargador para recuperar el listado de explotaciones desde la BD.
                ListadoExplotacionesLoader loaderExp = new ListadoExplotacionesLoader(this.getBaseContext());
                // forceLoad starts loading at once rather than waiting for the loader to be
                // started by the LoaderManager.
                loaderExp.forceLoad();
                loader = loaderExp;

                break;
            case GRUPOS_LOADER:
                Log.d(TAG, "onCreateLoader --> " + "GRUPOS_LOADER");

                // GRUPOS_LOADER is only ever started through restartLoader from the farm listener,
                // which always supplies this key.
                String codigoExp = args.getString(BUNDLE_KEY_GRUPOS_LOADER);
                // Creamos un cargador para recuperar el listado de todos los grupos desde la BD.
                ListadoGruposLoader loaderGrupos = new ListadoGruposLoader(this.getBaseContext());
                loaderGrupos.setCodigoExplotacion(codigoExp);
                loaderGrupos.forceLoad();
                loader = loaderGrupos;

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> data) {
        // Assumes both loaders deliver a non-null list, since size() is called before any type
        // check.
        Log.d(TAG, "onLoadFinished --> " + loader.getClass().getName() + " Total elementos: " + Integer.toString(data.size()));

        // Filling the farm adapter gives the spinner a selection, and its listener then starts the
        // group loader for that farm.
        if (loader instanceof ListadoExplotacionesLoader) {
            // Establecemos la lista de explotaciones obtenidass para popularla en el Spinner.
            this.mAdapterExplotaciones.setData((List<ExplotacionEntity>) data);
        } else if (loader instanceof ListadoGruposLoader) {
            // Añadimos el que será el grupo vacío a la lista.
            GrupoEntity entity = new GrupoEntity();
            // The empty group is appended to the delivered list itself and then selected as the
            // last item. For example, 3 groups loaded become 4 entries with index 3 selected, so
            // capture starts with the empty group.
            entity.setId(ID_GRUPO_VACIO);
            entity.setDescripcion("");
            ((List<GrupoEntity>) data).add(entity);

            // Establecemos la lista de grupos obtenidos para popularla en el Spinner.
            this.mAdapterGrupos.setData((List<GrupoEntity>) data);
            // Seleccionamos la última opción de la lista que hemos agregado, que corresponderá al valor vacío.
            this.mSpinnerGrupos.setSelection(data.size() - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        Log.d(TAG, "onLoaderReset --> " + loader.getClass().getName());

        if (loader instanceof ListadoExplotacionesLoader) {
            // Adapters are emptied when a loader is reset so they do not keep rows from a
            // discarded load.
            this.mAdapterExplotaciones.setData(null);
        } else if (loader instanceof ListadoGruposLoader) {
            this.mAdapterGrupos.setData(null);
        }
    }

    //endregion


    //region | Eventos para ConfirmacionDialogListener |

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");

        String tagDialog = dialog.getTag();

        // Every branch falls through to StartReadMessageFromBT at the end, including the ones that
        // finish the activity.
        switch (tagDialog) {
            // Clearing and notifying both lists also resets the counters through the observers and
            // unlocks the farm and group spinners.
            case CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA:

                // Se eliminan todos los crotales de ambas listas.
                this.mListaCrotalesNuevos.clear();
                ((ListViewRowBaseAdapter) this.mListViewNuevos.getAdapter()).notifyDataSetChanged();

                this.mListaCrotalesYaEntrados.clear();
                ((ListViewRowBaseAdapter) this.mListViewYaEntrados.getAdapter()).notifyDataSetChanged();

                break;
            // finishAffinity closes this activity and the ones below it in the same task.
            case ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO:
                // Cierre de la aplicación.
                this.finishAffinity();
                break;
            case ADVERTENCIA_DIALOG_DESCARGAS_SUPERADAS:
                AdvertenciaDialog
                        .create()
                        .setTexto(getResources().getString(R.string.msg_aviso_registre_aplicacion))
                        .show(getFragmentManager(), ADVERTENCIA_DIALOG_PERIODO_PRUEBA_FINALIZADO);
                break;
            case NOMBRE_ARCHIVO_DIALOG:
                // Obtenemos el gestor del archivo idSortides.txt
                NombreArchivoDialog nombreArchivoDialog = (NombreArchivoDialog) dialog;

                // The dialog returns the bare name, without the "_" prefix or ".txt" extension
                // that generarFicheroEntrada adds.
                GestorArchivoIndiceArchivos gestorIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
                // A name not found by comprobarNombreArchivo goes on to generation and the
                // download handling. A repeated name gives a toast and an alert tone, and nothing
                // is written.
                if (!gestorIndiceArchivos.comprobarNombreArchivo(nombreArchivoDialog.getNombreArchivo())) {
                    generarFicheroEntrada((SalidaEntity) nombreArchivoDialog.getObjectTag(), nombreArchivoDialog.getNombreArchivo());

                    // Comprobamos el tipo de usuario.
                    gestionarDescargasSegunTipoUsuario();
                } else {
                    showToastWithTone(getResources().getString(R.string.msg_filename_repeated));
                    // Generamos el tono de alerta.
                    this.generarTonoAlerta();
                }
                break;
            case PESO_ANIMAL_DIALOG:
                // Obtenemos el diálogo con el peso del animal.
                PesoAnimalDialog pesoAnimalDialog = (PesoAnimalDialog) dialog;
                // Obtenemos el peso indicado y el index del animal a que pertenece.
                int index = pesoAnimalDialog.getIndexAnimal();
                // The index was set when the dialog was opened from the "Nuevos" context menu in
                // onOptionClick, so it refers to mListaCrotalesNuevos.
                float pesoAnimal = pesoAnimalDialog.getPesoAnimal();

                // The weight is stored on the item and read later by generarFicheroEntrada.
                this.mListaCrotalesNuevos.get(index).setPesoAnimal(pesoAnimal);

                Log.d(TAG, "Index: " + Integer.toString(index) + " ; Peso animal: " + Float.toString(pesoAnimal));
                break;
            // indexCrotalAEliminar is set in onOptionClick before the dialog is shown. It is reset
            // to -1 after removal, so a second callback removes nothing.
            case CONFIRMACION_DIALOG_ELIMINAR_CROTAL_YA_ENTRADOS:
                // Si el índice es superior a -1 eliminamos el código de la lista.
                if (this.indexCrotalAEliminar > -1) {
                    this.mListaCrotalesYaEntrados.remove(this.indexCrotalAEliminar);
                    this.indexCrotalAEliminar = -1;
                    // Indicamos al adaptador de la lista que ha habido cambios y deberá de repintar.
                    ((ListViewRowBaseAdapter) this.mListViewYaEntrados.getAdapter()).notifyDataSetChanged();
                }
                break;
            // Same as above for "Nuevos". The notify here also updates the counter and can unlock
            // the farm and group spinners.
            case CONFIRMACION_DIALOG_ELIMINAR_CROTAL_NUEVO:
                // Si el índice es superior a -1 eliminamos el código de la lista.
                if (this.indexCrotalAEliminar > -1) {
                    this.mListaCrotalesNuevos.remove(this.indexCrotalAEliminar);
                    this.indexCrotalAEliminar = -1;
                    // Indicamos al adaptador de la lista que ha habido cambios y deberá de repintar.
                    ((ListViewRowBaseAdapter) this.mListViewNuevos.getAdapter()).notifyDataSetChanged();
                }
                break;
            case CONFIRMACION_DIALOG_MODO:
                // Flipping the flag changes how the next scanned or typed code is treated in
                // procesarCrotalIntroducido.
                this.mModoInsercion = !this.mModoInsercion;

                // Actualizamos el texto de la cabecera, mostrando el modo actual.
                int texto;
                int color;

                if (this.mModoInsercion) {
                    // Modo inserción.
                    texto = R.string.texto_modo_insercion;
                    color = R.color.colorTextoModoInsercion;
                } else {
                    // Modo eliminación.
                    texto = R.string.texto_modo_eliminacion;
                    color = R.color.colorTextoModoEliminacion;
                }

                // Context.getColor exists from API 23 (M); older versions use Resources.getColor.
                int colorAColorear;

                // Verificamos la versión de Android sobre la que nos estamos ejecutando.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorAColorear = getBaseContext().getColor(color);
                } else {
                    colorAColorear = getResources().getColor(color);
                }

                this.mTextViewModo.setText(getResources().getString(texto));
                this.mTextViewModo.setTextColor(colorAColorear);

                break;
            // Both ListViews lose their adapters before finish() is called.
            case CONFIRMACION_DIALOG_SALIR_CON_ANIMALES:
                // Vacíamos los ListView para que se destruyan los adaptadores.
                this.mListViewYaEntrados.setAdapter(null);
                this.mListViewNuevos.setAdapter(null);

                finish();
                break;
            default:
                // Diálogos de la conexión BT (reintentar / cancelar): los atiende la clase base.
                super.onDialogPositiveClick(dialog);
                break;
        }

        // Lanzamos la ejecución de la lectura desde el dispositivo BT tras realizarse la acción.
        this.StartReadMessageFromBT();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Negative answers mostly just resume reading. A refused file name does nothing here, so
        // reading is not restarted. Declining "create another" finishes the activity with both
        // lists still filled.
        switch (dialog.getTag()) {
            case NOMBRE_ARCHIVO_DIALOG:
                break;
            case CONFIRMACION_DIALOG_CREAR_OTRA_ENTRADA:
                this.finish();
                break;
            default:
                // Diálogos de la conexión BT (reintentar / cancelar): los atiende la clase base.
                super.onDialogNegativeClick(dialog);
                // Lanzamos la ejecución de la lectura desde el dispositivo BT.
                this.StartReadMessageFromBT();
                break;
        }
    }

    //endregion


    //region | Eventos para OnFloatingContextMenuDialog |

    @Override
    public void onOptionClick(DialogFragment dialog, int option_id) {
        // The object tag is the boxed row position set when the menu was opened, so it is unboxed
        // back to an int.
        FloatingContextMenuDialog menuDialog = (FloatingContextMenuDialog) dialog;
        int indexCrotal = (int) menuDialog.getObjectTag();

        // En función de la opción pulsada por el usuario ejecutaremos la acción correspondiente.
        switch (option_id) {
            // Bluetooth reading stops while the weight dialog is open and restarts from either
            // dialog callback. The dialog is prefilled with the current weight and carries the row
            // index back to the PESO_ANIMAL_DIALOG branch.
            case ID_OPCION_EDITAR_PESO_NUEVO:
                // Obtenemos el crotal a editar.
                ItemListViewCrotal crotalNuevo = this.mListaCrotalesNuevos.get(indexCrotal);

                // Mostramos el cuadro de diálogo para actualizar el peso del animal.
                this.StopReadMessageFromBT();
                PesoAnimalDialog pesoAnimalDialog = new PesoAnimalDialog();
                pesoAnimalDialog.setIndexAnimal(indexCrotal);
                pesoAnimalDialog.setPesoAnimal(crotalNuevo.getPesoAnimal());
                pesoAnimalDialog.show(this.getFragmentManager(), PESO_ANIMAL_DIALOG);

                break;
            case ID_OPCION_ELIMINAR_NUEVO:
                // Paramos el lector BT para evitar que entre algún dato que no corresponde.
                this.StopReadMessageFromBT();
                // Mostramos un diálogo de confirmación para eliminar el crotal de la lista de animales "Nuevos".
                String codCrotalAEliminar = this.mListaCrotalesNuevos.get(indexCrotal).getCrotal();
                String textoAEliminarCrotal = getResources().getString(R.string.msg_desea_eliminar);

                // The row index is stored in a field because ConfirmacionDialog does not carry it;
                // the confirmation branch reads it and resets it to -1.
                this.indexCrotalAEliminar = indexCrotal;

                new ConfirmacionDialog()
                        .setTexto(String.format("%s %s ?", textoAEliminarCrotal, codCrotalAEliminar))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_CROTAL_NUEVO);
                break;
            case ID_OPCION_ELIMINAR_YA_ENTRADO:
                // Paramos el lector BT para evitar que entre algún dato que no corresponde.
                this.StopReadMessageFromBT();
                // Mostramos un diálogo de confirmación para eliminar el crotal de la lista de animales "Ya entrados".
                String codCrotalYaEntrado = this.mListaCrotalesYaEntrados.get(indexCrotal).getCrotal();
                String textoAEliminarCrotalYaEntrado = getResources().getString(R.string.msg_desea_eliminar);

                // Shares indexCrotalAEliminar with the "Nuevos" delete; the dialog tag decides
                // which list the index applies to.
                this.indexCrotalAEliminar = indexCrotal;

                new ConfirmacionDialog()
                        .setTexto(String.format("%s %s ?", textoAEliminarCrotalYaEntrado, codCrotalYaEntrado))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_CROTAL_YA_ENTRADOS);
                break;
        }
    }

    //endregion

}
