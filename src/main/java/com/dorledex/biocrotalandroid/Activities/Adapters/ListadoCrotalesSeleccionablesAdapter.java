/*
 * Lists ItemCrotalEntitySeleccionable wrappers, showing each wrapped CrotalEntity's crotal, intern
 * value, animal type and age in months, with no row-number column. A row's background comes from
 * the wrapper's selected flag, not from its position. Code that toggles that flag therefore
 * changes the color only when the list view redraws the row. setData replaces the whole content,
 * clearing first and adding nothing for null.
 */
package com.dorledex.biocrotalandroid.Activities.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.ModelView.ItemCrotalEntitySeleccionable;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

public class ListadoCrotalesSeleccionablesAdapter extends ArrayAdapter<ItemCrotalEntitySeleccionable> {

    /**
     * Obtained once in the constructor and used by getView to inflate new rows.
     */
    private LayoutInflater mInflater;

    public ListadoCrotalesSeleccionablesAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<ItemCrotalEntitySeleccionable> data) {
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled row is offered; otherwise the old row is
            // refilled below.
            convertView = mInflater.inflate(R.layout.listview_row_crotal_no_num, null);
        }

        ItemCrotalEntitySeleccionable item = getItem(position);
        // The texts come from the wrapped entity, while the background further down comes from the
        // wrapper's selection flag.
        CrotalEntity data = item.getCrotalEntity();

        TextView textCrotal = (TextView) convertView.findViewById(R.id.listview_row_crotales_crotal);
        TextView texInterno = (TextView) convertView.findViewById(R.id.listview_row_crotales_interno);
        TextView texTipo = (TextView) convertView.findViewById(R.id.listview_row_crotales_tipo);
        TextView texEdad = (TextView) convertView.findViewById(R.id.listview_row_crotales_edad);

        textCrotal.setText(data.getCrotal());
        texInterno.setText(data.getIntern());
        texTipo.setText(data.getTipusAnimal());
        // The age is turned into a String because setText with an int would look up a string
        // resource id.
        texEdad.setText(Integer.toString(data.getMesesEdadActual()));

        // Both branches set all four columns, so a recycled row that showed a selected item loses
        // its highlight when it shows an unselected one, and the other way round.
        if (item.isSeleccionado()) {
            textCrotal.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
            texInterno.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
            texTipo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
            texEdad.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
        } else {
            textCrotal.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaNoSeleccionadaListViewCrotales));
            texInterno.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaNoSeleccionadaListViewCrotales));
            texTipo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaNoSeleccionadaListViewCrotales));
            texEdad.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaNoSeleccionadaListViewCrotales));
        }

        return convertView;
    }
}
