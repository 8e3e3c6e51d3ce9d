package com.dorledex.biocrotalandroid.Activities;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoExplotacionesAdapter;
import com.dorledex.biocrotalandroid.Activities.Adapters.ListadoGruposAdapter;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoExplotacionesLoader;
import com.dorledex.biocrotalandroid.Core.Loaders.ListadoGruposLoader;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.Core.Views.EditTextExtended;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

/***********************************************
 *
 * @brief   Actividad del menú principal
 *
 *********************************************/
public class SinLectorMenuActivity extends BioCrotalActivityBase implements LoaderManager.LoaderCallbacks<List<? extends BaseEntity>> {
    /** @brief Id de loader para obtener la explotación */
    private static final int EXPLOTACIONES_LOADER = 1;
    /** @brief Id de loader para obtener el grupo */
    private static final int GRUPOS_LOADER = 2;

    /** @brief Tag para los logs */
    private static final String TAG = "MenuSinLectorAct";
    /** @brief Adaptador para el listado de explotaciones */
    private ListadoExplotacionesAdapter mAdapterExplotaciones;
    /** @brief Adaptador para el listado de grupos */
    private ListadoGruposAdapter mAdapterGrupos;
    /** @brief Spinner para las explotaciones */
    private Spinner mSpinnerExplotaciones;
    /** @brief Spinner para los grupos */
    private Spinner mSpinnerGrupos;
    /** @brief Campo de texto para el número de crotal */
    private EditTextExtended mEditTextCrotal;

    /** @brief Radio group para el sexo de los animales (machos o hembras) */
    private RadioGroup mRadioGroupSexo;
    /** @brief Radio group para campo de ordenación */
    private RadioGroup mRadioGroupOrdenarPor;
    /** @brief Orden de ordenación (ascendente, descendente) */
    private RadioGroup mRadioGroupAscDesc;

    /** @brief Id del grupo vacío */
    private static final String ID_GRUPO_VACIO = "VACIO";
    /** @brief Key de bundle para el código de explotación del loader de grupos */
    private static final String BUNDLE_KEY_GRUPOS_LOADER = "key_grupos_loader_codigo_explotacion";

    /************************************************************************************
     * @brief Obtiene el tipo de crotal seleccionado por el usuario en los controles de búsqueda.
     * @return Tipo de crotal seleccionado
     ***********************************************************************************/
    private Constantes.ETipoAnimal obtenerTipoAnimalSeleccionado(){
        // If no sex radio button is checked, the search uses Vacio, meaning no sex filter.
        switch (mRadioGroupSexo.getCheckedRadioButtonId()){
            case R.id.sinLectorMenu_radiobutton_sexo_hembras:
                return Constantes.ETipoAnimal.Hembra;
            case R.id.sinLectorMenu_radiobutton_sexo_machos:
                return Constantes.ETipoAnimal.Macho;
            default:
                return Constantes.ETipoAnimal.Vacio;
        }
    }

    /********************************************************************
     * @brief Obtiene el orden de ordenación seleccionado por el usuario (ascendente, descendente)
     * @return Tipo de ordenación
     *********************************************************************/
    private Constantes.EAscDesc obtenerOrden_Seleccionado(){
        switch (mRadioGroupAscDesc.getCheckedRadioButtonId()) {
            case R.id.sinLectorConsultaCrot_asc:
                return Constantes.EAscDesc.asc;
            case R.id.sinLectorConsultaCrot_desc:
                return Constantes.EAscDesc.desc;
            default:
                // With nothing checked, descending order is the fallback.
                return Constantes.EAscDesc.desc;
        }
    }

