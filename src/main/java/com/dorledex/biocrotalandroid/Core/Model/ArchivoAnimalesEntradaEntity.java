/*
 * Holds one crotal and its peso as strings, both null until set; unlike the salida entity, getPeso
 * can return null.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class ArchivoAnimalesEntradaEntity extends BaseEntity {
    private String mCrotal;
    private String mPeso;

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        mCrotal = crotal;
    }

    public String getPeso() {
        return mPeso;
    }

    public void setPeso(String peso) {
        mPeso = peso;
    }
}
