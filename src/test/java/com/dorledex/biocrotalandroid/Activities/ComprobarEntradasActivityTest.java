/*
 * Robolectric tests of the entry-check screen with a simulated tag reader. Readings go through
 * LectorBTSimulado on the fixed MAC, and their effect is read from the two lists, toasts, text
 * fields and written files. preparar stores three tags before each test. A search lists A and B as
 * entered, while reading SALIDO gives the already-gone-out warning. abrirYBuscar opens the screen
 * and runs the search, after checking that a reading or a report before the search only gives a
 * hint toast.
 */
package com.dorledex.biocrotalandroid.Activities;

import static com.dorledex.biocrotalandroid.Activities.PantallaLector.*;
import static com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado.MAC;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Comprobar entradas as the app runs it, with the tag reader played through the shadow socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LectorBTSimulado.SombraDispositivo.class)
public class ComprobarEntradasActivityTest {

    /**
     * These values must match the tags stored in preparar. AJENO is not stored, so reading it
     * lands in the not-found list.
     */
    private static final String A = "ES051111111111";
    private static final String B = "ES052222222222";
    private static final String SALIDO = "ES058888888888";
    private static final String AJENO = "FR1234567890";
    private static final int ENTRADOS = R.id.comprobarEntradas_listView_entrados;
    private static final int NO_ENCONTRADOS = R.id.comprobarEntradas_listView_noentrados;

    @Before
    public void preparar() throws Exception {
        PantallaLector.preparar(crotal(A, 0), crotal(B, 0), crotal(SALIDO, 10));
    }

    private static ComprobarEntradasActivity abrirYBuscar() {
        final ComprobarEntradasActivity a = PantallaLector.abrir(ComprobarEntradasActivity.class,
                R.id.menu_principal_btn_comprobar_entradas, R.id.comprobarEntradas_spinner_Grupos);
        // Reading before the search only raises a hint toast and changes neither list.
        LectorBTSimulado.leer(MAC, A);
        assertEquals(a.getString(R.string.comprobarEntradas_msg_buscar_animales), ultimoToast());
        a.findViewById(R.id.comprobarEntradas_button_informe).performClick();
        assertEquals(a.getString(R.string.comprobarEntradas_msg_buscar_animales_primero), ultimoToast());
        a.findViewById(R.id.comprobarEntradas_button_buscar).performClick();
        // The search fills the list later, so the test polls until both stored tags A and B are
        // listed.
        LectorBTSimulado.esperarHasta(() -> lista(a, ENTRADOS).size() == 2);
        return a;
    }

    @Test
    public void cadaLecturaSeMarcaOVaANoEncontrados() {
        ComprobarEntradasActivity a = abrirYBuscar();
        assertEquals(asList(A, B), lista(a, ENTRADOS));
        assertFalse(a.findViewById(R.id.comprobarEntradas_button_buscar).isEnabled());

        // A listed tag that is read leaves the entered list, and the raw reading is turned into
        // AJENO before it is added to the not-found list.
        LectorBTSimulado.leer(MAC, A);
        LectorBTSimulado.leer(MAC, "0250001234567890"); // the reader's raw form of AJENO
        assertEquals(asList(B), lista(a, ENTRADOS));
        assertEquals(asList(AJENO), lista(a, NO_ENCONTRADOS));
        // Reading the same unknown tag again only gives the already-checked toast; the not-found
        // list keeps one entry.
        LectorBTSimulado.leer(MAC, "0250001234567890");
        assertEquals(a.getString(R.string.comprobarEntradas_msg_animal_comprobado), ultimoToast());
        // SALIDO goes to neither list, which is why the not-found total stays at 1.
        LectorBTSimulado.leer(MAC, SALIDO);
        assertEquals(a.getString(R.string.msg_aviso_animal_yaSalido), ultimoToast());
        assertEquals("1", texto(a, R.id.comprobarEntradas_textView_totalnoencontrados_Text));

        EditText crotal = a.findViewById(R.id.comprobarEntradas_textView_Crotal);
        // Manual entry: pick the country in the spinner, type the code and send Enter down and up.
        // B then leaves the entered list just as a reader tag would.
        shadowOf(a).clickMenuItem(R.id.menu_comprobarEntradas_opcion_manual2);
        elegir((Spinner) a.findViewById(R.id.comprobarEntradas_spinner_Paises), "ES");
        crotal.setText(B);
        crotal.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        crotal.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, lista(a, ENTRADOS).size());
        assertEquals(a.getString(R.string.msg_aviso_animal_yaSalido), ultimoToast());   // one Enter, read once
        // After the entry the field is reset to ES0, ready for the next code.
        assertEquals("ES0", crotal.getText().toString());

