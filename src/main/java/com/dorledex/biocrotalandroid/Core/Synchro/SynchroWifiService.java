package com.dorledex.biocrotalandroid.Core.Synchro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Comun.Constantes;
import com.dorledex.biocrotalandroid.Core.Comun.GestorArchivosExportacion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class SynchroWifiService extends Service implements Runnable {
  public static final String ESTADO_SERVER_INICIADO_ESCUCHANDO = "servidor_iniciado_escuchando";
  public static final String ESTADO_SERVER_CLIENTE_CONECTADO = "servidor_cliente_conectado";
  public static final String ESTADO_SERVER_RECIBIENDO_ARCHIVOS = "servidor_recibiendo_archivos";
  public static final String ESTADO_SERVER_ENVIANDO_ARCHIVOS = "servidor_enviando_archivos";
  public static final String ESTADO_SERVER_FIN_TRANSFERENCIA = "servidor_fin_transferencia";
  /**
   * Descritor de log para esta clase.
   */
  private static final String TAG = "SynchroWifiService";
  /**
   * Tamaño del buffer para controlar los mensajes recibidos desde el cliente.
   */
  private static final int TAM_INPUT_STREAM_BUFFER = 4096;
  /**
   * Para gestionar al thread que controlará el socket y gestionará las comunicaciones con el cliente.
   */
  protected static Thread mServerThread = null;
  /**
   * Para saber hasta que punto se mentendrán con vida los threads.
   */
  protected volatile boolean mExit = false;
  /**
   * Para almacenar el socket que se utilizará para escuchar las comunicaciones entrantes.
   */
  protected ServerSocket mServerSocket;
  /**
   * Para controlar si el usuario se ha autentificado en el servidor.
   */
  private boolean mUserAuthenticated = false;
  /**
   * Para Binder con el servicio.
   */
  private final IBinder mBinder = new SynchroWifiService.LocalBinder();
  private static final String CMD_ERR_USUARIO_NO_AUTENTICADO = "NOLOGINUSER Usuario no autenticado.";
  private static final String CMD_ERR_COMANDO_NO_RECONOCIDO = "CMDUNKNOW Comando no reconocido.";
  private static final String CMD_ERR_USUARIO_CLAVE_INCORRECTOS = "ERRLOGIN Usuario o clave incorrecto.";
  private static final String CMD_RES_USUARIO_CLAVE_CORRECTOS = "LOGINOK";
  private static final String CMD_QUIT = "QUIT";
  private static final String CMD_LOGIN = "LOGIN";
  private static final String CMD_GET = "GET";
  private static final String CMD_PUT = "PUT";
  private static final String CMD_START_FILE = "START_FILE";
  private static final String CMD_END_FILE = "END_FILE";
  private static final String CMD_END = "END_CMD";

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "onStartCommand - Iniciando el servidor de sincronización.");
    arrancarServidor();
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    // Método principal para cerrar los threads y liberar recursos
    Log.d(TAG, "onDestroy - Cerrando todos los recursos.");
    mExit = true; // Para que se cierre el hilo
    try {
      if (mServerSocket != null) {
        Log.d(TAG, "Se cierra el socket de escucha del servidor de sincronización.");
        mServerSocket.close();
        mServerSocket = null;
      }
    } catch (IOException e) {
    }
    if (mServerThread != null) {
      mServerThread.interrupt();
      try {
        mServerThread.join(5000);
      } catch (InterruptedException e) {
      }
      mServerThread = null;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    arrancarServidor();
    return mBinder;
  }

  @Override
  public void run() {
    Log.d(TAG, "Servidor de sincronización en ejecución.");
    configurarUPLOAD();
    if (!NetHelper.isConnectedToLocalNetwork()) {
      Log.d(TAG, "El dispositivo no está conectado a una red local. No se puede arrancar el servidor.");
      return;
    }
    try {
      mServerSocket = new ServerSocket();
      mServerSocket.setReuseAddress(true);
      try {
        mServerSocket.bind(new InetSocketAddress(Constantes.SYNCHRO_SERVICE_PORT));
      } catch (SocketException e1) {
        // Intentamos conectar aleatoriamente en uno que no esté ocupado
        mServerSocket.bind(new InetSocketAddress(0));
      }
      // La dirección local solo se conoce si la conexión es Wi-Fi.
      InetAddress direccionLocal = NetHelper.getLocalInetAddress();
      String mensaje = "Servidor escuchando (" + (direccionLocal != null ? direccionLocal.getHostAddress() : "") + " : " + Integer.toString(mServerSocket.getLocalPort()) + ")";
      Log.d(TAG, mensaje);
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ESTADO_SERVER_INICIADO_ESCUCHANDO));
    } catch (IOException e2) {
      Log.d(TAG, "No se ha podido crear el socket del servidor. Posiblemente el puerto ya esté ocupado.");
      return;
    }

    try {
      while (!mExit) {
        Socket celSocket = mServerSocket.accept();
        Log.d(TAG, "Se ha establecido una conexión para la sincronización.");
        try {
          procesarDialogoCliente(celSocket);
        } finally {
          if ((celSocket != null) && !celSocket.isClosed()) {
            celSocket.close();
          }
        }
      }
      Log.d(TAG, "Cierre de la conexión por Cliente.");
    } catch (SocketException e3) {
      // SocketException se produce cuando se cierra el socket de escucha.
    } catch (Exception e) {
      Log.d(TAG, "Exception in mServerSocket.accept()", e);
    }
  }

  /**
   * Evento llamado cuando se arranca el servicio.
   */
  private void arrancarServidor() {
    // Arrancado y enlazado a la vez, o arrancado dos veces: sigue el hilo que ya escucha.
    if (mServerThread != null && mServerThread.isAlive()) {
      return;
    }
    Log.d(TAG, "Arranque del hilo del servidor de sincronización.");
    mServerThread = new Thread(this);
    mServerThread.start();
  }

  private void procesarDialogoCliente(Socket socket) {
    String lineaRecibida;
    // Cada conexión se autentica de nuevo.
    mUserAuthenticated = false;
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()), TAM_INPUT_STREAM_BUFFER);
      while (true) {
        lineaRecibida = in.readLine();
        if (lineaRecibida == null) {
          Log.d(TAG, "Cierre conexión. lineaRecibida == null.");
          return;
        }
        Log.d(TAG, "Cliente: " + lineaRecibida);
        procesarComando(socket, in, lineaRecibida);
        if (mExit) {
          return;
        }
      }
    } catch (IOException e) {
      Log.d(TAG, "Conexión finalizada");
    }
  }

  private void procesarComando(Socket socket, BufferedReader in, String lineaRecibida) throws IOException {
    String clave = "";
    String[] palabrasLineaRecibida = lineaRecibida.split(" ");
    if (palabrasLineaRecibida == null || palabrasLineaRecibida.length < 1) {
      Log.d(TAG, "No se ha especificado el comando.");
      enviarCadena(socket, CMD_ERR_COMANDO_NO_RECONOCIDO);
      return;
    }
    clave = palabrasLineaRecibida[0];
    if (clave.length() < 1) {
      Log.d(TAG, "Comando no reconocido.");
      enviarCadena(socket, CMD_ERR_COMANDO_NO_RECONOCIDO);
      return;
    }
    switch (clave) {
      case CMD_QUIT:
        Log.d(TAG, "CMD_QUIT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ESTADO_SERVER_FIN_TRANSFERENCIA));
        mExit = true;
        break;
      case CMD_LOGIN:
        Log.d(TAG, "CMD_LOGIN");
        // Indicar a la actividad que se ha conectado un cliente.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ESTADO_SERVER_CLIENTE_CONECTADO));
        // Autenticación del usuario
        String[] palabrasUsuarioClave = obtenerParametro(lineaRecibida).split(":");
        if (palabrasUsuarioClave == null || palabrasUsuarioClave.length < 1) {
          enviarCadena(socket, CMD_ERR_USUARIO_CLAVE_INCORRECTOS);
          return;
        }
        if ((palabrasUsuarioClave[0].length() < 1) || palabrasUsuarioClave.length < 2 || (palabrasUsuarioClave[1].length() < 1)) {
          // Stop si no vienen datos de usuario/clave
          enviarCadena(socket, CMD_ERR_USUARIO_CLAVE_INCORRECTOS);
          return;
        }
        if (palabrasUsuarioClave[0].equals("BCAndroid") && (palabrasUsuarioClave[1].equals("BCAndroid"))) {
          mUserAuthenticated = true;
          enviarCadena(socket, CMD_RES_USUARIO_CLAVE_CORRECTOS);
          return;
        } else {
          enviarCadena(socket, CMD_ERR_USUARIO_CLAVE_INCORRECTOS);
        }
        break;
      case CMD_PUT:
        // Se reciben los archivos de actualización de la BD.
        Log.d(TAG, "CMD_PUT (Se reciben los archivos de actualización de BD).");
        if (!mUserAuthenticated) {
          enviarCadena(socket, CMD_ERR_USUARIO_NO_AUTENTICADO);
          return;
        }
        // Indicar a la actividad que se han recibido archivos de actualización.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ESTADO_SERVER_RECIBIENDO_ARCHIVOS));
        String line = null;
        boolean continuar = true;
        StringBuilder stringBuilder = null;
        String nombreArchivo = "";
        boolean recibirContenidoArchivo = false;
        do {
          line = in.readLine();
          if (line == null) {
            Log.d(TAG, "Linea recibida null");
            continuar = false;
            break;
          }
          if (line.startsWith(CMD_END)) {
            Log.d(TAG, "CMD_END");
            if (recibirContenidoArchivo) {
              // Por algún error ha llegado un CMD_END antes que un CMD_END_FILE
              Log.d(TAG, "Recibido un CMD_END antes de un CMD_END_FILE");
            }
            continuar = false;
          } else {
            if (line.startsWith(CMD_START_FILE)) {
              // Inicio de archivo
              nombreArchivo = obtenerParametro(line);
              stringBuilder = new StringBuilder();
              Log.d(TAG, "CMD_START_FILE - " + nombreArchivo);
              recibirContenidoArchivo = true;
            } else {
              if (line.startsWith(CMD_END_FILE)) {
                // Cierre del archivo
                Log.d(TAG, "CMD_END_FILE - " + nombreArchivo);
                guardarArchivo(nombreArchivo, stringBuilder);
                recibirContenidoArchivo = false;
                nombreArchivo = "";
                stringBuilder = null;
              } else {
                if (recibirContenidoArchivo) {
                  // Puedo recibir el contenido del archivo.
                  Log.d(TAG, "CONTENIDO RECIBIDO (" + nombreArchivo + "): " + line);
                  stringBuilder.append(line).append(System.getProperty("line.separator"));
                }
              }
            }
          }
        } while (continuar);
        break;
      case CMD_GET:
        // Enviar salidas
        Log.d(TAG, "CMD_GET (Envío de los archivos de salida al cliente).");
        if (!mUserAuthenticated) {
          enviarCadena(socket, CMD_ERR_USUARIO_NO_AUTENTICADO);
          return;
        }
        // Indicar a la actividad que se están enviando los archivos de salida.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ESTADO_SERVER_ENVIANDO_ARCHIVOS));
        // Envío del archivo con las actualizaciones de salidas.
        boolean enviados = true;
        for (String rutaArchivo : obtenerNombreArchivosExportacion()) {
          try {
            enviarArchivo(socket, rutaArchivo);
          } catch (IOException e) {
            e.printStackTrace();
            enviados = false;
          }
        }
        enviarCadena(socket, CMD_END);
        // Los archivos solo se borran si todos se han enviado enteros.
        if (enviados) {
          GestorArchivosExportacion.eliminarArchivosGenerados();
        }
        break;
      default:
        enviarCadena(socket, CMD_ERR_COMANDO_NO_RECONOCIDO);
        break;
    }
  }


  /**
   * Obtiene una lista con todos los nombres de los archivos que existen en el directorio de exportación
   *
   * @return Retorna una lista con todos los nombres de los archivos que existen en el directorio de exportación
   */
  private List<String> obtenerNombreArchivosExportacion() {
    File directorio = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), "");
    List<String> resultado = new ArrayList<>();
    File[] ficheros = directorio.listFiles();
    if (ficheros == null) {
      return resultado;
    }
    for (File fichero : ficheros) {
      if (fichero.isFile()) {
        if (!fichero.getName().equals("idSortides.txt") && !fichero.getName().equals("opEntradas.txt") && !fichero.getName().equals("opSalidas.txt") && !fichero.getName().equals("opCompEnt.txt")) {
          if (!fichero.getName().substring(0, 1).equals(".")) {
            resultado.add(fichero.getName());
          }
        }
      }
    }
    return resultado;
  }

  private void enviarArchivo(Socket clienteSocket, String fichero) throws IOException {
    final PrintStream output = new PrintStream(clienteSocket.getOutputStream());
    Log.d(TAG, "CMD_START_FILE - " + fichero);
    output.println(CMD_START_FILE + " " + fichero);
    IProcesadorLineaArchivo ProcesarLinea = new IProcesadorLineaArchivo() {
      @Override
      public void procesarLinea(String linea) {
        Log.d(TAG, "enviando linea: " + linea);
        output.println(linea);
      }
    };
    boolean cargado = cargarArchivo(fichero, ProcesarLinea);
    Log.d(TAG, "CMD_END_FILE - " + fichero);
    output.println(CMD_END_FILE);
    output.flush();
    if (!cargado || output.checkError()) {
      throw new IOException("No se ha enviado entero " + fichero);
    }
  }

  public void enviarCadena(Socket clienteSocket, String cadena) throws IOException {
    PrintStream output = new PrintStream(clienteSocket.getOutputStream());
    // Enviar un comando con un parámetro determinado.
    output.println(cadena);
    output.flush();
  }

  private String obtenerParametro(String cadena) {
    if (cadena == null) {
      return "";
    }
    // Obtención del primer parámetro del comando
    int posEspacio = cadena.indexOf(' ');
    if (posEspacio == -1) {
      return "";
    }
    String parametro = cadena.substring(posEspacio + 1);
    // Se quitan los espacios finales, si los hay
    parametro = parametro.replaceAll("\\s+$", "");
    Log.d(TAG, "Parámetro: " + parametro);
    return parametro;
  }

  private boolean cargarArchivo(String nombreFichero, IProcesadorLineaArchivo ProcesarLinea) {
    // Cargar todo el fichero indicado en el buffer
    File myFile = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), nombreFichero);
    try (FileReader fReader = new FileReader(myFile);
         BufferedReader reader = new BufferedReader(fReader)) {
      String line;
      while ((line = reader.readLine()) != null) {
        ProcesarLinea.procesarLinea(line);
      }
      return true;
    } catch (FileNotFoundException e) {
      Log.e(getClass().getName(), "FileNotFoundException", e);
    } catch (IOException e) {
      Log.e(getClass().getName(), "IOException", e);
    }
    return false;
  }

  private boolean guardarArchivo(String nombreArchivo, StringBuilder stringBuilder) {
    // Guarda el contenido del buffer en el fichero indicado.
    File directorioUpload = BioCrotalAndroidApplication.getAppContext().getExternalFilesDir("/upload");
    File file = new File(directorioUpload, nombreArchivo);
    boolean archivoAlmacenado = false;
    try {
      if (!estaDentroDeDirectorio(directorioUpload, file)) {
        Log.w("ExternalStorage", "Nombre de archivo no válido: " + nombreArchivo);
        return false;
      }
      try (FileWriter fstream = new FileWriter(file, false); // Abrir el archivo en modo NO append
           BufferedWriter out = new BufferedWriter(fstream)) {
        out.write(stringBuilder.toString());
        out.close();
        archivoAlmacenado = true;
      }
    } catch (IOException e) {
      Log.w("ExternalStorage", "Error writing " + file, e);
    }
    return archivoAlmacenado;
  }

  private static boolean estaDentroDeDirectorio(File directorio, File archivo) throws IOException {
    String rutaBase = (directorio != null ? directorio : new File("")).getCanonicalPath();
    String rutaArchivo = archivo.getCanonicalPath();
    return rutaArchivo.startsWith(rutaBase.endsWith(File.separator) ? rutaBase : rutaBase + File.separator);
  }

  private void configurarUPLOAD() {
    File directorioUpload = new File(BioCrotalAndroidApplication.getAppContext().getExternalFilesDir(null), "/upload");
    if (!directorioUpload.exists()) {
      directorioUpload.mkdir();
    } else {
      for (File itemArchivo : directorioUpload.listFiles()) {
        if (!itemArchivo.isDirectory()) {
          itemArchivo.delete();
        }
      }
    }
  }

  /**
   * Función que permite averiguar qué puerto se ha utilizado para escuchar las comuniaciones servidas.
   * Si aún no se ha arrancado el servicio devolverá cero.
   *
   * @return Retorna el puerto o cero si no ha sido arrancado el servidor.
   */
  public int obtenerPuertoEscucha() {
    if (mServerSocket != null) {
      return mServerSocket.getLocalPort();
    }
    return 0;
  }

  public class LocalBinder extends Binder {
    public SynchroWifiService getService() {
      return SynchroWifiService.this;
    }
  }

  private interface IProcesadorLineaArchivo {
    void procesarLinea(String linea);
  }
}
