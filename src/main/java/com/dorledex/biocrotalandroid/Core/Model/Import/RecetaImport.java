/*
 * Holds one imported record as plain mutable fields: eight Strings, one Date and one int, each
 * behind a getter and setter that store the value unchanged. mDurada, mDosi and mQuantitat are
 * kept as text, so no numeric parsing or range check happens here.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.Date;

public class RecetaImport extends BaseEntity
{
    private String mNrecepta;
    /**
     * The setter stores the caller's Date reference without copying it, so changing that Date
     * object afterwards also changes what getData returns.
     */
    private Date mData;
    private String mVeterinari;
    private String mDurada;
    private String mDosi;
    private String mQuantitat;
    private String mProveidor;
    private String mTtracta;
    /**
     * A primitive int, so it reads 0 until setTipus is called; unlike the String fields, it can
     * never be null.
     */
    private int mTipus;
    private String mExplotacio;

    public String getNrecepta() {
        return mNrecepta;
    }

    public void setNrecepta(String nrecepta) {
        this.mNrecepta = nrecepta;
    }

    public Date getData() {
        return mData;
    }

    public void setData(Date data) {
        this.mData = data;
    }

    public String getVeterinari() {
        return mVeterinari;
    }

    public void setVeterinari(String veterinari) {
        this.mVeterinari = veterinari;
    }

    public String getDurada() {
        return mDurada;
    }

    public void setDurada(String durada) {
        this.mDurada = durada;
    }

    public String getDosi() {
        return mDosi;
    }

    public void setDosi(String dosi) {
        this.mDosi = dosi;
    }

    public String getQuantitat() {
        return mQuantitat;
    }

    public void setQuantitat(String quantitat) {
        this.mQuantitat = quantitat;
    }

    public String getProveidor() {
        return mProveidor;
    }

    public void setProveidor(String proveidor) {
        this.mProveidor = proveidor;
    }

    public String getTtracta() {
        return mTtracta;
    }

    public void setTtracta(String ttracta) {
        this.mTtracta = ttracta;
    }

    public int getTipus() {
        return mTipus;
    }

    public void setTipus(int tipus) {
        this.mTipus = tipus;
    }

    public String getExplotacio() {
        return mExplotacio;
    }

    public void setExplotacio(String explotacio) {
        this.mExplotacio = explotacio;
    }
}
