/*
 * Fetches from BD, on a background thread, the recetas of one explotación for one tipo de
 * tratamiento code. Both setters must run before the load starts, since any unset code reaches the
 * query as null. A start loads only when a content change is pending, so the first load needs
 * forceLoad, and stopping cancels a running load.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.List;

public class ListadoRecetasLoader extends AsyncTaskLoader<List<? extends BaseEntity>> {
    private String mCodigoExplotacion;
    private String mCodigoTipoTratamiento;
    private Context mContext;

    public void setCodigoExplotacion(String codigoExplotacion) {
        mCodigoExplotacion = codigoExplotacion;
    }

    public void setCodigoTipoTratamiento(String codigoTipoTratamiento) {
        mCodigoTipoTratamiento = codigoTipoTratamiento;
    }

    public ListadoRecetasLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<? extends BaseEntity> loadInBackground() {
        BD bd = new BD(mContext);
        return bd.obtenerRecetasTipoTratamiento(mCodigoExplotacion, mCodigoTipoTratamiento);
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
