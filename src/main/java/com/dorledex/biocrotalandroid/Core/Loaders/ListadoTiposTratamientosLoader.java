/*
 * Builds a new BD on the loader's background thread and returns its treatment types.
 * onStartLoading only calls forceLoad when takeContentChanged reports a flagged change, so loading
 * depends on the caller calling forceLoad or onContentChanged. onStopLoading cancels a load that
 * is in progress.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.List;

/**
 * Loads every treatment type (product) from the local database.
 */
public class ListadoTiposTratamientosLoader extends AsyncTaskLoader<List<? extends BaseEntity>> {
    private Context mContext;

    public ListadoTiposTratamientosLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<? extends BaseEntity> loadInBackground() {
        BD bd = new BD(mContext);
        return bd.obtenerTipoTratamiento();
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
