/*
 * Runs a Wi-Fi synchronization session screen. On start it binds to SynchroWifiService and follows
 * the service's progress through local broadcasts, keeping the last action name in
 * mEstadoSincronizacion. It shows the device IP and listening port once the service reports it is
 * listening. When a transfer that received files ends, it binds to SynchroBDService, which pushes
 * status text through an observer and later broadcasts "action_fin_synchro"; a transfer that only
 * sent files ends with a notice instead. The stored state decides whether Back leaves at once or
 * asks for confirmation. Receivers live from onResume to onPause, and bindings from onStart to
 * onStop.
 */
package com.dorledex.biocrotalandroid.Activities;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.Dialogs.AdvertenciaDialog;
import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.Core.Synchro.NetHelper;
import com.dorledex.biocrotalandroid.Core.Synchro.SynchroBDService;
import com.dorledex.biocrotalandroid.Core.Synchro.SynchroWifiService;
import com.dorledex.biocrotalandroid.R;

import java.net.InetAddress;

public class SynchroActivity extends BioCrotalActivityBase
        implements AdvertenciaDialog.AdvertenciaDialogListener, // Diálogo de advertencias
        ConfirmacionDialog.ConfirmacionDialogListener // Diálogo de confirmación
{
    private final static String TAG = "SynchroActivityTag";
    private final static String CONFIRMACION_DIALOG_CANCELAR_SINCRONIZACION = "dialog_cancelar_sincronizacion";
    /**
     * Both end-of-process notices, after sending and after the database update, are shown under
     * this same fragment tag.
     */
    private final static String ADVERTENCIA_DIALOG_SINCRONIZACION_FINALIZADA = "dialog_sincronizacion_finalizada";

    /**
     * Each bound flag is set only in onServiceConnected and cleared on disconnect or unbind;
     * onStop checks it before calling unbindService.
     */
    private SynchroWifiService mSynchroWifiService;
    private boolean mBoundSynchroWifiService = false;
    private SynchroBDService mSynchroBDService;
    private boolean mBoundSynchroBDService = false;

    private TextView mTextViewIP;
    private TextView mTextViewPuerto;
    private TextView mTextViewEstado;
    private ProgressBar mProgressBar;
    /**
     * Set by whichever of "servidor_enviando_archivos" or "servidor_recibiendo_archivos" arrived
     * last, and read on "servidor_fin_transferencia" to choose between starting the database
     * update and closing the process.
     */
    private boolean mEsRecepcionArchivos = false;
    /**
     * Holds the last action received by either receiver. The initial empty string matches no case
     * in procesarBackPressSegunEstado, so Back exits directly before any broadcast arrives.
     */
    private String mEstadoSincronizacion = "";

    private ServiceConnection mSynchroWifiServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Cuando nos llega el binder del servicio podremos acceder a él y sus datos.
            Log.d(TAG, "onServiceConnected - mSynchroWifiServiceConnection");
            // The cast throws ClassCastException if the service returns a binder of any other
            // type.
            SynchroWifiService.LocalBinder binder = (SynchroWifiService.LocalBinder) service;
            mSynchroWifiService = binder.getService();
            mBoundSynchroWifiService = true;

            // These are placeholders until the "servidor_iniciado_escuchando" broadcast writes the
            // real address and port.
            mTextViewIP.setText(R.string.synchro_msg_obteniendo_ip);
            mTextViewPuerto.setText(R.string.synchro_msg_obteniendo_puerto);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cuando no tenemos el binder del servicio no podremos acceder a él ni sus datos.
            Log.d(TAG, "onServiceDisconnected - mSynchroWifiServiceConnection");
            mBoundSynchroWifiService = false;
        }
    };

    private ServiceConnection mSynchroBDServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Cuando nos llega el binder del servicio podremos acceder a él y sus datos.
            Log.d(TAG, "onServiceConnected - mSynchroBDServiceConnection");
            SynchroBDService.LocalBinder binder = (SynchroBDService.LocalBinder) service;
            mSynchroBDService = binder.getService();
            // The status update is posted with runOnUiThread, so the TextView is changed on the
            // main thread whatever thread calls onActualizar.
            mSynchroBDService.setObservadorSynchro(new SynchroBDService.IObservadorSynchro() {
                @Override
                public void onActualizar(final String msg)
                {
                    SynchroActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mTextViewEstado.setText(msg);
                        }
                    });
                }
            });
            mBoundSynchroBDService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cuando no tenemos el binder del servicio no podremos acceder a él ni sus datos.
            Log.d(TAG, "onServiceDisconnected - mSynchroBDServiceConnection");
            mBoundSynchroBDService = false;
        }
    };

    BroadcastReceiver mSynchroWifiServiceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive - mSynchroWifiServiceReceiver: " + intent.getAction());
            // The action is stored before the switch so Back handling always sees the latest step,
            // including steps whose case only changes text.
            mEstadoSincronizacion = intent.getAction();

            switch (intent.getAction())
            {
                case "servidor_iniciado_escuchando":
                    InetAddress inetAddress;
                    // If no local address is found, the screen shows the no-IP text and clears the
                    // port. Otherwise the port is read from the bound wifi service.
                    if ((inetAddress = NetHelper.getLocalInetAddress()) != null)
                    {
                        mTextViewIP.setText(inetAddress.getHostAddress());
                        mTextViewPuerto.setText(Integer.toString(mSynchroWifiService.obtenerPuertoEscucha()));
                    }
                    else
                    {
                        mTextViewIP.setText(R.string.synchro_msg_sin_ip);
                        mTextViewPuerto.setText("");
                    }
                    mTextViewEstado.setText(String.format(getString(R.string.synchro_msg_esperando_conexion),
                            getString(R.string.app_name_biocrotalandroidpc)));
                    break;

                case "servidor_cliente_conectado":
                    mTextViewEstado.setText(R.string.synchro_msg_cliente_conectado);
                    break;

                case "servidor_enviando_archivos":
                    mEsRecepcionArchivos = false;
                    mTextViewEstado.setText(R.string.synchro_msg_transfiriendo_datos);
                    break;

                case "servidor_recibiendo_archivos":
                    mEsRecepcionArchivos = true;
                    mTextViewEstado.setText(R.string.synchro_msg_transfiriendo_datos);
                    break;

                case "servidor_fin_transferencia":
                    // Example: "servidor_recibiendo_archivos" followed by
                    // "servidor_fin_transferencia" binds the database service, while
                    // "servidor_enviando_archivos" followed by the same end action shows the
                    // finished notice.
                    if(mEsRecepcionArchivos)
                    {
                        mTextViewEstado.setText(R.string.synchro_msg_iniciando_actualizacion);

                        // Hay que esperar que el servicio se inicie y conecte con él.
                        Intent iSynchroBDService = new Intent(SynchroActivity.this, SynchroBDService.class);
                        // The binding is recorded in mBoundSynchroBDService only when
                        // onServiceConnected runs. onStop releases it.
                        bindService(iSynchroBDService, mSynchroBDServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                    else
                    {
                        mTextViewEstado.setText(R.string.synchro_msg_sincronizacion_finalizada);

                        AdvertenciaDialog dialog = AdvertenciaDialog.create()
                                .setTexto(getString(R.string.synchro_msg_sincronizacion_finalizada));
                        // Because the notice is not cancelable, it closes only through its own
                        // button and not by Back or an outside touch.
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), ADVERTENCIA_DIALOG_SINCRONIZACION_FINALIZADA);
                    }
                    break;
            }
        }
    };

    BroadcastReceiver mSynchroSynchroBDServiceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive - mSynchroSynchroBDServiceReceiver: " + intent.getAction());
            // Once "action_fin_synchro" is stored, Back falls to the default branch and leaves the
            // activity without confirmation.
            mEstadoSincronizacion = intent.getAction();

            if (intent.getAction().equals("action_fin_synchro"))
            {
                // The progress bar is hidden only here, when the database update finishes. After a
                // send-only transfer it stays visible.
                mProgressBar.setVisibility(View.INVISIBLE);

                AdvertenciaDialog dialog = AdvertenciaDialog.create()
                        .setTexto(getString(R.string.synchro_msg_actualizacion_finalizada));
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), ADVERTENCIA_DIALOG_SINCRONIZACION_FINALIZADA);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchro);

        // Keeps the screen from turning off while this window is visible, for the length of the
        // session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.synchro_activity_title);

        TextView textViewDescripcion = (TextView) findViewById(R.id.synchro_textview_descripcion);
        mTextViewIP = (TextView) findViewById(R.id.synchro_textview_ip);
        mTextViewPuerto = (TextView) findViewById(R.id.synchro_textview_port);
        mTextViewEstado = (TextView) findViewById(R.id.synchro_textview_estado);
        mProgressBar = (ProgressBar) findViewById(R.id.synchro_progressbar);

        textViewDescripcion.setText(String.format(getString(R.string.synchro_msg_descripcion), getString(R.string.app_name_biocrotalandroidpc)));
        // Only the IP gets an initial text here. The port keeps whatever the layout defines until
        // the service connects.
        mTextViewIP.setText(R.string.synchro_msg_sin_ip);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Intent iSynchroWifiService = new Intent(this, SynchroWifiService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(iSynchroWifiService, mSynchroWifiServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(TAG, "onResume: Registro de los receivers.");

        // Registro de eventos con el SynchroWifiServiceReceiver
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the switch cases in mSynchroWifiServiceReceiver exactly,
        // or the broadcast is dropped or ignored.
        intentFilter.addAction("servidor_iniciado_escuchando");
        intentFilter.addAction("servidor_cliente_conectado");
        intentFilter.addAction("servidor_enviando_archivos");
        intentFilter.addAction("servidor_recibiendo_archivos");
        intentFilter.addAction("servidor_fin_transferencia");

        LocalBroadcastManager.getInstance(this).registerReceiver(mSynchroWifiServiceReceiver, intentFilter);

        // Registro de eventos con el SynchroBDServiceReceiver
        intentFilter = new IntentFilter(); // Se usa un nuevo filtro para este receiver
        // A separate filter keeps this receiver limited to the database service's single end
        // action.
        intentFilter.addAction("action_fin_synchro");

        LocalBroadcastManager.getInstance(this).registerReceiver(mSynchroSynchroBDServiceReceiver, intentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        Log.d(TAG, "onPause: Desregistro de los receivers.");
        // While the activity is paused, no broadcasts are received, so neither the views nor
        // mEstadoSincronizacion change during that time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSynchroWifiServiceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSynchroSynchroBDServiceReceiver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // each call is guarded by its flag.
        if (mBoundSynchroWifiService)
        {
            unbindService(mSynchroWifiServiceConnection);
            mBoundSynchroWifiService = false;
        }

        if (mBoundSynchroBDService)
        {
            // The database service is bound only after a receiving transfer ends, so this branch
            // runs only in that case.
            unbindService(mSynchroBDServiceConnection);
            mBoundSynchroBDService = false;
        }
    }

    /**
     * Procesa el evento al presionar el botón Back según el estado actual.
     * @return bool Devuelve false si no hay alteraciones en el funcionamiento del Back, y true si fue procesado.
     */
    private boolean procesarBackPressSegunEstado()
    {
        Log.d(TAG, "mEstadoSynchroWifiService: " + mEstadoSincronizacion);

        // Back is consumed only in the four middle states, where it opens the confirmation
        // instead. Example: with state "servidor_enviando_archivos", the dialog is shown and true
        // is returned, so Back does nothing more.
        boolean devolver = true;
        switch (mEstadoSincronizacion)
        {
            case "servidor_iniciado_escuchando":
                devolver = false;
                break;

            case "servidor_cliente_conectado":
            case "servidor_enviando_archivos":
            case "servidor_recibiendo_archivos":
            case "servidor_fin_transferencia":
                // Confirmar la salida
                ConfirmacionDialog confirmacionDialog = ConfirmacionDialog.create();
                confirmacionDialog.setCancelable(false);
                // The Yes/No answer arrives asynchronously in onDialogPositiveClick or
                // onDialogNegativeClick. This method has already returned by then.
                confirmacionDialog.setTexto(getString(R.string.synchro_msg_cancelar_sincronizacion))
                        .setTextoBotonAceptar(getString(R.string.btn_si))
                        .setTextoBotonCancelar(getString(R.string.btn_no))
                        .show(getFragmentManager(), CONFIRMACION_DIALOG_CANCELAR_SINCRONIZACION);
                break;

            // The finished database update, the listening state and the initial empty state all
            // let Back proceed normally.
            case "action_fin_synchro":
            default:
                devolver = false;
                break;
        }

        return devolver;
    }

    @Override
    public void onBackPressed()
    {
        // A false result hands Back to the default handling, which closes the activity. A true
        // result means a confirmation dialog is already pending.
        if (procesarBackPressSegunEstado() == false) {
            Log.d(TAG, "onBackPressed");
            super.onBackPressed();
        } else
            Log.d(TAG, "onBackPressed - procesarBackPressSegunEstado");
    }

    /**
     * The dialog argument is not checked, so any dialog that calls back here closes the screen.
     * finish() leads to onPause and onStop, which unregister the receivers and unbind the
     * services.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // Sales de la actividad.
        finish();
    }

    /**
     * Answering No leaves the session and mEstadoSincronizacion untouched, so the next Back press
     * asks again.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
        // No hacemos nada, seguimos en el Activity.
    }
}
