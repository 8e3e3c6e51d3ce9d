package com.dorledex.biocrotalandroid.Core.Model;

/**
 * Codigo y descripcion; las listas desplegables muestran la descripcion.
 */
public class ExplotacionEntity extends BaseEntity {

    private String mId;
    private String mDescripcion;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDescripcion() {
        return mDescripcion;
    }

    public void setDescripcion(String descripcion) {
        mDescripcion = descripcion;
    }

    @Override
    public String toString() {
        return mDescripcion;
    }
}
