package com.dorledex.biocrotalandroid.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewCrotal;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

/**
 * Muestra un crotal por fila, con su peso si lo tiene. Lee directamente la lista recibida (la
 * misma instancia que modifica la actividad), así que basta con notifyDataSetChanged().
 */
public class ListViewRowBaseAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    protected Context context;
    protected List<ItemListViewCrotal> data;

    public ListViewRowBaseAdapter(Context context, List<ItemListViewCrotal> data) {
        this.context = context;
        this.data = data;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Guarda la referencia recibida (puede ser la misma lista que ya tiene, o null).
     */
    public void setData(List<ItemListViewCrotal> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (vi == null)
            vi = inflater.inflate(R.layout.listview_row_base, null);

        TextView crotal = (TextView) vi.findViewById(R.id.listview_row_base_crotal);
        TextView peso = (TextView) vi.findViewById(R.id.listview_row_base_peso);

        ItemListViewCrotal item = data.get(position);

        crotal.setText(item.getCrotal());
        // Sin peso (0) no se muestra nada; si no, la parte entera, como se escribe en los archivos.
        peso.setText(Utils.procesarPeso(Float.toString(item.getPesoAnimal())));
        peso.setVisibility(peso.length() == 0 ? View.GONE : View.VISIBLE);

        return vi;
    }
}
