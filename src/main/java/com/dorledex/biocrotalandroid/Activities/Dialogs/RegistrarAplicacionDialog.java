/*
 * Licence registration dialog with three buttons. Registrar stores the trimmed code the user
 * typed, and the demo button stores the fixed demo code; both then call the activity's positive
 * callback. Cancelar calls the negative callback. The activity reads getResultado and compares it
 * with getCodigoDemo to tell the two positive answers apart.
 */
package com.dorledex.biocrotalandroid.Activities.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorledex.biocrotalandroid.R;

/**
 * Pide el código de licencia para registrar la aplicación, u ofrece seguir con la versión demo.
 * Las dos opciones llegan como respuesta positiva: con la demo, getResultado() es getCodigoDemo().
 */
public class RegistrarAplicacionDialog extends DialogFragment {

    public interface RegistrarAplicacionDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * The activity compares the whole result text with this marker, so a typed code equal to it is
     * handled the same as pressing the demo button.
     */
    private static final String CODIGO_DEMO = "DEMO";

    private RegistrarAplicacionDialogListener mListener;
    /**
     * Empty until a positive-answer button is pressed; it then holds either the typed code or the
     * demo marker.
     */
    private String mResultado = "";

    private EditText mEditTextCodigo;

    public static RegistrarAplicacionDialog create() {
        return new RegistrarAplicacionDialog();
    }

    public static String getCodigoDemo() {
        return CODIGO_DEMO;
    }

    public String getResultado() {
        return mResultado;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (RegistrarAplicacionDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RegistrarAplicacionDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_registrar_aplicacion, null);
        mEditTextCodigo = (EditText) view.findViewById(R.id.registrarAplicacion_editText_codigo);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.registrarAplicacion_dialog_titulo)
               .setView(view)
               .setPositiveButton(R.string.registrarAplicacion_dialog_btn_registrar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Trimmed so that spaces around a pasted code do not become part of it. An
                       // empty field gives an empty result, which still reaches the activity as a
                       // positive answer.
                       mResultado = mEditTextCodigo.getText().toString().trim();
                       mListener.onDialogPositiveClick(RegistrarAplicacionDialog.this);
                   }
               })
               .setNeutralButton(R.string.version_demo, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // The neutral button ignores any text typed in the field.
                       mResultado = CODIGO_DEMO;
                       mListener.onDialogPositiveClick(RegistrarAplicacionDialog.this);
                   }
               })
               .setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onDialogNegativeClick(RegistrarAplicacionDialog.this);
                   }
               });
        return builder.create();
    }
}
