/*
 * Shows a list of tags filtered by parameters passed in the launching Intent's extras. onCreate
 * copies those extras into a ParametrosEntrada, turns it back into a Bundle and hands it to
 * initLoader. onCreateLoader reads that Bundle to configure the loader and opens a progress
 * dialog, which onLoadFinished closes after filling the adapter. Tapping a row opens
 * SinLectorVisorDatosCrotalActivity with that row's crotal string.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoCrotalesAdapter;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoCrotalesConsultarCrotalesSinLectorLoader;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Actividad para consultar el listado de crotales según los parámetros recibidos
 */
public class SinLectorConsultarCrotalesActivity extends BioCrotalActivityBase implements
        LoaderManager.LoaderCallbacks<List<? extends BaseEntity>> {

    private static final String TAG = "CCrotalesSinLectorsAct";

    /**
     * Keys for the extras a caller must supply; the same keys name the values in the loader args
     * Bundle. BUNDLE_PARAM_TIPO_ANIMAL and BUNDLE_PARAM_ORDENAR_POR hold enum constant names as
     * strings.
     */
    public static final String BUNDLE_PARAM_CODIGO_EXPLOTACION =   "param_codigo_explotacion";
    public static final String BUNDLE_PARAM_DESCRIP_EXPLOTACION =   "param_descrip_explotacion";
    public static final String BUNDLE_PARAM_CODIGO_GRUPO =  "param_codigo_grupo";
    public static final String BUNDLE_PARAM_TIPO_ANIMAL =   "param_tipo_animal";
    public static final String BUNDLE_PARAM_ORDENAR_POR =   "param_ordenar_por";
    public static final String BUNDLE_PARAM_NUMERO_INTERNO =    "param_numero_interno";
    public static final String BUNDLE_PARAM_ASCDESC =   "param_asc_desc";

    private ListadoCrotalesAdapter mAdapterCrotales;

    /**
     * Parsed copy of the extras, assigned in onCreate only when extras are present.
     */
    private ParametrosEntrada mParametrosEntrada;

    /**
     * Loader id; onCreateLoader builds a loader only for this id and returns null for any other.
     */
    private static final int CROTALES_LOADER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Establecer layout como contenido del activity
        setContentView(R.layout.activity_sin_lector_consultar);

        // El título de la ventana
        setTitle(getResources().getString(R.string.sinLectorConsultaCrotales_activity_title));

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // Without extras there are no filter parameters, so the activity closes; the return stops
        // onCreate before it would use a null mParametrosEntrada.
        if (b == null) {
            finish();
            return;
        }

        // Recuperar los parámetros de entrada
       mParametrosEntrada = new ParametrosEntrada(b);

        final ListView listaCrotales = (ListView) findViewById(R.id.sin_lector_consultar_listview);

        // Starts with an empty list so the ListView has an adapter with data before the loader
        // delivers results.
        mAdapterCrotales = new ListadoCrotalesAdapter(this);
        mAdapterCrotales.setData(new ArrayList<CrotalEntity>());
        listaCrotales.setAdapter(mAdapterCrotales);

        //Click en item (un crotal)
        listaCrotales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Obtener el crotal seleccionado
                CrotalEntity crotal = mAdapterCrotales.getItem(position);

                mAdapterCrotales.parpadeo(SinLectorConsultarCrotalesActivity.this, view, position);

                // Only the tag string is passed on; the next activity looks up the rest of the
                // data itself.
                Bundle b = new Bundle();
                // The key "param_crotal" must match the one SinLectorVisorDatosCrotalActivity
                // reads.
                //Vamos con un valor String, tal como tenemos en la BD
                b.putString("param_crotal", crotal.getCrotal());

                Intent intent = new Intent(getBaseContext(), SinLectorVisorDatosCrotalActivity.class);
                intent.putExtras(b);

                startActivity(intent);
            }
        });

        // If a loader with this id already exists, initLoader reuses it, so onCreateLoader is not
        // called again and this Bundle is ignored.
        getLoaderManager().initLoader(CROTALES_LOADER, mParametrosEntrada.crearBundle(), this);
    }

    /**
     * Crear e iniciar un loader para obtener los datos del listado
     * @param id el identificador del loader
     * @param args los parametros filtro de la consulta
     * @return el nuevo Loader
     */
    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle args) {
        Loader<List<? extends BaseEntity>> loader = null;
        ListadoCrotalesConsultarCrotalesSinLectorLoader listadoCrotalesLoader;

        switch (id) {
            case CROTALES_LOADER:
                // Shown only when a new loader is created here; onLoadFinished is the place that
                // closes it.
                mostrarDialogoProgreso(getString(R.string.cargando_datos),getString(R.string.cargando_datos_solicitados), false, null);

                listadoCrotalesLoader = new ListadoCrotalesConsultarCrotalesSinLectorLoader(getBaseContext());

                listadoCrotalesLoader.setCodigoExplotacion(args.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION));
                listadoCrotalesLoader.setCodigoGrupo(args.getString(BUNDLE_PARAM_CODIGO_GRUPO));
                // valueOf needs the exact constant name; crearBundle writes name(), so a value
                // such as tipoAnimal comes back as the same constant.
                listadoCrotalesLoader.setTipoAnimal(Constantes.ETipoAnimal.valueOf(args.getString(BUNDLE_PARAM_TIPO_ANIMAL)));
                listadoCrotalesLoader.setOrdenarPor(Constantes.EOrdenarCrotalPor.valueOf(args.getString(BUNDLE_PARAM_ORDENAR_POR)));
                listadoCrotalesLoader.setNumeroInterno(args.getString(BUNDLE_PARAM_NUMERO_INTERNO));
                listadoCrotalesLoader.setAd(args.getString(BUNDLE_PARAM_ASCDESC));
                listadoCrotalesLoader.setTipusS(0);

                // Starts the load immediately instead of waiting for the loader to be started.
                listadoCrotalesLoader.forceLoad();

                loader = listadoCrotalesLoader;
                break;
        }

        return loader;
    }

    /**
     * Se han recuperado los crotales del listado
     * @param loader El loader para obtener los datos
     * @param data Los crotales obtenidos
     */
    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> data) {
        // Unchecked cast: the loader built for CROTALES_LOADER is expected to return CrotalEntity
        // items.
        mAdapterCrotales.setData((List<CrotalEntity>) data);

        // Indicar a la vista que se han cambiado los datos y que se obtenga los nuevos datos
        mAdapterCrotales.notifyDataSetChanged();

        // An empty result still replaces the list shown, and the user also gets a toast with a
        // tone.
        if(data.size() == 0)
            showToastWithTone(R.string.msg_aviso_no_hay_animales_para_listar);

        // Closed only after the adapter is updated, so the dialog covers the whole load.
        cerrarDialogoProgreso();
    }

    /**
     * Vacía los datos del adaptador.
     * @param loader El loader para obtener los datos
     */
    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        mAdapterCrotales.setData(null);
    }

    /**
     * Snapshot of the launch extras. crearBundle reads the outer mParametrosEntrada field rather
     * than its own fields, so it gives correct output only after that field has been assigned, as
     * onCreate does before calling it.
     */
    private class ParametrosEntrada {
        public String codigoExplotacion;
        public String descripExplotacion;
        public String codigoGrupo;
        public Constantes.ETipoAnimal tipoAnimal;
        public Constantes.EOrdenarCrotalPor ordenarCrotalPor;
        public String numeroInterno;
        public String ad;

        public ParametrosEntrada(Bundle b) {
            codigoExplotacion = b.getString(BUNDLE_PARAM_CODIGO_EXPLOTACION);
            descripExplotacion = b.getString(BUNDLE_PARAM_DESCRIP_EXPLOTACION);
            codigoGrupo = b.getString(BUNDLE_PARAM_CODIGO_GRUPO);
            // valueOf throws NullPointerException if the extra is missing and
            // IllegalArgumentException if it is not a constant name, so callers must always supply
            // valid tipo animal and ordenar por values.
            tipoAnimal = Constantes.ETipoAnimal.valueOf(b.getString(BUNDLE_PARAM_TIPO_ANIMAL));
            ordenarCrotalPor = Constantes.EOrdenarCrotalPor.valueOf(b.getString(BUNDLE_PARAM_ORDENAR_POR));
            numeroInterno = b.getString(BUNDLE_PARAM_NUMERO_INTERNO);
            ad = b.getString(BUNDLE_PARAM_ASCDESC);
        }

        /**
         * Builds the loader arguments, turning the two enums back into their names with name() so
         * they survive the Bundle as plain strings.
         */
        public Bundle crearBundle() {
            Bundle bundle = new Bundle();

            bundle.putString(BUNDLE_PARAM_CODIGO_EXPLOTACION, mParametrosEntrada.codigoExplotacion);
            bundle.putString(BUNDLE_PARAM_DESCRIP_EXPLOTACION, mParametrosEntrada.descripExplotacion);
            bundle.putString(BUNDLE_PARAM_CODIGO_GRUPO, mParametrosEntrada.codigoGrupo);
            bundle.putString(BUNDLE_PARAM_TIPO_ANIMAL, mParametrosEntrada.tipoAnimal.name());
            bundle.putString(BUNDLE_PARAM_ORDENAR_POR, mParametrosEntrada.ordenarCrotalPor.name());
            bundle.putString(BUNDLE_PARAM_NUMERO_INTERNO,mParametrosEntrada.numeroInterno);
            bundle.putString(BUNDLE_PARAM_ASCDESC,mParametrosEntrada.ad);

            return bundle;
        }
    }
}
