/*
 * Plain holder for one treatment record that ties an explotación, group and crotal to a date, a
 * tipo de tratamiento code and a receta code, all null until set.
 */
package com.dorledex.biocrotalandroid.Core.Model;

import java.util.Date;

public class ArchivoTratamientoEntity extends BaseEntity {
    private String mExplota;
    private String mGrupo;
    private String mCrotal;
    private Date mFecha;
    private String mCodigoTipoTratamiento;
    private String mCodigoReceta;

    public String getExplota() {
        return mExplota;
    }

    public void setExplota(String explota) {
        mExplota = explota;
    }

    public String getGrupo() {
        return mGrupo;
    }

    public void setGrupo(String grupo) {
        mGrupo = grupo;
    }

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        mCrotal = crotal;
    }

    public Date getFecha() {
        return mFecha;
    }

    public void setFecha(Date fecha) {
        // The Date is stored by reference and getFecha returns that same object, so changing it
        // afterwards also changes this entity.
        mFecha = fecha;
    }

    public String getCodigoTipoTratamiento() {
        return mCodigoTipoTratamiento;
    }

    public void setCodigoTipoTratamiento(String codigoTipoTratamiento) {
        mCodigoTipoTratamiento = codigoTipoTratamiento;
    }

    public String getCodigoReceta() {
        return mCodigoReceta;
    }

    public void setCodigoReceta(String codigoReceta) {
        mCodigoReceta = codigoReceta;
    }
}
