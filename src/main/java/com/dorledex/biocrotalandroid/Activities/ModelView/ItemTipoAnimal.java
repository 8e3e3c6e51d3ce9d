package com.dorledex.biocrotalandroid.Activities.ModelView;

import com.dorledex.biocrotalandroid.Core.Comun.Constantes;

/**
 * Elemento del spinner de sexos. toString() es el texto mostrado, que también se guarda como
 * opción en opSalidas.txt.
 */
public class ItemTipoAnimal {

    private Constantes.ETipoAnimal mSexo;
    private String mTexto;

    public ItemTipoAnimal(Constantes.ETipoAnimal sexo, String texto) {
        mSexo = sexo;
        mTexto = texto;
    }

    public Constantes.ETipoAnimal getSexo() {
        return mSexo;
    }

    @Override
    public String toString() {
        return mTexto;
    }
}
