/*
 * Holds one imported record as plain mutable fields, each with a getter and setter that store the
 * value unchanged. It carries the same explotacio, grup and crotal String fields as CrotalImport,
 * plus a date, several text fields and a float.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.Date;

public class TrataImport extends BaseEntity
{
    private String mExplotacio;
    private String mGrup;
    private String mCrotal;
    /**
     * The setter keeps the caller's Date reference without copying it, so later changes to that
     * object show through getData_t.
     */
    private Date mData_t;
    private String mTtratament;
    private String mObservacions;
    /**
     * Stored as a float, not an int like RecetaImport's mTipus, and it reads 0.0f until set.
     */
    private float mTipustratament;
    /**
     * A String, like RecetaImport's mNrecepta; the two fields are not linked anywhere in this
     * class.
     */
    private String mRecepta;

    public String getExplotacio() {
        return mExplotacio;
    }

    public void setExplotacio(String explotacio) {
        this.mExplotacio = explotacio;
    }

    public String getGrup() {
        return mGrup;
    }

    public void setGrup(String grup) {
        this.mGrup = grup;
    }

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        this.mCrotal = crotal;
    }

    public Date getData_t() {
        return mData_t;
    }

    public void setData_t(Date data_t) {
        this.mData_t = data_t;
    }

    public String getTtratament() {
        return mTtratament;
    }

    public void setTtratament(String ttratament) {
        this.mTtratament = ttratament;
    }

    public String getObservacions() {
        return mObservacions;
    }

    public void setObservacions(String observacions) {
        this.mObservacions = observacions;
    }

    public float getTipustratament() {
        return mTipustratament;
    }

    public void setTipustratament(float tipustratament) {
        this.mTipustratament = tipustratament;
    }

    public String getRecepta() {
        return mRecepta;
    }

    public void setRecepta(String recepta) {
        this.mRecepta = recepta;
    }
}
