/*
 * Holds two String fields, a current and a former country code, each behind a getter and setter
 * that store any value unchanged. Both read null until set.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class SaveOptionsEntradaEntity extends BaseEntity
{
    private String mCodigoPaisGuardado;
    private String mCodigoPaisAntiguoGuardado;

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

}
