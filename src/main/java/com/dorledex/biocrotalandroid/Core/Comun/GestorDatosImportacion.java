/*
 * Imports pipe-separated text files from the upload subfolder of the external files directory into
 * the database. procesarArchivoImportacion first reads every line of the named file into memory.
 * It then picks a parser by the lower-cased file name and turns each line into an import object,
 * reporting progress to an optional observer. Finally it hands the whole list to the matching BD
 * import method in a single call. One shared instance comes from getInstance, and the observer
 * stored on it stays set for later imports until it is replaced.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.Model.Import.CrotalImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.ExplotacionImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.GrupoImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.MataderoImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.ProductoImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.RecetaImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.TipoSalidaImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.TipoTrataImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.TrataImport;

import java.util.ArrayList;
import java.util.List;

public class GestorDatosImportacion extends GestorArchivosExportacion {
    // Constantes
    private static final String ARCHIVO_IMPORTACION_EXPLOTACIONES = "pdaexplota.txt";
    private static final String ARCHIVO_IMPORTACION_GRUPOS = "pdagrup.txt";
    private static final String ARCHIVO_IMPORTACION_CROTALES = "pdacrotal.txt";
    private static final String ARCHIVO_IMPORTACION_TRATAMIENTOS = "pdatracta.txt";
    private static final String ARCHIVO_IMPORTACION_TIPOS_TRATAMIENTOS = "pdattracta.txt";
    private static final String ARCHIVO_IMPORTACION_RECEPTAS = "pdarecepta.txt";
    private static final String ARCHIVO_IMPORTACION_PRODUCTOS = "pdaprod.txt";
    private static final String ARCHIVO_IMPORTACION_MATADEROS = "pdamat.txt";
    private static final String ARCHIVO_IMPORTACION_TIPOS_SALIDAS = "pdatipuss.txt";

    /**
     * A regular expression, because String.split takes one. The pipe is escaped because an
     * unescaped "|" matches the empty string and would split between every character.
     */
    private final static String SEPADOR_CAMPOS="\\|";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static GestorDatosImportacion      mGestorDatosImportacion;      // Instancia del Patrón Singleton

    // ITF del observador del proceso de Importación
    public interface IObservadorProcesoImportacion {

        /**
         * prTotal is the number of lines read from the file, and prSuperados is how many of them
         * have been parsed so far, from 1 up to prTotal.
         */
        public void onActualizarProgreso(int prTotal, int prSuperados);

    }   // IObservadorProcesoImportacion

    private IObservadorProcesoImportacion mObservadorProcesoImportacion;
    /**
     * A null observer is allowed; progress is then simply not reported.
     */
    public void setOservadorProcesoImportacion(IObservadorProcesoImportacion prObservadorProcesoImportacion) {
        mObservadorProcesoImportacion = prObservadorProcesoImportacion;
    }   // setOservadorProcesoImportacion()

    /**
     * The null check lets imports run without anyone listening for progress.
     */
    private void onActualizarProgreso(int prTotal, int prSuperados) {
        if (mObservadorProcesoImportacion != null) {
            mObservadorProcesoImportacion.onActualizarProgreso(prTotal, prSuperados);
        }   // if
    }   // onActualizarProgreso()

    // Obtener la información de la clase Explotación importada de un String
    private ExplotacionImport obtenerExplotacionImport(String prLinea) {
        // Campos
        /*
            0 -CODI
            1 -TITULAR
            2 -NIF
            3 -CODI_EX
            4 -LOCALITAT
            5 -DESCRIPCIO
            6 -DIRECCIO
            7 -PROVINCIA
            8 -TELEFON
            9 -ALBARA
            10-CAPACITAT
        */
        String[] lpCampos;
        ExplotacionImport loEI;

        // Inicializar los campos
        loEI = new ExplotacionImport();

        // The -1 limit keeps trailing empty fields, so "A|B||" gives four fields: "A", "B", "" and
        // "". Without it those trailing fields would be dropped and a line with blank optional
        // fields would fall short. This parser reads up to index 10, so each line needs at least
        // 11 fields. A shorter line throws ArrayIndexOutOfBoundsException, which nothing here
        // catches.
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        loEI.setCodi(lpCampos[0]);
        loEI.setTitular(lpCampos[1]);
        loEI.setNif(lpCampos[2]);
        loEI.setCodi_ex(lpCampos[3]);
        loEI.setLocalitat(lpCampos[4]);
        loEI.setDescripcio(lpCampos[5]);
        loEI.setDireccio(lpCampos[6]);
        loEI.setProvincia(lpCampos[7]);
        loEI.setTelefon(lpCampos[8]);
        // A blank or null value becomes 0; otherwise Integer.valueOf is used, so "15" gives 15 and
        // non-numeric text throws NumberFormatException.
        loEI.setAlbara(!Utils.isEmptyOrNull(lpCampos[9]) ? Integer.valueOf(lpCampos[9]) : 0);     // No obligatorio
        loEI.setCapacitat(!Utils.isEmptyOrNull(lpCampos[10]) ? Integer.valueOf(lpCampos[10]) : 0);    // No obligatorio

        return loEI;
    }   // obtenerExplotacionImport()

    private GrupoImport obtenerGrupoImport(String prLinea) {
        // Campos
        /*
            0 -CODI
            1 -DESCRIPCIO
            2 -EXPLOTACIO
         */
        String[] lpCampos;
        GrupoImport loGI;

        // Inicializar los campos
        loGI = new GrupoImport();

        // Needs at least three fields per line.
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        loGI.setCodi(lpCampos[0]);
        loGI.setDescripcio(lpCampos[1]);
        loGI.setExplotacio(lpCampos[2]);

        return loGI;
    }   // obtenerGrupoImport

    private CrotalImport obtenerCrotalImport(String prLinea) {
        // Campos
        /*
            0 -EXPLOTACIO
            1 -GRUP
            2 -CROTAL
            3 -INTERN
            4 -TIPUS_ANIMAL
            5 -DATA_N
            6 -GUIA_E
            7 -DATA_E
            8 -PROCEDENCIA
            9 -ORIGEN
            10-PES_E
            11-DATA_S
            12-GUIA_S
            13-ENTIT_INSCR_S
            14-PROPIETARI_S
            15-MATADERO_S
            16-MATRICULA_TRANSPORTE_S
            17-TIPUS_S
            18-PES_S
            19-BOVINO_SURT
            20-BOVINO_ENTRA
            21-OVINO
            22-CAPRINO
            23-CLARA
            24-OTROS
            25-COD_OTROS
            26-ECI
            27-IDENT_INSCR_ENTRADA
            28-IDENT_PROP_ENTRADA
            29-NRP
            30-TIPO_GUIA_E
            31-IDENT_INSCR_GUIA
         */
        String[]     lpCampos;
        CrotalImport loCI;

        // Inicializar los campos
        loCI = new CrotalImport();

        // Reads indexes up to 30, so each line needs at least 31 fields. Fields 11 to 16, 18 to
        // 22, 24, 25, 27 to 29 and 31 are not read.
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        loCI.setExplotacio(lpCampos[0]);
        loCI.setGrup(lpCampos[1]);
        loCI.setCrotal(lpCampos[2]);
        loCI.setIntern(lpCampos[3]);
        loCI.setTipus_animal(lpCampos[4]);
        // Both dates are converted by Utils.obtenerFecha, and the accepted format is whatever that
        // method parses.
        loCI.setData_n(Utils.obtenerFecha(lpCampos[5]));
        loCI.setGuia_e(lpCampos[6]);
        loCI.setData_e(Utils.obtenerFecha(lpCampos[7]));
        loCI.setProcedencia(lpCampos[8]);
        loCI.setOrigen(lpCampos[9]);
        loCI.setPes_e(!Utils.isEmptyOrNull(lpCampos[10]) ? Integer.valueOf(lpCampos[10]) : 0);    // No obligatorio
        // TIPUS_S falls back to 0 when blank, the same as the entry weight on the line above.
        loCI.setTipus_s(!Utils.isEmptyOrNull(lpCampos[17]) ? Integer.valueOf(lpCampos[17]) : 0);
        loCI.setClara(lpCampos[23]);
        loCI.setEci(lpCampos[26]);
        loCI.setTipus_guia_e(lpCampos[30]);

        return loCI;
    }   // obtenerCrotalImport()

    private TrataImport obtenerTrataImport(String prLinea) {
        // Campos
        /*
            0 -EXPLOTACIO
            1 -GRUP
            2 -CROTAL
            3 -DATA_T
            4 -TTRATAMENT
            5 -OBSERVACIONS
            6 -TIPUSTRATAMENT
            7 -RECEPTA
         */
        String[]      lpCampos;
        TrataImport   loTI;

        // Inicializar los campos
        loTI = new TrataImport();

        // Needs at least eight fields per line, because RECEPTA at index 7 is read.
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        loTI.setExplotacio(lpCampos[0]);
        loTI.setGrup(lpCampos[1]);
        loTI.setCrotal(lpCampos[2]);
        loTI.setData_t(Utils.obtenerFecha(lpCampos[3]));
        loTI.setTtratament(lpCampos[4]);
        loTI.setObservacions(lpCampos[5]);
        // TIPUSTRATAMENT is parsed as a float, so "2" gives 2.0 and a blank value gives 0.
        loTI.setTipustratament(!Utils.isEmptyOrNull(lpCampos[6]) ? Float.valueOf(lpCampos[6]) : 0);
        loTI.setRecepta(lpCampos[7]);

        return loTI;
    }   // obtenerTrataImport()

    private TipoTrataImport obtenerTipoTrataImport(String prLinea) {
        // Campos
        /*
            0-CODI
            1-DESCRIPCIO
            2-TIPUSTRACTA
            3-NPRODUCTE
            4-TESPERA
            5-DESCPROD
         */
        String[] lpCampos;
        TipoTrataImport loTTI;

        // Inicializar los campos
        loTTI = new TipoTrataImport();

        // Obtener los campos
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        loTTI.setCodi(lpCampos[0]);
        loTTI.setDescripcio(lpCampos[1]);
        loTTI.setTipustracta(lpCampos[2]);
        loTTI.setNproducte(lpCampos[3]);
        // TESPERA goes through Utils.extraerEntero rather than Integer.valueOf; a blank value
        // gives 0 without calling it.
        loTTI.setTespera(!Utils.isEmptyOrNull(lpCampos[4]) ? Utils.extraerEntero(lpCampos[4]) : 0);
        loTTI.setDescprod(lpCampos[5]);

        return loTTI;
    }   // obtenerTipoTrataImport()

    private RecetaImport obtenerRecetaImport(String prLinea) {
        // Campos
        /*
            0-NRECEPTA
            1-DATA
            2-VETERINARI
            3-DURADA
            4-DOSI
            5-QUANTITAT
            6-PROVEIDOR
            7-TTRACTA
            8-TIPUS
            9-EXPLOTACIO
         */
        String[]       lpCampos;
        RecetaImport loRI;

        // Inicializar los campos
        loRI = new RecetaImport();

        // Obtener los campos
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        // Needs at least ten fields per line, because EXPLOTACIO at index 9 is read.
        loRI.setNrecepta(lpCampos[0]);
        loRI.setData(Utils.obtenerFecha(lpCampos[1]));
        loRI.setVeterinari(lpCampos[2]);
        loRI.setDurada(lpCampos[3]);
        loRI.setDosi(lpCampos[4]);
        loRI.setQuantitat(lpCampos[5]);
        loRI.setProveidor(lpCampos[6]);
        loRI.setTtracta(lpCampos[7]);
        // TIPUS is an integer that defaults to 0 when blank; non-numeric text throws
        // NumberFormatException.
        loRI.setTipus(!Utils.isEmptyOrNull(lpCampos[8]) ? Integer.valueOf(lpCampos[8]) : 0);
        loRI.setExplotacio(lpCampos[9]);

        return loRI;
    }   // obtenerRecetaImport()

    private ProductoImport obtenerProductoImport(String prLinea) {
        // Campos
        /*
            0-EMPRESA
            1-CODI
            2-DESCRIPCIO
            3-S_MAX
            4-S_MIN
            5-FAM
            6-C1
            7-F1
            8-F2
            9-F3
            10-F4
         */
        String[]        lpCampos;
        ProductoImport loPI;

        loPI = new ProductoImport();

        // Obtener los campos
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        // Reads indexes up to 9, so ten fields are enough. C1 at index 6 and F4 at index 10 are
        // not read.
        loPI.setEmpresa(lpCampos[0]);
        loPI.setCodi(lpCampos[1]);
        loPI.setDescripcio(lpCampos[2]);
        // S_MAX and S_MIN are parsed as floats and default to 0 when blank, so "3.5" gives 3.5.
        loPI.setS_max(!Utils.isEmptyOrNull(lpCampos[3]) ? Float.valueOf(lpCampos[3]) : 0);
        loPI.setS_min(!Utils.isEmptyOrNull(lpCampos[4]) ? Float.valueOf(lpCampos[4]) : 0);
        loPI.setFam(lpCampos[5]);
        loPI.setF1(lpCampos[7]);
        loPI.setF2(lpCampos[8]);
        loPI.setF3(lpCampos[9]);

        return loPI;
    }   // obtenerProductoImport()

    private MataderoImport obtenerMataderoImport(String prLinea) {
        // Campos
        /*
            0-NOM
            1-N_REG
            2-LOCALITAT
         */
        String[]        lpCampos;
        MataderoImport loMI;

        loMI = new MataderoImport();

        // Obtener los campos
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        // Needs at least three fields per line.
        loMI.setNom(lpCampos[0]);
        loMI.setN_reg(lpCampos[1]);
        loMI.setLocalitat(lpCampos[2]);

        return loMI;
    }   // obtenerMataderoImport()

    private TipoSalidaImport obtenerTipoSalidaImport(String prLinea) {
        // Campos
        /*
            0-CODI
            1-DESCRIPCIO
         */
        String[]        lpCampos;
        TipoSalidaImport loTSI;

        loTSI = new TipoSalidaImport();

        // Obtener los campos
        lpCampos = prLinea.split(SEPADOR_CAMPOS, -1);

        // Needs at least two fields per line; any extra fields are ignored.
        loTSI.setCodi(lpCampos[0]);
        loTSI.setDescripcio(lpCampos[1]);

        return loTSI;
    }   // obtenerTipoSalidaImport()

    /**
     * Private so that instances only come from getInstance; super sets the application context
     * used to resolve file paths.
     */
    private GestorDatosImportacion() {
        super();
    }   // GestorDatosImportacion()

    /**
     * The whole file is read before parsing so that the line total is known when progress
     * reporting starts.
     */
    public void procesarArchivoImportacion(BD    prBD,
                                           String prNombreArchivo) {
        List<String> lpRegistrosArchivo = new ArrayList<>();

        // The name is resolved under the external files directory, giving the upload subfolder. If
        // the file is missing, cargarArchivo only logs the error and the list stays empty. The
        // total is then 0, no progress is reported, and the matching import method still receives
        // an empty list.
        cargarArchivo("/upload/" + prNombreArchivo,
                      new IProcesadorLineaArchivo() {
                          @Override
                          public void procesarLinea(String prLinea) {
                              lpRegistrosArchivo.add(prLinea);
                          }   // procesarLinea()
                      }
        );

        // Procesar el archivo leido
        int loTotal = lpRegistrosArchivo.size();
        // A single counter serves all branches, since at most one case runs per call.
        int loContador = 0;
        List<ExplotacionImport>  loExpImportList;
        List<GrupoImport>        loGrpImportList;
        List<CrotalImport>       loCrotImportList;
        List<TrataImport>        loTrataImportList;
        List<TipoTrataImport>    loTipoTrataImportList;
        List<RecetaImport>       loRecetaImportList;
        List<ProductoImport>     loProductoImportList;
        List<MataderoImport>     loMataderoImportList;
        List<TipoSalidaImport>   loTipoSalidaImportList;

        // A name that matches no constant selects no case, so nothing is imported and no progress
        // is reported even though the file was read.
        switch (prNombreArchivo.toLowerCase()) {
            case ARCHIVO_IMPORTACION_EXPLOTACIONES:
                loExpImportList = new ArrayList<>();

                // Every line is parsed before the single database call. A line that throws while
                // parsing therefore stops the method before anything from this file reaches BD.
                for (String loLinea: lpRegistrosArchivo) {
                    loExpImportList.add(obtenerExplotacionImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    // Reported after each line, so a three-line file gives (3,1), (3,2) and (3,3).
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todas las explotaciones
                prBD.importarExplocaciones(loExpImportList);
                break;
            case ARCHIVO_IMPORTACION_GRUPOS:
                loGrpImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loGrpImportList.add(obtenerGrupoImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los grupos
                prBD.importarGrupos(loGrpImportList);
                break;
            // Crotal lines are the widest format; each needs at least 31 fields or parsing stops
            // with an exception.
            case ARCHIVO_IMPORTACION_CROTALES:
                loCrotImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loCrotImportList.add(obtenerCrotalImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los crotales
                prBD.importarCrotales(loCrotImportList);
                break;
            // Treatment lines need eight fields, and their dates go through Utils.obtenerFecha.
            case ARCHIVO_IMPORTACION_TRATAMIENTOS:
                loTrataImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loTrataImportList.add(obtenerTrataImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los tratamientos
                prBD.importarTratamientos(loTrataImportList);
                break;
            // Treatment-type lines need six fields; the waiting time is the only numeric one.
            case ARCHIVO_IMPORTACION_TIPOS_TRATAMIENTOS:
                loTipoTrataImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loTipoTrataImportList.add(obtenerTipoTrataImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los tipos de tratamientos
                prBD.importarTiposTratamientos(loTipoTrataImportList);
                break;
            // Recipe lines need ten fields; the date and TIPUS are the only converted values.
            case ARCHIVO_IMPORTACION_RECEPTAS:
                loRecetaImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loRecetaImportList.add(obtenerRecetaImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todas las recetas
                prBD.importarRecetas(loRecetaImportList);
                break;
            // Product lines are split the same way; only the two stock limits are numeric.
            case ARCHIVO_IMPORTACION_PRODUCTOS:
                loProductoImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loProductoImportList.add(obtenerProductoImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los productos
                prBD.importarProductos(loProductoImportList);
                break;
            // Slaughterhouse lines are stored as three plain strings with no conversion.
            case ARCHIVO_IMPORTACION_MATADEROS:
                loMataderoImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loMataderoImportList.add(obtenerMataderoImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los mataderos
                prBD.importarMataderos(loMataderoImportList);
                break;
            // Exit-type lines hold only a code and a description, both kept as text.
            case ARCHIVO_IMPORTACION_TIPOS_SALIDAS:
                loTipoSalidaImportList = new ArrayList<>();

                for (String loLinea: lpRegistrosArchivo) {
                    loTipoSalidaImportList.add(obtenerTipoSalidaImport(loLinea));

                    // Avisar del progreso del proceso
                    ++loContador;
                    onActualizarProgreso(loTotal, loContador);
                }   // for loLinea

                // Importar todos los tipos de salidas
                prBD.importarTiposSalidas(loTipoSalidaImportList);
                break;
        }   // switch prNombreArchivo
    }   // procesarArchivoImportacion()

    // Obtener la instancia del objeto Singleton
    public static GestorDatosImportacion getInstance() {
        // Si la instancia es nula crear una nueva instancia
        if (mGestorDatosImportacion == null) {
            // Only the first call creates the object; later calls get the same instance, along
            // with any observer already set on it.
            mGestorDatosImportacion = new GestorDatosImportacion();
        }   // if

        // Devuelve la misma instancia del Objeto GestorDatosImportacion
        return mGestorDatosImportacion;
    }   // getInstance()

}   // GestorDatosImportacion
