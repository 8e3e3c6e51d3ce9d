/*
 * Writes a plain-text report of an entries check to the file named in the constructor, replacing
 * any earlier content. The constructor only stores the farm, the group and the two crotal lists,
 * and guardar reads them when it runs. The report starts with a header, then a line with the farm
 * id and description and a line with the group description. It ends with two sections, each a
 * count line followed by one crotal per line.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

public class GestorArchivoInformeEntradas extends GestorArchivosExportacion {

    private String mNombreArchivo;
    private ExplotacionEntity mExplotacionEntity;
    private GrupoEntity mGrupoEntity;
    private List<String> mListaCrotalesEntradosNoLeidos;
    private List<String>       mListaCrotalesNoEncontrados;
    public String getNombreArchivo() {
        return mNombreArchivo;
    }   // getNombreArchivo()

    /**
     * Keeps the caller's list objects themselves, so changes made to them before guardar show up
     * in the report; all five arguments must be non-null for guardar to work.
     */
    public GestorArchivoInformeEntradas(String prNombreArchivo,
                                        ExplotacionEntity prExplotacionEntity,
                                        GrupoEntity prGrupoEntity,
                                        List<String> prListaCrotalesEntradosNoLeidos,
                                        List<String>       prListaCrotalesNoEncontrados) {
        super();

        mNombreArchivo = prNombreArchivo;
        mExplotacionEntity = prExplotacionEntity;
        mGrupoEntity = prGrupoEntity;
        mListaCrotalesEntradosNoLeidos = prListaCrotalesEntradosNoLeidos;
        mListaCrotalesNoEncontrados    = prListaCrotalesNoEncontrados;
    }   // GestorArchivoInformeEntradas()

    // Guarda el informe de "ComprobarEntradas"
    public boolean guardar() {
        StringBuilder loSBInforme = new StringBuilder();

        // Cabecera
        loSBInforme.append(getString(R.string.comprobarEntradas_informe_cabecera));
        // A header string H becomes the line "H :" followed by a blank line before the farm line.
        loSBInforme.append(" :");
        loSBInforme.append("\n\n");

        // Explotación y grupo
        loSBInforme.append(String.format("%s: %s - %s",
                                         getString(R.string.comprobarEntradas_informe_linea_explotacion),
                                         mExplotacionEntity.getId(),
                                         mExplotacionEntity.getDescripcion()));
        // The farm line has the shape "label: id - description"; for example, id 12 and
        // description Norte give "label: 12 - Norte".
        loSBInforme.append("\n");
        loSBInforme.append(String.format("%s: %s",
                                         getString(R.string.comprobarEntradas_informe_linea_grupo),
                                         mGrupoEntity.getDescripcion()));
        // The double newline leaves a blank line between the group line and the first list
        // section.
        loSBInforme.append("\n\n");

        // Animales entrados no leidos
        loSBInforme.append(String.format("%s: %d",getString(R.string.comprobarEntradas_informe_linea_noleidos),
                                                                    mListaCrotalesEntradosNoLeidos.size()));
        // The count is printed with %d from the list size before the crotals. An empty list prints
        // a count of 0 and no crotal lines, but the section header still appears.
        loSBInforme.append("\n");
        for(String loCrotal: mListaCrotalesEntradosNoLeidos) {
            loSBInforme.append(loCrotal);
            loSBInforme.append("\n");
        }

        // Blank line separating the not-read section from the not-found section.
        loSBInforme.append("\n");

        // Animales leidos y no encontrados
        loSBInforme.append(String.format("%s: %d", getString(R.string.comprobarEntradas_informe_linea_noencontrados),
                                         mListaCrotalesNoEncontrados.size()));
        loSBInforme.append("\n");
        for(String loCrotal: mListaCrotalesNoEncontrados) {
            loSBInforme.append(loCrotal);
            loSBInforme.append("\n");
        }

        // true means overwrite, so each call replaces the previous report instead of appending to
        // it. The result is false when guardarArchivo hits an IOException.
        return guardarArchivo(mNombreArchivo,
                              loSBInforme,
                              true);

    }   // guardar()

}   // GestorArchivoInformeEntradas()
