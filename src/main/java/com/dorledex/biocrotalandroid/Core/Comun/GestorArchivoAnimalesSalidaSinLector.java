/*
 * Writes exit animals recorded without a reader as two-field lines, "crotal,peso" for pre-marked
 * animals and "crotal," for the rest. It has no loading method, so the list is filled only through
 * getListaAnimales.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaSinLectorEntity;

import java.util.ArrayList;
import java.util.List;

public class GestorArchivoAnimalesSalidaSinLector extends GestorArchivosExportacion {

    private String mNombreArchivo;
    private List<ArchivoAnimalesSalidaSinLectorEntity> mListaAnimales;

    public String getNombreArchivo() {
        return mNombreArchivo;
    }

    public List<ArchivoAnimalesSalidaSinLectorEntity> getListaAnimales() {
        return mListaAnimales;
    }

    public GestorArchivoAnimalesSalidaSinLector(String nombreArchivo) {
        this.mNombreArchivo = nombreArchivo;

        mListaAnimales = new ArrayList<>();
    }

    private void procesarListaAnimales(List<ArchivoAnimalesSalidaSinLectorEntity> listaAnimales, StringBuilder buffer)
    {
        for(ArchivoAnimalesSalidaSinLectorEntity animalImportado : listaAnimales )
        {
            // Example: a pre-marked animal ES5 gives "ES5," followed by its weight processed by
            // Utils.procesarPeso.
            if (animalImportado.getPreMarca())
                buffer.append(String.format("%s,%s"
                        , animalImportado.getCrotal()
                        ,Utils.procesarPeso(animalImportado.getPeso())));
            else
                buffer.append(String.format("%s,", animalImportado.getCrotal()));

            buffer.append("\n");
        }
    }

    /**
     * The file is always written, even when the list is empty, because this guardar takes no
     * delete flag.
     */
    public boolean guardar()
    {
        StringBuilder buffer = new StringBuilder();

        procesarListaAnimales(mListaAnimales, buffer);

        return guardarArchivo(mNombreArchivo, buffer, true);
    }
}
