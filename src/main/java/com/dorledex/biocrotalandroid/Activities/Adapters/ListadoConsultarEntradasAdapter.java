/*
 * Shows RegistroArchivoIndice records in a list, one text line per record taken from its toString.
 * Callers replace the whole content through setData. setData clears the adapter first and then
 * adds every record of the new list.
 */
package com.dorledex.biocrotalandroid.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.Model.RegistroArchivoIndice;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

public class ListadoConsultarEntradasAdapter extends ArrayAdapter<RegistroArchivoIndice> {

    private final LayoutInflater mInflater;

    public ListadoConsultarEntradasAdapter(Context context) {
        // The built-in layout handed to the superclass is not used for list rows, because getView
        // inflates its own row layout.
        super(context, android.R.layout.simple_spinner_dropdown_item);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<RegistroArchivoIndice> data) {
        // Clearing first makes setData a full replacement rather than an append; a null list
        // leaves the adapter empty.
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.listview_row, null);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(R.id.listview_row_text);

        RegistroArchivoIndice item = getItem(position);
        // A null element at this position gives an empty row instead of a text, so a reused row
        // never shows a stale record.
        if (item!= null) {
            text.setText(item.toString());
        } else {
            text.setText("");
        }

        return view;
    }
}
