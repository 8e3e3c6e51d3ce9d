/*
 * Fetches the list of explotaciones from BD on a background thread, with no filter parameters. On
 * start it loads only when a content change is pending, so the first load must be forced with
 * forceLoad. Stopping the loader cancels any load still running.
 */
package com.dorledex.biocrotalandroid.Core.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.BaseEntity;

import java.util.List;

public class ListadoExplotacionesLoader extends AsyncTaskLoader<List<? extends BaseEntity>> {
    private Context mContext;
    private final static String TAG = "ListExplLoader";

    public ListadoExplotacionesLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<? extends BaseEntity> loadInBackground() {
        Log.d(TAG, "loadInBackground");
        BD bd = new BD(mContext);
        return bd.obtenerExplotaciones();
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
