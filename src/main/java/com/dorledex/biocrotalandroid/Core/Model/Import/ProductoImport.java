/*
 * Holds one imported record as six String fields and two float fields, each read and written
 * through a plain getter and setter with no validation or conversion. Strings stay null until set,
 * while the floats default to 0.0f.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

public class ProductoImport extends BaseEntity
{
    private String mEmpresa;
    private String mCodi;
    private String mDescripcio;
    /**
     * mS_max and mS_min are independent floats; no setter compares them, so any pair of values, in
     * either order, is stored as given.
     */
    private float mS_max;
    private float mS_min;
    private String mFam;
    /**
     * mF1, mF2 and mF3 are three separate String fields with identical accessors and no relation
     * enforced among them.
     */
    private String mF1;
    private String mF2;
    private String mF3;

    public String getEmpresa() {
        return mEmpresa;
    }

    public void setEmpresa(String empresa) {
        this.mEmpresa = empresa;
    }

    public String getCodi() {
        return mCodi;
    }

    public void setCodi(String codi) {
        this.mCodi = codi;
    }

    public String getDescripcio() {
        return mDescripcio;
    }

    public void setDescripcio(String descripcio) {
        this.mDescripcio = descripcio;
    }

    public float getS_max() {
        return mS_max;
    }

    public void setS_max(float s_max) {
        this.mS_max = s_max;
    }

    public float getS_min() {
        return mS_min;
    }

    public void setS_min(float s_min) {
        this.mS_min = s_min;
    }

    public String getFam() {
        return mFam;
    }

    public void setFam(String fam) {
        this.mFam = fam;
    }

    public String getF1() {
        return mF1;
    }

    public void setF1(String f1) {
        this.mF1 = f1;
    }

    public String getF2() {
        return mF2;
    }

    public void setF2(String f2) {
        this.mF2 = f2;
    }

    public String getF3() {
        return mF3;
    }

    public void setF3(String f3) {
        this.mF3 = f3;
    }
}
