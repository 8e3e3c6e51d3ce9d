/*
 * Shows a read-only list of crotal rows, with their count in the title, reusing
 * ListViewRowBaseAdapter. The only signal sent outward is the optional dismiss listener, which
 * runs after the fragment's own dismissal handling.
 */
package com.dorledex.biocrotalandroid.Activities.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListViewRowBaseAdapter;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewCrotal;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de solo lectura de los crotales creados en la BD durante la sesión. No avisa a la actividad
 * de ningún botón (se muestra sin tag); solo al cerrarse, si se le ha dado un OnDismissListener.
 */
public class ListadoNuevosAnimalesDialog extends DialogFragment {

    private List<ItemListViewCrotal> mListadoCrotales = new ArrayList<>();
    private DialogInterface.OnDismissListener mOnDismissListener;

    public static ListadoNuevosAnimalesDialog create() {
        return new ListadoNuevosAnimalesDialog();
    }

    public ListadoNuevosAnimalesDialog setListadoCrotales(List<ItemListViewCrotal> listadoCrotales) {
        // Null becomes an empty list, so the title count and the adapter see zero rows instead of
        // failing.
        mListadoCrotales = (listadoCrotales != null) ? listadoCrotales : new ArrayList<ItemListViewCrotal>();
        return this;
    }

    public ListadoNuevosAnimalesDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The row count fills the format argument of the title string. The adapter gets no click
        // listener, so rows only display, and the Aceptar button just closes the dialog.
        builder.setTitle(getString(R.string.listadoNuevosAnimales_dialog_titulo, mListadoCrotales.size()))
               .setAdapter(new ListViewRowBaseAdapter(getActivity(), mListadoCrotales), null)
               .setPositiveButton(R.string.btn_aceptar, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calling super first lets the fragment finish its own dismissal before the caller's
        // listener runs, for example to refresh its screen.
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }
}
