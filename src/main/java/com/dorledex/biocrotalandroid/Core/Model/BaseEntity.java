package com.dorledex.biocrotalandroid.Core.Model;

import java.io.Serializable;

/**
 * Every entity starts as new until markAsOld is called, and it cannot be made new again.
 */
public class BaseEntity implements Serializable {

    //Indica si la entidad es nueva
    private boolean isNew = true;

    public boolean isNew() {
        return isNew;
    }

    public void markAsOld() {
        isNew = false;
    }
}