        // Item 0 of the first not-found row's context menu asks for confirmation; accepting it
        // empties the list.
        menuFila(a, NO_ENCONTRADOS, 0, 0); // Eliminar
        pulsar(dialogo(a, "ConfirmacionDialogEliminarNoEncontrado"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(a, NO_ENCONTRADOS).size());

        // The search runs again and the test waits for A and B to be listed again before
        // restarting.
        a.findViewById(R.id.comprobarEntradas_button_buscar).performClick();
        LectorBTSimulado.esperarHasta(() -> lista(a, ENTRADOS).size() == 2);
        LectorBTSimulado.leer(MAC, "0250001234567890");
        shadowOf(a).clickMenuItem(R.id.menu_comprobarEntradas_opcion_reiniciar);
        // Confirming the restart empties both lists and enables the search button again.
        pulsar(dialogo(a, "ConfirmacionDialogReiniciar"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(a, ENTRADOS).size() + lista(a, NO_ENCONTRADOS).size());
        assertTrue(a.findViewById(R.id.comprobarEntradas_button_buscar).isEnabled());
    }

    @Test
    public void informeConLosNoLeidosYLosNoEncontrados() throws Exception {
        ComprobarEntradasActivity a = abrirYBuscar();
        // Only A is read, so the report names B as not read and AJENO as not found.
        LectorBTSimulado.leer(MAC, A);
        LectorBTSimulado.leer(MAC, "0250001234567890");

        a.findViewById(R.id.comprobarEntradas_button_informe).performClick();
        DialogFragment nombre = dialogo(a, "NombreArchivoDialog");
        String propuesto = ((EditText) nombre.getDialog().findViewById(R.id.nombreArchivo_editText_nombre)).getText().toString();
        // Only the shape of the proposed name is checked: Errores, digit groups separated by
        // underscores, four digits and then -1.
        assertTrue(propuesto, propuesto.matches("Errores\\d+_\\d+_\\d{4}-1"));
        pulsar(nombre, DialogInterface.BUTTON_POSITIVE);

        // The report file has the accepted name with a leading '-' and the .txt extension. Each
        // section header carries its count, followed by one tag per line.
        assertEquals(asList("INFORME DE COMPROBACIÓN DE ENTRADAS :", "", "Explotación: E1 - Granja Sur", "Grupo: ", "",
                "Animales no leídos: 1", B, "", "Animales no encontrados: 1", AJENO), lineas("-" + propuesto + ".txt"));
        // Writing the report also adds it to the idSortides.txt index and raises the stored
        // download total to 1.
        assertEquals(asList("-" + propuesto + ".txt"), lineas("idSortides.txt"));
        assertEquals(1, new BD(ctx()).obtenerDatosSistema().getTotalDescargas());
        assertEquals(a.getString(R.string.msg_aviso_proceso_completado_correctamente), ultimoToast());
    }

    /** The reader's retry question reaches the base class: "no" closes the screen. */
    @Test
    public void noReintentarCierraLaPantalla() {
        // Turning the simulated reader off before the screen opens makes the connection fail,
        // which brings up the retry dialog.
        LectorBTSimulado.apagar(MAC);
        ComprobarEntradasActivity a = PantallaLector.abrir(ComprobarEntradasActivity.class,
                R.id.menu_principal_btn_comprobar_entradas, R.id.comprobarEntradas_spinner_Grupos);
        pulsar(dialogo(a, "ConfirmacionDialogReintentarConexionBT"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }
}
