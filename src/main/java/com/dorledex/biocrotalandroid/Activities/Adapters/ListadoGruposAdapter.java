/*
 * Lists GrupoEntity objects, one text line per row holding the group's description. setData
 * replaces the content by clearing and adding the new list, leaving the adapter empty for null.
 * getView reuses recycled rows and inflates the single-text row layout only when none is offered.
 */
package com.dorledex.biocrotalandroid.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

public class ListadoGruposAdapter extends ArrayAdapter<GrupoEntity> {

    private LayoutInflater mInflater;

    public ListadoGruposAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<GrupoEntity> data) {
        // Clearing first keeps groups from an earlier call out of the new list.
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_row, null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.listview_row_text);

        GrupoEntity item = getItem(position);
        // The row shows getDescripcion, not toString.
        text.setText(item.getDescripcion());

        return convertView;
    }
}
