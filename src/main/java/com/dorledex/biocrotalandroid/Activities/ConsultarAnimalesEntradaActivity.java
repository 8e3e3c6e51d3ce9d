/*
 * Lists the animals of one entry file, named by an intent extra, and lets the user delete one of
 * them. A Loader fills GestorArchivoAnimalesEntrada, and onLoadFinished turns its entries into
 * ItemListViewCrotal rows in a list shared with ListViewRowBaseAdapter. A data-set observer keeps
 * the total label equal to the list size. Tapping a row opens a floating menu with one delete
 * option, then a confirmation dialog, and only the confirmation click changes data. The row
 * position travels through the menu's object tag into indexCrotalAEliminar, and
 * onDialogPositiveClick then updates the database row, the entry file and, when the file becomes
 * empty, the file index.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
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
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesEntrada;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;
import com.dorledex.biocrotalandroid.Core.Loaders.GestorAchivoAnimalesEntradaLoader;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesEntradaEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ConsultarAnimalesEntradaActivity extends BioCrotalActivityBase
                                              implements LoaderManager.LoaderCallbacks<GestorArchivoAnimalesEntrada>,
                                                         ConfirmacionDialog.ConfirmacionDialogListener,
                                                         FloatingContextMenuDialog.FloatingContextMenuDialogListener {

   private static final String TAG = "ConsultarAniEntAct";
   private static final String KEY_NOMBRE_ARCHIVO_ENTRADA_LOADER = "key_nombre_archivo_entrada_loader";
   private static final int ANIMALES_ENTRADA_LOADER = 1;
   /**
    * Callers must put the entry file name in the intent extras under this key.
    */
   public static final String KEY_NOMBRE_ARCHIVO_ANIMALES_ENTRADA = "key_nombre_archivo_animales_entrada";
   private static final int ID_OPCION_ELIMINAR = 1;
   private static final String CONFIRMACION_DIALOG_ELIMINAR_ANIMAL = "ConfirmacionDialogEliminarAnimal";
   private static final String KEY_INDEX_CROTAL_A_ELIMINAR = "key_index_crotal_a_eliminar";

   private ListView mListViewAnimales;
   private TextView mTextViewTotal;
   private String mNombreArchivo;
   private GestorArchivoAnimalesEntrada mGestorArchivoAnimalesEntrada;
   /**
    * Position in mListaCrotalesEntrada of the row picked for deletion, or -1 when none is picked:
    * onOptionClick sets it and onDialogPositiveClick reads it.
    */
   private int indexCrotalAEliminar;
   /**
    * The same list instance is handed to the adapter and refilled in place by onLoadFinished, so
    * clearing and adding to it changes the rows shown.
    */
   private List<ItemListViewCrotal> mListaCrotalesEntrada;


   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(KEY_INDEX_CROTAL_A_ELIMINAR, indexCrotalAEliminar);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_consultar_animales_entrada);
      setTitle(R.string.consultarEntradas_activity_title);
      // The row chosen for deletion survives a rotation while its confirmation is open.
      indexCrotalAEliminar = savedInstanceState != null ? savedInstanceState.getInt(KEY_INDEX_CROTAL_A_ELIMINAR, -1) : -1;

      Intent intent = getIntent();
      Bundle intentExtras = intent.getExtras();
      // Without extras there is no file name to load, so the activity closes at once.
      if(intentExtras==null) {
         this.finish();
         return;
      }

      mListViewAnimales = findViewById(R.id.consultarAnimalesEntrada_listView_animales);
      mTextViewTotal = findViewById(R.id.consultarAnimalesEntrada_textView_total);
      mNombreArchivo = intentExtras.getString(KEY_NOMBRE_ARCHIVO_ANIMALES_ENTRADA);

      mListaCrotalesEntrada = new ArrayList<>();
      ListViewRowBaseAdapter adapter = new ListViewRowBaseAdapter(this, mListaCrotalesEntrada);
      mListViewAnimales.setAdapter(adapter);
      mListViewAnimales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            List<FloatingContextMenuDialog.ItemOption> items = new ArrayList<>();
            // Only one option is offered, and its id comes back as option in onOptionClick.
            items.add(new FloatingContextMenuDialog.ItemOption(getString(R.string.menu_contextual_opcion_eliminar), ConsultarAnimalesEntradaActivity.ID_OPCION_ELIMINAR));

            String titulo = mListaCrotalesEntrada.get(position).toString();

            // The row position is stored as the menu's object tag so onOptionClick can tell which
            // row was chosen.
            FloatingContextMenuDialog.create()
                                     .setObjectTag(position)
                                     .setTitle(titulo)
                                     .setOptions(items)
                                     .show(getFragmentManager(), null);
         }
      });
      // The total is recounted from the list on every notifyDataSetChanged, so deleting one of 3
      // rows shows 2.
      adapter.registerDataSetObserver(new DataSetObserver() {
         @Override
         public void onChanged() {
            super.onChanged();
            mTextViewTotal.setText(Integer.toString(mListaCrotalesEntrada.size()));
         }
      });

      Bundle bundle = new Bundle();
      bundle.putString(ConsultarAnimalesEntradaActivity.KEY_NOMBRE_ARCHIVO_ENTRADA_LOADER, mNombreArchivo);
      // initLoader reuses an existing loader with this id when the activity is recreated, instead
      // of creating a new one.
      getLoaderManager().initLoader(ConsultarAnimalesEntradaActivity.ANIMALES_ENTRADA_LOADER, bundle, this);
   }


   @Override
   protected void onResume() {
      super.onResume();

      // A null manager means the first load has not finished, and onCreate's initLoader already
      // covers that, so this restart only rereads the file on later resumes.
      if (mGestorArchivoAnimalesEntrada != null){
         Bundle bundle = new Bundle();
         bundle.putString(ConsultarAnimalesEntradaActivity.KEY_NOMBRE_ARCHIVO_ENTRADA_LOADER, mNombreArchivo);
         getLoaderManager().restartLoader(ConsultarAnimalesEntradaActivity.ANIMALES_ENTRADA_LOADER, bundle, this);
      }
   }


   @Override
   public Loader<GestorArchivoAnimalesEntrada> onCreateLoader(int id, Bundle bundle) {
      if(id == ConsultarAnimalesEntradaActivity.ANIMALES_ENTRADA_LOADER) {
         GestorAchivoAnimalesEntradaLoader loader = new GestorAchivoAnimalesEntradaLoader(
                                                            getBaseContext(),
                                                            bundle.getString(ConsultarAnimalesEntradaActivity.KEY_NOMBRE_ARCHIVO_ENTRADA_LOADER));
         // forceLoad starts loading as soon as the loader is created.
         loader.forceLoad();
         return loader;
      }
      return null;
   }


   @Override
   public void onLoadFinished(Loader<GestorArchivoAnimalesEntrada> loader, GestorArchivoAnimalesEntrada gestorArchivoAnimalesEntrada) {

      // The manager is kept for deletions and also marks, for onResume, that a load has finished.
      mGestorArchivoAnimalesEntrada = gestorArchivoAnimalesEntrada;

      // Convertir lista de la entidad a datos para ListView

      ItemListViewCrotal itemCrotal;

      this.mListaCrotalesEntrada.clear();

      for(ArchivoAnimalesEntradaEntity entity : this.mGestorArchivoAnimalesEntrada.getListaAnimales()){

         itemCrotal = new ItemListViewCrotal();
         itemCrotal.setCrotal(entity.getCrotal());

         // A null or empty weight becomes 0.0, while a value such as "12.5" becomes 12.5f.
         if(entity.getPeso() != null && !entity.getPeso().isEmpty())
            itemCrotal.setPesoAnimal(Float.valueOf(entity.getPeso()));
         else
            itemCrotal.setPesoAnimal(0.0f);

         this.mListaCrotalesEntrada.add(itemCrotal);
      }

      // setData with the same list, then notifyDataSetChanged, redraws the rows and triggers the
      // total observer.
      ListViewRowBaseAdapter adapter = (ListViewRowBaseAdapter) mListViewAnimales.getAdapter();
      adapter.setData(this.mListaCrotalesEntrada);
      adapter.notifyDataSetChanged();
   }


   @Override
   public void onLoaderReset(Loader<GestorArchivoAnimalesEntrada> loader) {
      ((ListViewRowBaseAdapter) mListViewAnimales.getAdapter()).setData(null);
   }


   @Override
   public void onDialogPositiveClick(DialogFragment dialog){

      final int DIALOG_CONFIRMAR_ELIMINAR_ANIMAL = 0;

      // Only the delete-confirmation tag maps to an action, and any other tag leaves -1, which
      // matches no case.
      int iDialog = -1;
      String tag = dialog.getTag();
      switch (tag){
         case ConsultarAnimalesEntradaActivity.CONFIRMACION_DIALOG_ELIMINAR_ANIMAL:
            iDialog = DIALOG_CONFIRMAR_ELIMINAR_ANIMAL;
            break;
      }

      boolean error = false;

      switch (iDialog){

         case DIALOG_CONFIRMAR_ELIMINAR_ANIMAL:
            // indexCrotalAEliminar was set by onOptionClick, or restored from the saved state
            // after recreation.
            ItemListViewCrotal selectedItem = this.mListaCrotalesEntrada.get(indexCrotalAEliminar);
            BD bd = new BD(this);

            // Comprobar estado del crotal por si fue actualizado por el usuario manualmente
            CrotalEntity crotal = bd.obtenerCrotal(selectedItem.getCrotal());
            // When the database has no row for this crotal, only the entry file and the list are
            // changed.
            if(crotal != null){
               // Type 10 is kept instead of deleted: a crotal with an intern value goes back to 0
               // for reuse, one without goes to 11 so an error is sent to the server.
               if(crotal.getTipusS() == 10){
                  if(crotal.getIntern() != null && !crotal.getIntern().isEmpty())
                     crotal.setTipusS(0); // Recuperamos el crotal, pues se desacoplará del animal actual
                  else
                     crotal.setTipusS(11); // Lo marcamos para que se envie un error al servidor

                  // A failed save sets error, which leaves the entry file, the index and the list
                  // untouched.
                  if(!bd.guardarCrotal(crotal)){
                     error = true;
                     this.showToastWithTone(getString(R.string.msg_error_actualizacion_no_realizada));
                  }
               }
               // Any other row is deleted.
               else
                  bd.borrarCrotalEntity(crotal);
            }

            // Borrar de la BD que mantiene sortidas/entradas
            if(!error) {
               // The size is read before borrarCrotal removes the entry, so a list of exactly one
               // animal gives true here.
               boolean ultimoAnimal = this.mGestorArchivoAnimalesEntrada.getListaAnimales().size() == 1;

               this.mGestorArchivoAnimalesEntrada.borrarCrotal(selectedItem.getCrotal());
               // If saving the file fails, break leaves the switch before the index or the visible
               // list is changed.
               if(!this.mGestorArchivoAnimalesEntrada.guardar(true)) {
                  error = true;
                  break;
               }

               // Si fue el último crotal entonces borrar archivo del índice de los archivos
               if (ultimoAnimal) {
                  // The index is loaded, has this file's reference removed and is saved again, and
                  // then finish closes the screen, although the list is still updated below.
                  GestorArchivoIndiceArchivos indice = new GestorArchivoIndiceArchivos("idSortides.txt");
                  indice.cargar();
                  indice.borrarReferenciaArchivo(this.mGestorArchivoAnimalesEntrada.getNombreArchivo());
                  indice.guardar();

                  // volver
                  finish();
               }

               // Borrar de la lista
               mListaCrotalesEntrada.remove(indexCrotalAEliminar);

               // Notificar cambio
               ListViewRowBaseAdapter adapter = (ListViewRowBaseAdapter) mListViewAnimales.getAdapter();
               // This redraw also updates the total through the data-set observer.
               adapter.notifyDataSetChanged();
            }
            break;
      }
   }


   /**
    * Cancelling the confirmation changes nothing, and indexCrotalAEliminar keeps its value until
    * the next selection.
    */
   @Override
   public void onDialogNegativeClick(DialogFragment dialog) {}


   @Override
   public void onOptionClick(DialogFragment dialog, int option) {
      switch (option){
         case ID_OPCION_ELIMINAR:
            FloatingContextMenuDialog fragment = (FloatingContextMenuDialog) dialog;
            // The object tag holds the row position set when the menu was opened, unboxed here to
            // an int.
            indexCrotalAEliminar = (int) fragment.getObjectTag();

            ConfirmacionDialog confirmacionDialog = ConfirmacionDialog.create();
            confirmacionDialog.setTextoBotonAceptar(getString(R.string.btn_si));
            confirmacionDialog.setTextoBotonCancelar(getString(R.string.btn_no));
            confirmacionDialog.setTexto(getString(R.string.consultarAnimalesEntrada_msg_desea_eliminar_animal));
            // The dialog is shown under this tag so onDialogPositiveClick can recognise its
            // confirmation.
            confirmacionDialog.show(getFragmentManager(), ConsultarAnimalesEntradaActivity.CONFIRMACION_DIALOG_ELIMINAR_ANIMAL);
            break;
      }
   }
}
