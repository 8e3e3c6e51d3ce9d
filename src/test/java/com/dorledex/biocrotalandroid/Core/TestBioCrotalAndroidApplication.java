package com.dorledex.biocrotalandroid.Core;

import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;

import java.lang.reflect.Field;

/**
 * The application Robolectric builds for every test and run (it picks up the "Test" class beside the real one).
 * Each test has a new database, while static fields live on between tests: the system data singleton,
 * which caches the database's row, starts again.
 */
public class TestBioCrotalAndroidApplication extends BioCrotalAndroidApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field instancia = GestorDatosSistema.class.getDeclaredField("mGestorDatosSistema");
            instancia.setAccessible(true);
            instancia.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
