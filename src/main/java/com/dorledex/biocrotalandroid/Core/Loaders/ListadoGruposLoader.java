/*
 * Fetches from BD, on a background thread, the groups of the explotación given through
 * setCodigoExplotacion. The code must be set before the load starts, or null is passed to the
 * query. With no onStartLoading override, loading only begins when the caller calls forceLoad.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.List;

public class ListadoGruposLoader extends AsyncTaskLoader<List<? extends BaseEntity>> {

    private String mCodigoExplotacion;
    private Context mContext;
    private static final String TAG = "ListadoGruposLoader";

    public void setCodigoExplotacion(String codigoExplotacion){
        mCodigoExplotacion = codigoExplotacion;
    }

    public ListadoGruposLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<? extends BaseEntity> loadInBackground() {
        Log.d(TAG, "loadInBackground");
        BD bd = new BD(mContext);
        return bd.obtenerGruposExplotacion(mCodigoExplotacion);
    }
}
