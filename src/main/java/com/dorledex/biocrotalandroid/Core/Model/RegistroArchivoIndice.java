/*
 * Sorts a stored file name by its first character: a leading underscore marks entrada and a
 * leading hyphen marks informe. Every other name counts as salida. toString gives the display
 * form. Every method dereferences mNombreArchivo, so calling one before setNombreArchivo throws
 * NullPointerException.
 */
package com.dorledex.biocrotalandroid.Core.Model;

import java.io.Serializable;

public class RegistroArchivoIndice extends BaseEntity implements Serializable
{
    private String mNombreArchivo;

    public String getNombreArchivo()
    {
        return mNombreArchivo;
    }

    public void setNombreArchivo(String nombreArchivo)
    {
        this.mNombreArchivo = nombreArchivo;
    }

    public boolean esArchivoEntrada()
    {
        return mNombreArchivo.startsWith("_");
    }

    public boolean esArchivoInforme()
    {
        return mNombreArchivo.startsWith("-");
    }

    public boolean esArchivoSalida()
    {
        // Java binds && tighter than ||, so this reads as (!entrada && !informe) ||
        // startsWith("."). For example, "lotes.txt" is salida, while "_lotes.txt" and "-lotes.txt"
        // are not.
        return !esArchivoEntrada() && !esArchivoInforme() || mNombreArchivo.startsWith(".");
    }

    @Override
    public String toString()
    {
        String nombre = getNombreArchivo();
        // Only one leading underscore or dot is removed, and a leading hyphen is kept. For
        // example, "_alta.txt" shows as "alta", but "-alta.txt" shows as "-alta".
        if (nombre.startsWith("_"))
        {
            nombre = nombre.substring(1);
        }
        else if (nombre.startsWith("."))
        {
            nombre = nombre.substring(1);
        }
        // replace removes every ".txt" occurrence, not only a trailing one, so "a.txt.txt" becomes
        // "a".
        return nombre.replace(".txt","");
    }
}
