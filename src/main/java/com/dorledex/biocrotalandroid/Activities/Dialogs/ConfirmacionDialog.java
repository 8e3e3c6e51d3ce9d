/*
 * Asks a yes/no question built with chained setters before show(). The hosting activity, cast in
 * onAttach, gets the answer through one of its two callbacks. Cancelling the dialog also reports
 * negative, so every way of closing it reaches the activity once. The activity tells questions
 * apart by the fragment tag, or by the object it stored with setObjectTag and reads back with
 * getObjectTag.
 */
package com.dorledex.biocrotalandroid.Activities.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorledex.biocrotalandroid.R;

/**
 * Pregunta con dos botones (por defecto "Sí" / "No"). Aceptar llama a onDialogPositiveClick y
 * cancelar a onDialogNegativeClick de la actividad. El objectTag viaja con el diálogo sin cambios.
 */
public class ConfirmacionDialog extends DialogFragment {

    /**
     * Implemented by the hosting activity. Both callbacks receive this fragment, so the activity
     * can read its tag and its object tag.
     */
    public interface ConfirmacionDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private ConfirmacionDialogListener mListener;
    private String mTexto;
    private String mTextoBotonAceptar;
    private String mTextoBotonCancelar;
    /**
     * Context for the caller only, for example the row the question is about; the dialog never
     * reads it.
     */
    private Object mObjectTag;

    public static ConfirmacionDialog create() {
        return new ConfirmacionDialog();
    }

    public ConfirmacionDialog setTexto(String texto) {
        mTexto = texto;
        return this;
    }

    public ConfirmacionDialog setTextoBotonAceptar(String texto) {
        mTextoBotonAceptar = texto;
        return this;
    }

    public ConfirmacionDialog setTextoBotonCancelar(String texto) {
        mTextoBotonCancelar = texto;
        return this;
    }

    public ConfirmacionDialog setObjectTag(Object objectTag) {
        mObjectTag = objectTag;
        return this;
    }

    public Object getObjectTag() {
        return mObjectTag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time when the activity lacks the listener, and rethrows with the
            // activity name so the cause is visible. The button handlers and onCancel rely on
            // mListener being set here.
            mListener = (ConfirmacionDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ConfirmacionDialogListener");
        }
    }

    /**
     * Cerrar con Atrás o tocando fuera responde como el botón negativo.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onDialogNegativeClick(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button text falls back to the resource strings. For example, when only setTexto
        // was called, the buttons read Sí and No.
        String textoAceptar = (mTextoBotonAceptar != null) ? mTextoBotonAceptar : getString(R.string.btn_si);
        String textoCancelar = (mTextoBotonCancelar != null) ? mTextoBotonCancelar : getString(R.string.btn_no);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mTexto)
               .setPositiveButton(textoAceptar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onDialogPositiveClick(ConfirmacionDialog.this);
                   }
               })
               .setNegativeButton(textoCancelar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onDialogNegativeClick(ConfirmacionDialog.this);
                   }
               });
        return builder.create();
    }
}
