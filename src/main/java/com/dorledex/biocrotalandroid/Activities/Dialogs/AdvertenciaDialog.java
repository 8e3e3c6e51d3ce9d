package com.dorledex.biocrotalandroid.Activities.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorledex.biocrotalandroid.R;

/**
 * Aviso con un único botón "Aceptar", que se notifica a la actividad como respuesta positiva.
 * La actividad distingue cada aviso por el tag con el que se muestra.
 */
public class AdvertenciaDialog extends DialogFragment {

    public interface AdvertenciaDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private AdvertenciaDialogListener mListener;
    private String mTexto;

    public static AdvertenciaDialog create() {
        return new AdvertenciaDialog();
    }

    public AdvertenciaDialog setTexto(String texto) {
        mTexto = texto;
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Algunas actividades muestran el aviso sin atender su respuesta: allí solo se cierra.
        if (activity instanceof AdvertenciaDialogListener)
            mListener = (AdvertenciaDialogListener) activity;
        else
            mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mTexto)
               .setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       if (mListener != null)
                           mListener.onDialogPositiveClick(AdvertenciaDialog.this);
                   }
               });
        return builder.create();
    }
}
