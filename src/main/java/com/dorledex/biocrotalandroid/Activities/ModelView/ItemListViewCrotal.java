package com.dorledex.biocrotalandroid.Activities.ModelView;

import com.dorledex.biocrotalandroid.Core.Comun.Constantes;

/**
 * Fila de crotal en las listas de animales. Dos elementos son iguales si tienen el mismo crotal,
 * así contains / indexOf / remove funcionan con un elemento nuevo que solo lleve el código.
 */
public class ItemListViewCrotal {

    private String mCrotal;
    private float mPesoAnimal;
    private Constantes.ETipoAnimal mTipusAnimal;

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String crotal) {
        mCrotal = crotal;
    }

    public float getPesoAnimal() {
        return mPesoAnimal;
    }

    public void setPesoAnimal(float pesoAnimal) {
        mPesoAnimal = pesoAnimal;
    }

    public void setTipusAnimal(Constantes.ETipoAnimal tipusAnimal) {
        mTipusAnimal = tipusAnimal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ItemListViewCrotal))
            return false;
        String otroCrotal = ((ItemListViewCrotal) o).mCrotal;
        return (mCrotal == null) ? (otroCrotal == null) : mCrotal.equals(otroCrotal);
    }

    @Override
    public int hashCode() {
        return (mCrotal == null) ? 0 : mCrotal.hashCode();
    }

    @Override
    public String toString() {
        return mCrotal;
    }
}
