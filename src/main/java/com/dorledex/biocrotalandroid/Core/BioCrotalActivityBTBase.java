/*
 * Keeps a Bluetooth link open to the device whose MAC is stored in preferences and passes each
 * text message it sends to the subclass through ReadMessageFromBT. onCreate builds a
 * BluetoothService with a listener, onStart connects unless the link is already CONNECTED, and
 * onDestroy stops the service. The listener retries lost or failed connections up to MAX_INTENTOS
 * times, asks the system to turn Bluetooth on when it is off, and opens confirmation dialogs. The
 * answers to those dialogs come back through onDialogPositiveClick and onDialogNegativeClick,
 * keyed by fragment tag. The attempt counter is static, so every instance of every subclass shares
 * it.
 */
package com.dorledex.biocrotalandroid.Core;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorledex.biocrotalandroid.Activities.Dialogs.ConfirmacionDialog;
import com.dorledex.biocrotalandroid.Bluetooth.BluetoothService;
import com.dorledex.biocrotalandroid.Bluetooth.Constantes;
import com.dorledex.biocrotalandroid.Bluetooth.IBluetoothServiceListener;
import com.dorledex.biocrotalandroid.Core.Comun.Configuracion;
import com.dorledex.biocrotalandroid.R;

public abstract class BioCrotalActivityBTBase extends BioCrotalActivityBase implements ConfirmacionDialog.ConfirmacionDialogListener {

    /**
     * Failures allowed before the user is asked whether to retry. With 3, the first and second
     * failures reconnect on their own, and the third opens the retry dialog.
     */
    private final static int MAX_INTENTOS = 3;

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Fragment tags used by the dialog callbacks to tell the two dialogs apart, so the two values
     * must stay distinct.
     */
    private static final String CONFIRMACION_DIALOG_REINTENTAR_CONEXION_BT = "ConfirmacionDialogReintentarConexionBT";
    private static final String CONFIRMACION_DIALOG_CANCELAR_CONEXION_BT = "ConfirmacionDialogCancelarConexionBT";

    private Configuracion mConfig;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothService mBluetoothService = null;
    /**
     * Static, so the count outlives a single activity instance. It is reset to 0 on connection, on
     * cancellation, on a confirmed retry and when the attempts run out.
     */
    private static int mContadorSolicitudesConexion = 0;

    /**
     * Set when the user cancels the progress dialog, so the next LOST or FAILED event ends the
     * retry loop instead of reconnecting.
     */
    private boolean mCancelarProcesoConexionBT;
    /**
     * Gate checked in ReadMessage. While it is false, incoming data is dropped, not queued.
     */
    private boolean mReenviarReadMessage = true;

