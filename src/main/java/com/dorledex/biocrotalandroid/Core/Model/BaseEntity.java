package com.dorledex.biocrotalandroid.Core.Model;

/**
 * Every entity starts as new until markAsOld is called, and it cannot be made new again.
 */
public class BaseEntity {

    //Indica si la entidad es nueva
    private boolean isNew = true;

    public boolean isNew() {
        return isNew;
    }

    public void markAsOld() {
        isNew = false;
    }
}
