/*
 * Lists the entry records of the index file and offers, for each row, to view its animals, send
 * one file or all files by email, delete one entry or delete all. onLoadFinished keeps the loaded
 * index in mGestorArchivoIndiceArchivos, which every menu option uses to turn a row position into
 * a file name, and onResume reloads it once it is set. Deletions run in onDialogPositiveClick
 * after a confirmation. For each entry file, the crotales found in the database are deleted, the
 * file's reference is removed from the index and the file is deleted. Sending is replaced by a
 * warning for demo users.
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
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesEntrada;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Loaders.GestorAchivoIndiceArchivosLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesEntradaEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConsultarEntradasActivity
        extends BioCrotalActivityBase
        implements LoaderManager.LoaderCallbacks<GestorArchivoIndiceArchivos>,
        ConfirmacionDialog.ConfirmacionDialogListener,
        FloatingContextMenuDialog.FloatingContextMenuDialogListener {
    private static final String TAG = "ConsultarEntradasAct";
    /**
     * Option ids matched in onOptionClick; a row tap offers all five, in the order they are added
     * to the menu.
     */
    private static final int ID_OPCION_VER_ANIMALES = 1;
    private static final int ID_OPCION_ELIMINAR = 2;
    private static final int ID_OPCION_ENVIAR = 3;
    private static final int ID_OPCION_ENVIAR_TODO = 4;
    private static final int ID_OPCION_ELIMINAR_TODO = 5;
    /**
     * Tags of the two confirmation dialogs; onDialogPositiveClick picks the single or the full
     * deletion by these values.
     */
    private static final String CONFIRMACION_DIALOG_ELIMINAR_ENTRADA = "ConfirmacionDialog";
    private static final String CONFIRMACION_DIALOG_ELIMINAR_TODO = "ConfirmacionDialogTodo";
    private static final String ADVERTENCIA_DIALOG_FUNCION_NODISPONIBLE_DEMO = "AdvertenciaFuncioNoDisponibleDEMODialog";
    private final static int ENTRADAS_LOADER = 1;
    private ListadoConsultarEntradasAdapter mAdapterEntradas;
    /**
     * Index as last loaded or rebuilt after a single deletion. It is null before the first load
     * and after deleting all, and the menu options read their file names from it.
     */
    private GestorArchivoIndiceArchivos mGestorArchivoIndiceArchivos;
    private TextView mTextViewTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_consultar_entradas);
        this.setTitle(R.string.consultarEntradas_activity_title);
        this.mAdapterEntradas = new ListadoConsultarEntradasAdapter(this);
        ListView listView = this.findViewById(R.id.consultarEntradas_listView_entradas);
        this.mTextViewTotal = this.findViewById(R.id.consultarEntradas_textView_total);
        listView.setAdapter(this.mAdapterEntradas);
        //OPCIONES de MENU Contextual
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the menu's object tag and the row's toString is its title,
                // so onOptionClick can find the entry again.
                List<FloatingContextMenuDialog.ItemOption> listaOptions=new ArrayList<FloatingContextMenuDialog.ItemOption>();
                listaOptions.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_ver_animales),ID_OPCION_VER_ANIMALES));
                listaOptions.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_enviar),ID_OPCION_ENVIAR));
                listaOptions.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_enviar_todo),ID_OPCION_ENVIAR_TODO));
                listaOptions.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_eliminar),ID_OPCION_ELIMINAR));
                listaOptions.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_eliminar_todo),ID_OPCION_ELIMINAR_TODO));
                RegistroArchivoIndice item= mAdapterEntradas.getItem(position);
                String titulo=item.toString();
                FloatingContextMenuDialog.create().setObjectTag(position).setTitle(titulo).setOptions(listaOptions).show(getFragmentManager(),null);
            }
        });
        this.mAdapterEntradas.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The total shown is the adapter's count, refreshed on every notifyDataSetChanged.
                ConsultarEntradasActivity.this.mTextViewTotal.setText(Integer.toString(mAdapterEntradas.getCount()));
            }
        });
        // No args are needed: the loader always reads the same index.
        this.getLoaderManager().initLoader(ENTRADAS_LOADER, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first load. After that, each resume rereads the index, which also
        // refreshes the list on return from ConsultarAnimalesEntradaActivity.
        if (this.mGestorArchivoIndiceArchivos != null) {
            this.getLoaderManager().restartLoader(ENTRADAS_LOADER, null, this);
        }
    }

    @Override
    public Loader<GestorArchivoIndiceArchivos> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case ENTRADAS_LOADER: {
                GestorAchivoIndiceArchivosLoader achivoIndiceArchivosLoader =
                        new GestorAchivoIndiceArchivosLoader(this.getBaseContext());

                // forceLoad starts reading now; the result arrives in onLoadFinished.
                achivoIndiceArchivosLoader.forceLoad();
                return achivoIndiceArchivosLoader;
            }
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<GestorArchivoIndiceArchivos> loader, GestorArchivoIndiceArchivos data) {
        //IMPORTANTE: conservamos el objeto para actualizar al cancelar el listado de animales entrada.
        this.mGestorArchivoIndiceArchivos = data;
        List<RegistroArchivoIndice> listaEntradas = data.getListaEntradas();
        this.mAdapterEntradas.setData(listaEntradas);
        this.mAdapterEntradas.notifyDataSetChanged();
        // An empty index still updates the adapter so the total reads 0, and a toast with a tone
        // tells the user there is nothing to show.
        if(listaEntradas.size()==0){
            this.showToastWithTone(R.string.consultarEntradas_msg_sin_entradas_disponibles);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes used here, 1 and 12345, end here and are only logged; refreshing
        // happens in onResume.
        if (resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult");
        }
    }

    @Override
    public void onLoaderReset(Loader<GestorArchivoIndiceArchivos> loader) {
        // The adapter drops its data; mGestorArchivoIndiceArchivos is left as it was.
        this.mAdapterEntradas.setData(null);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        Log.d(TAG, "onDialogPositiveClick (dialogTAG: " + dialog.getTag() + ")");
        switch (dialog.getTag()) {
            //Eliminar una única entrada
            case CONFIRMACION_DIALOG_ELIMINAR_ENTRADA: {
                // The file name travels as the dialog's object tag, set in onOptionClick, so this
                // branch needs no row position.
                String nombreArchivo = (String) ((ConfirmacionDialog) dialog).getObjectTag();
                GestorArchivoAnimalesEntrada gestorArchivoAnimalesEntrada = new GestorArchivoAnimalesEntrada(nombreArchivo);
                // The entry file is read first so its crotales are known before the file is
                // deleted.
                gestorArchivoAnimalesEntrada.cargar();
                //Eliminamos también de BD los crotales existentes
                for (ArchivoAnimalesEntradaEntity entity : gestorArchivoAnimalesEntrada.getListaAnimales()) {
                    // Each crotal present in the database is deleted; those not found are skipped.
                    BD dataBase = new BD(this);
                    CrotalEntity crotalEntity = dataBase.obtenerCrotal(entity.getCrotal());
                    boolean crotalNoExisteEnBD = crotalEntity == null;
                    if (!crotalNoExisteEnBD)
                        dataBase.borrarCrotalEntity(crotalEntity);
                }
                // The index is read from disk again, the reference removed and the index saved.
                // The fresh object then replaces the field so later row positions match the new
                // list.
                GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
                gestorArchivoIndiceArchivos.cargar();
                gestorArchivoIndiceArchivos.borrarReferenciaArchivo(nombreArchivo);
                gestorArchivoIndiceArchivos.guardar();
                // Entry files live in the app's external files directory, the same place the send
                // options take them from.
                File file = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivo);
                file.delete();
                this.mGestorArchivoIndiceArchivos = gestorArchivoIndiceArchivos;
                List<RegistroArchivoIndice> listaEntradas = gestorArchivoIndiceArchivos.getListaEntradas();
                this.mAdapterEntradas.setData(listaEntradas);
                this.mAdapterEntradas.notifyDataSetChanged();
                break;
            }
            case CONFIRMACION_DIALOG_ELIMINAR_TODO:{
                // The loop bound reads the in-memory index, which each iteration leaves untouched
                // because it edits a fresh index object. For 3 entries, the index file is read and
                // saved 3 times, losing one reference each time.
                for (int i = 0; i < this.mGestorArchivoIndiceArchivos.getListaEntradas().size(); i++) {
                    String nombreArchivo = this.mGestorArchivoIndiceArchivos.getListaEntradas().get(i).getNombreArchivo();
                    GestorArchivoAnimalesEntrada gestorArchivoAnimalesEntrada = new GestorArchivoAnimalesEntrada(nombreArchivo);
                    gestorArchivoAnimalesEntrada.cargar();
                    //Eliminamos también de BD los crotales existentes
                    for (ArchivoAnimalesEntradaEntity entity : gestorArchivoAnimalesEntrada.getListaAnimales()) {
                        BD dataBase = new BD(this);
                        CrotalEntity crotalEntity = dataBase.obtenerCrotal(entity.getCrotal());
                        boolean crotalNoExisteEnBD = crotalEntity == null;
                        if (!crotalNoExisteEnBD)
                            dataBase.borrarCrotalEntity(crotalEntity);
                    }
                    GestorArchivoIndiceArchivos gestorArchivoIndiceArchivos = new GestorArchivoIndiceArchivos("idSortides.txt");
                    gestorArchivoIndiceArchivos.cargar();
                    gestorArchivoIndiceArchivos.borrarReferenciaArchivo(nombreArchivo);
                    gestorArchivoIndiceArchivos.guardar();
                    File file = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivo);
                    file.delete();
                }
                // With the field null, onResume no longer restarts the loader, and the adapter is
                // emptied directly.
                this.mGestorArchivoIndiceArchivos=null;
                this.mAdapterEntradas.setData(null);
                this.mAdapterEntradas.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onOptionClick(DialogFragment dialog, int optionId) {
        switch (optionId){
            case ID_OPCION_VER_ANIMALES: {
                FloatingContextMenuDialog floatingContextMenuDialog=(FloatingContextMenuDialog)dialog;
                // The tagged row position indexes the loaded index list to find the file whose
                // animals are shown.
                int posicion=(int)floatingContextMenuDialog.getObjectTag();
                String nombreArchivo = this.mGestorArchivoIndiceArchivos.getListaEntradas().get(posicion).getNombreArchivo();
                //Mostramos los animales entrada de la entrada.
                Intent intent = new Intent(this.getBaseContext(), ConsultarAnimalesEntradaActivity.class);
                intent.putExtra("key_nombre_archivo_animales_entrada", nombreArchivo);
                // Started with request code 1; onActivityResult only logs it.
                this.startActivityForResult(intent, 1);
                break;
            }
            case ID_OPCION_ELIMINAR:  {
                FloatingContextMenuDialog floatingContextMenuDialog=(FloatingContextMenuDialog)dialog;
                int posicion=(int)floatingContextMenuDialog.getObjectTag();
                String nombreArchivo = this.mGestorArchivoIndiceArchivos.getListaEntradas().get(posicion).getNombreArchivo();
                //Mostramos el diálogo
                ConfirmacionDialog confirmacionDialog = new ConfirmacionDialog();
                // Not cancelable, so the user must answer with a button. The file name is attached
                // as the object tag for onDialogPositiveClick.
                confirmacionDialog.setCancelable(false);
                confirmacionDialog.setTexto(this.getResources().getString(R.string.efectuarSalidas_msg_elimnar_de_lista)).setTextoBotonAceptar(this.getResources().getString(R.string.btn_si)).setTextoBotonCancelar(this.getResources().getString(R.string.btn_no)).setObjectTag(nombreArchivo);
                confirmacionDialog.show(this.getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_ENTRADA);
                break;
            }

            case ID_OPCION_ELIMINAR_TODO:{
                FloatingContextMenuDialog floatingContextMenuDialog=(FloatingContextMenuDialog)dialog;
                int posicion=(int)floatingContextMenuDialog.getObjectTag();
                String nombreArchivo = this.mGestorArchivoIndiceArchivos.getListaEntradas().get(posicion).getNombreArchivo();
                //Mostramos el diálogo
                ConfirmacionDialog confirmacionDialog = new ConfirmacionDialog();
                // Not cancelable either; the delete-all branch in onDialogPositiveClick walks the
                // whole index list.
                confirmacionDialog.setCancelable(false);
                confirmacionDialog.setTexto(this.getResources().getString(R.string.efectuarSalidas_msg_elimnar_de_lista_todo)).setTextoBotonAceptar(this.getResources().getString(R.string.btn_si)).setTextoBotonCancelar(this.getResources().getString(R.string.btn_no)).setObjectTag(nombreArchivo);
                confirmacionDialog.show(this.getFragmentManager(), CONFIRMACION_DIALOG_ELIMINAR_TODO);
                break;
            }
            case ID_OPCION_ENVIAR:
                // Only non-demo users can send; demo users see a warning dialog instead.
                if (GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema() != GestorRegistroApp.ETipoUsuario.Demo) {
                    FloatingContextMenuDialog floatingContextMenuDialog=(FloatingContextMenuDialog)dialog;
                    int posicion=(int)floatingContextMenuDialog.getObjectTag();
                    String nombreArchivo = this.mGestorArchivoIndiceArchivos.getListaEntradas().get(posicion).getNombreArchivo();
                    File archivoEntrada = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivo);
                    // getUriForFile gives a content URI through a FileProvider whose authority is
                    // the package name plus a fixed suffix. That authority must match a declared
                    // provider, or the call throws IllegalArgumentException.
                    Uri u = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().
                            getPackageName() + ".my.package.name.provider",
                            archivoEntrada);
                    //Ahora enviamos by email.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("vnd.android.cursor.dir/email");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, u);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Envío entrada " + nombreArchivo);
                    // If no activity can handle the chooser, a short error toast is shown instead
                    // of crashing.
                    try {
                        this.startActivity(Intent.createChooser(sendIntent, "Send email..."));
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(this, R.string.msg_error_sending_email, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AdvertenciaDialog.create().setTexto(this.getString(R.string.msg_error_funcion_no_disponible_demo)).show(this.getFragmentManager(), ADVERTENCIA_DIALOG_FUNCION_NODISPONIBLE_DEMO);
                }
                break;
            case ID_OPCION_ENVIAR_TODO://Hay que crear un array list de uri's.
                if (GestorRegistroApp.getInstance().obtenerTipoUsuarioSistema() != GestorRegistroApp.ETipoUsuario.Demo) {
                    // Each listed entry file gets one content URI, and all of them go in a single
                    // ACTION_SEND_MULTIPLE intent as the EXTRA_STREAM list.
                    ArrayList<Uri> uris = new ArrayList<>();
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("vnd.android.cursor.dir/email");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Envío entradas Bio Crotal Android");
                    for(int i=0;i<this.mGestorArchivoIndiceArchivos.getListaEntradas().size();i++){
                        String nombreArchivo = this.mGestorArchivoIndiceArchivos.getListaEntradas().get(i).getNombreArchivo();
                        File archivoEntrada = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreArchivo);
                        Uri u = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().
                                        getPackageName() + ".my.package.name.provider",
                                archivoEntrada);
                        uris.add(u);
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    try {
                        // Started for result with request code 12345, which onActivityResult only
                        // logs. A missing handler ends in the same error toast as a single send.
                        this.startActivityForResult(Intent.createChooser(intent, "Sending multiple attachment"), 12345);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(this, R.string.msg_error_sending_email, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    AdvertenciaDialog.create().setTexto(this.getString(R.string.msg_error_funcion_no_disponible_demo)).show(this.getFragmentManager(), ADVERTENCIA_DIALOG_FUNCION_NODISPONIBLE_DEMO);
                }
                break;

        }
    }

}
