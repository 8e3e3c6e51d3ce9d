/*
 * Queries BD on a background thread for the crotales matching an explotación code, a group code
 * and a tipusS value. The setters must run before the load starts, because loadInBackground reads
 * the fields at that point. onStartLoading is not overridden, so nothing loads until the caller
 * calls forceLoad.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.List;

public class ListadoCrotalesComprobarEntradasLoader extends AsyncTaskLoader<List<? extends BaseEntity>> {

    private String mCodigoExplotacion;
    private Context mContext;
    private String mCodigoGrupo;
    /**
     * Stays 0 unless setTipusS is called, and goes to obtenerCrotales as it is.
     */
    private int mTipusS;

    public void setCodigoExplotacion(String codigoExplotacion) {
        mCodigoExplotacion = codigoExplotacion;
    }

    public void setCodigoGrupo(String codigoGrupo) {
        mCodigoGrupo = codigoGrupo;
    }

    public void setTipusS(int tipusS) {
        mTipusS = tipusS;
    }

    public ListadoCrotalesComprobarEntradasLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<? extends BaseEntity> loadInBackground() {
        BD bd = new BD(mContext);
        return bd.obtenerCrotales(mCodigoExplotacion, mCodigoGrupo, mTipusS);
    }
}
