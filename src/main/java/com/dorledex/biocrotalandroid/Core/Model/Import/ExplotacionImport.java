/*
 * Holds one imported record as plain mutable fields with no checks or conversion: nine String
 * fields, which stay null until set, and two int fields, which default to 0. Every getter carries
 * an m prefix (getmCodi) while its setter does not (setCodi), so the read and write names of each
 * field differ.
 */
package com.dorledex.biocrotalandroid.Core.Model.Import;

import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

public class ExplotacionImport extends BaseEntity
{
    private String mCodi;
    private String mNif;
    private String mTitular;
    private String mCodi_ex;
    private String mLocalitat;
    private String mDescripcio;
    private String mDireccio;
    private String mProvincia;
    private String mTelefon;
    /**
     * Primitive ints, so an unset mAlbara or mCapacitat reads 0 and cannot be told apart from an
     * explicitly stored zero.
     */
    private int mAlbara;
    private int mCapacitat;

    /**
     * The read name getmCodi does not mirror the write name setCodi; code that pairs accessors by
     * name has to match them by hand.
     */
    public String getmCodi()
    {
        return mCodi;
    }

    public void setCodi(String codi)
    {
        this.mCodi = codi;
    }

    public String getmNif()
    {
        return mNif;
    }

    public void setNif(String nif)
    {
        this.mNif = nif;
    }

    public String getmTitular()
    {
        return mTitular;
    }

    public void setTitular(String titular)
    {
        this.mTitular = titular;
    }

    public String getmCodi_ex()
    {
        return mCodi_ex;
    }

    public void setCodi_ex(String codi_ex)
    {
        this.mCodi_ex = codi_ex;
    }

    public String getmLocalitat()
    {
        return mLocalitat;
    }

    public void setLocalitat(String localitat)
    {
        this.mLocalitat = localitat;
    }

    public String getmDescripcio()
    {
        return mDescripcio;
    }

    public void setDescripcio(String descripcio)
    {
        this.mDescripcio = descripcio;
    }

    public String getmDireccio()
    {
        return mDireccio;
    }

    public void setDireccio(String direccio)
    {
        this.mDireccio = direccio;
    }

    public String getmProvincia()
    {
        return mProvincia;
    }

    public void setProvincia(String provincia)
    {
        this.mProvincia = provincia;
    }

    public String getmTelefon()
    {
        return mTelefon;
    }

    public void setTelefon(String telefon)
    {
        this.mTelefon = telefon;
    }

    public int getmAlbara()
    {
        return mAlbara;
    }

    public void setAlbara(int albara)
    {
        this.mAlbara = albara;
    }

    public int getmCapacitat()
    {
        return mCapacitat;
    }

    public void setCapacitat(int capacitat)
    {
        this.mCapacitat = capacitat;
    }
}
