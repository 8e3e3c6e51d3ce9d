/*
 * Fills a list with the adapter's bonded devices and keeps the devices in a second list in the
 * same order, so a tapped row's position maps straight to its device. The click handler copies
 * that device into the result intent and finishes. When the adapter is missing, getBondedDevices
 * returns null or nothing is bonded, no row is added and the empty-text view is shown instead of
 * the list.
 */
package com.dorledex.biocrotalandroid.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorledex.biocrotalandroid.Core.BioCrotalActivityBase;
import com.dorledex.biocrotalandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lista los dispositivos emparejados con el adaptador Bluetooth. Al pulsar uno devuelve su nombre
 * y su MAC (EXTRA_NOMBRE_DISPOSITIVO, EXTRA_MAC_DISPOSITIVO) con RESULT_OK; al volver atrás el
 * resultado es RESULT_CANCELED.
 */
public class ListaDispositivosBTActivity extends BioCrotalActivityBase {

    public static final String EXTRA_NOMBRE_DISPOSITIVO = "nombre_dispositivo";
    public static final String EXTRA_MAC_DISPOSITIVO = "mac_dispositivo";

    /**
     * Must stay the same length and order as textos, because onItemClick indexes it by the row
     * position of the adapter built from textos.
     */
    private final List<BluetoothDevice> mDispositivos = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_dispositivos_bt);
        setTitle(R.string.listaDispositivosBT_activity_title);

        List<String> textos = new ArrayList<String>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Con el Bluetooth apagado getBondedDevices puede devolver null
        Set<BluetoothDevice> emparejados = (adapter != null) ? adapter.getBondedDevices() : null;
        if (emparejados != null)
        {
            for (BluetoothDevice device : emparejados)
            {
                mDispositivos.add(device);
                String nombre = device.getName();
                // A null name becomes "" so the row still shows the MAC on its second line; the
                // text is only for display and is never read back.
                textos.add((nombre != null ? nombre : "") + "\n" + device.getAddress());
            }
        }

        ListView listView = findViewById(R.id.listaDispositivosBT_listView_dispositivos);
        // Shown in place of the list whenever no bonded device was added to textos.
        listView.setEmptyView(findViewById(R.id.listaDispositivosBT_textView_sinDispositivos));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, textos));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDispositivos.get(position);

                Intent intent = new Intent();
                // Taken again from the device, not from the row text, so the name extra can be
                // null when the device reports no name.
                intent.putExtra(EXTRA_NOMBRE_DISPOSITIVO, device.getName());
                intent.putExtra(EXTRA_MAC_DISPOSITIVO, device.getAddress());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
