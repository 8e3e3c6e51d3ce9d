/*
 * Feeds a list view with label and value pairs. The constructor keeps the caller's list by
 * reference and gets a layout inflater from the context. getCount, getItem and getView all read
 * that list at call time, so they reflect whatever it holds when the list view asks. getView fills
 * one row per entry and reuses a recycled row when the list view offers one.
 */
package com.dorledex.biocrotalandroid.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Activities.ModelView.ItemListViewLabelText;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

public class ListViewLabelTextRowAdapter extends BaseAdapter {

    private static final String TAG = "ListViewRowBaseAdapter";

    /**
     * Set once in the constructor; getView uses it to build a row whenever no recycled view is
     * passed in.
     */
    protected LayoutInflater inflater=null;

    protected Context context;
    protected List<ItemListViewLabelText> data;

    public ListViewLabelTextRowAdapter(Context context, List<ItemListViewLabelText> data) {
        this.context = context;
        this.data = data;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow places in the list rather than particular
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // Inflation happens only for a fresh row; a reused row keeps its old texts until the two
        // setText calls below overwrite them.
        if (vi == null)
            vi = inflater.inflate(R.layout.listview_row_label_text, null);

        TextView label = (TextView) vi.findViewById(R.id.activity_consultar_lector_listview_label);
        TextView text = (TextView) vi.findViewById(R.id.activity_consultar_lector_listview_text);

        ItemListViewLabelText item = data.get(position);

        // A colon is appended to the label, so a label "Nombre" is shown as "Nombre:".
        label.setText(item.getLabelText()+":");
        text.setText(item.getText());

        return vi;
    }




}
