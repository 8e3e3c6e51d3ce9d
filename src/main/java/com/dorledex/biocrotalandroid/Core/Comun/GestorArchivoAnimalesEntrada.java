/*
 * Loads, edits and saves a list of entry animals kept as comma-separated text, using the file
 * helpers inherited from GestorArchivosExportacion. cargar fills the list from the file, callers
 * change it through getListaAnimales or borrarCrotal, and guardar writes it back in the same
 * four-field layout.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesEntradaEntity;

import java.util.ArrayList;
import java.util.List;

public class GestorArchivoAnimalesEntrada extends GestorArchivosExportacion {

    private String mNombreArchivo;
    /**
     * getListaAnimales returns this list itself, so changes a caller makes to it are what guardar
     * writes.
     */
    private List<ArchivoAnimalesEntradaEntity> mListaAnimales;

    public String getNombreArchivo() {
        return mNombreArchivo;
    }

    public List<ArchivoAnimalesEntradaEntity> getListaAnimales() {
        return mListaAnimales;
    }

    public GestorArchivoAnimalesEntrada(String nombreArchivo) {
        this.mNombreArchivo = nombreArchivo;

        mListaAnimales = new ArrayList<>();
    }

    /**
     * Returns false, leaving the list unchanged, only when the file is missing. Otherwise the list
     * is rebuilt from scratch.
     */
    public boolean cargar() {

        if (!existeArchivo(mNombreArchivo))
            return false;

        mListaAnimales.clear();

        cargarArchivo(mNombreArchivo,
                new IProcesadorLineaArchivo() {
                    @Override
                    public void procesarLinea(String linea) {

                        ArchivoAnimalesEntradaEntity animalImportado = new ArchivoAnimalesEntradaEntity();

                        // Example: "ES1,,,45" splits into ["ES1","","","45"], giving crotal ES1
                        // and peso 45. split drops trailing empty fields, so "ES1,,," has length 1
                        // and no peso.
                        String[] vLine = linea.split(",");

                        //El crotal es obligatorio
                        animalImportado.setCrotal(vLine[0]);
                        //El peso es el cuarto campo de la linea
                        if (vLine.length>3)
                            animalImportado.setPeso(vLine[3]);

                        mListaAnimales.add(animalImportado);
                    }
                }
        );

        return true;
    }

    public boolean guardar(boolean borrarArchivoSiNoExistenAnimalesAExportar)
    {
        //Solo generaremos el archivo si tenemos algún animal que exportar
        if (borrarArchivoSiNoExistenAnimalesAExportar && mListaAnimales.size()==0) {
            borrarArchivo(mNombreArchivo);
            return true;
        }

        StringBuilder buffer = new StringBuilder();

        for(ArchivoAnimalesEntradaEntity animalImportado : mListaAnimales )
        {
            // Fields two and three are left empty, matching the layout cargar reads, with the
            // weight passed through Utils.procesarPeso.
            buffer.append(String.format("%s,,,%s", animalImportado.getCrotal(), Utils.procesarPeso(animalImportado.getPeso())));
            buffer.append("\n");
        }

        return guardarArchivo(mNombreArchivo, buffer, true);
    }

    /**
     * Removes only the first animal whose crotal equals the argument and reports whether one was
     * found.
     */
    public boolean borrarCrotal(String crotal)
    {
        boolean vRet = false;

        for(int i=0;i<mListaAnimales.size();i++)
        {
            if (mListaAnimales.get(i).getCrotal().equals(crotal))
            {
                mListaAnimales.remove(i);
                vRet = true;
                break;
            }
        }

        return vRet;
    }
}
