/*
 * Holds one crotal entry of a salida file with its peso, premarca flag and animal type. It also
 * records whether the crotal was found in BD, a flag that GestorAchivoAnimalesSalidaLoader sets.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class ArchivoAnimalesSalidaEntity extends BaseEntity {
    private String mCrotal;
    private String mPeso;
    private boolean mPreMarca;
    private boolean mExisteEnBD;
    private String mTipusAnimal;

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        mCrotal = crotal;
    }

    public String getPeso() {

        // A null peso becomes an empty string, so callers can show or concatenate it without a
        // null check; getTipusAnimal does the same.
        return mPeso == null ? "" : mPeso;
    }

    public void setPeso(String peso) {
        mPeso = peso;
    }

    public boolean getPreMarca() {
        return mPreMarca;
    }

    public void setPreMarca(boolean preMarca) {
        mPreMarca = preMarca;
    }

    public boolean getExisteEnBD() {
        return mExisteEnBD;
    }

    public void setExisteEnBD(boolean existeEnBD) {
        mExisteEnBD = existeEnBD;
    }

    public String getTipusAnimal() {
        return mTipusAnimal == null ? "" : mTipusAnimal;
    }

    public void setTipusAnimal(String tipusAnimal) {
        mTipusAnimal = tipusAnimal;
    }
}
