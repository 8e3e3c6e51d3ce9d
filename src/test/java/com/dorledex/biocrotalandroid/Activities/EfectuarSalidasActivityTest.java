/*
 * Drives the exit screen from the main menu with the simulated tag reader: tags found in the
 * database go to one list and unknown tags to another, the unknown ones stored at once with tipusS
 * 11. The chosen sex and country are saved to opSalidas.txt and come back on the next visit, and
 * the sex is applied to each read animal. Saving an exit writes a file that is dot-prefixed while
 * unfinished, adds it to idSortides.txt and marks the listed tags with tipusS 10; a saved exit
 * file can be reopened and completed, which drops the dot. Other tests cover row menus, the
 * new-tags listing, tag deletion and the reader retry question.
 */
package com.dorledex.biocrotalandroid.Activities;

import static com.dorledex.biocrotalandroid.Activities.PantallaLector.*;
import static com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado.MAC;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Efectuar salidas as the app runs it, with the tag reader played through the shadow socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LectorBTSimulado.SombraDispositivo.class)
public class EfectuarSalidasActivityTest {

    /**
     * ENTRADO, stored with tipusS 0, counts as found; SALIDO, with tipusS 10, has already gone
     * out; NUEVO and MANUAL have no row at first.
     */
    private static final String ENTRADO = "ES059999999999";
    private static final String SALIDO = "ES058888888888";
    private static final String NUEVO = "FR1234567890";
    private static final String NUEVO_LECTOR = "0250001234567890"; // the reader's raw form of NUEVO
    private static final String MANUAL = "ES051234567890";
    /**
     * The layout ids end in Nuevos and YaEntrados; as the assertions show, the first list holds
     * tags found in the database and the second unknown tags.
     */
    private static final int ENTRADOS = R.id.efectuarSalidas_listView_Nuevos;
    private static final int NO_ENCONTRADOS = R.id.efectuarSalidas_listView_YaEntrados;

    @Before
    public void preparar() throws Exception {
        CrotalEntity entrado = crotal(ENTRADO, 0);
        // Type "H" lets the tests see the chosen sex overwrite it on reading, and it is the H in
        // the exit file of the test that picks no sex.
        entrado.setTipusAnimal("H");
        PantallaLector.preparar(entrado, crotal(SALIDO, 10));
    }

    private static EfectuarSalidasActivity abrir() {
        return PantallaLector.abrir(EfectuarSalidasActivity.class, R.id.menu_principal_btn_efectuar_salidas,
                R.id.efectuarSalidas_spinner_Grupos);
    }

    private static CrotalEntity enBD(String crotal) {
        return new BD(ctx()).obtenerCrotal(crotal);
    }

