/*
 * Main menu screen. Each button opens one work screen by starting the matching activity, with no
 * data in the intent and no result expected back.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.R;

/**
 * Menu principal: un boton por cada pantalla de trabajo.
 */
public class MenuPrincipalActivity extends BioCrotalActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);

        asignarBoton(R.id.menu_principal_btn_efectuar_entradas, EfectuarEntradasActivity.class);

        asignarBoton(R.id.menu_principal_btn_efectuar_salidas, EfectuarSalidasActivity.class);

        asignarBoton(R.id.menu_principal_btn_comprobar_entradas, ComprobarEntradasActivity.class);

        asignarBoton(R.id.menu_principal_btn_consultar_entradas, ConsultarEntradasActivity.class);

        asignarBoton(R.id.menu_principal_btn_consultar_salidas, ConsultarSalidasActivity.class);

        asignarBoton(R.id.menu_principal_btn_sin_lector, SinLectorMenuActivity.class);

        asignarBoton(R.id.menu_principal_btn_opciones, OpcionesActivity.class);
    }

    /**
     * Finds the button by id in the layout set in onCreate, so it must be called after
     * setContentView. The class parameter is final so the anonymous listener can capture it.
     */
    private void asignarBoton(int idBoton, final Class<?> actividad) {
        findViewById(idBoton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuPrincipalActivity.this, actividad));
            }
        });
    }
}
