/*
 * Drives the entrance screen from the main menu with a simulated Bluetooth tag reader: each
 * LectorBTSimulado.leer feeds a reading that the screen sorts into new tags or tags already
 * entered, or rejects with a toast. Before each test the reader is prepared and the database gets
 * farm E1 plus one tag with tipusS 0 and one with tipusS 10; the PantallaLector helpers then open
 * the screen, read lists and texts, pick spinner items and press dialog buttons by fragment tag.
 * The tests cover manual entry, delete mode, reconnection, row menus, writing the entrance file
 * and index, the leave question and the retry question.
 */
package com.dorledex.biocrotalandroid.Activities;

import static com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado.MAC;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dorledex.biocrotalandroid.Activities.PantallaLector.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewCrotal;
import com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Model.Import.ExplotacionImport;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Efectuar entradas as the app runs it, with the tag reader played through the shadow socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LectorBTSimulado.SombraDispositivo.class)
public class EfectuarEntradasActivityTest {

    private static final String NUEVO = "ES051234567890";
    private static final String OTRO_NUEVO = "FR1234567890";
    private static final String ENTRADO = "ES059999999999";
    private static final String SALIDO = "ES058888888888";

    private Context ctx;

    @Before
    public void preparar() {
        ctx = RuntimeEnvironment.getApplication();
        LectorBTSimulado.preparar(ctx, MAC, "Lector");
        BD bd = new BD(ctx);
        ExplotacionImport e = new ExplotacionImport();
        e.setCodi("E1");
        e.setTitular("Titular");
        // The description's comma and length matter: the proposed file name in the entrance test
        // starts with "Granja Norte Pr".
        e.setDescripcio("Granja, Norte Principal");
        bd.importarExplocaciones(asList(e));
        // ENTRADO gets tipusS 0 and SALIDO tipusS 10; NUEVO and OTRO_NUEVO have no row, so
        // readings of them count as new.
        bd.guardarCrotales(asList(crotal(ENTRADO, 0), crotal(SALIDO, 10)));
    }

    /** Opens the screen from the main menu's button and waits for the farm and its groups. */
    private static EfectuarEntradasActivity abrir() {
        return PantallaLector.abrir(EfectuarEntradasActivity.class, R.id.menu_principal_btn_efectuar_entradas, R.id.efectuarEntradas_spinner_Grupos);
    }

    @Test
    public void cadaLecturaVaANuevosOYaEntrados() {
        EfectuarEntradasActivity a = abrir();

        LectorBTSimulado.leer(MAC, NUEVO);
        LectorBTSimulado.leer(MAC, "0250001234567890"); // the reader's raw form of FR1234567890
        LectorBTSimulado.leer(MAC, ENTRADO);
        // Readings are listed in arrival order, the raw one converted before it is added.
        assertEquals(asList(NUEVO, OTRO_NUEVO), lista(a, R.id.efectuarEntradas_listView_Nuevos));
        assertEquals(asList(ENTRADO), lista(a, R.id.efectuarEntradas_listView_YaEntrados));
        assertEquals("2", texto(a, R.id.efectuarEntradas_textView_totalNuevo_Text));
        assertEquals("1", texto(a, R.id.efectuarEntradas_textView_totalYaEntrados_Text));
        // The farm spinner is disabled once any animal is listed; the row-menu test sees it
        // enabled again after both lists empty.
        assertFalse(a.findViewById(R.id.efectuarEntradas_spinner_Explotaciones).isEnabled());

        // A repeated ENTRADO, the tipusS 10 tag and a refused code each give only a toast; the
        // counts below show none of them was added.
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(a.getString(R.string.msg_aviso_animal_yaEntrado), ultimoToast());
        LectorBTSimulado.leer(MAC, SALIDO);
        assertEquals(a.getString(R.string.msg_aviso_animal_yaSalido), ultimoToast());
        LectorBTSimulado.leer(MAC, "724000123456789"); // refused by the country rules
        assertEquals(a.getString(R.string.msg_error_crotal_no_correcto), ultimoToast());
        assertEquals(2, lista(a, R.id.efectuarEntradas_listView_Nuevos).size());
        assertEquals(1, lista(a, R.id.efectuarEntradas_listView_YaEntrados).size());

        // With AD chosen, a 12-digit reading that starts with 014 gives the 12-character DE code.
        elegir((Spinner) a.findViewById(R.id.efectuarEntradas_spinner_Paises), "AD");
        LectorBTSimulado.leer(MAC, "014123456789");
        assertEquals(asList(NUEVO, OTRO_NUEVO, "DE1412345678"), lista(a, R.id.efectuarEntradas_listView_Nuevos));
    }