    @Test
    public void lecturasVanAEntradosONoEncontradosConSexoYPais() throws Exception {
        EfectuarSalidasActivity a = abrir();
        elegir((Spinner) a.findViewById(R.id.efectuarSalidas_spinner_sexos), "M");
        elegir((Spinner) a.findViewById(R.id.efectuarSalidas_spinner_Paises), "ES");
        // Picking a spinner item rewrites opSalidas.txt at once: sex, country, then two empty
        // fields.
        assertEquals(asList("M,ES,,"), lineas("opSalidas.txt"));

        LectorBTSimulado.leer(MAC, ENTRADO);
        LectorBTSimulado.leer(MAC, NUEVO_LECTOR);
        assertEquals(asList(ENTRADO), lista(a, ENTRADOS));
        assertEquals(asList(NUEVO), lista(a, NO_ENCONTRADOS));
        // Reading a found animal sets its type to the chosen sex, H becoming M.
        assertEquals("M", enBD(ENTRADO).getTipusAnimal());
        assertEquals(11, enBD(NUEVO).getTipusS()); // created at once as "not found"
        assertEquals("M", enBD(NUEVO).getTipusAnimal());
        // The farm spinner locks while any animal is listed.
        assertFalse(a.findViewById(R.id.efectuarSalidas_spinner_Explotaciones).isEnabled());

        // A tag already listed, an animal already gone out.
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(a.getString(R.string.efectuarSalidas_msg_animal_yaEntrado), ultimoToast());
        LectorBTSimulado.leer(MAC, NUEVO_LECTOR);
        assertEquals(a.getString(R.string.msg_aviso_animal_yaEntrado), ultimoToast());
        LectorBTSimulado.leer(MAC, SALIDO);
        assertEquals(a.getString(R.string.msg_aviso_animal_yaSalido), ultimoToast());
        // Refused by the country rules, like the same code on the entrance screen.
        LectorBTSimulado.leer(MAC, "724000123456789");
        assertEquals(a.getString(R.string.msg_error_crotal_no_correcto), ultimoToast());
        assertEquals("1", texto(a, R.id.efectuarSalidas_textView_totalNuevo_Text));
        assertEquals("1", texto(a, R.id.efectuarSalidas_textView_totalYaEntrados_Text));

        // Typed through the numeric manual entry, prefilled with the country.
        EditText crotal = a.findViewById(R.id.efectuarSalidas_textView_Crotal);
        shadowOf(a).clickMenuItem(R.id.menu_efecutarSalidas_opcion_manual_numeric);
        assertEquals("ES0", crotal.getText().toString());
        // "ES0" and "51234567890" make MANUAL, unknown to the database, so it joins NUEVO in the
        // second list.
        crotal.append("51234567890");
        crotal.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(asList(NUEVO, MANUAL), lista(a, NO_ENCONTRADOS));

        // Delete mode takes the animal off its list and marks it "not found" again.
        shadowOf(a).clickMenuItem(R.id.menu_efecutarSalidas_opcion_modo);
        pulsar(dialogo(a, "ConfirmacionDialogModo"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.texto_modo_eliminacion), texto(a, R.id.efectuarSalidas_Text_Modo));
        // In delete mode the reading removes ENTRADO from its list and sets its tipusS to 11; a
        // second reading finds nothing to remove and gives the not-found toast.
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(0, lista(a, ENTRADOS).size());
        assertEquals(11, enBD(ENTRADO).getTipusS());
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(a.getString(R.string.efectuarSalidas_msg_animal_noEncontrado), ultimoToast());

        // The sex and country come back on the next visit.
        EfectuarSalidasActivity b = abrir();
        assertEquals("M", ((Spinner) b.findViewById(R.id.efectuarSalidas_spinner_sexos)).getSelectedItem().toString());
        assertEquals("ES", ((Spinner) b.findViewById(R.id.efectuarSalidas_spinner_Paises)).getSelectedItem());
    }

    @Test
    public void preguntaCerradaConAtrasSigueLeyendo() {
        EfectuarSalidasActivity a = abrir();
        shadowOf(a).clickMenuItem(R.id.menu_efecutarSalidas_opcion_modo);
        // Closing the mode question with back, not a button, leaves insert mode, and reading goes
        // on.
        dialogo(a, "ConfirmacionDialogModo").getDialog().onBackPressed();
        shadowMainLooper().idle();
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(asList(ENTRADO), lista(a, ENTRADOS));
        assertEquals(a.getString(R.string.texto_modo_insercion), texto(a, R.id.efectuarSalidas_Text_Modo));
    }

