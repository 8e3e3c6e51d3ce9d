/*
 * Holds one row of the daily file counter: its id, the day and the count. The setters and
 * incrementarContador change only this object, and Serializable lets it travel in an Intent or
 * Bundle.
 */
package com.dorledex.biocrotalandroid.Core.Model;

import java.io.Serializable;
import java.util.Date;

/**
 * Contador diario de archivos generados (tabla sortides); id -1 indica que aun no esta guardada.
 */
public class SalidaEntity extends BaseEntity implements Serializable {

    private int mId;
    private Date mData;
    private int mContador;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getData() {
        return mData;
    }

    public void setData(Date data) {
        mData = data;
    }

    public int getContador() {
        return mContador;
    }

    public void setContador(int contador) {
        mContador = contador;
    }

    /**
     * Adds one in memory only; there is no upper bound, so past Integer.MAX_VALUE the count wraps
     * to a negative number.
     */
    public void incrementarContador() {
        mContador++;
    }
}
