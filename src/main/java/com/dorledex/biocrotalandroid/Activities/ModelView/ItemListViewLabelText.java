/*
 * Immutable label/value pair for a two-column row. Both values are fixed at construction and only
 * read afterwards.
 */
package com.dorledex.biocrotalandroid.Activities.ModelView;

/**
 * Fila etiqueta / valor. El valor puede ser null.
 */
public class ItemListViewLabelText {

    private String mLabelText;
    private String mText;

    public ItemListViewLabelText(String labelText, String text) {
        mLabelText = labelText;
        mText = text;
    }

    public String getLabelText() {
        return mLabelText;
    }

    public String getText() {
        return mText;
    }
}
