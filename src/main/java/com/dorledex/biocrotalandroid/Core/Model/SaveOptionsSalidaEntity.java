/*
 * Holds three String fields, a current country code, a former country code and an animal type,
 * each behind a getter and setter that store any value unchanged. All three read null until set.
 * Unlike SaveOptionsEntradaEntity and SaveOptionsCompEntEntity, it adds mTipoAnimalGuardado.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class SaveOptionsSalidaEntity extends BaseEntity
{
    private String mCodigoPaisGuardado;
    private String mCodigoPaisAntiguoGuardado;
    private String mTipoAnimalGuardado;

    public String getmCodigoPaisGuardado() {
        return mCodigoPaisGuardado;
    }

    public void setmCodigoPaisGuardado(String mCodigoPaisGuardado) {
        this.mCodigoPaisGuardado = mCodigoPaisGuardado;
    }

    public String getmCodigoPaisAntiguoGuardado() {
        return mCodigoPaisAntiguoGuardado;
    }

    public void setmCodigoPaisAntiguoGuardado(String mCodigoPaisAntiguoGuardado) {
        this.mCodigoPaisAntiguoGuardado = mCodigoPaisAntiguoGuardado;
    }

    public String getmTipoAnimalGuardado() {
        return mTipoAnimalGuardado;
    }

    public void setmTipoAnimalGuardado(String mTipoAnimalGuardado) {
        this.mTipoAnimalGuardado = mTipoAnimalGuardado;
    }

}
