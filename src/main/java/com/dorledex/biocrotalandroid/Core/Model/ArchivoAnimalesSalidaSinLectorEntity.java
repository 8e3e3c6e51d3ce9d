/*
 * Holds one crotal with its peso and premarca flag, without the BD-existence flag of the salida
 * entity.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class ArchivoAnimalesSalidaSinLectorEntity extends BaseEntity {
    private String mCrotal;
    private String mPeso;
    private boolean mPreMarca;

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        mCrotal = crotal;
    }

    public String getPeso() {

        // An unset peso is returned as an empty string, never null.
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
}
