package com.dorledex.biocrotalandroid.Core;

import android.app.Application;
import android.content.Context;

/**
 * Da el contexto de la aplicacion a las clases que no tienen uno (BD, archivos, sincronizacion).
 */
public class BioCrotalAndroidApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
