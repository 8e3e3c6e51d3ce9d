/*
 * Floating options menu. The caller supplies a title and a list of text/id pairs, and the dialog
 * shows the texts as rows. The id of the tapped row goes back to the activity, which must
 * implement the listener. An object tag can travel with the menu to record which element it was
 * opened for.
 */
package com.dorledex.biocrotalandroid.Activities.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Menú contextual flotante: un título y una fila por opción, en el orden de la lista. Al pulsar
 * una opción se notifica su id a la actividad con onOptionClick y el menú se cierra.
 */
public class FloatingContextMenuDialog extends DialogFragment {

    public interface FloatingContextMenuDialogListener {
        void onOptionClick(DialogFragment dialog, int optionId);
    }

    /**
     * Pairs the text shown in a row with the id reported on click, so ids need not follow the row
     * order.
     */
    public static class ItemOption {
        private String mTexto;
        private int mId;

        public ItemOption(String texto, int id) {
            mTexto = texto;
            mId = id;
        }

        public String getTexto() {
            return mTexto;
        }

        public int getId() {
            return mId;
        }
    }

    private FloatingContextMenuDialogListener mListener;
    private String mTitulo;
    private List<ItemOption> mOptions = new ArrayList<>();
    private Object mObjectTag;

    public static FloatingContextMenuDialog create() {
        return new FloatingContextMenuDialog();
    }

    public FloatingContextMenuDialog setObjectTag(Object objectTag) {
        mObjectTag = objectTag;
        return this;
    }

    public Object getObjectTag() {
        return mObjectTag;
    }

    public FloatingContextMenuDialog setTitle(String titulo) {
        mTitulo = titulo;
        return this;
    }

    public FloatingContextMenuDialog setOptions(List<ItemOption> options) {
        // Null becomes an empty list, so onCreateDialog can always size its text array. The list
        // passed in is kept by reference.
        mOptions = (options != null) ? options : new ArrayList<ItemOption>();
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FloatingContextMenuDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FloatingContextMenuDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row texts are taken in list order, so the clicked index maps back to the same
        // ItemOption. For example, with options (Borrar, 7) and (Editar, 3), a tap on the second
        // row reports id 3.
        String[] textos = new String[mOptions.size()];
        for (int i = 0; i < mOptions.size(); i++)
            textos[i] = mOptions.get(i).getTexto();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitulo)
               .setItems(textos, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // Tapping an item in a setItems list also dismisses the dialog, so no
                       // explicit dismiss is needed.
                       mListener.onOptionClick(FloatingContextMenuDialog.this, mOptions.get(which).getId());
                   }
               });
        return builder.create();
    }
}
