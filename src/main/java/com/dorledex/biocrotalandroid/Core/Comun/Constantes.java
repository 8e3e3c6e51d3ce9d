/*
 * Holds constants shared across the app: synchronization service settings, file names and the
 * export extension, plus enums for sort direction, crotal sort key, animal type and license state.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

public class Constantes {

    public static final int ID_PROGRAM = 84;
    public static final String SYNCHRO_SERVICE_USER = "BCAndroid";
    public static final String SYNCHRO_SERVICE_PASS = "<SYNCHRO_SERVICE_PASSWORD>";
    public static final int SYNCHRO_SERVICE_PORT = 2121;

    public static final String DIRECTORIO_UPLOAD = "/upload";

    public static final String EXTENSION_ARCHIVOS_EXPORTACION = "txt";
    public static final String PREFIJO_ARCHIVO_ENTRADA = "_";

    public static final String PREFIJO_ARCHIVO_SALIDA_NO_COMPLETADA = ".";

    public static final String NOMBRE_ARCHIVO_ID_OP_ENTRADAS = "opEntradas.txt";
    public static final String NOMBRE_ARCHIVO_ID_OP_COMPENT = "opCompEnt.txt";
    public static final String NOMBRE_ARCHIVO_ID_OP_SALIDAS = "opSalidas.txt";
    public static final String NOMBRE_ARCHIVO_ID_SORTIDES = "idSortides.txt";
    public static final String NOMBRE_ARCHIVO_TRATAMIENTOS = "tracta.txt";

    /**
     * Sort direction.
     */
    public enum EAscDesc
    {
        asc,
        desc
    }

    /**
     * Fields a crotal list can be sorted by.
     */
    public enum EOrdenarCrotalPor
    {
        NInterno
        ,NCrotal
        ,FNacimiento
    }

    public enum  ETipoAnimal {

        Macho
        , Hembra
        , Vacio
    }

    /**
     * Possible results of a license check. SinDeterminar is the first constant, with ordinal 0.
     */
    public enum  EEstadosYErroresLicencia {
        SinDeterminar
        , LicenciaExpirada
        , ErrorInterno
        , NumLicenciasSuperado
        , CodigoIncorrectoLicenciaExpirada
        , LicenciaSinConexion30Pasados
        , LicenciaSinConexionConAviso
        , LicenciaActiva
        , SinConexionInternet
        , ServidorNoDisponible
        , SinLicenciaActiva
    }
}