    @Test
    public void entradaManualCambioDeModoYReconexion() {
        EfectuarEntradasActivity a = abrir();
        EditText crotal = a.findViewById(R.id.efectuarEntradas_textView_Crotal);
        // The tag box stays disabled until a manual mode is chosen from the menu.
        assertFalse(crotal.isEnabled());
        elegir((Spinner) a.findViewById(R.id.efectuarEntradas_spinner_Paises), "ES");

        // Numeric keyboard: the box opens with the country's prefix, and again after each code.
        shadowOf(a).clickMenuItem(R.id.menu_efecutarEntradas_opcion_manual);
        assertTrue(crotal.isEnabled());
        assertEquals(InputType.TYPE_CLASS_NUMBER, crotal.getInputType());
        assertEquals("ES0", crotal.getText().toString());
        // "ES0" plus "51234567890" makes NUEVO, which is why Nuevos holds it in the check at the
        // end of the text-keyboard step.
        crotal.append("51234567890");
        crotal.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("ES0", crotal.getText().toString());
        // Text keyboard.
        shadowOf(a).clickMenuItem(R.id.menu_efecutarEntradas_opcion_manual2);
        assertEquals(InputType.TYPE_CLASS_TEXT, crotal.getInputType());
        // In text mode the whole code is typed; ENTRADO lands in YaEntrados just as a reading of
        // it would.
        crotal.setText(ENTRADO);
        crotal.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(asList(NUEVO), lista(a, R.id.efectuarEntradas_listView_Nuevos));
        assertEquals(asList(ENTRADO), lista(a, R.id.efectuarEntradas_listView_YaEntrados));

        // Delete mode: a tag read takes the animal off its list.
        shadowOf(a).clickMenuItem(R.id.menu_efecutarEntradas_opcion_modo);
        // The mode switches only once the confirmation is accepted; the mode label then shows the
        // delete text.
        pulsar(dialogo(a, "ConfirmacionDialogModo"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.texto_modo_eliminacion), texto(a, R.id.efectuarEntradas_Text_Modo));
        LectorBTSimulado.leer(MAC, NUEVO);
        assertEquals(0, lista(a, R.id.efectuarEntradas_listView_Nuevos).size());
        LectorBTSimulado.leer(MAC, NUEVO);
        assertEquals(a.getString(R.string.msg_aviso_animal_noEncontrado), ultimoToast());

        // Reconnecting opens a new link to the reader, and reading goes on over it.
        shadowOf(a).clickMenuItem(R.id.menu_efecutarEntradas_opcion_reconectar);
        LectorBTSimulado.leer(MAC, ENTRADO);
        // Two attempts: the link made on opening and the one made by reconnecting; delete mode
        // also survives the reconnection, since ENTRADO is taken off YaEntrados.
        assertEquals(2, LectorBTSimulado.intentos(MAC));
        assertEquals(0, lista(a, R.id.efectuarEntradas_listView_YaEntrados).size());
    }

