/*
 * Static helpers for dates, numbers and weight text. Dates are parsed and formatted in
 * day/month/year, a caller-given pattern, or year-month-day form under the default locale. Other
 * helpers pull the leading integer out of text and check or truncate weight strings. Every call
 * builds its own formatter, so no formatter instance is shared.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "MyActivity";

    /**
     * Returns today at midnight in the default time zone, for comparisons by date alone.
     */
    public static Date obtenerFechaActual() {
        Date date;
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 0);          // poner la hora a cero
        calendar.set(Calendar.MINUTE, 0);               // poner los minutos a cero
        calendar.set(Calendar.SECOND, 0);               // poner los segundos a cero
        calendar.set(Calendar.MILLISECOND, 0);          // poner los milisegundos a cero

        date = calendar.getTime();

        return date;
    }

    /**
     * Returns null for null, empty or unparseable text, and the parse error is only printed.
     * SimpleDateFormat is lenient by default, so out-of-range days roll over rather than failing.
     */
    public static Date obtenerFecha(String fechaTexto) {
        Date startDate = null;

        if (fechaTexto != null && !fechaTexto.isEmpty()) {
            SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            try {
                startDate = formatoDelTexto.parse(fechaTexto);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return startDate;
    }

    public static Date obtenerFecha(String formato, String fechaTexto) {
        Date startDate = null;

        if (fechaTexto != null && !fechaTexto.isEmpty()) {
            SimpleDateFormat formatoDelTexto = new SimpleDateFormat(formato, Locale.getDefault());

            try {
                startDate = formatoDelTexto.parse(fechaTexto);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return startDate;
    }

    public static String obtenerFecha(Date fecha) {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return formatoDelTexto.format(fecha);
    }

    /**
     * Formats as year-month-day and logs the text before returning it.
     */
    public static String obtenerFechaBBDD(Date fecha) {
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Log.d(TAG, formatoDelTexto.format(fecha));
        return formatoDelTexto.format(fecha);
    }

    public static boolean isEmptyOrNull(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Reads only leading digits: "12abc" gives 12, while "abc12" and "" give 0. A digit run too
     * long for an int makes parseInt throw, and that exception is not caught here.
     */
    public static int extraerEntero(String str) {
        int devolver = 0;

        Pattern pattern = Pattern.compile("^[0-9]+");
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            devolver = Integer.parseInt(matcher.group());
        }

        return devolver;
    }

    /**
     * True for null, empty or any text that parses to zero, such as "0.00". Text that fails to
     * parse counts as not empty.
     */
    public static boolean esPesoVacio(String peso) {
        boolean devolver = (peso == null) || (peso.isEmpty());


        if (!devolver) {
            try {
                devolver = (Float.parseFloat(peso) == 0.f);
            } catch (Exception ex) {
                // Nothing to do
            }
        }

        return devolver;
    }

    public static String procesarPeso(String peso) {
        if (esPesoVacio(peso)) {
            return "";
        }

        float f = 0.0f;

        try {
            f = Float.parseFloat(peso);
        } catch (Exception ex) {
            // Nothing to do
        }
        // The cast truncates toward zero: "12.9" gives "12" and "-3.7" gives "-3". Non-empty text
        // that fails to parse gives "0".
        int i = (int) f;
        return Integer.toString(i);
    }
}
