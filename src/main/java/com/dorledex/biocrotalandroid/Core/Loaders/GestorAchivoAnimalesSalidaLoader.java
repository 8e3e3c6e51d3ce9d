/*
 * Loads a GestorArchivoAnimalesSalida for the given file name off the main thread, then flags each
 * of its entries whose crotal is found in BD. A start only loads when a content change is pending,
 * so the first load needs forceLoad. Stopping the loader cancels a load still in flight.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivoAnimalesSalida;
import com.dorledex.biocrotalandroid.Core.Model.ArchivoAnimalesSalidaEntity;

public class GestorAchivoAnimalesSalidaLoader extends AsyncTaskLoader<GestorArchivoAnimalesSalida> {
    private String mNombreArchivo;
    private Context mContext;

    private final static String TAG = "GAASLoader";

    public GestorAchivoAnimalesSalidaLoader(Context context, String nombreArchivo) {
        super(context);
        mContext = context;
        mNombreArchivo = nombreArchivo;
    }

    @Override
    public GestorArchivoAnimalesSalida loadInBackground() {
        Log.d(TAG, "loadInBackground");
        GestorArchivoAnimalesSalida gestorArchivo = new GestorArchivoAnimalesSalida(mNombreArchivo);
        BD bd = new BD(mContext);
        gestorArchivo.cargar();
        // Each entry costs one BD lookup. A non-null result sets existeEnBD to true, and entries
        // that are not found are left untouched, since the flag is never cleared here.
        for (ArchivoAnimalesSalidaEntity archivoAnimalesSalidaEntity : gestorArchivo.getListaAnimales()) {
            if (bd.obtenerCrotal(archivoAnimalesSalidaEntity.getCrotal()) != null) {
                archivoAnimalesSalidaEntity.setExisteEnBD(true);
            }
        }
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
