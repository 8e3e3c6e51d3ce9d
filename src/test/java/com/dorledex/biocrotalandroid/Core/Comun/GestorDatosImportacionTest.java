package com.dorledex.biocrotalandroid.Core.Comun;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;
import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.RecetaEntity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The import rules the sync rests on: the files the PC puts in "upload" and what they leave in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class GestorDatosImportacionTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final BD mBD = new BD(mContext);

    private void importar(String nombre, String... lineas) throws Exception {
        File upload = new File(mContext.getExternalFilesDir(null), "upload");
        upload.mkdirs();
        try (FileWriter writer = new FileWriter(new File(upload, nombre))) {
            for (String linea : lineas) writer.write(linea + "\n");
        }
        GestorDatosImportacion.getInstance().procesarArchivoImportacion(mBD, nombre);
    }

    private static String explotacion(String codi, String descripcio) {
        return codi + "|Titular|B1|CX|Vic|" + descripcio + "|C/ Major|BCN|93|12|300";
    }

    private static String receta(String nrecepta, int diasAtras, String ttracta) {
        Date fecha = new Date(Utils.obtenerFechaActual().getTime() - diasAtras * 86400000L);
        return nrecepta + "|" + Utils.obtenerFecha(fecha) + "|Vet|3|1|10|Prov|" + ttracta + "|1|ES0003";
    }

    private static List<String> ids(List<? extends BaseEntity> entidades) {
        List<String> ids = new ArrayList<>();
        for (BaseEntity e : entidades)
            ids.add(e instanceof ExplotacionEntity ? ((ExplotacionEntity) e).getId() : ((RecetaEntity) e).getId());
        return ids;
    }

    @Test
    public void cadaArchivoReemplazaSuTablaYSoloSeListanRecetasDeMenosDe31Dias() throws Exception {
        importar("pdaexplota.txt", explotacion("ES0001", "Granja Norte"), explotacion("ES0002", "Granja Sur"));
        assertEquals(Arrays.asList("ES0001", "ES0002"), ids(mBD.obtenerExplotaciones()));

        // The name is matched in any case, and a new file replaces the whole table
        importar("PDAEXPLOTA.TXT", explotacion("ES0003", "Granja Este"));
        // A file the app does not know is read and left aside
        importar("pdaotros.txt", explotacion("ES0004", "Granja Oeste"));
        assertEquals(Arrays.asList("ES0003"), ids(mBD.obtenerExplotaciones()));

        // Recipes are offered for their farm and treatment type while under 31 days old
        importar("pdarecepta.txt", receta("R1", 0, "T1"), receta("R2", 20, "T1"), receta("R3", 40, "T1"), receta("R4", 0, "T2"));
        assertEquals(Arrays.asList("R1", "R2"), ids(mBD.obtenerRecetasTipoTratamiento("ES0003", "T1")));
        assertEquals(Arrays.asList(), ids(mBD.obtenerRecetasTipoTratamiento("ES0001", "T1")));
    }
}
