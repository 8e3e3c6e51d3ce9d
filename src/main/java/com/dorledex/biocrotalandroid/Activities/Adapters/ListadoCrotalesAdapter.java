/*
 * Shows CrotalEntity rows in five columns: a 1-based row number, the crotal, the intern value, the
 * animal type and the current age in months. setData replaces the content. getView fills a row and
 * paints it by parity: odd positions get the odd-line color and even ones get white. parpadeo
 * flashes a row already on screen by painting the selected color at once. A background thread then
 * waits and asks the activity's UI thread to repaint the same parity color getView would give, so
 * the two methods must keep the same color rule.
 */
package com.dorledex.biocrotalandroid.Activities.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.R;

import java.util.List;

public class ListadoCrotalesAdapter extends ArrayAdapter<CrotalEntity> {

    /**
     * Obtained once in the constructor and used by getView to inflate new rows.
     */
    private LayoutInflater mInflater;

    public ListadoCrotalesAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<CrotalEntity> data) {
        // Clearing before adding makes setData a full replacement; passing null leaves the list
        // empty.
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    // Briefly highlights the row, then restores its alternating background color
    public void parpadeo(final Activity activity, View convertView, final int position) {
        // The view passed in is expected to be a row built by getView from listview_row_crotal,
        // since these ids are looked up in it. The references are final so the Runnable below can
        // reach them from the other thread.
        final TextView textNum = (TextView) convertView.findViewById(R.id.listview_row_crotales_num);
        final TextView textCrotal = (TextView) convertView.findViewById(R.id.listview_row_crotales_crotal);
        final TextView texInterno = (TextView) convertView.findViewById(R.id.listview_row_crotales_interno);
        final TextView texTipo = (TextView) convertView.findViewById(R.id.listview_row_crotales_tipo);
        final TextView texEdad = (TextView) convertView.findViewById(R.id.listview_row_crotales_edad);

        // Setting the highlight touches views, so parpadeo has to be called on the UI thread, as
        // Android requires for view changes.
        textNum.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
        textCrotal.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
        texInterno.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
        texTipo.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.colorLineaSeleccionadaListViewCrotales));
        texEdad.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.colorLineaSeleccionadaListViewCrotales));

        // The 100 ms pause runs on this thread, so the UI thread draws the highlight meanwhile and
        // only the restore is queued on it.
        new Thread() {
            public void run() {
                try {
                    // An interrupt only cuts the pause short; the restore is still posted
                    // afterwards.
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
                try { activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // This uses the same parity rule as getView: position 3 gets the odd-line
                        // color and position 4 gets white. The parity comes from the position
                        // argument, not from whatever the view shows by the time this runs.
                        if (position%2 != 0) {
                            textNum.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorLineaImparListViewCrotales));
                            textCrotal.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorLineaImparListViewCrotales));
                            texInterno.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorLineaImparListViewCrotales));
                            texTipo.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorLineaImparListViewCrotales));
                            texEdad.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorLineaImparListViewCrotales));
                        } else {
                            textNum.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
                            textCrotal.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
                            texInterno.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
                            texTipo.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
                            texEdad.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.white));
                        }
                    }});
                } catch (Exception e) {}
            }
        }.start();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list view has no recycled row to reuse. A reused row
            // keeps its previous texts and colors until the code below overwrites them.
            convertView = mInflater.inflate(R.layout.listview_row_crotal, null);
        }

        CrotalEntity item = getItem(position);

        TextView textNum = (TextView) convertView.findViewById(R.id.listview_row_crotales_num);
        TextView textCrotal = (TextView) convertView.findViewById(R.id.listview_row_crotales_crotal);
        TextView texInterno = (TextView) convertView.findViewById(R.id.listview_row_crotales_interno);
        TextView texTipo = (TextView) convertView.findViewById(R.id.listview_row_crotales_tipo);
        TextView texEdad = (TextView) convertView.findViewById(R.id.listview_row_crotales_edad);

        // The number column is 1-based, so position 0 shows "1".
        textNum.setText(Integer.toString(position+1));
        textCrotal.setText(item.getCrotal());
        texInterno.setText(item.getIntern());
        texTipo.setText(item.getTipusAnimal());
        // The age is converted to text because setText with an int would treat the number as a
        // string resource id.
        texEdad.setText(Integer.toString(item.getMesesEdadActual()));

        // Both branches set all five columns, so a recycled row never keeps the background of its
        // earlier position. For example, a white row reused at position 1 turns to the odd-line
        // color.
        if (position%2 != 0) {
            textNum.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaImparListViewCrotales));
            textCrotal.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaImparListViewCrotales));
            texInterno.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaImparListViewCrotales));
            texTipo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaImparListViewCrotales));
            texEdad.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorLineaImparListViewCrotales));
        } else {
            textNum.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            textCrotal.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            texInterno.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            texTipo.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            texEdad.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        return convertView;
    }



}
