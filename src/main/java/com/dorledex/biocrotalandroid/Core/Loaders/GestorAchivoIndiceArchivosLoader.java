/*
 * Loads the index handled by GestorArchivoIndiceArchivos off the main thread, from a fixed file
 * name, and runs cargar before returning it. Loading on start happens only when a content change
 * is pending, so the first load needs forceLoad. Stopping the loader cancels a load still in
 * flight.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoIndiceArchivos;

public class GestorAchivoIndiceArchivosLoader extends AsyncTaskLoader<GestorArchivoIndiceArchivos> {
    private final static String TAG = "ListadoCELoader";

    public GestorAchivoIndiceArchivosLoader(Context context) {
        super(context);
    }

    @Override
    public GestorArchivoIndiceArchivos loadInBackground() {
        Log.d(TAG, "loadInBackground");
        GestorArchivoIndiceArchivos gestorArchivoIndice = new GestorArchivoIndiceArchivos("idSortides.txt");
        gestorArchivoIndice.cargar();
        return gestorArchivoIndice;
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
