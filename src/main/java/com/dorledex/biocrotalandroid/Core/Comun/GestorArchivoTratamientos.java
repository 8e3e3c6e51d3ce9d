/*
 * Collects treatment records in a list that callers fill through getLista, and appends them to a
 * file as comma-separated lines. guardar formats every record in order and opens the file in
 * append mode. Repeated calls therefore add lines after the existing content instead of replacing
 * it.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.ArchivoTratamientoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GestorArchivoTratamientos extends GestorArchivosExportacion {
    private String mNombreArchivo;
    private List<ArchivoTratamientoEntity> mLista;

    public String getNombreArchivo() {
        return mNombreArchivo;
    }
    /**
     * Returns the live list rather than a copy; adding to it is how records reach guardar.
     */
    public List<ArchivoTratamientoEntity> getLista() {
        return mLista;
    }

    public GestorArchivoTratamientos(String prNombreArchivo) {
        super();

        mNombreArchivo = prNombreArchivo;
        mLista = new ArrayList<>();
    }   // GestorArchivoTratamientos()

    private void procesarLista(List<ArchivoTratamientoEntity> prLista,
                               StringBuilder prSBExportacion) {
        // Dates are written as a two-digit day, a two-digit month and a four-digit year, separated
        // by slashes.
        SimpleDateFormat loSDF = new SimpleDateFormat("dd/MM/yyyy");

        for(ArchivoTratamientoEntity ate: prLista) {
            // Each of the six fields is followed by a comma, so every line ends with a trailing
            // comma. A null recipe code is written as an empty field. For example, a record with
            // no recipe gives "explota,grupo,crotal,dd/MM/yyyy,tipo,," followed by a newline.
            prSBExportacion.append(String.format("%s,%s,%s,%s,%s,%s,",
                                                 ate.getExplota(),
                                                 ate.getGrupo(),
                                                 ate.getCrotal(),
                                                 loSDF.format(ate.getFecha()),
                                                 ate.getCodigoTipoTratamiento(),
                                                 ate.getCodigoReceta() != null ? ate.getCodigoReceta() : ""));
            prSBExportacion.append("\n");
        }   // for ate
    }   // procesarLista()

    public boolean guardar() {
        StringBuilder loSBTratamientos = new StringBuilder();

        procesarLista(mLista, loSBTratamientos);

        // false makes guardarArchivo append, so an empty list adds nothing and leaves the file as
        // it was.
        return guardarArchivo(mNombreArchivo,
                              loSBTratamientos,
                              false);
    }   // guardar()

}   // GestorArchivoTratamientos()
