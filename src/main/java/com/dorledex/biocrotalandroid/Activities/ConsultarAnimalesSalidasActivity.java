/*
 * Shows the animals listed in one output file and lets the user delete them one at a time.
 * onCreate reads the file name from the intent, binds an adapter to mListaCrotalesSalida and
 * starts a loader. onLoadFinished keeps the loaded GestorArchivoAnimalesSalida and rebuilds the
 * list, and onResume reloads it once a first load has finished. Tapping a row opens a menu tagged
 * with the row position. Choosing delete stores that position and asks for confirmation, and a
 * positive answer removes the crotal from the file, from the database and, if it was the last one,
 * from the index file.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListViewRowBaseAdapter;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.FloatingContextMenuDialog;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewCrotal;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesSalida;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Loaders.GestorAchivoAnimalesSalidaLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ConsultarAnimalesSalidasActivity
        extends BioCrotalActivityBase
        implements LoaderManager.LoaderCallbacks<GestorArchivoAnimalesSalida>,
        ConfirmacionDialog.ConfirmacionDialogListener,
        FloatingContextMenuDialog.FloatingContextMenuDialogListener {
    /**
     * Callers put the output file name under this key in the launching intent's extras; if the key
     * is absent, getString leaves mNombreArchivo null.
     */
    public static final String KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA = "key_nombre_archivo_animales_salida";
    private final static String KEY_NOMBRE_ARCHIVO_SALIDA_LOADER = "key_nombre_archivo_salida_loader";
    /**
     * Tag given to the delete confirmation; onDialogPositiveClick switches on dialog.getTag(), so
     * the two must match.
     */
    private static final String CONFIRMACION_DIALOG_ELIMINAR_ANIMAL="ConfirmacionDialogEliminarAnimal";
    private static final String KEY_INDEX_CROTAL_A_ELIMINAR = "key_index_crotal_a_eliminar";
    /**
     * Option id handed to FloatingContextMenuDialog and matched in onOptionClick.
     */
    private static final int ID_OPCION_ELIMINAR=1;
    private static final int ANIMALES_SALIDAS_LOADER = 1;
    private ListView mListViewAnimales;
    /**
     * The adapter is built on this same list instance. onLoadFinished clears and refills it and a
     * deletion removes from it, so its positions are the ones tagged onto the menu.
     */
    private List<ItemListViewCrotal> mListaCrotalesSalida;
    private String mNombreArchivo;
    private TextView mTextViewTotal;
    /**
     * Row position picked for deletion: set in onOptionClick, read in onDialogPositiveClick and
     * kept across recreation by onSaveInstanceState.
     */
    private int mIndexCrotalAEliminar;
    /**
     * Null until the first onLoadFinished, which is how onResume tells the first start from a
     * later return.
     */
    private GestorArchivoAnimalesSalida mGestorArchivoAnimalesSalida;

    /**
     * Only the pending deletion position is saved; the list itself is rebuilt by the loader.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX_CROTAL_A_ELIMINAR, this.mIndexCrotalAEliminar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_consultar_animales_salida);
        // The row chosen for deletion survives a rotation while its confirmation is open.
        if (savedInstanceState != null)
            this.mIndexCrotalAEliminar = savedInstanceState.getInt(KEY_INDEX_CROTAL_A_ELIMINAR);

        this.setTitle(this.getResources().getString(R.string.consultaAnimalesSalidas_activity_title));
        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is no file to load, so the activity closes, and the return keeps
        // the rest of onCreate from running.
        if (bundle == null) {
            finish();
            return;
        }
        this.mListViewAnimales = this.findViewById(R.id.consultarAnimalesSalidas_listView_salidas);
        this.mTextViewTotal = this.findViewById(R.id.consultarAnimalesSalidas_textView_total);
        this.mNombreArchivo = bundle.getString(KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA);
        this.mListaCrotalesSalida = new ArrayList<ItemListViewCrotal>();
        ListViewRowBaseAdapter listViewRowBaseAdapter = new ListViewRowBaseAdapter(this,
                this.mListaCrotalesSalida);
        this.mListViewAnimales.setAdapter(listViewRowBaseAdapter);
        //OPCIONES de MENU Contextual
        this.mListViewAnimales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the delete option is offered. The row position goes in as the object tag so
                // that onOptionClick can recover it after the menu closes.
                List<FloatingContextMenuDialog.ItemOption> listaOptions=new ArrayList<FloatingContextMenuDialog.ItemOption>();
                listaOptions.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_eliminar),ID_OPCION_ELIMINAR));
                ItemListViewCrotal item= mListaCrotalesSalida.get(position);
                String titulo=item.toString();
                FloatingContextMenuDialog.create().setObjectTag(position).setTitle(titulo).setOptions(listaOptions).show(getFragmentManager(),null);
            }
        });
        // Runs on every notifyDataSetChanged to show the list size, e.g. a file with 3 animals
        // shows "3" and after one deletion "2".
        listViewRowBaseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                ConsultarAnimalesSalidasActivity.this.mTextViewTotal.setText(Integer.toString(mListaCrotalesSalida.size()));
            }
        });
        // The file name goes into the loader args because onCreateLoader only receives this
        // bundle.
        Bundle args = new Bundle();
        args.putString(KEY_NOMBRE_ARCHIVO_SALIDA_LOADER, this.mNombreArchivo);
        this.getLoaderManager().initLoader(ANIMALES_SALIDAS_LOADER, args, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLoader in onCreate already covers the first resume, so later resumes restart the
        // loader to reread the file.
        if (this.mGestorArchivoAnimalesSalida != null) {
            Bundle args = new Bundle();
            args.putString(KEY_NOMBRE_ARCHIVO_SALIDA_LOADER, this.mNombreArchivo);
            this.getLoaderManager().restartLoader(ANIMALES_SALIDAS_LOADER, args, this);
        }
    }

    @Override
    public Loader<GestorArchivoAnimalesSalida> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ANIMALES_SALIDAS_LOADER: {
                GestorAchivoAnimalesSalidaLoader gestorAchivoAnimalesSalidaLoader =
                        new GestorAchivoAnimalesSalidaLoader(this.getBaseContext(),
                                args.getString(KEY_NOMBRE_ARCHIVO_SALIDA_LOADER));
                // forceLoad starts reading at once; the returned loader delivers its result to
                // onLoadFinished.
                gestorAchivoAnimalesSalidaLoader.forceLoad();
                return gestorAchivoAnimalesSalidaLoader;
            }
            // Only ANIMALES_SALIDAS_LOADER is known; any other id gets no loader.
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<GestorArchivoAnimalesSalida> loader, GestorArchivoAnimalesSalida data) {
        this.mGestorArchivoAnimalesSalida = data;
        // Clearing first stops a restarted load from appending duplicates. Each entity becomes an
        // item that carries only its crotal.
        this.mListaCrotalesSalida.clear();
        for (ArchivoAnimalesSalidaEntity animal : this.mGestorArchivoAnimalesSalida.getListaAnimales()) {
            ItemListViewCrotal item = new ItemListViewCrotal();
            item.setCrotal(animal.getCrotal());
            this.mListaCrotalesSalida.add(item);
        }
        ListViewRowBaseAdapter adapater = (ListViewRowBaseAdapter) this.mListViewAnimales.getAdapter();
        adapater.setData(this.mListaCrotalesSalida);
        adapater.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<GestorArchivoAnimalesSalida> loader) {
        ListViewRowBaseAdapter adapater = (ListViewRowBaseAdapter) this.mListViewAnimales.getAdapter();
        // The adapter drops its data, but mListaCrotalesSalida keeps its items.
        adapater.setData(null);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        switch (dialog.getTag()) {
            case CONFIRMACION_DIALOG_ELIMINAR_ANIMAL: {
                // Computed before borrarCrotal changes the list: a size of 1 means this deletion
                // empties the file.
                boolean ultimoAnimal = this.mGestorArchivoAnimalesSalida.getListaAnimales().size() == 1;

                ItemListViewCrotal item=this.mListaCrotalesSalida.get(this.mIndexCrotalAEliminar);
                BD dataBase = new BD(this);
                // The database lookup comes before the file changes. A null entity means the
                // crotal is not stored, so no database delete follows.
                CrotalEntity crotalEntity = dataBase.obtenerCrotal(item.getCrotal());
                boolean crotalNoExisteEnBD = crotalEntity == null;

                this.mGestorArchivoAnimalesSalida.borrarCrotal(item.getCrotal());
                // The on-screen list and the database are changed only when the save succeeds, so
                // they keep matching the file on disk.
                boolean guardado = this.mGestorArchivoAnimalesSalida.guardar(true);
                if (guardado) {
                    if (!crotalNoExisteEnBD)
                        dataBase.borrarCrotalEntity(crotalEntity);
                    // An emptied file loses its reference in the index file and the activity
                    // finishes.
                    if (ultimoAnimal) {
                        GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
                        gestorArchivoIndiceArchivos.cargar();
                        gestorArchivoIndiceArchivos.borrarReferenciaArchivo(this.mGestorArchivoAnimalesSalida.getNombreArchivo());
                        gestorArchivoIndiceArchivos.guardar();
                        finish();
                    }
                    // The stored position indexes the same list the menu was built from, so it
                    // points at the confirmed row.
                    this.mListaCrotalesSalida.remove(this.mIndexCrotalAEliminar);
                    ((ListViewRowBaseAdapter) this.mListViewAnimales.getAdapter()).notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Cancelling needs no action; the next delete choice overwrites mIndexCrotalAEliminar.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onOptionClick(DialogFragment dialog, int optionId) {
        switch (optionId){
            case ID_OPCION_ELIMINAR:
                FloatingContextMenuDialog floatingContextMenuDialog=(FloatingContextMenuDialog)dialog;
                // The tag set in onItemClick is the row position, boxed, and is cast back to int
                // here.
                mIndexCrotalAEliminar=(int)floatingContextMenuDialog.getObjectTag();
                ConfirmacionDialog confirmacionDialog = ConfirmacionDialog.create();
                confirmacionDialog.setTexto(this.getString(R.string.consultarAnimalesEntrada_msg_desea_eliminar_animal)).setTextoBotonAceptar(this.getString(R.string.btn_si)).setTextoBotonCancelar(this.getString(R.string.btn_no));
                // This tag is what lets onDialogPositiveClick recognise the deletion dialog.
                confirmacionDialog.show(getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_ANIMAL);
                break;
        }
    }
}
