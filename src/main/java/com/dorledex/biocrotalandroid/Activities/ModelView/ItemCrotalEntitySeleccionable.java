package com.dorledex.biocrotalandroid.Activities.ModelView;

import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;

/**
 * Fila seleccionable de las listas sin lector: el crotal y si está marcado. Empieza sin marcar.
 */
public class ItemCrotalEntitySeleccionable {

    private CrotalEntity mCrotalEntity;
    private boolean mSeleccionado = false;

    public CrotalEntity getCrotalEntity() {
        return mCrotalEntity;
    }

    public void setCrotalEntity(CrotalEntity crotalEntity) {
        mCrotalEntity = crotalEntity;
    }

    public boolean isSeleccionado() {
        return mSeleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        mSeleccionado = seleccionado;
    }
}