    /********************************************************
     * @brief Obtiene el campo de ordenación por el usuario (fecha de nacimiento, número crostal, etc.)
     * @return Tipo ordenación
     **********************************************************/
    private Constantes.EOrdenarCrotalPor obtenerOrdenarPor_Seleccionado(){
        switch (mRadioGroupOrdenarPor.getCheckedRadioButtonId()){
            case R.id.sinLectorMenu_radiobutton_num_crotal:
                return Constantes.EOrdenarCrotalPor.NCrotal;
            case R.id.sinLectorMenu_radiobutton_num_interno:
                return Constantes.EOrdenarCrotalPor.NInterno;
            // Any other or unchecked choice sorts by birth date.
            default:
                return Constantes.EOrdenarCrotalPor.FNacimiento;
        }
    }

    /*************************************************************************************************
     * @brief launch BioCrotal Activity
     *
     * @param actividad [in] Actividad
     *************************************************************************************************/
    private void startActivityOpcion(Class<?> actividad) {
        ExplotacionEntity explotacionSeleccionada = (ExplotacionEntity)mSpinnerExplotaciones.getSelectedItem();
        GrupoEntity grupoSeleccionado =   (GrupoEntity)mSpinnerGrupos.getSelectedItem();
        Constantes.ETipoAnimal tipoAnimalSeleccionado = obtenerTipoAnimalSeleccionado();
        Constantes.EOrdenarCrotalPor ordenarPorSeleccionado = obtenerOrdenarPor_Seleccionado();
        Constantes.EAscDesc ascDescSelecionado = obtenerOrden_Seleccionado();

        // Número de crotal introducido (si lo hay)
        String numero_crotal = mEditTextCrotal.getText().toString();

        if(explotacionSeleccionada == null){
            // Si la explotación seleccionada es nula, aviso al usuario
            showToastWithTone(R.string.msg_seleccionar_exp);
        }
        // This check runs after the null check on the explotación: with no farm there is no group
        // row. Before the groups loader has finished there is no group row either, and that counts
        // as the empty group.
        else if (    (actividad == SinLectorTratamientosActivity.class) &&
                (grupoSeleccionado == null || grupoSeleccionado.getId().equals(ID_GRUPO_VACIO))  ){
            /** @note El grupo vacío se permite para consultar, pero no para pasar al tratamiento */
            showToastWithTone(R.string.msg_seleccionar_grupo_tratamientos);
            // This returns without launching anything. The other branches also end the method, so
            // the return only makes the early exit explicit.
            return;
        }
        else {
            // creo un bundle para pasarle a la actividad el número de crotal (si lo hay introducido)
            Bundle bundle = new Bundle();
            // These extra keys are read by the target activities under the same names. Renaming
            // one here means changing it in every receiving activity too.
            bundle.putString("param_codigo_explotacion", explotacionSeleccionada.getId());
            bundle.putString("param_descrip_explotacion", explotacionSeleccionada.getDescripcion());
            // The empty group, or none while the groups are loading, travels as a null code, so
            // the target activity sees "no group filter" rather than the literal "VACIO" id.
            String codigo_grupo = grupoSeleccionado == null || grupoSeleccionado.getId().equals(ID_GRUPO_VACIO) ? null : grupoSeleccionado.getId();
            bundle.putString("param_codigo_grupo", codigo_grupo);
            // This is the raw text of the field. With nothing typed it is an empty string, not
            // null.
            bundle.putString("param_numero_interno", numero_crotal);
            // Enums are passed by name(), so renaming an enum constant changes the value the
            // receiving activity parses.
            bundle.putString("param_tipo_animal", tipoAnimalSeleccionado.name());
            bundle.putString("param_ordenar_por", ordenarPorSeleccionado.name());
            bundle.putString("param_asc_desc", ascDescSelecionado.name());

            // Lanzo la actividad con el bundle
            Intent opcionIntent = new Intent(getBaseContext(), actividad);
            opcionIntent.putExtras(bundle);
            startActivity(opcionIntent);
        }
    }

