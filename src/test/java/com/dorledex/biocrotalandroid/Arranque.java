/*
 * Starts the app the way the launcher would and records what its first screen shows. The launch
 * intent comes from the package manager, its component class is loaded by name, and that activity
 * is taken through its full setup with the intent. The main looper then runs until a dialog
 * appears or the wait ends. The visible texts are printed, the window and any showing dialog are
 * drawn into one bitmap, the next started activity is reported, and the bitmap is written as a
 * PNG.
 */
package com.dorledex.biocrotalandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn -q test -Dtest=Arranque): starts the launcher activity that the manifest
 * names, as Android would, lets its background work finish, prints what the screen shows and writes
 * target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    @SuppressWarnings("unchecked")
    public void arrancar() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        // Unchecked cast: the launcher component is taken to be an Activity.
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
        Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().get();
        // At most 200 passes of 50 ms, about 10 s; it stops early once a dialog exists and goes on
        // without failing if none appears.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View pantalla = actividad.getWindow().getDecorView();
        System.out.println("Pantalla: " + actividad.getTitle());
        imprimirTextos(pantalla, "  ");
        // NATIVE graphics mode renders real pixels. The configured screen is 360x640 dp at xhdpi,
        // a density of 2, so 720x1280 px.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        pantalla.draw(lienzo);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            View vistaDialogo = dialogo.getWindow().getDecorView();
            System.out.println("Diálogo:");
            imprimirTextos(vistaDialogo, "  ");
            // Centers the dialog by shifting half the size difference, e.g. a 600 px wide dialog
            // on a 720 px screen moves 60 px right.
            lienzo.translate((pantalla.getWidth() - vistaDialogo.getWidth()) / 2f, (pantalla.getHeight() - vistaDialogo.getHeight()) / 2f);
            vistaDialogo.draw(lienzo);
        }
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        if (siguiente != null)
            System.out.println("Abre: " + siguiente.getComponent().getShortClassName());
        // The path is relative to the working directory; FileOutputStream throws if target does
        // not exist.
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }

    /**
     * Skips invisible and gone views together with their subtrees. Any TextView subclass prints
     * its text, or its hint in brackets when empty, so a null hint prints "[null]". The indent
     * never grows, so nesting is not shown.
     */
    private static void imprimirTextos(View vista, String sangria) {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String contenido = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
            System.out.println(sangria + vista.getClass().getSimpleName() + ": " + contenido);
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                imprimirTextos(((ViewGroup) vista).getChildAt(i), sangria);
        }
    }
}
