/*
 * Edits an animal's weight. The caller sets the row index and the current weight before show(),
 * and the field opens with that weight. Accept parses the text into mPesoAnimal and then calls the
 * activity. Cancel, Back and touching outside all report negative and leave the weight as it was
 * given. The activity reads getIndexAnimal and getPesoAnimal from the fragment it receives.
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
 * Pide el peso de un animal, partiendo del peso actual. El índice del animal vuelve sin cambios
 * para que la actividad sepa a qué fila corresponde.
 */
public class PesoAnimalDialog extends DialogFragment {

    public interface PesoAnimalDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private PesoAnimalDialogListener mListener;
    /**
     * The dialog itself never uses this value; it is kept only so the activity can read it back.
     */
    private int mIndexAnimal;
    /**
     * Holds the weight coming in and, after Accept, the weight going out; 0 stands for no weight.
     */
    private float mPesoAnimal;

    private EditText mEditTextPeso;

    public PesoAnimalDialog setIndexAnimal(int indexAnimal) {
        mIndexAnimal = indexAnimal;
        return this;
    }

    public int getIndexAnimal() {
        return mIndexAnimal;
    }

    public PesoAnimalDialog setPesoAnimal(float pesoAnimal) {
        mPesoAnimal = pesoAnimal;
        return this;
    }

    public float getPesoAnimal() {
        return mPesoAnimal;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PesoAnimalDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PesoAnimalDialogListener");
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
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_peso_animal, null);

        mEditTextPeso = (EditText) view.findViewById(R.id.pesoAnimal_editText_peso);
        // Sin peso (0) el campo queda vacío.
        mEditTextPeso.setText(mPesoAnimal != 0f ? String.valueOf(mPesoAnimal) : "");
        mEditTextPeso.setSelection(mEditTextPeso.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pesoAnimal_dialog_titulo)
               .setView(view)
               .setPositiveButton(R.string.btn_aceptar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // The parsed value is stored before the callback, so getPesoAnimal already
                       // returns the new weight inside onDialogPositiveClick.
                       mPesoAnimal = obtenerPesoEditado();
                       mListener.onDialogPositiveClick(PesoAnimalDialog.this);
                   }
               })
               .setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onDialogNegativeClick(PesoAnimalDialog.this);
                   }
               });
        return builder.create();
    }

    /**
     * Campo vacío o no numérico: peso 0. Se admite la coma como separador decimal.
     */
    private float obtenerPesoEditado() {
        // The comma is converted first, so a value typed as 72,5 parses to 72.5. Text such as abc
        // falls into the catch and gives 0, the same as an empty field.
        String texto = mEditTextPeso.getText().toString().trim().replace(',', '.');
        try {
            return texto.isEmpty() ? 0f : Float.parseFloat(texto);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
