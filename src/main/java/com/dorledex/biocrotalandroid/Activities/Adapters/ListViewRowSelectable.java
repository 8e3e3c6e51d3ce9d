/*
 * Holds one public selection flag and has no behaviour of its own.
 */
package com.dorledex.biocrotalandroid.Activities.Adapters;

public class ListViewRowSelectable {

    public boolean IsSelected;

}
