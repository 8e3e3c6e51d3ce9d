/*
 * Shared base for the app's activities. It locks portrait orientation and shows messages through a
 * single reused Toast with a custom text colour. A message can be followed by a short alert beep
 * played on a background thread. It also keeps at most one progress dialog open at a time.
 */
package com.dorledex.biocrotalandroid.Core;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.dorledex.biocrotalandroid.R;

public class BioCrotalActivityBase extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    /**
     * One Toast is reused, so a new message replaces the visible one instead of queueing behind
     * it.
     */
    private Toast mToast = null;

    private static final String TAG = "BioCrotalActivityBase";

    /**
     * BEEP_VOLUMEN is the ToneGenerator volume, which runs from 0 to 100. BEEP_DELAY is the tone
     * length in milliseconds passed to Thread.sleep.
     */
    private static final int BEEP_VOLUMEN = 100;
    private static final int BEEP_TONE = 21;
    private static final int BEEP_DELAY = 250;

    public void showToast(CharSequence msg)
    {
        if (mToast == null)
        {
            mToast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG);

            // The text colour is set only when the Toast is first created. Later calls reuse the
            // same view.
            TextView v = (TextView) mToast.getView().findViewById(android.R.id.message);
            v.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorTextToast));
        }
        else
        {
            // A visible toast is cancelled before its text changes, so the new message shows again
            // for its full duration.
            if (mToast.getView().isShown())
            {
                mToast.cancel();
            }
            mToast.setText(msg);
        }

        mToast.show();
    }

    public void showToast(int id)
    {
        showToast(getResources().getText(id));
    }

    public void showToastWithTone(CharSequence msg)
    {
        showToast(msg);
        generarTonoAlerta();
    }

    public void showToastWithTone(int id)
    {
        showToast(id);
        generarTonoAlerta();
    }

    protected void generarTonoAlerta (){
        //Generamos un beep de alerta
        Thread t = new Thread() {
            public void run() {
                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUMEN);
                if (toneG.startTone(BEEP_TONE)) {
                    try {
                        Thread.sleep(BEEP_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        toneG.stopTone();
                    }
                }
                toneG.release();
            }
        };
        t.start();
    }

    protected void mostrarDialogoProgreso(String titulo, String mensaje, boolean cancelable, DialogInterface.OnCancelListener listener)
    {
        // Any previous dialog is dismissed first, so only one progress dialog is ever shown.
        // ProgressDialog.show gets indeterminate set to true.
        cerrarDialogoProgreso();

        mProgressDialog = ProgressDialog.show(this, titulo, mensaje, true, cancelable, listener);
    }

    protected void cerrarDialogoProgreso()
    {
        if (null!=mProgressDialog)
        {
            // The reference is kept after dismiss, so a repeated call dismisses the same dialog
            // again.
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //La orientacion sera vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
