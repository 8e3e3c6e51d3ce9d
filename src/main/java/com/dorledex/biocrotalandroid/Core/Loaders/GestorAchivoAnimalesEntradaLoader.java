/*
 * Loads a GestorArchivoAnimalesEntrada off the main thread, built from the file name given at
 * construction and with cargar already run on it. A start only triggers loading when a content
 * change is pending, so the caller must use forceLoad or onContentChanged for the first load.
 * Stopping the loader cancels a load still in flight.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesEntrada;

public class GestorAchivoAnimalesEntradaLoader extends AsyncTaskLoader<GestorArchivoAnimalesEntrada> {
    private final static String TAG = "GAAELoader";
    private String mNombreArchivo;

    public GestorAchivoAnimalesEntradaLoader(Context context, String nombreArchivo) {
        super(context);
        mNombreArchivo = nombreArchivo;
    }

    @Override
    public GestorArchivoAnimalesEntrada loadInBackground() {
        Log.d(TAG, "loadInBackground");
        GestorArchivoAnimalesEntrada gestorArchivo = new GestorArchivoAnimalesEntrada(mNombreArchivo);
        gestorArchivo.cargar();
        return gestorArchivo;
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