    @Test
    public void pesoYEliminarDesdeElMenuDeLaFila() {
        EfectuarSalidasActivity a = abrir();
        LectorBTSimulado.leer(MAC, ENTRADO);
        LectorBTSimulado.leer(MAC, NUEVO_LECTOR);

        menuFila(a, ENTRADOS, 0, 0); // Editar peso
        // Editing the weight writes 312 to the animal's database row and sets its pre-mark.
        DialogFragment peso = dialogo(a, "PesoAnimalEntradoDialog");
        ((EditText) peso.getDialog().findViewById(R.id.pesoAnimal_editText_peso)).setText("312");
        pulsar(peso, DialogInterface.BUTTON_POSITIVE);
        assertEquals(312f, enBD(ENTRADO).getPesS(), 0f);
        assertTrue(enBD(ENTRADO).getPreMarca());

        // On the unknown list delete is option 1, confirmed through the dialog tagged
        // ...YaEntrados; on the found list it is also option 1, through the one tagged ...Nuevo;
        // neither removes the database row.
        menuFila(a, NO_ENCONTRADOS, 0, 1); // Eliminar: off the list only
        pulsar(dialogo(a, "ConfirmacionDialogEliminarCrotalYaEntrados"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(a, NO_ENCONTRADOS).size());
        assertNotNull(enBD(NUEVO));
        menuFila(a, ENTRADOS, 0, 1); // Eliminar: off the list too
        pulsar(dialogo(a, "ConfirmacionDialogEliminarCrotalNuevo"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", texto(a, R.id.efectuarSalidas_textView_totalNuevo_Text));
        assertNotNull(enBD(ENTRADO));   // off the list only: the animal stays in the farm
        // With both lists empty the farm spinner is enabled again.
        assertTrue(a.findViewById(R.id.efectuarSalidas_spinner_Explotaciones).isEnabled());
    }

    @Test
    public void salidaSinCompletarYOtraConNombreYaUsado() throws Exception {
        SistemaEntity sistema = GestorDatosSistema.getInstance().getSistemaEntity();
        sistema.setTotalDescargas(5); // a demo user at the limit
        GestorDatosSistema.getInstance().setSistemaEntity(sistema);
        EfectuarSalidasActivity a = abrir();
        a.findViewById(R.id.efectuarSalidas_button_salida).performClick();
        assertEquals(a.getString(R.string.msg_sin_salidas), ultimoToast());
        LectorBTSimulado.leer(MAC, ENTRADO);
        LectorBTSimulado.leer(MAC, NUEVO_LECTOR);

        a.findViewById(R.id.efectuarSalidas_button_salida).performClick();
        DialogFragment nombre = dialogo(a, "NombreArchivoSalidaDialog");
        String propuesto = ((EditText) nombre.getDialog().findViewById(R.id.nombreArchivo_editText_nombre)).getText().toString();
        // The farm part of the proposed name is "Granja Sur", followed by three numeric groups and
        // "-1".
        assertTrue(propuesto, propuesto.matches("Granja Sur-\\d+_\\d+_\\d{4}-1"));
        pulsar(nombre, DialogInterface.BUTTON_POSITIVE);
        // "¿Salida completada?" No: the file keeps the "." of an unfinished exit.
        pulsar(dialogo(a, "ConfirmacionDialogSalidaCompletada"), DialogInterface.BUTTON_NEGATIVE);
        // The unfinished file has one line per listed animal, found ones first, ENTRADO carrying
        // its type H and NUEVO an empty last field.
        assertEquals(asList(ENTRADO + ",,H", NUEVO + ",,"), lineas("." + propuesto + ".txt"));
        assertEquals(asList("." + propuesto + ".txt"), lineas("idSortides.txt"));
        // Saving marks both tags as gone out with tipusS 10, including NUEVO, which was 11 until
        // now; the download count rises from 5 to 6, so the limit warning appears.
        assertEquals(10, enBD(ENTRADO).getTipusS());
        assertEquals(10, enBD(NUEVO).getTipusS());
        assertEquals(6, new BD(ctx()).obtenerDatosSistema().getTotalDescargas());
        assertNotNull(dialogo(a, "AdvertenciaDescargasSuperadasDialog"));

        // Another exit: those animals have gone out now, and the name is taken.
        pulsar(dialogo(a, "ConfirmacionDialogCrearOtraEntrada"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, lista(a, ENTRADOS).size() + lista(a, NO_ENCONTRADOS).size());
        // ENTRADO now has tipusS 10, so reading it again gives the already-gone toast.
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(a.getString(R.string.msg_aviso_animal_yaSalido), ultimoToast());
        LectorBTSimulado.leer(MAC, MANUAL);
        a.findViewById(R.id.efectuarSalidas_button_salida).performClick();
        nombre = dialogo(a, "NombreArchivoSalidaDialog");
        EditText texto = nombre.getDialog().findViewById(R.id.nombreArchivo_editText_nombre);
        texto.setText(propuesto);
        pulsar(nombre, DialogInterface.BUTTON_POSITIVE);
        // The earlier file is stored as "." + name + ".txt", yet the bare name is still refused.
        assertEquals(a.getString(R.string.msg_filename_repeated), ultimoToast());
        texto.setText("lote2");
        pulsar(nombre, DialogInterface.BUTTON_POSITIVE);
        // Answering yes to "completed" writes the file under the plain name, with no dot, and
        // appends it after the earlier entry in the index.
        pulsar(dialogo(a, "ConfirmacionDialogSalidaCompletada"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList(MANUAL + ",,"), lineas("lote2.txt"));
        assertEquals(asList("." + propuesto + ".txt", "lote2.txt"), lineas("idSortides.txt"));
    }

    @Test
    public void abiertaConUnaSalidaGuardadaLaCompleta() throws Exception {
        // A saved unfinished exit is set up by hand: a dotted file with one animal and an index
        // that names it.
        File dir = ctx().getExternalFilesDir(null);
        Files.write(new File(dir, ".lote.txt").toPath(), asList(ENTRADO + ",,H"));
        Files.write(new File(dir, "idSortides.txt").toPath(), asList(".lote.txt"));
        Intent cargar = new Intent(ctx(), EfectuarSalidasActivity.class)
                .putExtra(EfectuarSalidasActivity.KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA, ".lote.txt");
        // This overload takes a ready intent carrying the file name extra instead of a main-menu
        // button.
        EfectuarSalidasActivity a = PantallaLector.abrir(EfectuarSalidasActivity.class, cargar, R.id.efectuarSalidas_spinner_Grupos);
        assertEquals(asList(ENTRADO), lista(a, ENTRADOS));
        LectorBTSimulado.leer(MAC, NUEVO_LECTOR);

        // With a file already loaded no name dialog appears; the button goes straight to the
        // completion question.
        a.findViewById(R.id.efectuarSalidas_button_salida).performClick();
        pulsar(dialogo(a, "ConfirmacionDialogSalidaCompletada"), DialogInterface.BUTTON_POSITIVE);
        // Completing drops the dot: the dotted file is gone, "lote.txt" holds the loaded animal
        // then the new reading, and the index line is replaced.
        assertFalse(new File(dir, ".lote.txt").exists());
        assertEquals(asList(ENTRADO + ",,H", NUEVO + ",,"), lineas("lote.txt"));
        assertEquals(asList("lote.txt"), lineas("idSortides.txt"));
    }

    @Test
    public void listadoDeNuevosYBorrarCrotales() {
        EfectuarSalidasActivity a = abrir();
        shadowOf(a).clickMenuItem(R.id.menu_efecutarSalidas_opcion_nuevos);
        assertEquals(a.getString(R.string.msg_aviso_no_existen_crotales_nuevos), ultimoToast());
        LectorBTSimulado.leer(MAC, NUEVO_LECTOR); // reading goes on after the toast
        LectorBTSimulado.leer(MAC, ENTRADO);

        shadowOf(a).clickMenuItem(R.id.menu_efecutarSalidas_opcion_nuevos);
        shadowMainLooper().idle();
        AlertDialog listado = (AlertDialog) ShadowDialog.getLatestDialog();
        // The listing holds only the unknown tag NUEVO, not the found ENTRADO.
        assertEquals(1, listado.getListView().getAdapter().getCount());
        assertEquals(NUEVO, listado.getListView().getAdapter().getItem(0).toString());
        LectorBTSimulado.leer(MAC, MANUAL); // dropped while the list is shown
        listado.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        LectorBTSimulado.leer(MAC, MANUAL); // and read again once it is closed
        assertEquals(asList(NUEVO, MANUAL), lista(a, NO_ENCONTRADOS));

        // The deletion also removes tags that were never listed, such as SALIDO.
        shadowOf(a).clickMenuItem(R.id.menu_delete_crotals);
        pulsar(dialogo(a, "ConfirmacionDialogModoDeleteCrotal"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.opcionesFragment_crotal_toast), ultimoToast());
        assertNull(enBD(ENTRADO));
        assertNull(enBD(SALIDO));
    }

    /** The reader's retry question reaches the base class: "yes" tries again, and reading works. */
    @Test
    public void reintentarConexionDesdeLaPregunta() {
        LectorBTSimulado.apagar(MAC);
        EfectuarSalidasActivity a = abrir();
        DialogFragment pregunta = dialogo(a, "ConfirmacionDialogReintentarConexionBT");
        // Three attempts are made while the reader is off before the question shows.
        assertEquals(3, LectorBTSimulado.intentos(MAC));
        LectorBTSimulado.encender(MAC);
        pulsar(pregunta, DialogInterface.BUTTON_POSITIVE);
        LectorBTSimulado.leer(MAC, ENTRADO);
        assertEquals(asList(ENTRADO), lista(a, ENTRADOS));
    }
}
