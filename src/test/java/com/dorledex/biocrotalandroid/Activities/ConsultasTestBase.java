/*
 * Shared Robolectric set-up and helpers for the query screen tests, all tied to one screen size by
 * the @Config qualifiers. Before each test it points dir at the app's external files folder,
 * empties FileProvider's cached roots and makes background tasks run inline; the helpers then
 * write and read files in dir, open screens, pick row-menu options by their text, accept dialogs
 * and add tag rows to the database. Most helpers drain the main looper after acting so that loader
 * results and dialogs are in place before the next check.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Ayudas de los tests de Consultar entradas / salidas: archivos escritos como los escribe la app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ConsultasTestBase {

    /**
     * Set anew in setUp; every file helper resolves names against it.
     */
    protected File dir;

    @Before
    public void setUp() throws Exception {
        dir = BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null);
        // La caché de raíces de FileProvider sobrevive entre tests; la carpeta de archivos es
        // nueva en cada uno.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        // Los loaders cargan en el mismo hilo; su resultado llega al vaciar el looper principal.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- ayudas ----

    protected void escribir(String nombre, String contenido) throws Exception {
        // Files.write replaces any existing file, and the text is stored as UTF-8 bytes with no
        // newline added, so callers end each line with "\n" themselves.
        Files.write(new File(dir, nombre).toPath(), contenido.getBytes(StandardCharsets.UTF_8));
    }

    protected String leer(String nombre) throws Exception {
        return new String(Files.readAllBytes(new File(dir, nombre).toPath()), StandardCharsets.UTF_8);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * The extra goes in only when its key is non-null, which lets tests open a screen with no file
     * name; setup() takes the activity through create, start and resume before the looper is
     * drained.
     */
    protected <T extends Activity> T abrir(Class<T> cls, String extra, String archivo) {
        Intent intent = new Intent(BioCrotalAndroidApplication.getAppContext(), cls);
        if (extra != null) intent.putExtra(extra, archivo);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Each row is inflated anew with a null convert view and cast to TextView, so this fits only
     * lists whose rows are plain text views.
     */
    protected static List<String> filas(Activity a, int idLista) {
        ListView lv = a.findViewById(idLista);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            r.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
        return r;
    }

    /** Pulsa la fila y elige la opción del menú contextual con ese texto. */
    protected static void opcion(Activity a, int idLista, int fila, int idTexto) {
        ListView lv = a.findViewById(idLista);
        // The click reaches the list's item listener, which opens the menu dialog that elegir then
        // searches.
        lv.performItemClick(lv.getAdapter().getView(fila, null, lv), fila, fila);
        elegir(a, idTexto);
    }

    /** Elige en el último diálogo de menú la opción con ese texto. */
    static void elegir(Activity a, int idTexto) {
        idle();
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String texto = a.getString(idTexto);
        // Options are matched on the full text of the resource string; when none matches the test
        // fails instead of clicking nothing.
        for (int i = 0; i < opciones.getAdapter().getCount(); i++) {
            if (texto.equals(opciones.getAdapter().getItem(i).toString())) {
                opciones.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("sin opción " + texto);
    }

    protected static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String total(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Every tag gets farm "E1", group "G1" and a true pre-mark; only the tag and its tipusS vary.
     */
    protected static void crotalEnBD(String crotal, int tipusS) {
        CrotalEntity c = new CrotalEntity();
        c.setCrotal(crotal);
        c.setIdExplotacion("E1");
        c.setIdGrupo("G1");
        c.setTipusS(tipusS);
        c.setPreMarca(true);
        new BD(BioCrotalAndroidApplication.getAppContext()).guardarCrotal(c);
    }

    protected static void perfil(GestorRegistroApp.ETipoUsuario tipo) {
        // The entity is fetched from the singleton, changed and set back through the same
        // singleton.
        SistemaEntity s = GestorDatosSistema.getInstance().getSistemaEntity();
        s.setPerfilUsuario(tipo);
        GestorDatosSistema.getInstance().setSistemaEntity(s);
    }
}
