/*
 * An EditText that intercepts the back key before the input method sees it, hides the soft
 * keyboard and notifies one registered listener. While the view is enabled, onKeyPreIme consumes
 * both the down and up events of the back key but acts only on the up event, so one press gives
 * one hide and one callback. When the view is disabled, or the key is not back, the event passes
 * on unchanged.
 */
package com.dorledex.biocrotalandroid.Core.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Clase que implementa un EditText que captura el botón atrás.
 */
public class EditTextExtended extends EditText {

    private static final String TAG = "EditTextExtended";
    /**
     * Null until set; with no listener the keyboard is still hidden on back.
     */
    private OnKeyBackListener mKeyBackListener;

    public EditTextExtended(Context context) {
        super(context);
    }

    public EditTextExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextExtended(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyBackListener(OnKeyBackListener keyBackListener) {
        this.mKeyBackListener = keyBackListener;
    }

    /**
     * Hides the keyboard tied to this view's window token; flag 0 adds no extra hide conditions.
     */
    public void ocultarTeclado() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    //Captura el botón back
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        //Si pulsamos el botón back ocultamos el teclado y avisamos al listener, una vez, al soltarlo.
        if(isEnabled() && keyCode == KeyEvent.KEYCODE_BACK){
            Log.d(TAG, "onKeyPreIme");
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ocultarTeclado();
                if(mKeyBackListener!=null)
                    mKeyBackListener.onKeyBackPressed();
            }
            // Consuming the down event as well keeps the input method from handling back on its
            // own.
            return true;
        }
        return false;
    }

    //<editor-fold desc="interface">
    public interface OnKeyBackListener {
        void onKeyBackPressed();
    }
    //</editor-fold>
}
