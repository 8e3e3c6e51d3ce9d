/*
 * Lists the exit files recorded in an index, lets the user act on one of them and keeps the index,
 * the files on external storage and the local crotal database in step. A loader builds a
 * GestorArchivoIndiceArchivos in the background, and onLoadFinished keeps it in
 * mGestorArchivoIndiceArchivos and feeds its exit list to the adapter. Tapping a row opens a
 * floating menu tagged with the row position; onOptionClick turns that position back into a file
 * name through the same stored list, so the list and the adapter must stay in the same order.
 * Rename and delete go through dialogs tagged with the file name and dispatched by fragment tag in
 * onDialogPositiveClick. Sending builds FileProvider URIs and hands them to an email chooser,
 * except for demo users, who get a warning instead.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoConsultarEntradasAdapter;
import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.FloatingContextMenuDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.NombreArchivoDialog;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesSalida;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Loaders.GestorAchivoIndiceArchivosLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback and as the listener for every dialog it opens, so each result
 * arrives back here and is told apart by the dialog's fragment tag or the option id.
 */
public class ConsultarSalidasActivity extends BioCrotalActivityBase implements
		LoaderManager.LoaderCallbacks<GestorArchivoIndiceArchivos>,
		ConfirmacionDialog.ConfirmacionDialogListener,
		NombreArchivoDialog.NombreArchivoDialogListener,
		FloatingContextMenuDialog.FloatingContextMenuDialogListener {
	// ---------------------------------------
	// Constants
	// ---------------------------------------
    private static final String TAG = "ConsultaSalidasAct";

    /**
     * Fragment tags passed to show(); onDialogPositiveClick switches on these same strings, so
     * changing one value without the other silently disables that action.
     */
    private static final String NOMBRE_ARCHIVO_SALIDA_DIALOG = "NombreArchivoSalidaDialog";
	private static final String CONFIRMACION_DIALOG_ELIMINAR_SALIDA = "ConfirmacionDialog";
	private static final String CONFIRMACION_DIALOG_ELIMINAR_TODO = "ConfirmacionDialogTodo";
	private static final String ADVERTENCIA_DIALOG_FUNCION_NODISPONIBLE_DEMO = "AdvertenciaFuncioNoDisponibleDEMODialog";

    /**
     * Ids carried by each FloatingContextMenuDialog.ItemOption and returned as idOptionClicked in
     * onOptionClick; they only need to be distinct within this menu.
     */
    private static final int ID_OPCION_VER_ANIMALES = 1;
    private static final int ID_OPCION_RENOMBRAR = 2;
    private static final int ID_OPCION_CARGAR = 3;
    private static final int ID_OPCION_ELIMINAR = 4;
    private static final int ID_OPCION_ENVIAR = 5;
    private static final int ID_OPCION_ENVIAR_TODO = 6;
    private static final int ID_OPCION_ELIMINAR_TODO = 7;

    /**
     * Loader id shared by initLoader, restartLoader and the switch in onCreateLoader.
     */
    private static final int SALIDAS_LOADER = 0x01;

	// ---------------------------------------
	// Members
	// ---------------------------------------
    private GestorArchivoIndiceArchivos mGestorArchivoIndiceArchivos;
	/**
	 * Shows the exit records of the last loaded or edited index; row positions here are used as
	 * indexes into mGestorArchivoIndiceArchivos.getListaSalidas().
	 */
	private ListadoConsultarEntradasAdapter mAdapterSalidas;
	private TextView mTextViewTotal;

	// ---------------------------------------
	// Implementation
	// ---------------------------------------
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultar_salidas);

		setTitle(getResources().getString(
				R.string.consultarSalidas_activity_title));

		ListView listView = (ListView) findViewById(R.id.consultarSalidas_listView_salidas);
		mTextViewTotal = (TextView) findViewById(R.id.consultarSalidas_textView_total);

		// The adapter must exist before the click listener and data observer below reference it.
		mAdapterSalidas = new ListadoConsultarEntradasAdapter(this);

		listView.setAdapter(mAdapterSalidas);
		// The menu is rebuilt on every tap; options appear in the order they are added, which
		// differs from the numeric order of their ids.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                List<FloatingContextMenuDialog.ItemOption> opciones = new ArrayList<>();

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_ver_animales), ID_OPCION_VER_ANIMALES));

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_renombrar), ID_OPCION_RENOMBRAR));

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_cargar), ID_OPCION_CARGAR));

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_enviar), ID_OPCION_ENVIAR));

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_enviar_todo), ID_OPCION_ENVIAR_TODO));

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_opcion_eliminar), ID_OPCION_ELIMINAR));

                opciones.add(new FloatingContextMenuDialog.ItemOption(
                        getString(R.string.menu_contextual_eliminar_todo), ID_OPCION_ELIMINAR_TODO));

                // Only the record's toString() is used here, as the menu title; the file name is
                // looked up again from the position when an option is picked.
                RegistroArchivoIndice registroArchivoIndice = mAdapterSalidas.getItem(position);

                String titulo = registroArchivoIndice.toString();
                FloatingContextMenuDialog.create().setObjectTag(position) //nos guardamos el indice para luego obtener el registroArchivoIndice al hacer click en la opcion
                                                    .setTitle(titulo).setOptions(opciones).show(getFragmentManager(), null);
			}
		});

		// Keeps the total label equal to the adapter's row count whenever notifyDataSetChanged is
		// called, e.g. after a load of 3 records the label reads "3".
		mAdapterSalidas.registerDataSetObserver(new DataSetObserver() {
			@Override
            public void onChanged() {
				super.onChanged();

				mTextViewTotal.setText(Integer.toString(mAdapterSalidas
						.getCount()));
			}
		});

		// Starts the first background load; the result arrives in onLoadFinished.
		getLoaderManager().initLoader(SALIDAS_LOADER, null, this);
	}

	@Override
    protected void onResume() {
		super.onResume();

		// Reloads on return from another screen (e.g. after loading or viewing an exit) only once
		// an index has been loaded; while the field is null, as after delete-all, no reload
		// happens here.
		if (mGestorArchivoIndiceArchivos != null) {
			getLoaderManager().restartLoader(SALIDAS_LOADER, null, this);
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached after the multi-file send chooser started with request code 12345; only a
		// successful result is logged and nothing else changes.
		if (resultCode == RESULT_OK){
        	Log.i(TAG, "onActivityResult");
        }
	}


	@Override
	public Loader<GestorArchivoIndiceArchivos> onCreateLoader(int id, Bundle args) {
        // Only SALIDAS_LOADER is handled; any other id falls through to return null.
        switch (id) {
            case SALIDAS_LOADER:

                GestorAchivoIndiceArchivosLoader gestorAchivoIndiceArchivosLoader = new GestorAchivoIndiceArchivosLoader(getBaseContext());

                // Forces the loader to start its background work
                gestorAchivoIndiceArchivosLoader.forceLoad();

                return gestorAchivoIndiceArchivosLoader;
        }

        return null;
    }

    @Override
	public void onLoadFinished(Loader<GestorArchivoIndiceArchivos> loader,
							   GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos) {
        // Stored so menu options and dialog callbacks can map positions and names back to index
        // records.
        mGestorArchivoIndiceArchivos = gestorArchivoIndiceArchivos;

        List<RegistroArchivoIndice> lista = gestorArchivoIndiceArchivos.getListaSalidas();
        mAdapterSalidas.setData(lista);
        mAdapterSalidas.notifyDataSetChanged();

        // An empty index still replaces the adapter data, so old rows disappear before the toast
        // is shown.
        if (lista.size() == 0){
            showToastWithTone(R.string.consultarSalidas_msg_sin_salidas_disponibles);
        }
    }

    @Override
	public void onLoaderReset(Loader<GestorArchivoIndiceArchivos> loader) {
		// Drops the adapter's reference to the loader's data when the loader is reset.
		mAdapterSalidas.setData(null);
	}


	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// For dialogs
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");

        // Tags are first mapped to 0, 1 or 2; any other tag, such as the demo warning dialog,
        // leaves -1 and no case below runs.
        int tipoDialogo = -1;

        switch (dialog.getTag()) {
            case NOMBRE_ARCHIVO_SALIDA_DIALOG:
                tipoDialogo = 0;
                break;
            case CONFIRMACION_DIALOG_ELIMINAR_SALIDA:
                tipoDialogo = 1;
                break;
            case CONFIRMACION_DIALOG_ELIMINAR_TODO:
                tipoDialogo = 2;
                break;
        }

        // Case 0 renames a file, case 1 deletes one exit and its crotals, case 2 resets and
        // deletes all exits.
        switch (tipoDialogo)
		{
            case 0:
                NombreArchivoDialog nombreArchivoDialog = ((NombreArchivoDialog) dialog);

                String nombreArchivoActual = (String) nombreArchivoDialog.getObjectTag();

                // The dialog returns the name without extension, so ".txt" is appended here.
                String nuevoArchivoNombre = nombreArchivoDialog.getNombreArchivo() + ".txt";

                // Keeps a leading dot from the current name: current ".lote1.txt" with input
                // "lote2" gives ".lote2.txt", while "lote1.txt" gives "lote2.txt".
                if (nombreArchivoActual.substring(0, 1).equals("."))
                {
                    nuevoArchivoNombre = "." + nuevoArchivoNombre;
                }

                // The record's name is changed in memory even if the file rename fails; the index
                // is saved only when renombrarArchivo returns true, and the loader restart below
                // then reloads from storage.
                for(RegistroArchivoIndice registroArchivoIndice : mGestorArchivoIndiceArchivos.getListaSalidas()) {
                    if (registroArchivoIndice.getNombreArchivo().equals(nombreArchivoActual)){
                        registroArchivoIndice.setNombreArchivo(nuevoArchivoNombre);

                        if (mGestorArchivoIndiceArchivos.renombrarArchivo(nombreArchivoActual, nuevoArchivoNombre)){
                            mGestorArchivoIndiceArchivos.guardar();
                        }
                    }
                }

                // Rebuilds the list from the index so the adapter shows the new name.
                getLoaderManager().restartLoader(SALIDAS_LOADER, null, this);
                break;

            case 1:
                ConfirmacionDialog confirmacionDialog = (ConfirmacionDialog) dialog;
                String nombreArchivoParaEliminar = (String) confirmacionDialog.getObjectTag();

                // Reads the animals listed in the chosen exit file so their crotals can be removed
                // from the database before the file itself is deleted.
                GestorArchivoAnimalesSalida gestorArchivoAnimalesSalida = new GestorArchivoAnimalesSalida(nombreArchivoParaEliminar);
                gestorArchivoAnimalesSalida.cargar();

                // Crotals absent from the database are skipped; a BD instance is created for each
                // animal.
                for (ArchivoAnimalesSalidaEntity animalSalidaEntity : gestorArchivoAnimalesSalida.getListaAnimales()){

                    BD bd = new BD(this);
                    CrotalEntity crotalEntity = bd.obtenerCrotal(animalSalidaEntity.getCrotal());

                    if (crotalEntity != null){
                        bd.borrarCrotalEntity(crotalEntity);
                    }
                }

                // The index is reloaded from "idSortides.txt" instead of reusing the stored
                // manager, and the reference is removed and saved before the file is deleted.
                GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
                gestorArchivoIndiceArchivos.cargar();

                gestorArchivoIndiceArchivos.borrarReferenciaArchivo(nombreArchivoParaEliminar);
                gestorArchivoIndiceArchivos.guardar();

                // The exit file lives in the app's external files directory; the boolean result of
                // delete() is not checked.
                File archivoCrotales = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivoParaEliminar);
                archivoCrotales.delete();

                // The fresh index replaces the stored one and the adapter is refreshed directly,
                // so positions in later menu clicks match the updated list.
                mGestorArchivoIndiceArchivos = gestorArchivoIndiceArchivos;

                List<RegistroArchivoIndice> lista = gestorArchivoIndiceArchivos.getListaSalidas();

                mAdapterSalidas.setData(lista);
                mAdapterSalidas.notifyDataSetChanged();
                break;

            case 2:

                // Processes every file in the stored index; unlike single delete, crotals found in
                // the database are kept and only reset, not removed.
                for (int i = 0; i < mGestorArchivoIndiceArchivos.getListaSalidas().size(); i++){
                    String nombreArchivo = mGestorArchivoIndiceArchivos.getListaSalidas().get(i).getNombreArchivo();

                    GestorArchivoAnimalesSalida gestorArchivoAnimalesSalida2 = new GestorArchivoAnimalesSalida(nombreArchivo);
                    gestorArchivoAnimalesSalida2.cargar();

                    for (ArchivoAnimalesSalidaEntity animalSalidaEntity : gestorArchivoAnimalesSalida2.getListaAnimales()){

                        BD bd = new BD(this);
                        CrotalEntity crotalEntity = bd.obtenerCrotal(animalSalidaEntity.getCrotal());

                        if (crotalEntity != null){
                            // Resets the crotal's TipusS to 0 and PreMarca to false, then saves it
                            // back.
                            crotalEntity.setTipusS(0);
                            crotalEntity.setPreMarca(false);
                            bd.guardarCrotal(crotalEntity);
                        }
                    }

                    // The index is loaded, edited and saved once per file, each time removing only
                    // the current file's reference.
                    GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos2 = new GestorArchivoIndiceArchivos("idSortides.txt");
                    gestorArchivoIndiceArchivos2.cargar();

                    gestorArchivoIndiceArchivos2.borrarReferenciaArchivo(nombreArchivo);
                    gestorArchivoIndiceArchivos2.guardar();

                    File archivoCrotales2 = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivo);
                    archivoCrotales2.delete();

                }

                // With no stored index, onResume skips reloading and the list stays empty until
                // the loader runs again.
                mGestorArchivoIndiceArchivos = null;

                mAdapterSalidas.setData(null);
                mAdapterSalidas.notifyDataSetChanged();


                break;
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		
	}



	@Override
	public void onOptionClick(DialogFragment dialog, int idOptionClicked) {
        FloatingContextMenuDialog floatingDialog = ((FloatingContextMenuDialog) dialog);
        // The tag is the row position stored in onItemClick, used as an index into the current
        // exit list.
        int idItemClicked = (int) floatingDialog.getObjectTag();
        // The name is resolved before the switch, so every option works on the same file.
        String nombreArchivoSeleccionado = mGestorArchivoIndiceArchivos.getListaSalidas().get(idItemClicked).getNombreArchivo();

        // Comprobamos la opcion clickada
        switch (idOptionClicked) {
            case ID_OPCION_VER_ANIMALES: {
                Intent intent = new Intent(getBaseContext(), ConsultarAnimalesSalidasActivity.class);
                intent.putExtra("key_nombre_archivo_animales_salida",
                        nombreArchivoSeleccionado);
                startActivity(intent);
                break;
            }

            case ID_OPCION_RENOMBRAR: {
                // Strips every ".txt" occurrence, e.g. "lote1.txt" becomes "lote1".
                String nombreSinExt = nombreArchivoSeleccionado.replace(".txt", "");

                String nombreMostrado = "";

                // A leading dot is hidden from the user, e.g. ".lote1" is shown as "lote1"; case 0
                // of onDialogPositiveClick adds it back.
                if (nombreSinExt.substring(0, 1).equals("."))
                {
                    nombreMostrado = nombreSinExt.substring(1);
                } else {
                    nombreMostrado = nombreSinExt;
                }

                // The full current name travels as the object tag so the positive callback can
                // find the record and the file to rename.
                NombreArchivoDialog.create().setNombreArchivo(nombreMostrado).setExtensionArchivo("txt").setObjectTag(nombreArchivoSeleccionado).show(getFragmentManager(), NOMBRE_ARCHIVO_SALIDA_DIALOG);
                break;
            }

            case ID_OPCION_CARGAR: {
                Intent intent = new Intent(getBaseContext(), EfectuarSalidasActivity.class);
                intent.putExtra("key_nombre_archivo_animales_salida",
                        nombreArchivoSeleccionado);
                startActivity(intent);
                break;
            }

            case ID_OPCION_ENVIAR: {

                // Demo users get a warning dialog instead of any email.
                if (GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema() != GestorRegistroApp.ETipoUsuario.Demo) {

                    String subject = "Envío salida " + nombreArchivoSeleccionado;

                    File fileWithinMyDir = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivoSeleccionado);

                    // The authority must match a FileProvider declared for this package, or
                    // getUriForFile throws IllegalArgumentException; the same authority is used
                    // for send-all.
                    Uri fileUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName() + ".my.package.name.provider",
                            fileWithinMyDir);

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

                    try {
                        // The chooser lets the user pick an email app; with no app able to take
                        // the intent, a short toast is shown instead.
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(ConsultarSalidasActivity.this, R.string.msg_error_sending_email, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    AdvertenciaDialog.create().setTexto(getString(R.string.msg_error_funcion_no_disponible_demo)).show(getFragmentManager(), ADVERTENCIA_DIALOG_FUNCION_NODISPONIBLE_DEMO);
                }
                break;
            }

            case ID_OPCION_ENVIAR_TODO: {
                // Sends every listed exit file at once as a multiple-attachment email, with the
                // same demo restriction as a single send.
                if (GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema() != GestorRegistroApp.ETipoUsuario.Demo) {
                    ArrayList<Uri> uris = new ArrayList<>();

                    Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    String subject = "Envío salidas Bio Crotal Android";

                    // One URI per index record, in list order; the files come from the same
                    // external directory as single sends.
                    for (int i = 0; i < mGestorArchivoIndiceArchivos.getListaSalidas().size(); i++) {
                        String nombreArchivo = mGestorArchivoIndiceArchivos.getListaSalidas().get(i).getNombreArchivo();

                        File fileWithinMyDir = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivo);

                        Uri fileUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                getApplicationContext().getPackageName() + ".my.package.name.provider",
                                fileWithinMyDir);

                        uris.add(fileUri);
                    }

                    // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a parcelable ArrayList of URIs.
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

                    try {
                        // Started for a result so onActivityResult can log the outcome under
                        // request code 12345.
                        startActivityForResult(Intent.createChooser(emailIntent, "Sending multiple attachment"), 12345);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(ConsultarSalidasActivity.this, R.string.msg_error_sending_email, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AdvertenciaDialog.create().setTexto(getString(R.string.msg_error_funcion_no_disponible_demo)).show(getFragmentManager(), ADVERTENCIA_DIALOG_FUNCION_NODISPONIBLE_DEMO);
                }

                break;
            }

            case ID_OPCION_ELIMINAR: {
                // Not cancelable, so the user must answer yes or no; the file name is kept as the
                // object tag for case 1 of onDialogPositiveClick.
                ConfirmacionDialog confirmacionDialog = new ConfirmacionDialog();
                confirmacionDialog.setCancelable(false);
                confirmacionDialog
                        .setTexto(
                                getResources()
                                        .getString(
                                                R.string.efectuarSalidas_msg_elimnar_de_lista))
                        .setTextoBotonAceptar(
                                getResources().getString(R.string.btn_si))
                        .setTextoBotonCancelar(
                                getResources().getString(R.string.btn_no))
                        .setObjectTag(nombreArchivoSeleccionado)
                        .show(getFragmentManager(),
                                CONFIRMACION_DIALOG_ELIMINAR_SALIDA);

                break;
            }

            case ID_OPCION_ELIMINAR_TODO: {
                // Uses its own tag so the positive callback runs the delete-all branch, which
                // works on the whole stored list rather than on this tag's file name.
                ConfirmacionDialog confirmacionDialog2 = new ConfirmacionDialog();
                confirmacionDialog2.setCancelable(false);
                confirmacionDialog2
                        .setTexto(
                                getResources()
                                        .getString(
                                                R.string.efectuarSalidas_msg_elimnar_de_lista_todo))
                        .setTextoBotonAceptar(
                                getResources().getString(R.string.btn_si))
                        .setTextoBotonCancelar(
                                getResources().getString(R.string.btn_no))
                        .setObjectTag(nombreArchivoSeleccionado)
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_TODO);
                break;
            }
        }
	}

}
