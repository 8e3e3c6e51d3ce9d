/*
 * A Spinner whose click can be vetoed by a registered listener before the normal Spinner click
 * handling runs. performClick asks the listener first. If the listener returns true, the click is
 * consumed and the superclass is never called. Otherwise, or when no listener is set, it behaves
 * like a plain Spinner.
 */
package com.dorledex.biocrotalandroid.Core.Views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Spinner;

/** Clase que captura la pulsación del spinner
 */
public class CustomSpinner extends Spinner {

    /**
     * Consulted on every click; returning true rejects that click.
     */
    public interface OnRejectableClickListener {
        boolean onRejectableClick();
    }

    /**
     * Null until setOnRejectableClickListener is called; null means no click is ever rejected.
     */
    private OnRejectableClickListener mRejectableClickListener;

    /**
     * Replaces any earlier listener; passing null removes the veto.
     */
    public void setOnRejectableClickListener(OnRejectableClickListener rejectableOnClickListener) {
        mRejectableClickListener = rejectableOnClickListener;
    }

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
    }

    /**
     * A rejected click still returns true, so callers treat it as handled even though
     * super.performClick is skipped.
     */
    @Override
    public boolean performClick() {

        if (mRejectableClickListener != null && mRejectableClickListener.onRejectableClick()) {
            // rejected for some reason. consume the click
            return true;
        }

        return super.performClick();
    }
}
