/*
 * Holds one imported record as plain mutable fields, each read and written through a matching
 * getter and setter with no validation, trimming or conversion, so any value, null included, is
 * stored exactly as passed. The class carries the same explotacio, grup and crotal String fields
 * as TrataImport, and its explotacio field also appears in GrupoImport and RecetaImport.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.Date;

public class CrotalImport extends BaseEntity
{
    private String mExplotacio;
    private String mGrup;
    private String mCrotal;
    private String mIntern;
    private String mTipus_animal;
    /**
     * Both Date fields keep the caller's Date reference, since the setters assign it without
     * copying, so later changes made to that same Date object show through the getters.
     */
    private Date mData_n;
    private String mGuia_e;
    private Date mData_e;
    private String mProcedencia;
    private String mOrigen;
    /**
     * The two numeric fields are primitive ints, so a record whose setters were never called reads
     * 0 here rather than null, and an absent value cannot be told apart from an explicit zero.
     */
    private int mPes_e;
    private int mTipus_s;
    private String mClara;
    private String mEci;
    private String mTipus_guia_e;

    public String getExplotacio() {
        return mExplotacio;
    }

    public void setExplotacio(String explotacio) {
        this.mExplotacio = explotacio;
    }

    public String getGrup() {
        return mGrup;
    }

    public void setGrup(String grup) {
        this.mGrup = grup;
    }

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        this.mCrotal = crotal;
    }

    public String getIntern() {
        return mIntern;
    }

    public void setIntern(String intern) {
        this.mIntern = intern;
    }

    public String getTipus_animal() {
        return mTipus_animal;
    }

    public void setTipus_animal(String tipus_animal) {
        this.mTipus_animal = tipus_animal;
    }

    public Date getData_n() {
        return mData_n;
    }

    /**
     * Accepts null; a record built without this call returns null from getData_n, unlike the int
     * fields, which fall back to 0.
     */
    public void setData_n(Date data_n) {
        this.mData_n = data_n;
    }

    public String getGuia_e() {
        return mGuia_e;
    }

    public void setGuia_e(String guia_e) {
        this.mGuia_e = guia_e;
    }

    public Date getData_e() {
        return mData_e;
    }

    public void setData_e(Date data_e) {
        this.mData_e = data_e;
    }

    public String getProcedencia() {
        return mProcedencia;
    }

    public void setProcedencia(String procedencia) {
        this.mProcedencia = procedencia;
    }

    public String getOrigen() {
        return mOrigen;
    }

    public void setOrigen(String origen) {
        this.mOrigen = origen;
    }

    public int getPes_e() {
        return mPes_e;
    }

    public void setPes_e(int pes_e) {
        this.mPes_e = pes_e;
    }

    public int getTipus_s() {
        return mTipus_s;
    }

    public void setTipus_s(int tipus_s) {
        this.mTipus_s = tipus_s;
    }

    public String getClara() {
        return mClara;
    }

    public void setClara(String clara) {
        this.mClara = clara;
    }

    public String getEci() {
        return mEci;
    }

    public void setEci(String eci) {
        this.mEci = eci;
    }

    public String getTipus_guia_e() {
        return mTipus_guia_e;
    }

    public void setTipus_guia_e(String tipus_guia_e) {
        this.mTipus_guia_e = tipus_guia_e;
    }
}
