package com.dorledex.biocrotalandroid.Core.Model;

/**
 * Base de las entidades con codigo y descripcion (explotacion, grupo, receta, tipo de tratamiento);
 * las listas desplegables muestran la descripcion.
 */
public class CodigoDescripcionEntity extends BaseEntity {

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
