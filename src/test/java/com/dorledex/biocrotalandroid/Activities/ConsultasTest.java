/*
 * Exercises the three query screens over real files in the app's external files folder and over
 * the app database: the entrance list read from the idSortides.txt index, the animals of one
 * entrance file, and the animals of one exit file. Each test writes the index and data files with
 * escribir, opens a screen through the base class, drives its row menus with opcion and aceptar,
 * then checks the files, the index, the database rows and the shown totals. Deleting the last
 * animal of a file also removes the file and its index line and closes the screen.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Consultar entradas, los animales de una entrada y los de una salida. */
public class ConsultasTest extends ConsultasTestBase {

    // ---- Consultar entradas ----

    @Test
    public void consultarEntradasListaSoloEntradasYSuTotal() throws Exception {
        // Only index lines that start with an underscore count as entrances; "salida.txt",
        // "-informe.txt" and ".pendiente.txt" are skipped, and each kept name is shown without the
        // underscore and the ".txt" ending, in index order.
        escribir("idSortides.txt", "_lote1.txt\nsalida.txt\n-informe.txt\n_lote2.txt\n.pendiente.txt\n");
        ConsultarEntradasActivity a = abrir(ConsultarEntradasActivity.class, null, null);
        assertEquals(Arrays.asList("lote1", "lote2"), filas(a, R.id.consultarEntradas_listView_entradas));
        assertEquals("2", total(a, R.id.consultarEntradas_textView_total));
    }

