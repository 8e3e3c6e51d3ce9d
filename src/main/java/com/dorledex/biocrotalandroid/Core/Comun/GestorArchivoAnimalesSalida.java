/*
 * Loads, edits and saves a list of exit animals as comma-separated lines of crotal, weight and
 * animal type. cargar parses each line into an entity, and callers change the list through
 * getListaAnimales or borrarCrotal. guardar writes the list back, choosing each line's shape from
 * the entity's database-existence and pre-mark flags.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaEntity;

import java.util.ArrayList;
import java.util.List;

public class GestorArchivoAnimalesSalida extends GestorArchivosExportacion {

    private String mNombreArchivo;
    private List<ArchivoAnimalesSalidaEntity> mListaAnimales;

    public String getNombreArchivo() {
        return mNombreArchivo;
    }

    public List<ArchivoAnimalesSalidaEntity> getListaAnimales() {
        return mListaAnimales;
    }

    public GestorArchivoAnimalesSalida(String nombreArchivo) {
        this.mNombreArchivo = nombreArchivo;

        mListaAnimales = new ArrayList<>();
    }

    /**
     * Three line shapes are written. An animal not in the database gives "crotal,,". One in the
     * database and pre-marked gives "crotal,peso,tipo". One in the database and not pre-marked
     * gives "crotal,,tipo". Example: ES9, not pre-marked, type Macho gives "ES9,,Macho".
     */
    private void procesarListaAnimales(List<ArchivoAnimalesSalidaEntity> listaAnimales, StringBuilder buffer)
    {
        for(ArchivoAnimalesSalidaEntity animalImportado : listaAnimales )
        {
            if (animalImportado.getExisteEnBD())
            {
                if (animalImportado.getPreMarca())
                    buffer.append(String.format("%s,%s,%s"
                            , animalImportado.getCrotal()
                            , Utils.procesarPeso(animalImportado.getPeso())
                            , animalImportado.getTipusAnimal()));
                else
                    buffer.append(String.format("%s,,%s", animalImportado.getCrotal(), animalImportado.getTipusAnimal()));

                buffer.append("\n");
            }
            else
            {
                // Weight and type are left out here even when they are set.
                buffer.append(String.format("%s,,", animalImportado.getCrotal()));
                buffer.append("\n");
            }
        }
    }

    public boolean cargar() {

        if (!existeArchivo(mNombreArchivo))
            return false;

        mListaAnimales.clear();

        cargarArchivo(mNombreArchivo,
                new IProcesadorLineaArchivo() {
                    @Override
                    public void procesarLinea(String linea) {

                        ArchivoAnimalesSalidaEntity animalImportado = new ArchivoAnimalesSalidaEntity();

                        // split drops trailing empty fields. "ES9,," becomes ["ES9"], with no
                        // weight or type. "ES9,,Macho" has length 3 with an empty second field, so
                        // it sets the type only. "ES9,30" has length 2, so it sets the weight and
                        // marks the animal pre-marked.
                        String[] vLine = linea.split(",");

                        //El crotal es obligatorio
                        animalImportado.setCrotal(vLine[0]);
                        //Solo tenemos el peso cuando el segundo parametro no esta vacio, entonces el preMARCADO esta a true
                        if (vLine.length>1 && !vLine[1].isEmpty()) {
                            animalImportado.setPeso(vLine[1]);
                            animalImportado.setPreMarca(true);
                        }

                        //El sexo es opcional si se ha especificado entonces lo cogemos como parametro
                        if (vLine.length == 3) {
                            animalImportado.setTipusAnimal(vLine[2]);
                        }


                        // cargar never sets the database-existence flag that procesarListaAnimales
                        // checks when saving.
                        mListaAnimales.add(animalImportado);
                    }
                }
        );

        return true;
    }

    /**
     * As with the entry file, the file is deleted only when the flag is set and the list is empty.
     * Otherwise an empty list writes an empty file.
     */
    public boolean guardar(boolean borrarArchivoSiNoExistenAnimalesAExportar)
    {
        //Solo generaremos el archivo si tenemos algún animal que exportar
        if (borrarArchivoSiNoExistenAnimalesAExportar && mListaAnimales.size()==0) {
            borrarArchivo(mNombreArchivo);
            return true;
        }

        StringBuilder buffer = new StringBuilder();

        procesarListaAnimales(mListaAnimales, buffer);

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
