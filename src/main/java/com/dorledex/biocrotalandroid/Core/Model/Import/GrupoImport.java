/*
 * Holds one imported record of three String fields, each with a plain getter and setter that store
 * any value, null included, unchanged. mExplotacio is the same String field found in CrotalImport,
 * RecetaImport and TrataImport.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

public class GrupoImport extends BaseEntity
{
    private String mCodi;
    private String mDescripcio;
    private String mExplotacio;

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

    public String getExplotacio() {
        return mExplotacio;
    }

    public void setExplotacio(String explotacio) {
        this.mExplotacio = explotacio;
    }
}
