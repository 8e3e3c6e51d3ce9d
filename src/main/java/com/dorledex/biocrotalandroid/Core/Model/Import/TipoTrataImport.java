/*
 * Holds one imported record of five String fields and one int field, each behind a plain getter
 * and setter with no validation. Strings stay null until set, while mTespera defaults to 0.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

public class TipoTrataImport extends BaseEntity
{
    private String mCodi;
    private String mDescripcio;
    private String mTipustracta;
    private String mNproducte;
    /**
     * A primitive int, so an unset or missing value reads 0 and cannot be told apart from an
     * explicit zero.
     */
    private int mTespera;
    private String mDescprod;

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

    public String getTipustracta() {
        return mTipustracta;
    }

    public void setTipustracta(String tipustracta) {
        this.mTipustracta = tipustracta;
    }

    public String getNproducte() {
        return mNproducte;
    }

    public void setNproducte(String nproducte) {
        this.mNproducte = nproducte;
    }

    public int getTespera() {
        return mTespera;
    }

    public void setTespera(int tespera) {
        this.mTespera = tespera;
    }

    public String getDescprod() {
        return mDescprod;
    }

    public void setDescprod(String descprod) {
        this.mDescprod = descprod;
    }
}
