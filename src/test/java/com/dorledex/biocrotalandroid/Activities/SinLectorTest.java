/*
 * Robolectric tests for the no-reader flow. The menu has farm and group spinners and filters; from
 * it the user reaches a list of animals and one animal's data. Exits write a file and mark the
 * animals as gone, and treatments append lines to tracta.txt. Demo mode shows a warning once it
 * passes its download limit. setUp makes AsyncTasks run inline and fills the database by writing
 * pda*.txt files into upload/ and running the importer, so the data goes through the same parser
 * as a PC import. The helpers chain together: menuConsultar sets the filters and returns the
 * intent Consultar starts, abrir builds the target screen from an intent, and lista reads the
 * crotal column of the resulting list.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosImportacion;
import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sin lector: menú con filtros, consulta y datos del animal, salidas y tratamientos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SinLectorTest {

    /**
     * The external files directory: imports are written under its upload/ folder, and the
     * generated files read by leer land in it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Running AsyncTask work inline means the spinners' loads finish during setup.
        // botonesMientrasSeCarganLosGrupos swaps in a queue instead to keep a load pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = ctx().getExternalFilesDir(null);
        // La BD se llena como la llena la importación desde el PC (archivos pda*.txt en upload/)
        importar("pdaexplota.txt", "E1|Titular|B1|E1|Loc|Granja Norte, S.L. Montaña|Dir|Prov|Tel||\n"
                + "E2|Titular|B2|E2|Loc|Otra|Dir|Prov|Tel||\n");
        importar("pdagrup.txt", "G1|Lote 1|E1\nG2|Lote 2|E1\n");
        // In E1, ES01 to ES03 are live animals. ES04 has tipusS 10, the value an exit writes, and
        // ES05 belongs to farm E2. Only ES01 has an entry date and weight.
        importar("pdacrotal.txt", crotal("E1", "G1", "ES01", "101", "H", "01/01/2024", "01/03/2024", "250", "0")
                + crotal("E1", "G1", "ES02", "102", "M", "01/06/2023", "", "", "0")
                + crotal("E1", "G2", "ES03", "201", "H", "01/01/2025", "", "", "0")
                + crotal("E1", "G1", "ES04", "103", "H", "01/01/2022", "", "", "10")
                + crotal("E2", "G1", "ES05", "104", "H", "01/01/2022", "", "", "0"));
        // Two products are imported, P1 "Antibiótico" and P2 "Vacuna"; every recipe below refers
        // to P1.
        importar("pdattracta.txt", "P1|Desc|T|N1|7|Antibiótico\nP2|Desc|T|N2|0|Vacuna\n");
        // The recipes are dated relative to today: R-NUEVA is 5 days old, R-VIEJA is 40 days old,
        // and R-OTRA is for farm E2.
        importar("pdarecepta.txt", receta("R-NUEVA", -5, "P1", "E1") + receta("R-VIEJA", -40, "P1", "E1")
                + receta("R-OTRA", -5, "P1", "E2"));
    }

    @Test
    public void menuAbreLasPantallasConSusFiltrosYAvisos() {
        SinLectorMenuActivity m = menu();
        Spinner grupos = m.findViewById(R.id.menuSinLector_spinner_Grupos);
        assertEquals(3, grupos.getCount());   // G1, G2 y el grupo vacío, último y elegido
        assertEquals(2, grupos.getSelectedItemPosition());

        // Sin grupo no hay tratamientos
        m.findViewById(R.id.sinLectorMenu_Button_Tratamientos).performClick();
        // Without a group, Tratamientos only shows a toast and starts nothing.
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals(m.getString(R.string.msg_seleccionar_grupo_tratamientos), ShadowToast.getTextOfLatestToast());

        // Consultar sin grupo: el código de grupo viaja nulo
        ((RadioGroup) m.findViewById(R.id.sinLectorMenu_radiogroup_sexo)).check(R.id.sinLectorMenu_radiobutton_sexo_machos);
        ((RadioGroup) m.findViewById(R.id.sinLectorMenu_radiogroup_ordenarpor)).check(R.id.sinLectorMenu_radiobutton_num_interno);
        ((RadioGroup) m.findViewById(R.id.sinLectorMenu_radiogroup_ascdesc)).check(R.id.sinLectorConsultaCrot_asc);
        ((EditText) m.findViewById(R.id.sinLectorMenu_textView_num_interno)).setText("10");
        // The filters are males, ordered by internal number, ascending, with internal-number
        // prefix "10". The assertions below check how each one is encoded as a string extra.
        m.findViewById(R.id.sinLectorMenu_Button_Consultar).performClick();
        Intent i = siguiente(m);
        assertEquals(SinLectorConsultarCrotalesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("E1", i.getStringExtra("param_codigo_explotacion"));
        assertEquals("Granja Norte, S.L. Montaña", i.getStringExtra("param_descrip_explotacion"));
        assertNull(i.getStringExtra("param_codigo_grupo"));
        assertEquals("10", i.getStringExtra("param_numero_interno"));
        assertEquals("Macho", i.getStringExtra("param_tipo_animal"));
        assertEquals("NInterno", i.getStringExtra("param_ordenar_por"));
        assertEquals("asc", i.getStringExtra("param_asc_desc"));

        // The groups are G1, G2 and the empty entry, so position 1 is G2, as the group extra
        // confirms.
        grupos.setSelection(1);
        m.findViewById(R.id.sinLectorMenu_Button_Salidas).performClick();
        assertEquals(SinLectorSalidasActivity.class.getName(), siguiente(m).getComponent().getClassName());
        m.findViewById(R.id.sinLectorMenu_Button_Tratamientos).performClick();
        i = siguiente(m);
        assertEquals(SinLectorTratamientosActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("G2", i.getStringExtra("param_codigo_grupo"));
    }

    @Test
    public void sinExplotacionesConsultarYTratamientosAvisan() throws Exception {
        // Re-importing an empty farm file leaves no farms, which the assertions rely on.
        importar("pdaexplota.txt", "");
        SinLectorMenuActivity m = menu();
        for (int boton : new int[] {R.id.sinLectorMenu_Button_Consultar, R.id.sinLectorMenu_Button_Tratamientos}) {
            // The toast is reset on each pass, so each button's own message is checked.
            ShadowToast.reset();
            m.findViewById(boton).performClick();
            assertNull(shadowOf(m).getNextStartedActivity());
            assertEquals(m.getString(R.string.msg_seleccionar_exp), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void botonesMientrasSeCarganLosGrupos() {
        List<Runnable> cargando = new ArrayList<>();
        // AsyncTask runnables are queued instead of run, so the test decides when each load
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(cargando::add);
        SinLectorMenuActivity m = Robolectric.buildActivity(SinLectorMenuActivity.class).setup().get();
        // Only the first queued task, the farms load, is run; the one left queued is the groups
        // load.
        cargando.remove(0).run();   // explotaciones; los grupos quedan cargándose
        idle();
        assertEquals(1, cargando.size());
        m.findViewById(R.id.sinLectorMenu_Button_Tratamientos).performClick();
        // While the groups are still loading, Tratamientos behaves as if no group were chosen.
        assertNull(siguiente(m));
        assertEquals(m.getString(R.string.msg_seleccionar_grupo_tratamientos), ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.sinLectorMenu_Button_Consultar).performClick();
        // Consultar still works with only the farm known, and sends a null group code.
        Intent i = siguiente(m);
        assertEquals("E1", i.getStringExtra("param_codigo_explotacion"));
        assertNull(i.getStringExtra("param_codigo_grupo"));
    }

    @Test
    public void filtrosPorDefectoSePuedenElegirOtraVez() {
        SinLectorMenuActivity m = menu();
        // Moving each filter away and back to its default must still count as a choice. The result
        // is the default query: both sexes ordered by birth date.
        m.findViewById(R.id.sinLectorMenu_radiobutton_sexo_hembras).performClick();
        m.findViewById(R.id.sinLectorMenu_radiobutton_num_interno).performClick();
        m.findViewById(R.id.sinLectorMenu_radiobutton_sexo_todos).performClick();
        m.findViewById(R.id.sinLectorMenu_radiobutton_fecha_nacimiento).performClick();
        m.findViewById(R.id.sinLectorMenu_Button_Consultar).performClick();
        assertEquals(Arrays.asList("ES02", "ES01", "ES03"), lista(siguiente(m)));   // ambos sexos, por F. nacimiento
    }

    @Test
    public void consultarListaNumeradaYAbreLosDatosDelAnimal() throws Exception {
        SinLectorConsultarCrotalesActivity c = abrir(SinLectorConsultarCrotalesActivity.class, desdeMenu(null));
        ListView lv = c.findViewById(R.id.sin_lector_consultar_listview);
        assertEquals(3, lv.getAdapter().getCount());   // ES04 ya salió (tipus_s 10); ES05 es de otra explotación
        // Row 1 is ES01, since the default order puts ES02 (2023) before ES01 (2024) and ES03
        // (2025). The number column shows position + 1, which is "2". The expected age is taken
        // from the entity because it depends on today's date.
        android.view.View fila = lv.getAdapter().getView(1, null, lv);
        assertEquals(Arrays.asList("2", "ES01", "101", "H", Integer.toString(((CrotalEntity) lv.getAdapter().getItem(1)).getMesesEdadActual())),
                Arrays.asList(texto(fila, R.id.listview_row_crotales_num), texto(fila, R.id.listview_row_crotales_crotal),
                        texto(fila, R.id.listview_row_crotales_interno), texto(fila, R.id.listview_row_crotales_tipo),
                        texto(fila, R.id.listview_row_crotales_edad)));

        lv.performItemClick(fila, 1, 1);
        // La fila parpadea y recupera su color sin retener el hilo de la interfaz
        TextView celda = fila.findViewById(R.id.listview_row_crotales_crotal);
        // Right after the tap, the crotal cell has the selected colour.
        assertEquals(ContextCompat.getColor(c, R.color.colorLineaSeleccionadaListViewCrotales), ((ColorDrawable) celda.getBackground()).getColor());
        int impar = ContextCompat.getColor(c, R.color.colorLineaImparListViewCrotales);
        long maxIdle = 0;
        // The main looper is idled every 10 ms for up to 5 s, until the cell is back to the
        // odd-row colour (row 1 is odd). The loop also records the longest single idle.
        for (long fin = System.currentTimeMillis() + 5000; ((ColorDrawable) celda.getBackground()).getColor() != impar
                && System.currentTimeMillis() < fin; Thread.sleep(10)) {
            long t = System.nanoTime();
            idle();
            maxIdle = Math.max(maxIdle, System.nanoTime() - t);
        }
        assertEquals(impar, ((ColorDrawable) celda.getBackground()).getColor());
        // No single idle may take 80 ms or more, so restoring the colour must not block the main
        // thread.
        assertTrue(maxIdle + " ns", maxIdle < 80_000_000L);
        Intent i = siguiente(c);
        assertEquals("ES01", i.getStringExtra("param_crotal"));
        SinLectorVisorDatosCrotalActivity v = abrir(SinLectorVisorDatosCrotalActivity.class, i);
        ListView datos = v.findViewById(R.id.sinLectorVisorDatosCrotal_listview_datosCrotal);
        List<String> filas = new ArrayList<>();
        // Only the first 12 of the 13 rows are checked here.
        for (int n = 0; n < 12; n++) {
            android.view.View r = datos.getAdapter().getView(n, null, datos);
            filas.add(texto(r, R.id.activity_consultar_lector_listview_label) + texto(r, R.id.activity_consultar_lector_listview_text));
        }
        // The entry age is worked out from the dates: born 01/01/2024 and entered 01/03/2024 gives
        // 31 + 29 (2024 is a leap year) = 60 days. The weight 250 is shown as the float 250.0.
        assertEquals(Arrays.asList("Explotación:Granja Norte, S.L. Montaña", "Grupo:Lote 1", "Crotal:ES01", "Nº interno:101",
                "Nacimiento:01/01/2024", "Tipo animal:H", "Entrada:01/03/2024", "Edad entrada:60 días (2 meses)",
                "Guía:GUIA", "Peso:250.0", "Procedencia:PROC", "Origen:ORIG"), filas);
        assertEquals(13, datos.getAdapter().getCount());
    }

    @Test
    public void salidasSeleccionaEditaPesoYGeneraElArchivo() throws Exception {
        SinLectorSalidasActivity s = abrir(SinLectorSalidasActivity.class, desdeMenu(null));
        ListView lv = s.findViewById(R.id.sin_lector_salidas_listview);
        // The exit list holds the three live E1 animals; ES04 and ES05 are left out.
        assertEquals("3", texto(s, R.id.sinLector_salidas_total));
        // Sin selección no se genera nada
        shadowOf(s).clickMenuItem(R.id.menu_sinLectorSalidas_opcion_generarSalida);
        assertEquals(s.getString(R.string.sinLectorConsultaCrotales_msg_sin_crotales_seleccionados), ShadowToast.getTextOfLatestToast());

        // Taps toggle selection. The list is in birth-date order, so row 0 is ES02 and row 1 is
        // ES01, and tapping ES02 twice leaves only ES01 selected.
        pulsar(lv, 0);   // ES02
        pulsar(lv, 1);   // ES01
        pulsar(lv, 0);   // ES02 otra vez: queda solo ES01
        assertEquals("1", texto(s, R.id.sinLector_salidas_total_seleccionados));

        // Pulsación larga sobre ES01: menú contextual "Editar peso"
        lv.showContextMenuForChild(lv.getChildAt(1));
        // ConsultasTestBase.elegir picks the context menu item by its string id.
        ConsultasTestBase.elegir(s, R.string.sinLector_menu_editar_peso);
        Dialog peso = dialogo(s, "PesoAnimalDialog");
        ((EditText) peso.findViewById(R.id.pesoAnimal_editText_peso)).setText("312.7");
        aceptar(peso);

        shadowOf(s).clickMenuItem(R.id.menu_sinLectorSalidas_opcion_generarSalida);
        Calendar hoy = Calendar.getInstance();
        // The default file name is built from the farm description, then the day, month and year
        // with no zero padding, then the number of this exit today. Calendar months start at 0,
        // hence the + 1. For example, on 5 March 2026 it would be "Granja Norte S.L-5_3_2026-1".
        String nombre = String.format("Granja Norte S.L-%d_%d_%d-1", hoy.get(Calendar.DAY_OF_MONTH), hoy.get(Calendar.MONTH) + 1, hoy.get(Calendar.YEAR));
        Dialog dn = dialogo(s, "NombreArchivoSalidaDialog");
        assertEquals(nombre, ((EditText) dn.findViewById(R.id.nombreArchivo_editText_nombre)).getText().toString());
        aceptar(dn);

        // The file line holds the weight's integer part: 312.7 is written as 312.
        assertEquals("ES01,312\n", leer(nombre + ".txt"));
        // idSortides.txt lists the name of each generated exit file.
        assertEquals(nombre + ".txt\n", leer("idSortides.txt"));
        CrotalEntity es01 = new BD(ctx()).obtenerCrotal("ES01");
        // In the database the animal now has tipusS 10, like ES04, and keeps the full weight of
        // 312.7.
        assertEquals(10, es01.getTipusS());
        assertEquals(312.7f, es01.getPesS(), 0.01f);
        assertEquals("2", texto(s, R.id.sinLector_salidas_total));   // ES01 sale de la lista
        // Generating the exit counts as one download.
        assertEquals(1, GestorDatosSistema.getInstance().getSistemaEntity().getTotalDescargas());
        assertEquals(s.getString(R.string.msg_aviso_proceso_completado_correctamente), ShadowToast.getTextOfLatestToast());
        // La segunda salida del día lleva el número 2
        pulsar(lv, 0);
        shadowOf(s).clickMenuItem(R.id.menu_sinLectorSalidas_opcion_generarSalida);
        dn = dialogo(s, "NombreArchivoSalidaDialog");
        assertTrue(((EditText) dn.findViewById(R.id.nombreArchivo_editText_nombre)).getText().toString().endsWith("-2"));
    }

    @Test
    public void tratamientosEscribeUnaLineaPorAnimalConFechaYReceta() throws Exception {
        // desdeMenu("G1") selects group G1. Its live animals are ES01 and ES02, since ES04 has
        // already left.
        SinLectorTratamientosActivity t = abrir(SinLectorTratamientosActivity.class, desdeMenu("G1"));
        ListView lv = t.findViewById(R.id.sin_lector_tratamientos_listview);
        shadowOf(t).clickMenuItem(R.id.menu_sinLectorTratamienos_opcion_tratamientos);
        assertNull(shadowOf(t).getNextStartedActivity());
        // Without a selection, the treatments option only shows a toast.
        assertEquals(t.getString(R.string.sinLectorTratamientos_msg_sin_crotales_seleccionados), ShadowToast.getTextOfLatestToast());
        shadowOf(t).clickMenuItem(R.id.menu_sinLectorTratamienos_opcion_seleccionarTodo);
        assertEquals("2", texto(t, R.id.sinLector_tratamientos_total_seleccionados));
        shadowOf(t).clickMenuItem(R.id.menu_sinLectorTratamienos_opcion_tratamientos);

        SinLectorFinalizarTratamientosActivity f = abrir(SinLectorFinalizarTratamientosActivity.class, siguiente(t));
        Spinner recetas = f.findViewById(R.id.sinLectorFinalizarTratamientos_spinner_recetas);
        assertEquals("Antibiótico", ((Spinner) f.findViewById(R.id.sinLectorFinalizarTratamientos_spinner_productos)).getSelectedItem().toString());
        // Solo la receta reciente de esta explotación; la vacía, última y elegida
        assertEquals(Arrays.asList("R-NUEVA", ""), Arrays.asList(recetas.getItemAtPosition(0).toString(), recetas.getItemAtPosition(1).toString()));
        assertEquals(2, recetas.getCount());
        assertEquals(1, recetas.getSelectedItemPosition());

        // Tapping the date field opens a DatePickerDialog, which the idle lets appear.
        f.findViewById(R.id.sinLectorFinalizarTratamientos_textView_fecha).performClick();
        idle();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 1 is February; the lines below carry 15/02/2026.
        dp.updateDate(2026, 1, 15);
        aceptar(dp);

        // Sin receta pide confirmación
        f.findViewById(R.id.sinLectorFinalizarTratamientos_button_generar).performClick();
        idle();
        aceptar(ShadowDialog.getLatestDialog());
        recetas.setSelection(0);
        idle();
        // With R-NUEVA chosen, a second run appends to tracta.txt. Both runs write ES02 before
        // ES01, four lines in all, and each run counts as one download.
        f.findViewById(R.id.sinLectorFinalizarTratamientos_button_generar).performClick();
        idle();
        assertEquals("E1,G1,ES02,15/02/2026,P1,,\nE1,G1,ES01,15/02/2026,P1,,\n"
                + "E1,G1,ES02,15/02/2026,P1,R-NUEVA,\nE1,G1,ES01,15/02/2026,P1,R-NUEVA,\n", leer("tracta.txt"));
        assertEquals(2, GestorDatosSistema.getInstance().getSistemaEntity().getTotalDescargas());
    }

    @Test
    public void filtrosYOrdenes() {
        // consulta takes a 1-based group position or null, then radio button ids, where 0 keeps
        // the default, then an internal-number prefix.
        assertEquals(Arrays.asList("ES02", "ES01", "ES03"), consulta(null, 0, 0, 0, ""));           // F. nacimiento, desc: más viejo primero
        assertEquals(Arrays.asList("ES03", "ES01", "ES02"), consulta(null, 0, 0, R.id.sinLectorConsultaCrot_asc, ""));
        assertEquals(Arrays.asList("ES01", "ES02", "ES03"), consulta(null, 0, R.id.sinLectorMenu_radiobutton_num_crotal, R.id.sinLectorConsultaCrot_asc, ""));
        // Internal-number order, descending by default: 201, 102, 101.
        assertEquals(Arrays.asList("ES03", "ES02", "ES01"), consulta(null, 0, R.id.sinLectorMenu_radiobutton_num_interno, 0, ""));
        assertEquals(Arrays.asList("ES01", "ES03"), consulta(null, R.id.sinLectorMenu_radiobutton_sexo_hembras, R.id.sinLectorMenu_radiobutton_num_crotal, R.id.sinLectorConsultaCrot_asc, ""));
        assertEquals(Arrays.asList("ES02"), consulta(null, R.id.sinLectorMenu_radiobutton_sexo_machos, 0, 0, ""));
        // The prefix "10" keeps 101 and 102, which stay in birth-date order.
        assertEquals(Arrays.asList("ES02", "ES01"), consulta(null, 0, 0, 0, "10"));                 // prefijo del nº interno
        assertEquals(Arrays.asList("ES03"), consulta(2, 0, 0, 0, ""));                               // grupo G2
        assertEquals(Arrays.asList(), consulta(2, 0, 0, 0, "10"));
        // An empty result also shows a "no animals" toast.
        assertEquals(ctx().getString(R.string.msg_aviso_no_hay_animales_para_listar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinProductoNiRecetasAvisa() throws Exception {
        ArrayList<CrotalEntity> animales = new ArrayList<>(Arrays.asList(new BD(ctx()).obtenerCrotal("ES01")));
        // The screen is opened directly with farm E1 and one animal, so no menu is involved.
        Intent i = new Intent(ctx(), SinLectorFinalizarTratamientosActivity.class)
                .putExtra("param_codigo_explotacion", "E1").putExtra("param_crotales_animales", animales);
        SinLectorFinalizarTratamientosActivity f = abrir(SinLectorFinalizarTratamientosActivity.class, i);
        Spinner productos = f.findViewById(R.id.sinLectorFinalizarTratamientos_spinner_productos);
        // Position 1 is Vacuna (P2), and no recipe refers to it.
        productos.setSelection(1);   // Vacuna: sin recetas
        idle();
        // With no recipes for the product, tapping the recipes spinner shows a message dialog.
        f.findViewById(R.id.sinLectorFinalizarTratamientos_spinner_recetas).performClick();
        idle();
        assertEquals(f.getString(R.string.sinLectorFinalizarTratamiento_msg_sin_recetas_disponibles), mensaje());

        // After an empty product import, a fresh screen has no products. Generating only shows a
        // toast, and no tracta.txt is written.
        importar("pdattracta.txt", "");
        f = abrir(SinLectorFinalizarTratamientosActivity.class, i);
        f.findViewById(R.id.sinLectorFinalizarTratamientos_spinner_productos).performClick();
        idle();
        assertEquals(f.getString(R.string.sinLectorFinalizarTratamiento_msg_sin_productos_disponibles), mensaje());
        f.findViewById(R.id.sinLectorFinalizarTratamientos_button_generar).performClick();
        assertEquals(f.getString(R.string.sinLectorFinalizarTratamiento_msg_sin_producto), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "tracta.txt").exists());
    }

    @Test
    public void demoPasadoElLimiteAvisaYCierra() throws Exception {
        SistemaEntity se = GestorDatosSistema.getInstance().getSistemaEntity();
        se.setTotalDescargas(5);
        // The changed entity is written back, so the screen sees a counter of 5. Generating then
        // leads to the over-limit message.
        GestorDatosSistema.getInstance().setSistemaEntity(se);
        SinLectorSalidasActivity s = abrir(SinLectorSalidasActivity.class, desdeMenu(null));
        shadowOf(s).clickMenuItem(R.id.menu_sinLectorSalidas_opcion_seleccionarTodo);
        assertEquals("3", texto(s, R.id.sinLector_salidas_total_seleccionados));
        shadowOf(s).clickMenuItem(R.id.menu_sinLectorSalidas_opcion_generarSalida);
        Dialog dn = dialogo(s, "NombreArchivoSalidaDialog");
        ((EditText) dn.findViewById(R.id.nombreArchivo_editText_nombre)).setText("demo");
        aceptar(dn);
        assertEquals("ES02,\nES01,\nES03,\n", leer("demo.txt"));   // el archivo se escribe igualmente
        assertEquals(s.getString(R.string.msg_error_superado_maximo_descargas), mensaje());
        // Accepting the over-limit message shows the register reminder, and accepting that closes
        // the screen.
        aceptar(ShadowDialog.getLatestDialog());
        assertEquals(s.getString(R.string.msg_aviso_registre_aplicacion), mensaje());
        aceptar(ShadowDialog.getLatestDialog());
        assertTrue(s.isFinishing());
    }

    // ---- Helpers ----

    private static Context ctx() {
        // The application class's static context, the one the database and importer are given
        // here.
        return BioCrotalAndroidApplication.getAppContext();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as spinner callbacks and results posted
        // by loads.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The file is written under upload/ and then passed by name to the importer. Tests that
     * re-import a file name with empty content rely on the import replacing the earlier data.
     */
    private void importar(String archivo, String contenido) throws Exception {
        File upload = new File(dir, "upload");
        upload.mkdirs();
        Files.write(new File(upload, archivo).toPath(), contenido.getBytes(StandardCharsets.UTF_8));
        GestorDatosImportacion.getInstance().procesarArchivoImportacion(new BD(ctx()), archivo);
    }

    /** Línea de pdacrotal.txt: 32 campos separados por "|". */
    private static String crotal(String exp, String grup, String crotal, String intern, String tipo, String dataN,
                                 String dataE, String pesE, String tipusS) {
        // The line has 32 slots, all empty except the ones set below; c[17] holds tipusS.
        String[] c = new String[32];
        Arrays.fill(c, "");
        c[0] = exp; c[1] = grup; c[2] = crotal; c[3] = intern; c[4] = tipo; c[5] = dataN;
        c[6] = "GUIA"; c[7] = dataE; c[8] = "PROC"; c[9] = "ORIG"; c[10] = pesE; c[17] = tipusS;
        return String.join("|", c) + "\n";
    }

    private static String receta(String n, int dias, String ttracta, String exp) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        // The date is today shifted by dias (negative means in the past), in dd/MM/yyyy.
        return n + "|" + new SimpleDateFormat("dd/MM/yyyy").format(c.getTime()) + "|Vet|5|1|1|Prov|" + ttracta + "|1|" + exp + "\n";
    }

    private static SinLectorMenuActivity menu() {
        SinLectorMenuActivity m = Robolectric.buildActivity(SinLectorMenuActivity.class).setup().get();
        // Idling applies the results of the loads to the spinners before the screen is used.
        idle();
        return m;
    }

    /** Elige en el menú sin lector el grupo (posición) y los filtros, y devuelve lo que abre Consultar. */
    private static Intent menuConsultar(Integer grupo, int sexo, int ordenar, int ascDesc, String interno) {
        SinLectorMenuActivity m = menu();
        // grupo is a 1-based spinner position, so 1 is G1 and 2 is G2; null leaves the default
        // empty group.
        if (grupo != null) ((Spinner) m.findViewById(R.id.menuSinLector_spinner_Grupos)).setSelection(grupo - 1);
        if (sexo != 0) ((RadioGroup) m.findViewById(R.id.sinLectorMenu_radiogroup_sexo)).check(sexo);
        if (ordenar != 0) ((RadioGroup) m.findViewById(R.id.sinLectorMenu_radiogroup_ordenarpor)).check(ordenar);
        if (ascDesc != 0) ((RadioGroup) m.findViewById(R.id.sinLectorMenu_radiogroup_ascdesc)).check(ascDesc);
        ((EditText) m.findViewById(R.id.sinLectorMenu_textView_num_interno)).setText(interno);
        m.findViewById(R.id.sinLectorMenu_Button_Consultar).performClick();
        return siguiente(m);
    }

    /** Extras del menú para la explotación E1, con el grupo indicado (null: todos). */
    private static Intent desdeMenu(String grupo) {
        // Only "G1" selects a group; any other value, null included, keeps the empty group, so a
        // null group code is sent.
        return menuConsultar("G1".equals(grupo) ? 1 : null, 0, 0, 0, "");
    }

    private static List<String> consulta(Integer grupo, int sexo, int ordenar, int ascDesc, String interno) {
        return lista(menuConsultar(grupo, sexo, ordenar, ascDesc, interno));
    }

    /** Crotales que lista Consultar abierto con ese intent. */
    private static List<String> lista(Intent consultar) {
        SinLectorConsultarCrotalesActivity c = abrir(SinLectorConsultarCrotalesActivity.class, consultar);
        ListView lv = c.findViewById(R.id.sin_lector_consultar_listview);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            r.add(texto(lv.getAdapter().getView(i, null, lv), R.id.listview_row_crotales_crotal));
        return r;
    }

    private static <T extends Activity> T abrir(Class<T> cls, Intent intent) {
        // The copy is pointed at cls, so the screen is built from a fresh intent with the same
        // extras and the caller's intent is left unchanged.
        T a = Robolectric.buildActivity(cls, new Intent(intent).setClass(ctx(), cls)).setup().get();
        idle();
        return a;
    }

    private static Intent siguiente(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void pulsar(ListView lv, int fila) {
        // The row index is also passed as the item id.
        lv.performItemClick(lv.getAdapter().getView(fila, null, lv), fila, fila);
    }

    private static void aceptar(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Dialog dialogo(Activity a, String tag) {
        // Idling first lets the dialog fragment commit. The tag must be present, or the lookup
        // returns null.
        idle();
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String mensaje() {
        // Reads the text of the most recent dialog's standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String texto(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String leer(String nombre) throws Exception {
        // Reads a generated file as UTF-8 from the external files directory.
        return new String(Files.readAllBytes(new File(dir, nombre).toPath()), StandardCharsets.UTF_8);
    }
}
