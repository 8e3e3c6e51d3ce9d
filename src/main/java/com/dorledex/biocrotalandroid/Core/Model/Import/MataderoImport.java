/*
 * Holds one imported record of three String fields read and written through plain getters and
 * setters. Nothing is checked or converted, and each field stays null until its setter is called.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

public class MataderoImport extends BaseEntity
{
    private String mNom;
    private String mN_reg;
    private String mLocalitat;

    public String getNom() {
        return mNom;
    }

    public void setNom(String nom) {
        this.mNom = nom;
    }

    public String getN_reg() {
        return mN_reg;
    }

    public void setN_reg(String n_reg) {
        this.mN_reg = n_reg;
    }

    public String getLocalitat() {
        return mLocalitat;
    }

    public void setLocalitat(String localitat) {
        this.mLocalitat = localitat;
    }
}
