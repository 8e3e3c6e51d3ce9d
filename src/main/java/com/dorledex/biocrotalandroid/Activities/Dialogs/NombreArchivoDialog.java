/*
 * Asks for a file name shown between a fixed prefix and extension, checks it and hands it back to
 * the activity. The setters fill the fields before show(), and onCreateDialog builds the view.
 * onShow then takes over the Accept button, so a rejected name keeps the dialog open. Only when
 * aceptarNombre accepts a name is mNombreArchivo replaced, the activity called and the dialog
 * closed. Cancel reports negative without changing the name. By default, a name whose file already
 * exists is refused with a toast.
 */
package com.dorledex.biocrotalandroid.Activities.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivosExportacion;
import com.dorledex.biocrotalandroid.R;

/**
 * Pide el nombre de un archivo. El prefijo y la extensión solo se muestran: getNombreArchivo()
 * devuelve el nombre editado sin ellos. Salvo que se indique lo contrario, no acepta un nombre
 * cuyo archivo ya existe.
 */
public class NombreArchivoDialog extends DialogFragment {

    public interface NombreArchivoDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private NombreArchivoDialogListener mListener;
    /**
     * Prefix, name and extension are never null, because their setters turn null into an empty
     * string; the view and the existence checks rely on this.
     */
    private String mPrefijoArchivo = "";
    private String mNombreArchivo = "";
    private String mExtensionArchivo = "";
    private Object mObjectTag;
    /**
     * When true, a name whose file already exists is accepted, so the caller may overwrite that
     * file.
     */
    private boolean mNoComprobarExistenciaArchivo = false;

    /**
     * Set in onCreateDialog and read by obtenerNombreEditado, so it is only valid once the dialog
     * view exists.
     */
    private EditText mEditTextNombre;

    public static NombreArchivoDialog create() {
        return new NombreArchivoDialog();
    }

    public NombreArchivoDialog setPrefijoArchivo(String prefijoArchivo) {
        mPrefijoArchivo = (prefijoArchivo != null) ? prefijoArchivo : "";
        return this;
    }

    public NombreArchivoDialog setNombreArchivo(String nombreArchivo) {
        mNombreArchivo = (nombreArchivo != null) ? nombreArchivo : "";
        return this;
    }

    public NombreArchivoDialog setExtensionArchivo(String extensionArchivo) {
        mExtensionArchivo = (extensionArchivo != null) ? extensionArchivo : "";
        return this;
    }

    public NombreArchivoDialog setObjectTag(Object objectTag) {
        mObjectTag = objectTag;
        return this;
    }

    public NombreArchivoDialog setNoComprobarExistenciaArchivo(boolean noComprobarExistenciaArchivo) {
        mNoComprobarExistenciaArchivo = noComprobarExistenciaArchivo;
        return this;
    }

    public String getNombreArchivo() {
        return mNombreArchivo;
    }

    public Object getObjectTag() {
        return mObjectTag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (NombreArchivoDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NombreArchivoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_nombre_archivo, null);

        TextView textViewPrefijo = (TextView) view.findViewById(R.id.nombreArchivo_textView_prefijo);
        TextView textViewExtension = (TextView) view.findViewById(R.id.nombreArchivo_textView_extension);
        mEditTextNombre = (EditText) view.findViewById(R.id.nombreArchivo_editText_nombre);

        textViewPrefijo.setText(mPrefijoArchivo);
        // The dot is added only when there is an extension. For example, extension csv shows .csv,
        // and an empty extension shows nothing.
        textViewExtension.setText(mExtensionArchivo.isEmpty() ? "" : "." + mExtensionArchivo);
        mEditTextNombre.setText(mNombreArchivo);
        // Puts the cursor after the suggested name so the user can keep typing.
        mEditTextNombre.setSelection(mEditTextNombre.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.nombreArchivo_dialog_titulo)
               .setView(view)
               // El botón Aceptar se atiende en onShow, para no cerrar el diálogo si se rechaza el nombre.
               .setPositiveButton(R.string.btn_aceptar, null)
               .setNegativeButton(R.string.btn_cancelar, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       mListener.onDialogNegativeClick(NombreArchivoDialog.this);
                   }
               });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button only exists once the dialog is shown, which is why this wiring lives
                // in onShow. Its enabled state starts from the initial name, and the watcher below
                // keeps it in step with the text.
                final Button botonAceptar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                botonAceptar.setEnabled(!obtenerNombreEditado().isEmpty());
                // Setting the button's own click listener bypasses AlertDialog's automatic
                // dismiss. The dialog therefore stays open whenever aceptarNombre returns without
                // accepting.
                botonAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aceptarNombre();
                    }
                });
                // Sin nombre no se puede aceptar.
                mEditTextNombre.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        botonAceptar.setEnabled(!obtenerNombreEditado().isEmpty());
                    }
                });
            }
        });
        return dialog;
    }

    private String obtenerNombreEditado() {
        // Surrounding spaces are dropped, so a name made only of spaces counts as empty.
        return mEditTextNombre.getText().toString().trim();
    }

    private void aceptarNombre() {
        String nombre = obtenerNombreEditado();
        // Guards against an empty name even though the button should be disabled in that case.
        if (nombre.isEmpty())
            return;

        if (!mNoComprobarExistenciaArchivo && existeArchivo(nombre)) {
            Toast.makeText(getActivity(), R.string.msg_filename_repeated, Toast.LENGTH_LONG).show();
            return;
        }

        // The stored name changes only on acceptance, so after Cancel getNombreArchivo still
        // returns the suggested name.
        mNombreArchivo = nombre;
        // The activity is notified before dismiss, while the fragment still holds the accepted
        // name and the object tag.
        mListener.onDialogPositiveClick(this);
        dismiss();
    }

    /**
     * existeArchivo ya prueba el nombre tal cual y con los prefijos "." y "_"; se prueba además con
     * el prefijo de este diálogo.
     */
    private boolean existeArchivo(String nombre) {
        // For example, name lote1 with extension txt and prefix E_ checks lote1.txt first and then
        // E_lote1.txt. The second check runs only when a prefix is set.
        String archivo = mExtensionArchivo.isEmpty() ? nombre : nombre + "." + mExtensionArchivo;
        if (GestorArchivosExportacion.existeArchivo(getActivity(), archivo))
            return true;
        return !mPrefijoArchivo.isEmpty()
                && GestorArchivosExportacion.existeArchivo(getActivity(), mPrefijoArchivo + archivo);
    }
}
