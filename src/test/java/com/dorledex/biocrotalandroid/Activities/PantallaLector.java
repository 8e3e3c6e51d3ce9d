/*
 * Static helpers shared by the reader screens' Robolectric tests. preparar pairs a simulated
 * reader and loads farm E1 with the given animals. abrir opens a screen, either from the main
 * menu's button or from an intent, and returns it only once its groups spinner has a selection.
 * The other helpers read lists and text views, wait for tagged dialogs, tap dialog buttons and row
 * menus, and read the files the screens write to external storage.
 */
package com.dorledex.biocrotalandroid.Activities;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Bluetooth.LectorBTSimulado;
import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.Import.ExplotacionImport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the reader screens' tests share: a farm in the DB, the reader paired, screen helpers. */
final class PantallaLector {

    /**
     * Never instantiated; every member is static.
     */
    private PantallaLector() {}

    static android.content.Context ctx() {
        // The Robolectric application context, used for the database, the simulated reader and the
        // external files directory.
        return RuntimeEnvironment.getApplication();
    }

    /** Reader paired, farm E1 "Granja Sur" (no groups) and the given animals in the DB. */
    static void preparar(CrotalEntity... crotales) {
        // Stores the simulated reader as the paired device under LectorBTSimulado.MAC with the
        // name "Lector".
        LectorBTSimulado.preparar(ctx(), LectorBTSimulado.MAC, "Lector");
        ExplotacionImport e = new ExplotacionImport();
        e.setCodi("E1");
        e.setTitular("Titular");
        e.setDescripcio("Granja Sur");
        BD bd = new BD(ctx());
        // The farm is imported before the animals that reference it by code.
        bd.importarExplocaciones(Arrays.asList(e));
        bd.guardarCrotales(Arrays.asList(crotales));
    }

    /**
     * The animal is placed in farm E1 and group G1 with the given exit type tipusS.
     */
    static CrotalEntity crotal(String codigo, int tipusS) {
        CrotalEntity c = new CrotalEntity();
        c.setIdExplotacion("E1");
        c.setIdGrupo("G1");
        c.setCrotal(codigo);
        c.setTipusS(tipusS);
        return c;
    }

    /** Opens the screen from the main menu's button and waits for the farm and its groups. */
    static <T extends Activity> T abrir(Class<T> clase, int idBoton, int idSpinnerGrupos) {
        MenuPrincipalActivity menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
        menu.findViewById(idBoton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The AssertionError carries the intent actually started, so the failure shows which
        // screen opened instead.
        if (!intent.getComponent().getClassName().equals(clase.getName())) throw new AssertionError(intent);
        return abrir(clase, intent, idSpinnerGrupos);
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent, int idSpinnerGrupos) {
        T a = Robolectric.buildActivity(clase, intent).setup().get();
        final Spinner grupos = a.findViewById(idSpinnerGrupos);
        // The groups load asynchronously, so this polls until the spinner has a selected item
        // before handing the screen back.
        LectorBTSimulado.esperarHasta(() -> grupos.getSelectedItem() != null);
        return a;
    }

    /** Elige en el desplegable la opción con ese texto. */
    static void elegir(Spinner s, String texto) {
        // The loop does not stop at a match, so when several items have the text the last one
        // stays selected; with no match the selection is unchanged.
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().equals(texto)) s.setSelection(i);
        // Idling runs the posted selection callbacks so the screen reacts before the helper
        // returns.
        shadowMainLooper().idle();
    }

    static List<String> lista(Activity a, int id) {
        ListAdapter adapter = ((ListView) a.findViewById(id)).getAdapter();
        List<String> r = new ArrayList<>();
        // Each row is reduced to its item's toString.
        for (int i = 0; i < adapter.getCount(); i++) r.add(adapter.getItem(i).toString());
        return r;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    static DialogFragment dialogo(final Activity a, final String tag) {
        // Waits for the fragment to be added, then casts it; it must be a DialogFragment.
        LectorBTSimulado.esperarHasta(() -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    static void pulsar(DialogFragment d, int boton) {
        ((AlertDialog) d.getDialog()).getButton(boton).performClick();
        shadowMainLooper().idle();
    }

    /** Taps a row, then an option of the row's floating menu. */
    static void menuFila(Activity a, int idLista, int fila, int opcion) {
        ListView lv = a.findViewById(idLista);
        // A real row view from the adapter is passed, with the row index also used as the item id.
        // The idle lets the floating menu dialog appear before it is read.
        lv.performItemClick(lv.getAdapter().getView(fila, null, lv), fila, fila);
        shadowMainLooper().idle();
        // The options are taken from the most recently shown dialog, which must be the AlertDialog
        // that the row tap opened.
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        opciones.performItemClick(opciones.getAdapter().getView(opcion, null, opciones), opcion, opcion);
        shadowMainLooper().idle();
    }

    static List<String> lineas(String archivo) throws Exception {
        // Screens write their output files to the app's external files directory, and this reads
        // one back line by line.
        return Files.readAllLines(new File(ctx().getExternalFilesDir(null), archivo).toPath());
    }
}
