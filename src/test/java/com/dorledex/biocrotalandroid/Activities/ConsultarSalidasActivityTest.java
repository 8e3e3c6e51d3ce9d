/*
 * Robolectric tests of the outputs screen, built on ConsultasTestBase helpers that write files,
 * open the activity and pick context-menu options by row. The idSortides.txt index drives the
 * list. In these cases, entries starting with '_' or '-' are not listed, and a leading '.' and the
 * .txt extension are dropped from the shown name. Each test checks what an option does to the
 * files, the index, the database and the launched intent.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Consultar salidas: listar, ver animales, cargar, renombrar, enviar, eliminar. */
public class ConsultarSalidasActivityTest extends ConsultasTestBase {

    // ---- Consultar salidas ----

    private static final String INDICE_SALIDAS = "_lote1.txt\nsalida1.txt\n.pendiente.txt\n-informe.txt\n";

    @Test
    public void consultarSalidasListaAcabadasYPendientesYAbreAnimalesOCargar() throws Exception {
        escribir("idSortides.txt", INDICE_SALIDAS);
        ConsultarSalidasActivity a = abrir(ConsultarSalidasActivity.class, null, null);
        // Of the four index entries only two are listed, and the total counts the listed rows.
        assertEquals(Arrays.asList("salida1", "pendiente"), filas(a, R.id.consultarSalidas_listView_salidas));
        assertEquals("2", total(a, R.id.consultarSalidas_textView_total));

        // Row 1 is pendiente; both options pass the full file name, dot and extension included, to
        // the next screen.
        opcion(a, R.id.consultarSalidas_listView_salidas, 1, R.string.menu_contextual_opcion_ver_animales);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ConsultarAnimalesSalidasActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(".pendiente.txt", i.getStringExtra(ConsultarAnimalesSalidasActivity.KEY_NOMBRE_ARCHIVO_ANIMALES_SALIDA));

        opcion(a, R.id.consultarSalidas_listView_salidas, 1, R.string.menu_contextual_opcion_cargar);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(EfectuarSalidasActivity.class.getName(), i.getComponent().getClassName());
        // The loading screen reads that name under a literal key rather than a constant.
        assertEquals(".pendiente.txt", i.getStringExtra("key_nombre_archivo_animales_salida"));
    }

    /**
     * Picks the rename option on the given row, types the name into the file-name dialog and
     * accepts.
     */
    private static void renombrar(Activity a, int fila, String nombre) {
        opcion(a, R.id.consultarSalidas_listView_salidas, fila, R.string.menu_contextual_opcion_renombrar);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.nombreArchivo_editText_nombre)).setText(nombre);
        aceptar();
    }

    @Test
    public void consultarSalidasRenombraYNoPisaUnNombreExistente() throws Exception {
        escribir("idSortides.txt", INDICE_SALIDAS);
        escribir("salida1.txt", "ES01,,\n");
        escribir(".pendiente.txt", "ES02,,\n");
        ConsultarSalidasActivity a = abrir(ConsultarSalidasActivity.class, null, null);

        renombrar(a, 1, "nueva");
        // The renamed file keeps the pending dot and gains .txt. Its index line is replaced in
        // place, so the order of the other lines is unchanged.
        assertEquals("ES02,,\n", leer(".nueva.txt"));
        assertFalse(new File(dir, ".pendiente.txt").exists());
        assertEquals("_lote1.txt\nsalida1.txt\n.nueva.txt\n-informe.txt\n", leer("idSortides.txt"));
        assertEquals(Arrays.asList("salida1", "nueva"), filas(a, R.id.consultarSalidas_listView_salidas));

        // A name that is already used only gives the repeated-name toast; neither file nor the
        // index changes.
        renombrar(a, 0, "nueva");
        assertEquals(a.getString(R.string.msg_filename_repeated), ShadowToast.getTextOfLatestToast());
        assertEquals("ES01,,\n", leer("salida1.txt"));
        assertEquals("ES02,,\n", leer(".nueva.txt"));
        assertEquals("_lote1.txt\nsalida1.txt\n.nueva.txt\n-informe.txt\n", leer("idSortides.txt"));
    }

    @Test
    public void consultarSalidasEnviaConLicenciaYEnDemoNo() throws Exception {
        // With the Comercial profile the started chooser wraps the send intent. Its subject names
        // the file, and its stream URI resolves through the content resolver to the same display
        // name.
        perfil(GestorRegistroApp.ETipoUsuario.Comercial);
        escribir("idSortides.txt", INDICE_SALIDAS);
        escribir(".pendiente.txt", "ES02,,\n");
        ConsultarSalidasActivity a = abrir(ConsultarSalidasActivity.class, null, null);
        opcion(a, R.id.consultarSalidas_listView_salidas, 1, R.string.menu_contextual_opcion_enviar);
        Intent envio = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Envío salida .pendiente.txt", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(".pendiente.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }

        // In Demo, send-all starts nothing and shows the not-available dialog instead.
        perfil(GestorRegistroApp.ETipoUsuario.Demo);
        opcion(a, R.id.consultarSalidas_listView_salidas, 1, R.string.menu_contextual_opcion_enviar_todo);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.msg_error_funcion_no_disponible_demo),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void consultarSalidasEliminarUnaBorraSusCrotalesYTodasSoloLosLibera() throws Exception {
        escribir("idSortides.txt", "_lote1.txt\nsalida1.txt\n.pendiente.txt\nsalida2.txt\n");
        escribir("salida1.txt", "ES01,250,1\n");
        escribir(".pendiente.txt", "ES02,,1\n");
        escribir("salida2.txt", "ES03,,\n");
        // Both tags are stored so the test can see what each kind of delete does to them in the
        // database.
        crotalEnBD("ES01", 10);
        crotalEnBD("ES02", 10);
        BD bd = new BD(BioCrotalAndroidApplication.getAppContext());
        ConsultarSalidasActivity a = abrir(ConsultarSalidasActivity.class, null, null);

        // Deleting one output removes its file, its index line and its tag's database row.
        opcion(a, R.id.consultarSalidas_listView_salidas, 0, R.string.menu_contextual_opcion_eliminar);
        aceptar();
        assertFalse(new File(dir, "salida1.txt").exists());
        assertNull(bd.obtenerCrotal("ES01"));
        assertEquals("_lote1.txt\n.pendiente.txt\nsalida2.txt\n", leer("idSortides.txt"));
        assertEquals(Arrays.asList("pendiente", "salida2"), filas(a, R.id.consultarSalidas_listView_salidas));

        // Delete-all removes every listed file but keeps the unlisted _lote1 line. ES02 stays in
        // the database with its output fields cleared (type 0, no pre-mark).
        opcion(a, R.id.consultarSalidas_listView_salidas, 0, R.string.menu_contextual_eliminar_todo);
        aceptar();
        assertFalse(new File(dir, ".pendiente.txt").exists());
        assertFalse(new File(dir, "salida2.txt").exists());
        assertEquals("_lote1.txt\n", leer("idSortides.txt"));
        CrotalEntity liberado = bd.obtenerCrotal("ES02");
        assertEquals(0, liberado.getTipusS());
        assertFalse(liberado.getPreMarca());
        assertEquals("0", total(a, R.id.consultarSalidas_textView_total));
    }
}
