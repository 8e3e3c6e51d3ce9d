/*
 * Shows the stored details of one ear tag as label and value rows. onCreate reads the tag code
 * from the extras and binds an adapter to a list owned by this activity. cargarDatosCrotal then
 * queries the database, refills that same list and notifies the adapter. When no record is found,
 * a toast with tone is shown and the list stays empty.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.os.Bundle;
import android.widget.ListView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListViewLabelTextRowAdapter;
import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewLabelText;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Model.InfoCrotalEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects BUNDLE_PARAM_CROTAL in the launching Intent and closes itself if the Intent carries no
 * extras.
 */
public class SinLectorVisorDatosCrotalActivity extends BioCrotalActivityBase {
    //----------------------------------------------------------------------------------------------
    // Constantes
    //----------------------------------------------------------------------------------------------
    // CONSTANTES: Parametros aplicacion
    public static final String BUNDLE_PARAM_CROTAL = "param_crotal";

    //----------------------------------------------------------------------------------------------
    // Iniciar control vistas y otras variables
    //----------------------------------------------------------------------------------------------
    private ListView mListViewDatosCrotal;
    /**
     * The adapter is built on this exact list object. Rows are changed by editing the list in
     * place and then notifying the adapter, never by replacing the reference.
     */
    private List<ItemListViewLabelText> mListaDatosListView;

    //----------------------------------------------------------------------------------------------
    // Logica interna
    //----------------------------------------------------------------------------------------------
    private void cargarDatosCrotal(String crotal) {
        // Clears the rows first, so a repeated call never mixes old and new data. When the record
        // exists, it then adds thirteen rows in a fixed order.
        BD bd = new BD(this);
        InfoCrotalEntity infoCrotal = bd.obtenerInfoCrotalPorCrotal(crotal);

        mListaDatosListView.clear();

        if (infoCrotal != null) {
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_explotacion), infoCrotal.getDescExplotacion()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_grupo), infoCrotal.getDescGrupo()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_crotal), infoCrotal.getCrotal()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_interno), infoCrotal.getIntern()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_nacimiento), infoCrotal.getFechaNacimientoTexto()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_tipo_animal), infoCrotal.getTipusAnimal()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_entrada), infoCrotal.getFechaEntradaTexto()));
            // Age at entry passes days then months, while the current-age row passes months then
            // days; each order must match the placeholders of its own format string.
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_edad_entrada), String.format(getString(R.string.consultasLector_label_formato_edad_entrada), infoCrotal.getDiasEdadEntrada(), infoCrotal.getMesesEdadEntrada())));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_guia), infoCrotal.getGuia()));
            // The entry weight is shown as Float.toString text, so 412.5 appears as "412.5".
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_peso), Float.toString(infoCrotal.getPesE())));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_procedencia), infoCrotal.getDescProcedencia()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_origen), infoCrotal.getDescOrigen()));
            mListaDatosListView.add(new ItemListViewLabelText(getString(R.string.consultasLector_label_edad_actual), String.format(getString(R.string.consultasLector_label_formato_edad_actual_dias), infoCrotal.getMesesEdadActual(), infoCrotal.getDiasEdadActual())));
        } else {
            showToastWithTone(R.string.consultasLector_msg_animal_no_encontrado);
        }

        // Notificar listview
        ListViewLabelTextRowAdapter adapter = (ListViewLabelTextRowAdapter) mListViewDatosCrotal.getAdapter();
        adapter.notifyDataSetChanged();
    }

//----------------------------------------------------------------------------------------------
// Funciones ciclo de vida Actividad
//----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sin_lector_visor_datos_crotal);
        setTitle(getResources().getString(R.string.visorDatosCrotal_activity_title));

        // Comprobar parametros entrada
        Bundle extras = getIntent().getExtras();
        // Without extras there is no tag code to look up, so the activity closes, and the return
        // skips the view setup.
        if (extras == null) {
            finish();
            return;
        }

        mListViewDatosCrotal = (ListView) findViewById(R.id.sinLectorVisorDatosCrotal_listview_datosCrotal);

        mListaDatosListView = new ArrayList<>();
        ListViewLabelTextRowAdapter adapter = new ListViewLabelTextRowAdapter(this, mListaDatosListView);
        mListViewDatosCrotal.setAdapter(adapter);

        // Cargamos los datos del crotal
        String crotal = extras.getString(BUNDLE_PARAM_CROTAL);
        cargarDatosCrotal(crotal);
    }
}
