/*
 * Holds one imported record of two String fields, mCodi and mDescripcio, each behind a plain
 * getter and setter that store any value unchanged.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

public class TipoSalidaImport extends BaseEntity
{
    private String mCodi;
    private String mDescripcio;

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
}
