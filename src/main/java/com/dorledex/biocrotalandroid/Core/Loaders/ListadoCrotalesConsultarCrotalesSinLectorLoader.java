/*
 * Runs BD.obtenerCrotalesAD on a background thread, filtered by explotación, group, número
 * interno, animal type, tipusS and the ad value, and sorted by the chosen order. Each setter only
 * stores its value, so every filter must be set before the load starts. onStartLoading is not
 * overridden, so nothing loads until the caller calls forceLoad.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.List;

public class ListadoCrotalesConsultarCrotalesSinLectorLoader extends AsyncTaskLoader<List<? extends BaseEntity>> {

    private String mCodigoExplotacion;
    private Context mContext;
    private String mCodigoGrupo;
    private String mNumeroInterno;
    private Constantes.ETipoAnimal mTipoAnimal;
    private Constantes.EOrdenarCrotalPor mOrdenarCrotalPor;
    private int mTipusS;
    private String ad;

    public void setCodigoExplotacion(String codigoExplotacion) {
        mCodigoExplotacion = codigoExplotacion;
    }

    public void setCodigoGrupo(String codigoGrupo) {
        mCodigoGrupo = codigoGrupo;
    }

    public void setTipoAnimal(Constantes.ETipoAnimal tipoAnimal) {
        mTipoAnimal = tipoAnimal;
    }

    public void setOrdenarPor(Constantes.EOrdenarCrotalPor ordenarCrotalPor) {
        mOrdenarCrotalPor = ordenarCrotalPor;
    }

    public void setNumeroInterno(String numeroInterno) {
        mNumeroInterno = numeroInterno;
    }

    public void setTipusS(int tipusS) {
        mTipusS = tipusS;
    }

    public void setAd(String ad){
        this.ad = ad;
    }

    public ListadoCrotalesConsultarCrotalesSinLectorLoader(Context context) {
        super(context);
        mContext = context;
        // tipusS starts at -1 rather than 0, so a caller that never calls setTipusS passes -1 to
        // the query. Any field whose setter is not called reaches the query as null.
        mTipusS = -1;
    }

    @Override
    public List<? extends BaseEntity> loadInBackground() {
        BD bd = new BD(mContext);
        return bd.obtenerCrotalesAD(mCodigoExplotacion, mCodigoGrupo, mNumeroInterno, mTipoAnimal, mOrdenarCrotalPor, mTipusS,ad);
    }
}