    /********************************************************************************
     * @brief onCreate. setting views
     *
     * @param savedInstanceState [in]
     ********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sin_lector_menu);
        // Change title
        setTitle(getResources().getString(R.string.sinLectorConsultaCrotales_activity_title));

        // Setting view resources
        mSpinnerExplotaciones = findViewById(R.id.menuSinLector_spinner_Explotaciones);
        mSpinnerGrupos = findViewById(R.id.menuSinLector_spinner_Grupos);
        // Los campos radio buttons de sexo y ordenar, se controlan nativamente, sin necesidad de un adaptador
        mEditTextCrotal = findViewById(R.id.sinLectorMenu_textView_num_interno);
        mRadioGroupSexo = findViewById(R.id.sinLectorMenu_radiogroup_sexo);
        mRadioGroupOrdenarPor = findViewById(R.id.sinLectorMenu_radiogroup_ordenarpor);
        mRadioGroupAscDesc = findViewById(R.id.sinLectorMenu_radiogroup_ascdesc);

        // set listeners
        mEditTextCrotal.setOnKeyBackListener(new EditTextExtended.OnKeyBackListener() {
            @Override
            public void onKeyBackPressed() {
                // Back while editing only drops focus from the field. The keyboard is handled by
                // EditTextExtended.
                mEditTextCrotal.clearFocus();
            }
        });
        // Listener para el campo de crotal
        mEditTextCrotal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "onEditorAction -> actionId: " + Integer.toString(actionId));

                // IME_NULL covers hardware Enter, and the key-event test catches Enter on its
                // release only. Any of these hides the keyboard and consumes the action.
                if (    (actionId == EditorInfo.IME_NULL) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) ||
                        ( (event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)  )
                      )
                {
                    mEditTextCrotal.clearFocus();
                    mEditTextCrotal.ocultarTeclado();

                    // Returning true stops the default IME handling, such as moving focus to the
                    // next field.
                    return true; // The event is handled, don't continue processing.
                }
                return false; // The event is not handled, continue processing.
            }
        });

        // Creo el adaptador del spinner de explotaciones
        mAdapterExplotaciones = new ListadoExplotacionesAdapter(this);
        mSpinnerExplotaciones.setAdapter(mAdapterExplotaciones);
        // En el vista de explotaciones, pongo esto para que cuando seleccione una explotación, se rellenen los grupos
        // de esa explotación (eso lo hago a su vez con un loader).
        mSpinnerExplotaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Create loading parameters
                ExplotacionEntity explotacionSelected = (ExplotacionEntity)parent.getSelectedItem();
                Bundle parametro = new Bundle();
                // Each explotación change restarts the groups loader with the new code.
                // restartLoader discards the previous groups query, so a slow earlier load cannot
                // overwrite the groups of the current explotación.
                parametro.putString(BUNDLE_KEY_GRUPOS_LOADER,explotacionSelected.getId());
                // Restart Loader for Grupos
                getLoaderManager().restartLoader(GRUPOS_LOADER, parametro, SinLectorMenuActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        mAdapterGrupos = new ListadoGruposAdapter(this);
        mSpinnerGrupos.setAdapter(mAdapterGrupos);

        // Retrieving reference from Buttons
        Button mConsultarCrotalesButton = findViewById(R.id.sinLectorMenu_Button_Consultar);
        Button mSalidasCrotalesButton = findViewById(R.id.sinLectorMenu_Button_Salidas);
        Button mTratamientosCrotalesButton = findViewById(R.id.sinLectorMenu_Button_Tratamientos);

        // Listeners para los botones de búsqueda
        mConsultarCrotalesButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                startActivityOpcion(SinLectorConsultarCrotalesActivity.class);
            }
        });
        mSalidasCrotalesButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                startActivityOpcion(SinLectorSalidasActivity.class);
            }
        });
        mTratamientosCrotalesButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivityOpcion(SinLectorTratamientosActivity.class);
            }
        });

        // Iniciar loader para obtener explotaciones
        getLoaderManager().initLoader(EXPLOTACIONES_LOADER,null,this);
    }

    /****************************************************************************************
     * @brief Crea el loader correspondiente al id indicado y fuerza su carga
     *
     * @param id [in] Id del loadery que se obtiene
     * @param bundle [in] Bundle con información
     *****************************************************************************************/
    @Override
    public Loader<List<? extends BaseEntity>> onCreateLoader(int id, Bundle bundle) {
        Loader<List<? extends BaseEntity>> loader = null;

        // Create loader according to its Id
        switch(id){


            case GRUPOS_LOADER:

                Log.d(TAG, "onCreateLoader --> GRUPOS_LOADER");

                // Get "CodigoExplotacion" from bundle
                String idExp = bundle.getString(BUNDLE_KEY_GRUPOS_LOADER);
                // Create loader (pasando el ID de la explotación)
                ListadoGruposLoader listadoGruposLoader = new ListadoGruposLoader(getBaseContext());
                listadoGruposLoader.setCodigoExplotacion(idExp);
                // Force loading and retur loader
                listadoGruposLoader.forceLoad();
                loader = listadoGruposLoader;

                break;
            case EXPLOTACIONES_LOADER:

                Log.d(TAG, "onCreateLoader --> EXPLOTACIONES_LOADER");

                ListadoExplotacionesLoader listadoExplotacionesLoader = new ListadoExplotacionesLoader(getBaseContext());
                // Force loading and return loader
                listadoExplotacionesLoader.forceLoad();
                loader = listadoExplotacionesLoader;

                break;
            // Unknown ids return null. LoaderManager does not accept that, so every id passed to
            // init/restart needs a case here.
            default:
                break;
        }

        // Return created loader
        return loader;
    }