    @Test
    public void pesoYEliminarDesdeElMenuDeLaFila() {
        EfectuarEntradasActivity a = abrir();
        LectorBTSimulado.leer(MAC, NUEVO);
        LectorBTSimulado.leer(MAC, ENTRADO);

        // menuFila's last argument is the option position: on a new tag's row 0 edits the weight
        // and 1 deletes, while on an already-entered row 0 deletes.
        menuFila(a, R.id.efectuarEntradas_listView_Nuevos, 0, 0); // Editar peso
        DialogFragment peso = dialogo(a, "PesoAnimalDialog");
        ((EditText) peso.getDialog().findViewById(R.id.pesoAnimal_editText_peso)).setText("250,5");
        pulsar(peso, DialogInterface.BUTTON_POSITIVE);
        ListView nuevos = a.findViewById(R.id.efectuarEntradas_listView_Nuevos);
        // "250,5" is read with a comma as decimal mark and stored as exactly 250.5, hence the zero
        // tolerance.
        assertEquals(250.5f, ((ItemListViewCrotal) nuevos.getAdapter().getItem(0)).getPesoAnimal(), 0f);

        menuFila(a, R.id.efectuarEntradas_listView_YaEntrados, 0, 0); // Eliminar
        pulsar(dialogo(a, "ConfirmacionDialogEliminarCrotalYaEntrados"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(a, R.id.efectuarEntradas_listView_YaEntrados).size());
        menuFila(a, R.id.efectuarEntradas_listView_Nuevos, 0, 1); // Eliminar
        pulsar(dialogo(a, "ConfirmacionDialogEliminarCrotalNuevo"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", texto(a, R.id.efectuarEntradas_textView_totalNuevo_Text));
        assertTrue(a.findViewById(R.id.efectuarEntradas_spinner_Explotaciones).isEnabled());
    }

    @Test
    public void entradaEscribeElArchivoYGuardaLosAnimales() throws Exception {
        SistemaEntity sistema = GestorDatosSistema.getInstance().getSistemaEntity();
        sistema.setTotalDescargas(5); // a demo user at the limit
        GestorDatosSistema.getInstance().setSistemaEntity(sistema);
        EfectuarEntradasActivity a = abrir();
        a.findViewById(R.id.efectuarEntradas_button_entrada).performClick();
        assertEquals(a.getString(R.string.msg_sin_entradas), ultimoToast());
        LectorBTSimulado.leer(MAC, NUEVO);
        LectorBTSimulado.leer(MAC, ENTRADO);

        a.findViewById(R.id.efectuarEntradas_button_entrada).performClick();
        DialogFragment nombre = dialogo(a, "NombreArchivoDialog");
        String propuesto = ((EditText) nombre.getDialog().findViewById(R.id.nombreArchivo_editText_nombre)).getText().toString();
        // The proposed name is the farm description without its comma, cut to "Granja Norte Pr",
        // then three numeric groups and a closing "-1".
        assertTrue(propuesto, propuesto.matches("Granja Norte Pr-\\d+_\\d+_\\d{4}-1"));
        pulsar(nombre, DialogInterface.BUTTON_POSITIVE);

        File dir = ctx.getExternalFilesDir(null);
        // Only NUEVO is written, as "NUEVO,,,", into a file named with an underscore prefix;
        // ENTRADO, already in the database, stays out of it.
        assertEquals(asList(NUEVO + ",,,"), Files.readAllLines(new File(dir, "_" + propuesto + ".txt").toPath()));
        assertTrue(Files.readAllLines(new File(dir, "idSortides.txt").toPath()).contains("_" + propuesto + ".txt"));
        // NUEVO is now saved under farm E1 and group "VACIO" with tipusS 0; the download count
        // goes from 5 to 6, past the limit, hence the warning dialog.
        assertEquals(0, new BD(ctx).obtenerCrotal("E1", "VACIO", NUEVO).getTipusS());
        assertEquals(6, new BD(ctx).obtenerDatosSistema().getTotalDescargas());
        assertNotNull(dialogo(a, "AdvertenciaDescargasSuperadasDialog"));

        // "Create another": yes empties the lists; the same name is then refused.
        pulsar(dialogo(a, "ConfirmacionDialogCrearOtraEntrada"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(a, R.id.efectuarEntradas_listView_YaEntrados).size());
        LectorBTSimulado.leer(MAC, OTRO_NUEVO);
        a.findViewById(R.id.efectuarEntradas_button_entrada).performClick();
        nombre = dialogo(a, "NombreArchivoDialog");
        ((EditText) nombre.getDialog().findViewById(R.id.nombreArchivo_editText_nombre)).setText(propuesto);
        pulsar(nombre, DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.msg_filename_repeated), ultimoToast());
        assertTrue(nombre.getDialog().isShowing());
    }

    @Test
    public void salirConAnimalesPreguntaAntes() {
        EfectuarEntradasActivity a = abrir();
        LectorBTSimulado.leer(MAC, NUEVO);
        KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        a.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
        // Back with a listed animal asks first; "no" keeps the screen, and a second back asks
        // again.
        pulsar(dialogo(a, "ConfirmacionSalidaConAnimales"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
        pulsar(dialogo(a, "ConfirmacionSalidaConAnimales"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /** The reader link's questions reach BioCrotalActivityBTBase through this screen's dialog callbacks. */
    @Test
    public void laPreguntaDeReintentarLaAtiendeLaClaseBase() {
        LectorBTSimulado.apagar(MAC);
        EfectuarEntradasActivity a = abrir();

        // Opening with the reader off makes three connection attempts before the retry question
        // appears.
        DialogFragment pregunta = dialogo(a, "ConfirmacionDialogReintentarConexionBT");
        assertEquals(3, LectorBTSimulado.intentos(MAC));
        LectorBTSimulado.encender(MAC);
        // The reader is switched on before "yes", so the retry connects and the next reading is
        // listed.
        pulsar(pregunta, DialogInterface.BUTTON_POSITIVE);
        LectorBTSimulado.leer(MAC, NUEVO);
        assertEquals(asList(NUEVO), lista(a, R.id.efectuarEntradas_listView_Nuevos));

        // The link is lost for good: after the retries the question again, and "no" closes.
        LectorBTSimulado.apagar(MAC);
        pulsar(dialogo(a, "ConfirmacionDialogReintentarConexionBT"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }
}