    @Test
    public void consultarEntradasSinIndiceAvisaDeListaVacia() {
        // No index file is written here, so the screen finds nothing: the total reads 0 and a
        // toast says so.
        ConsultarEntradasActivity a = abrir(ConsultarEntradasActivity.class, null, null);
        assertEquals("0", total(a, R.id.consultarEntradas_textView_total));
        assertEquals(a.getString(R.string.consultarEntradas_msg_sin_entradas_disponibles), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consultarEntradasVerAnimalesAbreSusAnimales() throws Exception {
        escribir("idSortides.txt", "_lote1.txt\n");
        ConsultarEntradasActivity a = abrir(ConsultarEntradasActivity.class, null, null);
        opcion(a, R.id.consultarEntradas_listView_entradas, 0, R.string.menu_contextual_opcion_ver_animales);
        // The extra carries the full file name, underscore and ending included, not the shown
        // "lote1".
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ConsultarAnimalesEntradaActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("_lote1.txt", i.getStringExtra(ConsultarAnimalesEntradaActivity.KEY_NOMBRE_ARCHIVO_ANIMALES_ENTRADA));
    }

    @Test
    public void consultarEntradasEliminaUnaYLuegoTodasConSusCrotales() throws Exception {
        escribir("idSortides.txt", "_lote1.txt\nsalida.txt\n_lote2.txt\n_lote3.txt\n");
        escribir("_lote1.txt", "ES01,,,250\n");
        escribir("_lote2.txt", "ES02,,,\n");
        escribir("_lote3.txt", "ES03,,,\n");
        // ES03 gets no database row, so deleting its entrance below must also go through for a tag
        // that is absent from the database.
        crotalEnBD("ES01", 0);
        crotalEnBD("ES02", 0);
        BD bd = new BD(BioCrotalAndroidApplication.getAppContext());
        ConsultarEntradasActivity a = abrir(ConsultarEntradasActivity.class, null, null);

        opcion(a, R.id.consultarEntradas_listView_entradas, 0, R.string.menu_contextual_opcion_eliminar);
        assertEquals(a.getString(R.string.efectuarSalidas_msg_elimnar_de_lista), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        aceptar();
        assertFalse(new File(dir, "_lote1.txt").exists());
        assertNull(bd.obtenerCrotal("ES01"));
        assertEquals("salida.txt\n_lote2.txt\n_lote3.txt\n", leer("idSortides.txt"));
        assertEquals(Arrays.asList("lote2", "lote3"), filas(a, R.id.consultarEntradas_listView_entradas));
        assertEquals("2", total(a, R.id.consultarEntradas_textView_total));

        // "Delete all" is chosen from row 1, yet it removes every entrance left, lote2 and lote3,
        // while "salida.txt" stays in the index because it is no entrance.
        opcion(a, R.id.consultarEntradas_listView_entradas, 1, R.string.menu_contextual_eliminar_todo);
        aceptar();
        assertFalse(new File(dir, "_lote2.txt").exists());
        assertFalse(new File(dir, "_lote3.txt").exists());
        assertNull(bd.obtenerCrotal("ES02"));
        assertEquals("salida.txt\n", leer("idSortides.txt"));
        assertEquals("0", total(a, R.id.consultarEntradas_textView_total));
    }

    @Test
    public void enviarEntradaConLicenciaAdjuntaElArchivoPorElProveedor() throws Exception {
        // A Commercial profile is set so that sending goes ahead; the Demo test below shows the
        // same option refused.
        perfil(GestorRegistroApp.ETipoUsuario.Comercial);
        escribir("idSortides.txt", "_lote1.txt\n_lote2.txt\n");
        escribir("_lote1.txt", "ES01,,,250\n");
        escribir("_lote2.txt", "ES02,,,\n");
        ConsultarEntradasActivity a = abrir(ConsultarEntradasActivity.class, null, null);

        opcion(a, R.id.consultarEntradas_listView_entradas, 0, R.string.menu_contextual_opcion_enviar);
        // The started intent wraps the real send intent in its EXTRA_INTENT extra, which is
        // unpacked here.
        Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("Envío entrada _lote1.txt", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dorledex.biocrotalandroid.my.package.name.provider", uri.getAuthority());
        // The content URI is resolved back through the app's FileProvider; the size 11 is the byte
        // count of "ES01,,,250\n": four tag characters, three commas, three digits and the
        // newline.
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("_lote1.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(11, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        opcion(a, R.id.consultarEntradas_listView_entradas, 0, R.string.menu_contextual_opcion_enviar_todo);
        // Send-all is started for a result, so it is read with getNextStartedActivityForResult;
        // its streams follow the index order, which puts _lote2.txt second.
        envio = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
        ArrayList<Uri> uris = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(1).getPath().endsWith("_lote2.txt"));
    }

    @Test
    public void enviarEnDemoSeRechaza() throws Exception {
        perfil(GestorRegistroApp.ETipoUsuario.Demo);
        escribir("idSortides.txt", "_lote1.txt\n");
        escribir("_lote1.txt", "ES01,,,250\n");
        ConsultarEntradasActivity a = abrir(ConsultarEntradasActivity.class, null, null);
        opcion(a, R.id.consultarEntradas_listView_entradas, 0, R.string.menu_contextual_opcion_enviar);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.msg_error_funcion_no_disponible_demo),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    // ---- Animales de una entrada ----

    @Test
    public void animalesEntradaListaPesosYBorrarElUltimoQuitaElArchivoDelIndice() throws Exception {
        escribir("idSortides.txt", "_lote1.txt\nsalida.txt\n");
        escribir("_lote1.txt", "ES01,,,250\nES02,,,\n");
        crotalEnBD("ES01", 0);
        crotalEnBD("ES02", 10);
        ConsultarAnimalesEntradaActivity a = abrir(ConsultarAnimalesEntradaActivity.class,
                ConsultarAnimalesEntradaActivity.KEY_NOMBRE_ARCHIVO_ANIMALES_ENTRADA, "_lote1.txt");
        ListView lv = a.findViewById(R.id.consultarAnimalesEntrada_listView_animales);
        // "ES01,,,250" carries its weight 250 in the fourth field, which row 0 shows, while
        // "ES02,,," leaves that field empty.
        assertEquals(2, lv.getAdapter().getCount());
        TextView peso = lv.getAdapter().getView(0, null, lv).findViewById(R.id.listview_row_base_peso);
        assertEquals("250", peso.getText().toString());
        assertEquals("2", total(a, R.id.consultarAnimalesEntrada_textView_total));

        // Deleting ES01, a tag with tipusS 0, rewrites the file without its line and deletes its
        // database row; the screen stays open because one animal remains.
        opcion(a, R.id.consultarAnimalesEntrada_listView_animales, 0, R.string.menu_contextual_opcion_eliminar);
        aceptar();
        assertEquals("ES02,,,\n", leer("_lote1.txt"));
        assertNull(new BD(a).obtenerCrotal("ES01"));
        assertEquals("1", total(a, R.id.consultarAnimalesEntrada_textView_total));
        assertFalse(a.isFinishing());

        opcion(a, R.id.consultarAnimalesEntrada_listView_animales, 0, R.string.menu_contextual_opcion_eliminar);
        aceptar();
        // With the last line gone the file itself is deleted, its index line dropped while
        // "salida.txt" stays, and the screen closes.
        assertFalse(new File(dir, "_lote1.txt").exists());
        assertEquals(11, new BD(a).obtenerCrotal("ES02").getTipusS());   // a type 10 tag is kept, marked for the error report
        assertEquals("salida.txt\n", leer("idSortides.txt"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void animalesSinNombreDeArchivoSeCierra() {
        // Both animal screens need a file name extra; opened without one they finish at once.
        assertTrue(abrir(ConsultarAnimalesEntradaActivity.class, null, null).isFinishing());
        assertTrue(abrir(ConsultarAnimalesSalidasActivity.class, null, null).isFinishing());
    }

    // ---- Animales de una salida ----

    @Test
    public void animalesSalidaListaYBorrarElUltimoQuitaElArchivoDelIndice() throws Exception {
        escribir("idSortides.txt", "_lote1.txt\n.pendiente.txt\n");
        escribir(".pendiente.txt", "ES01,250,1\nES02,,\n");
        crotalEnBD("ES01", 10);
        // Built through the controller rather than abrir because the test must recreate this same
        // activity below.
        ActivityController<ConsultarAnimalesSalidasActivity> pantalla = Robolectric.buildActivity(ConsultarAnimalesSalidasActivity.class,
                new Intent(BioCrotalAndroidApplication.getAppContext(), ConsultarAnimalesSalidasActivity.class)
                        .putExtra(ConsultarAnimalesSalidasActivity.KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA, ".pendiente.txt")).setup();
        idle();
        assertEquals("2", total(pantalla.get(), R.id.consultarAnimalesSalidas_textView_total));

        // The screen turns while the question is open: the chosen row is still the one deleted
        opcion(pantalla.get(), R.id.consultarAnimalesSalidas_listView_salidas, 1, R.string.menu_contextual_opcion_eliminar);
        pantalla.recreate();
        idle();
        ConsultarAnimalesSalidasActivity a = pantalla.get();
        aceptar();
        assertEquals("ES01,250,1\n", leer(".pendiente.txt"));
        assertEquals("1", total(a, R.id.consultarAnimalesSalidas_textView_total));

        // Unlike on the entrance screen, the last exit animal ES01 with tipusS 10 is deleted from
        // the database, not kept as 11.
        opcion(a, R.id.consultarAnimalesSalidas_listView_salidas, 0, R.string.menu_contextual_opcion_eliminar);
        aceptar();
        assertNull(new BD(a).obtenerCrotal("ES01"));
        assertFalse(new File(dir, ".pendiente.txt").exists());
        assertEquals("_lote1.txt\n", leer("idSortides.txt"));
        assertTrue(a.isFinishing());
    }
}
