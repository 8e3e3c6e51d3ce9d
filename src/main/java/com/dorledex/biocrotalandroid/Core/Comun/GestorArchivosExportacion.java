/*
 * Base class for the readers and writers of text files kept in the app-specific external files
 * directory. Every file name is resolved against getExternalFilesDir(null) of the application
 * context, which is taken at construction. Files can be read line by line through a callback, and
 * content can be written whole in overwrite or append mode. Existence checks also accept the name
 * with a "." or "_" prefix, and files can be deleted or renamed. A static cleanup deletes the
 * generated files and clears the crotal table.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class GestorArchivosExportacion {

    // ITF para el proceso de la lectura del archivo
    public interface IProcesadorLineaArchivo {

        /**
         * Called once per line, in file order, with the line terminator already removed by
         * BufferedReader.readLine.
         */
        void procesarLinea(String prLinea);

    }   // IProcesadorLineaArchivo

    /**
     * Set from the application context in the constructor, so subclasses can be built without a
     * Context being passed in.
     */
    protected Context mContext;

    // Obtener un String de los recursos de la app
    protected String getString(int prIDRecurso) {
        return mContext.getString(prIDRecurso);
    }   // getString()

    public GestorArchivosExportacion() {
        mContext = BioCrotalAndroidApplication.getAppContext();
    }   // GestorArchivosExportacion()

    /**
     * MEDIA_MOUNTED is the state in which external storage is mounted for both reading and
     * writing; any other state gives false.
     */
    public boolean estaModoEscrituraAlmacenamientoExterno() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }   // estaModoEscrituraAlmacenamientoExterno()

    /**
     * Errors are logged and not rethrown, so the caller cannot tell a missing file from an empty
     * one. Lines passed to the callback before an IOException stay processed.
     */
    public void cargarArchivo(String prNombreArchivo,
                              IProcesadorLineaArchivo prProcesadorLineaArchivo) {
        File loArchivo = new File(mContext.getExternalFilesDir(null), prNombreArchivo);

        // try-with-resources closes both readers whether the loop ends normally or by exception.
        try (FileReader loFR = new FileReader(loArchivo);
             BufferedReader loBR = new BufferedReader(loFR)) {

            String loLinea;

            while((loLinea = loBR.readLine()) != null) {
                // Procesar la línea leida
                prProcesadorLineaArchivo.procesarLinea(loLinea);
            }   // while linea
        } catch(FileNotFoundException eFNFE) {
            Log.e(this.getClass().getName(), "FileNotFoundException", eFNFE);
        } catch (IOException eIOE) {
            Log.e(this.getClass().getName(), "IOException", eIOE);
        }   // try
    }   // cargarArchivo()

    /**
     * Checks the plain name, then "." plus the name, then "_" plus the name, and returns true at
     * the first one that exists. For example, with "a.txt" absent and ".a.txt" present, the result
     * is true.
     */
    public boolean existeArchivo(String prNombreArchivo) {
        File loArchivo = new File(mContext.getExternalFilesDir(null), prNombreArchivo);

        if(loArchivo.exists()) {
            // El archivo existe
            return loArchivo.exists();
        }   // if

        File loArchivoOculto = new File(mContext.getExternalFilesDir(null), "." + prNombreArchivo);
        if(loArchivoOculto.exists())
            return loArchivoOculto.exists();

        File loArchivoTemporal = new File(mContext.getExternalFilesDir(null), "_" + prNombreArchivo);
        return loArchivoTemporal.exists();
    }   // existeArchivo()

    /**
     * Same three-step lookup as the instance version, but against a Context supplied by the caller
     * so it can run without a manager instance.
     */
    public static boolean existeArchivo(Context prContext, String prNombreArchivo) {
        File loArchivo = new File(prContext.getExternalFilesDir(null), prNombreArchivo);

        if(loArchivo.exists()) {
            // El archivo existe
            return loArchivo.exists();
        }   // if

        File loArchivoOculto = new File(prContext.getExternalFilesDir(null), "." + prNombreArchivo);
        if(loArchivoOculto.exists())
            return loArchivoOculto.exists();

        File loArchivoTemporal = new File(prContext.getExternalFilesDir(null), "_" + prNombreArchivo);
        return loArchivoTemporal.exists();
    }   // existeArchivo()

    /**
     * FileWriter's second argument is the append flag, which is why prSobrescribir is negated:
     * true truncates the file and false appends to it. The result is true only when the write and
     * close finish without an IOException.
     */
    public boolean guardarArchivo(String prNombreArchivo,
                                  StringBuilder prSBContenido,
                                  boolean prSobrescribir) {
        boolean        loGuardadoCorrecto = false;

        File loArchivoExportacion = new File(mContext.getExternalFilesDir(null),
                                             prNombreArchivo);

        try (FileWriter loFileWriter = new FileWriter(loArchivoExportacion, !prSobrescribir);
             BufferedWriter loBW = new BufferedWriter(loFileWriter)) {

            loBW.write(prSBContenido.toString());
            // Closing here flushes the buffer before the success flag is set, so a failed flush
            // reports false; the later automatic close on the already-closed writer does nothing.
            loBW.close();

            loGuardadoCorrecto = true;
        } catch (IOException eIOE) {
            Log.w("ExternalStorage", "Error writing " + loArchivoExportacion, eIOE);
        }   // try

        return loGuardadoCorrecto;
    }   // guardarArchivo()

    /**
     * File.delete returns false when the file is absent or could not be removed.
     */
    public boolean borrarArchivo(String prNombreArchivo) {
        File loArchivo = new File(mContext.getExternalFilesDir(null),
                                  prNombreArchivo);

        return loArchivo.delete();
    }   // borrarArchivo()

    /**
     * Both names are resolved in the same external files directory, and the result is whatever
     * File.renameTo reports.
     */
    public boolean renombrarArchivo(String prNombreArchivoOriginal,
                                    String prNombreArchivoNuevo) {
        File loArchivoOriginal = new File(mContext.getExternalFilesDir(null),
                                          prNombreArchivoOriginal);
        File loArchivoNuevo    = new File(mContext.getExternalFilesDir(null),
                                          prNombreArchivoNuevo);

        return loArchivoOriginal.renameTo(loArchivoNuevo);
    }   // renombrarArchivo()

    /**
     * Deletes every file in the external files directory except the four fixed index and operation
     * files and any name starting with ".". Before each deletion, the file's entry is removed from
     * the idSortides.txt index. Afterwards the crotal table is cleared, whether or not the
     * directory existed.
     */
    public static void eliminarArchivosGenerados() {
        File loDirectorioArchivos = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), "");
        List<File> listaArchivos = new ArrayList<>();
        if(loDirectorioArchivos.isDirectory()) {
            // Obtener una lista con todos los archivos generados
            File[]     loArchivos = loDirectorioArchivos.listFiles();


            for(File loArchivo: loArchivos) {
                if( !loArchivo.getName()
                              .equals("idSortides.txt")   &&       // ID. SORTIDES
                    !loArchivo.getName()
                              .equals("opEntradas.txt")   &&       // OP. Entradas
                    !loArchivo.getName()
                              .equals("opSalidas.txt")   &&       // OP. Salidas
                    !loArchivo.getName()
                              .equals("opCompEnt.txt")   && // OP. Comp. Entradas
                    // Comprobar si el inicio es "."
                    !loArchivo.getName().substring(0, 1).equals("."))    {
                    // The index is loaded, edited and saved once per deleted file, so the index on
                    // disk is updated step by step as files go.
                    GestorArchivoIndiceArchivos loGAST = new GestorArchivoIndiceArchivos("idSortides.txt");
                    loGAST.cargar();

                    // Borrar la relación del archivo con el índice de archivos
                    loGAST.borrarReferenciaArchivo(loArchivo.getName());
                    loGAST.guardar();

                    // Cargar el archivo de salida si no es temporal
                    if(!loArchivo.getName().substring(0, 1).equals("_")) {
                        String loNombreArchivoSalida = loArchivo.getName();
                        GestorArchivoAnimalesSalida loGestorArchivoSalida;

                        loGestorArchivoSalida = new GestorArchivoAnimalesSalida(loNombreArchivoSalida);
                        loGestorArchivoSalida.cargar();
                    }   // if no temporal

                    // Borrar el archivo
                    loArchivo.delete();
                }   // if
            }   // for loArchivo
        }   // if

        // Borrar la lista de entradas
        BD    loBD = new BD(BioCrotalAndroidApplication.getAppContext());
        // Runs even when the directory check fails, so the crotal table is emptied on every call.
        loBD.eliminarCrotales();
    }   // eliminarArchivosGenerados()

}   // GestorArchivosExportacion
