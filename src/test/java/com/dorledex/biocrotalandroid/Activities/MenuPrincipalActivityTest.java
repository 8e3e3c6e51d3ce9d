/*
 * Robolectric test that builds the main menu once and checks seven of its buttons in turn: each
 * label must equal its screen's title string, and a click must start that screen's activity.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.widget.Button;

import com.dorledex.biocrotalandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: a button for each screen, labelled with the screen's title. */
@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalActivityTest {

    @Test
    public void cadaBotonAbreSuPantalla() {
        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        // Each row pairs a button's view id with the activity it should start and the string id of
        // its label; the loop casts the untyped cells back.
        Object[][] botones = {
                {R.id.menu_principal_btn_efectuar_entradas, EfectuarEntradasActivity.class, R.string.efectuarEntradas_activity_title},
                {R.id.menu_principal_btn_efectuar_salidas, EfectuarSalidasActivity.class, R.string.efectuarSalidas_activity_title},
                {R.id.menu_principal_btn_comprobar_entradas, ComprobarEntradasActivity.class, R.string.comprobarEntradas_activity_title},
                {R.id.menu_principal_btn_consultar_entradas, ConsultarEntradasActivity.class, R.string.consultarEntradas_activity_title},
                {R.id.menu_principal_btn_consultar_salidas, ConsultarSalidasActivity.class, R.string.consultarSalidas_activity_title},
                {R.id.menu_principal_btn_sin_lector, SinLectorMenuActivity.class, R.string.sinLectorConsultaCrotales_activity_title},
                {R.id.menu_principal_btn_opciones, OpcionesActivity.class, R.string.opciones_activity_title},
        };
        for (Object[] boton : botones) {
            Button vista = menu.findViewById((Integer) boton[0]);
            assertEquals(menu.getString((Integer) boton[2]), vista.getText().toString());
            vista.performClick();
            // getNextStartedActivity consumes the intent it returns, so each loop pass sees only
            // the activity its own click started.
            assertEquals(((Class<?>) boton[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
