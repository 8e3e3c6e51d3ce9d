package com.dorledex.biocrotalandroid.Core;

import android.compat.Compatibility;

import com.dorledex.biocrotalandroid.Core.Comun.GestorDatosSistema;

import java.lang.reflect.Field;

/**
 * The application Robolectric builds for every test and run (it picks up the "Test" class beside the real one).
 * - Robolectric counts every compatibility change as enabled whatever the manifest's targetSdk; Android, for this
 *   app's targetSdk 29, keeps toasts with their view (CHANGE_TEXT_TOASTS_IN_THE_SYSTEM is enabled from 30 on),
 *   which BioCrotalActivityBase.showToast uses.
 * - Each test has a new database, while static fields live on between tests: the system data singleton,
 *   which caches the database's row, starts again.
 */
public class TestBioCrotalAndroidApplication extends BioCrotalAndroidApplication {

    private static final long CHANGE_TEXT_TOASTS_IN_THE_SYSTEM = 147798919L;

    @Override
    public void onCreate() {
        super.onCreate();
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != CHANGE_TEXT_TOASTS_IN_THE_SYSTEM;
            }
        });
        try {
            Field instancia = GestorDatosSistema.class.getDeclaredField("mGestorDatosSistema");
            instancia.setAccessible(true);
            instancia.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
