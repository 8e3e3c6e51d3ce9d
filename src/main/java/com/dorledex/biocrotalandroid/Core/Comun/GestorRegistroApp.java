package com.dorledex.biocrotalandroid.Core.Comun;

import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes.EEstadosYErroresLicencia;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.Core.Synchro.NetHelper;
import com.dorledex.biocrotalandroid.Core.WS.ClienteWSBioOne;
import com.dorledex.biocrotalandroid.R;

import java.util.Date;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class GestorRegistroApp
{
  public class Resultado
  {
    public String mensaje;
    public EEstadosYErroresLicencia estado;
  }

  public enum ETipoUsuario
  {
    Demo,
    Comercial,
    ComercialReducido,
  }

  private static final String TAG = "GestorRegistroApp";

  private static final String SUFIJO_APP = "A";
  private static final int PASS_GEN_SEED = 1000000000;
  private static final int MAXIMO_DESCARGAS_USUARIO_DEMO = 5;

  private static GestorRegistroApp mGestorRegistroApp;
  private GestorRegistroApp()
  {

  }

  public static GestorRegistroApp getInstance()
  {
    if (mGestorRegistroApp == null)
    {
      mGestorRegistroApp = new GestorRegistroApp();
    }

    return mGestorRegistroApp;
  }

  private Resultado chequearErroresWebServiceLicencia(ClienteWSBioOne.ResultadoLicenciaWS resultado)
  {
    Resultado errorResultado = null;

    if (resultado == null)
    {
      Log.d(TAG, "chequearErroresWebServiceLicencia - ServidorNoDisponible.");

      errorResultado = new Resultado();
      errorResultado.estado = EEstadosYErroresLicencia.ServidorNoDisponible;
      errorResultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_wsbioone_error_servidor_no_disponible);
    }
    else if (resultado.getExistenErrores())
    {
      errorResultado = new Resultado();

      switch (resultado.getError())
      {
        case 1:
          Log.d(TAG, "chequearErroresWebServiceLicencia - WSError 1 - ErrorInterno.");
          errorResultado.estado = EEstadosYErroresLicencia.ErrorInterno;
          errorResultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_wsbioone_error1_interno);
          break;
        case 2:
          Log.d(TAG, "chequearErroresWebServiceLicencia - WSError 2 - NumLicenciasSuperado.");
          errorResultado.estado = EEstadosYErroresLicencia.NumLicenciasSuperado;
          errorResultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_wsbioone_licencias_superadas);

          // Con el número de licencias superado se eliminan los datos de la licencia local.
          eliminarDatosLicencia();
          break;
        case 3:
          Log.d(TAG, "chequearErroresWebServiceLicencia - WSError 3 - CodigoIncorrectoLicenciaExpirada.");
          errorResultado.estado = EEstadosYErroresLicencia.CodigoIncorrectoLicenciaExpirada;
          errorResultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_wsbioone_codigo_incorrecto);

          // Si se recibe desde el WS un error de Código Incorrecto (una Licencia Expirada desde nuestro punto de vista) ésta será eliminada.
          eliminarDatosLicencia();
          break;
        case 0:
        default:
          Log.d(TAG, "chequearErroresWebServiceLicencia - WSError 0 y otros - ErrorInterno.");
          errorResultado.estado = EEstadosYErroresLicencia.ErrorInterno;
          errorResultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_wsbioone_error0_interno);
          break;
      }
    }

    return errorResultado;
  }

  private Resultado chequearValidezFechasLicencia(SistemaEntity sistemaEntity)
  {
    Resultado resultado = null;

    Date fechaActual = Utils.obtenerFechaActual();

    // Validación de la Fecha Actual vs la Fecha de Inicio de Suscripción y la Fecha Final de Suscripción.
    if (fechaActual.after(sistemaEntity.getFechaFinLicencia()))
    {
      Log.d(TAG, "chequearValidezFechasLicencia - fechaActual > FechaFinLicencia.");

      resultado = new Resultado();
      resultado.estado = EEstadosYErroresLicencia.LicenciaExpirada;
      resultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_licencia_expirada);

      // Una licencia que haya expirado la borraremos.
      eliminarDatosLicencia();
    }
    else if (fechaActual.before(sistemaEntity.getFechaInicioLicencia()))
    {
      Log.d(TAG, "chequearValidezFechasLicencia - fechaActual < FechaInicioLicencia.");

      resultado = new Resultado();
      resultado.estado = EEstadosYErroresLicencia.LicenciaExpirada;
      resultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_licencia_expirada);

      // Una licencia que haya expirado la borraremos.
      eliminarDatosLicencia();
    }

    // Validación de la Fecha Actual vs la Fecha de Última Aplicación en local.
    if ((resultado == null) && (fechaActual.before(sistemaEntity.getFechaAnteriorSistema())))
    {
      Log.d(TAG, "chequearValidezFechasLicencia - fechaActual < FechaActualAnterior.");

      resultado = new Resultado();
      resultado.estado = EEstadosYErroresLicencia.LicenciaExpirada;
      resultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_licencia_expirada);

      // Al cambiar la fecha del sistema del dispositivo, cambiaremos la licencia de usuario a usuario DEMO y
      // guardaremos la nueva fecha para no perder la referencia y tener controladas las modificaciones de la fecha del sistema.
      eliminarDatosLicencia();
      guardarFechaActualSistema();
    }

    return resultado;
  }

  private void eliminarDatosLicencia()
  {
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
    sistemaEntity.setKeyLicencia(null);
    sistemaEntity.setFechaInicioLicencia(null);
    sistemaEntity.setFechaFinLicencia(null);
    sistemaEntity.setFechaServidor(null);
    sistemaEntity.setPerfilUsuario(ETipoUsuario.Demo);
    GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);
  }

  private void guardarDatosLicencia(String claveLicencia, Date fechaInicioLicencia, Date fechaFinLicencia, Date fechaActualServidor)
  {
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
    sistemaEntity.setKeyLicencia(claveLicencia);
    sistemaEntity.setFechaInicioLicencia(fechaInicioLicencia);
    sistemaEntity.setFechaFinLicencia(fechaFinLicencia);
    sistemaEntity.setFechaServidor(fechaActualServidor);
    sistemaEntity.setPerfilUsuario(ETipoUsuario.Comercial);
    GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);
  }

  public boolean superadoMaximoNumeroDescargas()
  {
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();

    if (sistemaEntity.getPerfilUsuario() != GestorRegistroApp.ETipoUsuario.Demo)
    {
      // El usuario no es demo.
      Log.d(getClass().getName(),"Usuario no demo");
      return false;
    }

    return (sistemaEntity.getTotalDescargas() > MAXIMO_DESCARGAS_USUARIO_DEMO);
  }

  public ETipoUsuario obtenerTipoUsuarioSistema()
  {
    return GestorDatosSistema.getInstance().getSistemaEntity().getPerfilUsuario();
  }


  public void guardarFechaActualSistema()
  {
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
    sistemaEntity.setFechaAnteriorSistema(Utils.obtenerFechaActual());
    GestorDatosSistema.getInstance().setSistemaEntity(sistemaEntity);
  }

  public Date[] obtenerFechasLicencia()
  {
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();

    Date[] fechasLicencia = {sistemaEntity.getFechaInicioLicencia(), sistemaEntity.getFechaFinLicencia()};

    return fechasLicencia;
  }

  public Resultado activarLicencia(String codigoLicencia)
  {
    Resultado resultado;

    ClienteWSBioOne clienteWSBioOne = new ClienteWSBioOne();
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();

    if (!NetHelper.isInternetConnected())
    {
      // Sin conexión con Internet...

      resultado = new Resultado();
      resultado.estado = EEstadosYErroresLicencia.SinConexionInternet;
      resultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_activacion_licencia_sin_internet);

      return resultado;
    }
    else
    {
      // ... o con Internet.
      ClienteWSBioOne.ResultadoLicenciaWS resultadoLicenciaWS = clienteWSBioOne.getLicencia(codigoLicencia, sistemaEntity.getIdAplicacion(), Integer.toString(84));

      resultado = chequearErroresWebServiceLicencia(resultadoLicenciaWS);
      if (resultado != null) return resultado;

      // La validación nos ha devuelto los datos de la licencia convenientemente validados.
      // Actualizo los datos de la licencia suministrados por el WS.
      sistemaEntity.setFechaInicioLicencia(resultadoLicenciaWS.getFechaInicioSuscripcion());
      sistemaEntity.setFechaFinLicencia(resultadoLicenciaWS.getFechaFinSuscripcion());
      sistemaEntity.setFechaServidor(resultadoLicenciaWS.getFechaActualServidor());

      guardarDatosLicencia(codigoLicencia, resultadoLicenciaWS.getFechaInicioSuscripcion(), resultadoLicenciaWS.getFechaFinSuscripcion(), resultadoLicenciaWS.getFechaActualServidor());

      // Validación de la Fecha Actual vs la Fecha de Inicio de Suscripción, la Fecha Final de Suscripción y la Fecha Anterior del Sistema (guardada en local por la última vez que se usó la app).
      resultado = chequearValidezFechasLicencia(sistemaEntity);
      if (resultado != null) return resultado;
    }

    // Guardo la fecha actual como referencia para detectar cambios en la fecha del sistema.
    guardarFechaActualSistema();

    resultado = new Resultado();
    resultado.estado = EEstadosYErroresLicencia.LicenciaActiva;

    return resultado;
  }

  public Resultado comprobarLicencia()
  {
    Resultado resultado = null;

    ClienteWSBioOne clienteWSBioOne = new ClienteWSBioOne();
    SistemaEntity sistemaEntity = GestorDatosSistema.getInstance().getSistemaEntity();
    Date fechaActual = Utils.obtenerFechaActual();

    String mensajeAviso = "";

    // Validación de los valores involucrados del objeto almacenado en memoria de los datos del Sistema...
    if ((Utils.isEmptyOrNull(sistemaEntity.getKeyLicencia())) ||
      (sistemaEntity.getFechaInicioLicencia() == null) ||
      (sistemaEntity.getFechaFinLicencia() == null) ||
      (sistemaEntity.getFechaServidor() == null))
    {
      resultado = new Resultado();
      resultado.estado = EEstadosYErroresLicencia.SinLicenciaActiva;
      resultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_licencia_no_activa);

      eliminarDatosLicencia();

      return resultado;
    }
    else
    {
      // ... si los datos del Sistema en memoria son correctos veo si tengo conexión o no con Internet.

      if (NetHelper.isInternetConnected())
      {
        // Si tengo conexión con Internet compruebo con el WS que la licencia sea válida.
        ClienteWSBioOne.ResultadoLicenciaWS resultadoLicenciaWS = clienteWSBioOne.getLicencia(sistemaEntity.getKeyLicencia(), sistemaEntity.getIdAplicacion(), Integer.toString(84));

        resultado = chequearErroresWebServiceLicencia(resultadoLicenciaWS);
        if (resultado != null) return resultado;

        // Actualizo los datos de la fecha de inicio de suscripcion, la fecha final suscripción y la fecha actual del servidor.
        sistemaEntity.setFechaInicioLicencia(resultadoLicenciaWS.getFechaInicioSuscripcion());
        sistemaEntity.setFechaFinLicencia(resultadoLicenciaWS.getFechaFinSuscripcion());
        sistemaEntity.setFechaServidor(resultadoLicenciaWS.getFechaActualServidor());

        guardarDatosLicencia(sistemaEntity.getKeyLicencia(), resultadoLicenciaWS.getFechaInicioSuscripcion(), resultadoLicenciaWS.getFechaFinSuscripcion(), resultadoLicenciaWS.getFechaActualServidor());

      }
      else
      {
        // Sin conexión con Internet se puede seguir trabajando hasta 30 días desde la última validación con el servidor;
        // cuando quedan menos de 9 días se avisa al usuario.
        DateTime fechaActualJoda = new DateTime(fechaActual);
        DateTime fechaServidorActualJoda = new DateTime(sistemaEntity.getFechaServidor());
        Days diasFinal = Days.daysBetween(fechaServidorActualJoda, fechaActualJoda);
        int dias = 30 - diasFinal.getDays();

        if (dias < 0)
        {
          resultado = new Resultado();
          resultado.estado = EEstadosYErroresLicencia.LicenciaSinConexion30Pasados;
          resultado.mensaje = BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_licencia_sin_conexion_30_superados);

          return resultado;
        }
        else
        {
          if (dias < 9)
          {
            mensajeAviso = String.format(BioCrotalAndroidApplication.getAppContext().getString(R.string.msg_error_licencia_sin_conexion_aviso), dias);
          }
        }
      }

      // Validación de la Fecha Actual vs la Fecha de Inicio de Suscripción, la Fecha Final de Suscripción y la Fecha Anterior del Sistema (guardada en local por la última vez que se usó la app).
      resultado = chequearValidezFechasLicencia(sistemaEntity);
      if (resultado != null) return resultado;
    }

    // Guardo la fecha actual como referencia para detectar cambios en la fecha del sistema.
    guardarFechaActualSistema();

    Resultado resultadoFinal = new Resultado();

    if (Utils.isEmptyOrNull(mensajeAviso))
    {
      resultadoFinal.estado = EEstadosYErroresLicencia.LicenciaActiva;
    }
    else
    {
      resultadoFinal.estado = EEstadosYErroresLicencia.LicenciaSinConexionConAviso;
      resultadoFinal.mensaje = mensajeAviso;
    }

    return resultadoFinal;
  }

  public static String generarCodigoClave()
  {
    Random generator;
    generator = new Random();

    String longId = "";

    // Se repite hasta obtener un número de al menos 8 cifras.
    while (longId.length() < 8)
    {
      float randomFloat = (float)Math.abs((generator.nextFloat() * (2f * PASS_GEN_SEED) - PASS_GEN_SEED));
      longId = Integer.toString((int) randomFloat);
    }
    longId += SUFIJO_APP;

    return longId;
  }

  public static boolean comprobarClaveRegistro(String idAplicacion, String claveSuministrada)
  {
    Log.d(TAG, "comprobarClaveRegistro");

    String claveGenerada = "" +
      idAplicacion.substring(2, 3) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(0, 1)) * Integer.valueOf(idAplicacion.substring(5, 6))) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(1, 2)) * Integer.valueOf(idAplicacion.substring(3, 4))) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(0, 1)) * Integer.valueOf(idAplicacion.substring(5, 6)) * Integer.valueOf(idAplicacion.substring(4, 5))) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(6, 7)) + Integer.valueOf(idAplicacion.substring(7, 8)));

    if (claveGenerada.equals(claveSuministrada))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static boolean comprobarClaveRegistroSinLector(String idAplicacion, String claveSuministrada)
  {
    String claveGenerada = "" +
      idAplicacion.substring(4, 5) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(1, 2)) * Integer.valueOf(idAplicacion.substring(5, 6))) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(3, 4)) * Integer.valueOf(idAplicacion.substring(3, 4))) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(0, 1)) * (Integer.valueOf(idAplicacion.substring(1, 2)) * Integer.valueOf(idAplicacion.substring(4, 5)))) +
        Integer.toString(Integer.valueOf(idAplicacion.substring(3, 4)) + Integer.valueOf(idAplicacion.substring(7, 8)));

    if (claveGenerada.equals(claveSuministrada))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