    /*************************************************************************************************
     * @brief Preocesa el resultado obtenido por un loader. A esta función puede llegar un loader,
     *          obtenido por el método onCreateLoader
     *
     * @param loader [in] Loader
     * @param data [in] Listado de data
     ************************************************************************************************/
    @Override
    public void onLoadFinished(Loader<List<? extends BaseEntity>> loader, List<? extends BaseEntity> data) {

        // data.size() assumes loaders never deliver null. Both lists are logged before they reach
        // their adapter.
        Log.d(TAG, "onLoadFinished --> " + loader.getClass().getName() +
                " Total elementos: " + Integer.toString(data.size()));

        // Treatment according to type of loader
        if(loader instanceof ListadoExplotacionesLoader){
            // Set data in adapter
            mAdapterExplotaciones.setData((List)data);
        }
        else if(loader instanceof ListadoGruposLoader){

            // Add a specific row to Grupo List with the content of "VACIO"
            // example: when we don't mind the Group we want to display all the animals from the current Explotacion.
            GrupoEntity grupoVacio = new GrupoEntity();
            grupoVacio.setId(ID_GRUPO_VACIO);
            grupoVacio.setDescripcion("");
            ((List<GrupoEntity>)data).add(grupoVacio);

            // Set data in adapter and set spinner position
            mAdapterGrupos.setData((List)data);
            // The "VACIO" row is appended last, so selecting size - 1 makes "no group" the default
            // every time an explotación is chosen. A loader returning no groups still yields one
            // row, so the position is never negative.
            mSpinnerGrupos.setSelection(data.size() -1);

        }
    }

    /*************************************************************************************************
     * @brief Method called when a previously created loader is being reset, and thus making its
     * data unavailable.  The application should at this point remove any references it has to
     * the Loader's data.
     *
     * @param loader The Loader that is being reset.
     *************************************************************************************************/
    @Override
    public void onLoaderReset(Loader<List<? extends BaseEntity>> loader) {
        Log.d(TAG, "onLoaderReset --> " + loader.getClass().getName());

        if(loader instanceof ListadoExplotacionesLoader){
            // The adapters drop their lists when the loader resets, so they keep no reference to
            // data the loader may release.
            mAdapterExplotaciones.setData(null);
        }
        else if(loader instanceof ListadoGruposLoader){
            mAdapterGrupos.setData(null);
        }
    }

}
