/*
 * Keeps a set of system properties in memory as typed fields, each read and written through plain
 * accessors, with one public String name constant per field. The nine constants match the nine
 * fields one to one, but nothing in this class uses them. Defaults put a new instance in the Demo
 * profile with zero downloads, empty strings for the generated key and application id, null
 * licence values, and the creation time as the previous system date.
 */
package com.dorledex.biocrotalandroid.Core.Model;

import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;

import java.util.Date;

/**
 * Clase con propiedades del sistema para marcar el perfil de usuario
 * y algunos datos propios.
 */
public class SistemaEntity extends BaseEntity
{
    /**
     * String property names with no role inside this class; PROPIEDAD_FECHA_SERVIDOR_LIC
     * corresponds to mFechaServidor, and PROPIEDAD_FECHA_ANTERIOR_SISTEMA to
     * mFechaAnteriorSistema.
     */
    public static final String PROPIEDAD_PERFIL_USUARIO = "PerfilUsuario";
    public static final String PROPIEDAD_CLAVE_GENERADA = "ClaveGenerada";
    public static final String PROPIEDAD_TOTAL_DESCARGAS = "TotalDescargas";
    public static final String PROPIEDAD_KEY_LICENCIA = "KeyLic";
    public static final String PROPIEDAD_FECHA_INICIO_LIC = "FechaInicioLic";
    public static final String PROPIEDAD_FECHA_FIN_LIC = "FechaFinLic";
    public static final String PROPIEDAD_FECHA_SERVIDOR_LIC = "FechaServidorLic";
    public static final String PROPIEDAD_FECHA_ANTERIOR_SISTEMA = "FechaAntSistema";
    public static final String PROPIEDAD_ID_APLICACION = "IdAplicacion";

    private GestorRegistroApp.ETipoUsuario mPerfilUsuario = GestorRegistroApp.ETipoUsuario.Demo;
    private String mClaveGenerada = "";
    private int mTotalDescargas = 0;
    private String mIdAplicacion = "";
    /**
     * Starts as null, while mClaveGenerada and mIdAplicacion start as "", so getKeyLicencia needs
     * a null check that those two getters do not.
     */
    private String mKeyLicencia = null;
    /**
     * The three licence and server dates start as null and stay null until their setters run; the
     * setters store the caller's Date reference without copying it.
     */
    private Date mFechaInicioLicencia = null;
    private Date mFechaFinLicencia = null;
    private Date mFechaServidor = null;
    /**
     * Evaluated once per instance when it is created, so each new object starts with whatever
     * Utils.obtenerFechaActual returns at that moment rather than null.
     */
    private Date mFechaAnteriorSistema = Utils.obtenerFechaActual();

    public GestorRegistroApp.ETipoUsuario getPerfilUsuario()
    {
        return mPerfilUsuario;
    }

    public void setPerfilUsuario(GestorRegistroApp.ETipoUsuario perfilUsuario)
    {
        this.mPerfilUsuario = perfilUsuario;
    }

    public String getClaveGenerada()
    {
        return mClaveGenerada;
    }

    public void setClaveGenerada(String claveGenerada)
    {
        this.mClaveGenerada = claveGenerada;
    }

    public int getTotalDescargas()
    {
        return mTotalDescargas;
    }

    public void setTotalDescargas(int totalDescargas)
    {
        this.mTotalDescargas = totalDescargas;
    }

    public String getIdAplicacion()
    {
        return mIdAplicacion;
    }

    public void setIdAplicacion(String idAplicacion)
    {
        mIdAplicacion = idAplicacion;
    }

    public String getKeyLicencia()
    {
        return mKeyLicencia;
    }

    public void setKeyLicencia(String keyLicencia)
    {
        mKeyLicencia = keyLicencia;
    }


    public void setFechaInicioLicencia(Date fechaInicioLicencia)
    {
        mFechaInicioLicencia = fechaInicioLicencia;
    }

    public Date getFechaInicioLicencia()
    {
        return mFechaInicioLicencia;
    }


    public void setFechaFinLicencia(Date fechaFinLicencia)
    {
        mFechaFinLicencia = fechaFinLicencia;
    }

    public Date getFechaFinLicencia()
    {
        return mFechaFinLicencia;
    }

    public void setFechaServidor(Date fecha)
    {
        mFechaServidor = fecha;
    }

    public Date getFechaServidor()
    {
        return mFechaServidor;
    }


    public void setFechaAnteriorSistema(Date fechaAnterior)
    {
        mFechaAnteriorSistema = fechaAnterior;
    }

    public Date getFechaAnteriorSistema()
    {
        return mFechaAnteriorSistema;
    }

    /**
     * Adds one to the int counter with no upper bound, so at Integer.MAX_VALUE the next call wraps
     * it to Integer.MIN_VALUE. For example, 2 becomes 3.
     */
    public void incremetarDescargas()
    {
        mTotalDescargas++;
    }
}
