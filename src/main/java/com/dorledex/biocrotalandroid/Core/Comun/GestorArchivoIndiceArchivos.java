/*
 * Keeps an in-memory list of index records built from a text file in the app's external files
 * directory, and writes that list back to the file. cargar replaces the list with one record per
 * line, using the line text as the record's file name. Each record decides for itself whether it
 * is an entry or an exit file, and the two list getters filter on that. agregarRegistroArchivo and
 * borrarReferenciaArchivo change only the in-memory list. Those changes reach the file only when
 * guardar rewrites it whole.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;

import java.util.ArrayList;
import java.util.List;

public class GestorArchivoIndiceArchivos extends GestorArchivosExportacion {

    private String mNombreArchivo;
    private List<RegistroArchivoIndice> mListaArchivos;
    /**
     * Builds a new list of the records whose esArchivoEntrada is true, in the order they were read
     * from the index file; an empty index gives an empty list.
     */
    public List<RegistroArchivoIndice> getListaEntradas() {
        List<RegistroArchivoIndice> lista = new ArrayList<>();
        for(RegistroArchivoIndice asi: mListaArchivos) {
            if(asi.esArchivoEntrada()) {
                lista.add(asi);
            }
        }

        return lista;
    }
    /**
     * Same filter as getListaEntradas, but on esArchivoSalida, so a record that answers true to
     * both checks appears in both lists.
     */
    public List<RegistroArchivoIndice> getListaSalidas() {
        List<RegistroArchivoIndice> lista = new ArrayList<>();
        for(RegistroArchivoIndice asi: mListaArchivos) {
            if(asi.esArchivoSalida()) {
                lista.add(asi);
            }
        }

        return lista;
    }   // getListaSalidas()

    public GestorArchivoIndiceArchivos(String prNombreArchivo) {
        super();
        mNombreArchivo = prNombreArchivo;
        mListaArchivos = new ArrayList<>();
    }   // GestorArchivoIndiceArchivos()

    /**
     * Returns false and leaves the list untouched when existeArchivo finds none of the name
     * variants. Otherwise the list is cleared before reading, so calling cargar twice does not
     * duplicate records.
     */
    public boolean cargar() {
        if(!existeArchivo(mNombreArchivo))
            return false;

        // El archivo existe
        mListaArchivos.clear();
        cargarArchivo(mNombreArchivo,
                      new IProcesadorLineaArchivo() {
                          @Override
                          public void procesarLinea(String prLinea) {
                              // Every raw line, including an empty one, becomes its own record, so
                              // blank lines in the file turn into records with an empty name.
                              RegistroArchivoIndice loAST = new RegistroArchivoIndice();
                              loAST.setNombreArchivo(prLinea);

                              mListaArchivos.add(loAST);
                          }
                      }
        ); // cargararchivo

        return true;
    }   // cargar()

    /**
     * Writes each name followed by "\n" and overwrites the file, because guardarArchivo is called
     * with true. An empty list therefore leaves an empty file, and the result is false only if the
     * write throws an IOException.
     */
    public boolean guardar() {
        // Construir las líneas
        StringBuilder loSBLineas = new StringBuilder();
        for(RegistroArchivoIndice asi: mListaArchivos) {
            loSBLineas.append(asi.getNombreArchivo());
            loSBLineas.append("\n");
        }
        return guardarArchivo(mNombreArchivo, loSBLineas, true);
    }   // guardar()

    /**
     * Exact, case-sensitive comparison against the in-memory list, so cargar must have run for
     * this to reflect the file.
     */
    public boolean comprobarNombreArchivo(String prNombreArchivo) {
        for(int i=0; i<mListaArchivos.size(); ++i) {
            if(mListaArchivos.get(i).getNombreArchivo().equals(prNombreArchivo)) {
                return true;
            }   // if
        }   // for i

        return false;
    }   // comprobarNombreArchivo()

    /**
     * Removes only the first record whose name matches, so duplicate entries survive. The removal
     * is lost unless guardar is called afterwards.
     */
    public boolean borrarReferenciaArchivo(String prNombreArchivo) {
        for(int i=0; i<mListaArchivos.size(); ++i) {
            if(mListaArchivos.get(i).getNombreArchivo().equals(prNombreArchivo)) {
                mListaArchivos.remove(i);
                return true;
            }   // if
        }   // for i

        return false;
    }   // borrarReferenciaArchivo()

    /**
     * Appends without checking for an existing record with the same name; comprobarNombreArchivo
     * can be used first to avoid duplicates.
     */
    public void agregarRegistroArchivo(RegistroArchivoIndice prRegistroArchivoIndice) {
        mListaArchivos.add(prRegistroArchivoIndice);
    }   // agregarRegistroArchivo()

}