    private void mostrarDialogoProgresoConexionBT()
    {
        // The message shows the attempts left. With the counter at 1 and MAX_INTENTOS at 3, the
        // text gets "2".
        String msg=String.format(this.getResources().getString(R.string.dialog_progress_bt_estableciendo_conexion_mensaje), Integer.toString (MAX_INTENTOS - mContadorSolicitudesConexion));

        mostrarDialogoProgreso(this.getResources().getString(R.string.dialog_progress_bt_estableciendo_conexion_titulo),
                msg,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCancelarProcesoConexionBT = true;


                        Runnable r = new Runnable() {
                            public void run() {
                    ConfirmacionDialog dialog = new ConfirmacionDialog();
                    dialog.setCancelable(false);
                    dialog.setTexto(BioCrotalActivityBTBase.this.getResources().getString(R.string.msg_cancelar_conexion_BT))
                            .setTextoBotonAceptar(BioCrotalActivityBTBase.this.getResources().getString(R.string.btn_si))
                            .setTextoBotonCancelar(BioCrotalActivityBTBase.this.getResources().getString(R.string.btn_no))
                            .show(getFragmentManager(), BioCrotalActivityBTBase.CONFIRMACION_DIALOG_CANCELAR_CONEXION_BT);


                            }};
                        // run() is called directly, not posted, so the dialog opens at once on the
                        // thread that delivered the cancel callback.
                        r.run();
                    }
                });
    }

    private void cerrarDialogoProgresoConexionBT()
    {
        cerrarDialogoProgreso();
    }

    /**
     * Starts a connection to the stored MAC, using the flag from ActivoModoSeguro. It returns true
     * once the attempt is launched, not when it succeeds, and false only when no MAC is stored.
     * The outcome arrives later through StateConnetionChange.
     */
    protected boolean conectarDispositivoBT()
    {
        boolean activoModoSeguro = mConfig.ActivoModoSeguro();

        String mac = mConfig.GetDeviceMAC();
        if (mac !=null)
        {
            // Get the BluetoothDevice object
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
            // Attempt to connect to the device

            mBluetoothService.connect(device, activoModoSeguro);

            //Si el adaptador BT está encendido entonces vamos a mostrar un dialogo indicando que se esta conectando
            if (mBluetoothAdapter.isEnabled())
                mostrarDialogoProgresoConexionBT();
        }
        else
        {
            // Two messages are shown: a fixed-text toast, then the resource message through
            // showToastWithTone, which reuses its own Toast instance.
            Toast.makeText(getBaseContext(), "Sin dispositivo asociado (MAC no disponible).", Toast.LENGTH_LONG).show();
            showToastWithTone(R.string.msg_error_dispositivo_bt_noasociado);
            return false;
        }

        return true;
    }

    /**
     * The null check covers onCreate having returned early on a device without an adapter.
     */
    private void pararConexionDispositivoBT()
    {
        if (mBluetoothService != null)
            mBluetoothService.stop();
    }

    /**
     * Receives each text message from the device while forwarding is on. StopReadMessageFromBT and
     * StartReadMessageFromBT toggle forwarding.
     */
    protected abstract void ReadMessageFromBT(String data);

    protected void StopReadMessageFromBT()
    {
        mReenviarReadMessage = false;
    }

    protected void StartReadMessageFromBT()
    {
        mReenviarReadMessage = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onStart, which reads the MAC through conectarDispositivoBT.
        mConfig = new Configuracion(getApplication());

        //Creamos el objeto que nos permitira gestionar  el servicio BluetoothService con el fin de conectarnos con el decipositivo bluethooth
        IBluetoothServiceListener myListener = new IBluetoothServiceListener() {
            @Override
            public void StateConnetionChange(Constantes.EBluetoothConnectionState status) {

                switch(status) {
                    case LOST:
                    // LOST and FAILED share the same cancel, enable-request and retry path.
                    case FAILED: {

                        //Si se ha cancelaro el proceso dela conexion desde el dialog no hay que realizar ninguna operacion
                        if (mCancelarProcesoConexionBT)
                        {
                            // Clearing both the flag and the counter means a later connect starts
                            // again with a full set of attempts.
                            mCancelarProcesoConexionBT = false;

                            mContadorSolicitudesConexion = 0;

                            break;
                        }

                        if (!mBluetoothAdapter.isEnabled()){

                            // The result comes back in onActivityResult, which reconnects on
                            // RESULT_OK. The counter is not increased on this path.
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                        }
                        else {
                            // Trace with MAX_INTENTOS 3: the first failure gives 1 and the second
                            // gives 2, and both reconnect. The third gives 3, which resets the
                            // counter and asks the user. A value above 3 matches neither branch
                            // and does nothing.
                            mContadorSolicitudesConexion ++;

                            if (mContadorSolicitudesConexion < MAX_INTENTOS) {

                                conectarDispositivoBT();
                            }
                            else if (mContadorSolicitudesConexion == MAX_INTENTOS)
                            {
                                mContadorSolicitudesConexion = 0;

                                // The progress dialog is closed before the retry dialog is shown.
                                cerrarDialogoProgresoConexionBT();

                                //Agotados los intentos se da opcion a reintentar la conexion
                                ConfirmacionDialog dialog = new ConfirmacionDialog();
                                dialog.setCancelable(false);
                                dialog.setTexto(BioCrotalActivityBTBase.this.getResources().getString(R.string.msg_reintentar_conexion_BT))
                                        .setTextoBotonAceptar(BioCrotalActivityBTBase.this.getResources().getString(R.string.btn_si))
                                        .setTextoBotonCancelar(BioCrotalActivityBTBase.this.getResources().getString(R.string.btn_no))
                                        .show(getFragmentManager(), CONFIRMACION_DIALOG_REINTENTAR_CONEXION_BT);
                            }
                        }
                    }
                    break;

                    case CONNECTED:
                    {
                        // A successful connection restores the full set of attempts for the next
                        // drop.
                        mContadorSolicitudesConexion = 0;
                        cerrarDialogoProgresoConexionBT();
                    }
                    break;

                    default:
                        break;
                }
            }

            @Override
            public void ReadMessage(String data) {

                if (mReenviarReadMessage)
                {
                    ReadMessageFromBT(data);
                }
            }
        };

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // No Bluetooth hardware. mBluetoothService stays null, which onStart and
            // pararConexionDispositivoBT check for.
            showToastWithTone(R.string.msg_aviso_bt_no_disponible);
            finish();
            return;
        }
        else
        {
            mBluetoothService = new BluetoothService(myListener);
        }


    }


    @Override
    protected void onStart()
    {
        super.onStart();
        if (mBluetoothService != null)
        {
            // onStart also runs when the activity comes back to the foreground, so an existing
            // connection is kept.
            if (!mBluetoothService.getState().equals(Constantes.EBluetoothConnectionState.CONNECTED))
            {
                // Without a stored MAC there is nothing to connect to, so the activity closes.
                if (!conectarDispositivoBT())
                {
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pararConexionDispositivoBT();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    conectarDispositivoBT();
                } else {
                    // The user refused to turn Bluetooth on, so the activity closes.
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        switch  (dialog.getTag())
        {
            case CONFIRMACION_DIALOG_REINTENTAR_CONEXION_BT:
            case CONFIRMACION_DIALOG_CANCELAR_CONEXION_BT:

                // A yes in either dialog resets the counter and starts a fresh connection attempt.
                mContadorSolicitudesConexion = 0;
                conectarDispositivoBT();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

        switch  (dialog.getTag())
        {
            case CONFIRMACION_DIALOG_REINTENTAR_CONEXION_BT:
            case CONFIRMACION_DIALOG_CANCELAR_CONEXION_BT:

                // A no in either dialog closes the activity.
                finish();

                break;

            default:
                break;
        }
    }
}
