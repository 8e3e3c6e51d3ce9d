/*
 * Stores and reads the app's SQLite data: bulk-imported tables (explotacions, grups, tractaments,
 * ttractaments, receptes, productos, escorxadors, tipussortidas), crotal records, a key/value
 * sistema table and per-date counters in sortides. Each public method that touches data opens a
 * writable connection into the shared mDB with abrirBD, runs its queries and closes it with
 * cerrarBD. The private loaders and savers assume that connection is already open, so they must
 * only run between those two calls. Imports wipe their table and insert each item, and most of
 * them report progress to an optional observer. Cursor rows become entities by column name;
 * crotales loaded this way are marked as not new, so guardarCrotalEntity updates them instead of
 * inserting.
 */
package com.dorledex.biocrotalandroid.Core.BD;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorledex.biocrotalandroid.Core.Comun.Constantes;
import com.dorledex.biocrotalandroid.Core.Comun.GestorRegistroApp;
import com.dorledex.biocrotalandroid.Core.Comun.Utils;
import com.dorledex.biocrotalandroid.Core.Model.CrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.ExplotacionEntity;
import com.dorledex.biocrotalandroid.Core.Model.GrupoEntity;
import com.dorledex.biocrotalandroid.Core.Model.Import.CrotalImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.ExplotacionImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.GrupoImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.MataderoImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.ProductoImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.RecetaImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.TipoSalidaImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.TipoTrataImport;
import com.dorledex.biocrotalandroid.Core.Model.Import.TrataImport;
import com.dorledex.biocrotalandroid.Core.Model.InfoCrotalEntity;
import com.dorledex.biocrotalandroid.Core.Model.RecetaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SalidaEntity;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;
import com.dorledex.biocrotalandroid.Core.Model.TipoTratamientoEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BD {

    public static final String TAG_TXT = "sqltxt";

    /**
     * Group id treated the same as an empty one by obtenerCrotal and the three-argument
     * obtenerCrotales: either value drops the grup condition from the query. The filter builders
     * in obtenerCrotalesAD and the six-argument obtenerCrotales check only for null or empty, so
     * there this value is matched literally.
     */
    private static final String ID_GRUPO_VACIO = "VACIO";

    /**
     * Callback for bulk imports. After each insert, implementations get the list size as maximo
     * and the 1-based count of items processed so far as actual.
     */
    public interface IObservadorProgresoImportacion {
        void onActualizarProgreso(int maximo, int actual);

    }

    /**
     * Created once in the constructor; each abrirBD asks it for a writable database.
     */
    private BDSqliteHelper mhelperDB = null;
    /**
     * Connection shared by every method and valid only between abrirBD and cerrarBD. Private
     * loaders and savers use it directly and require the caller to have opened it first.
     */
    private SQLiteDatabase mDB = null;
    /**
     * Optional; while it is null, imports run without reporting progress.
     */
    private IObservadorProgresoImportacion mObservadorProgresoImportacion = null;

    /**
     * Only builds the helper; no database is opened until some method calls abrirBD.
     */
    public BD(Context context) {
        mhelperDB = new BDSqliteHelper(context);
    }

    public void setObservadorProgresoImportacion(IObservadorProgresoImportacion observadorProgresoImportacion) {
        mObservadorProgresoImportacion = observadorProgresoImportacion;
    }

    /**
     * Does nothing when no observer is registered, so import loops can call it unconditionally.
     */
    private void actualizarObservadorProgresoImportacion(int maximo, int actual) {
        if (mObservadorProgresoImportacion != null) {
            mObservadorProgresoImportacion.onActualizarProgreso(maximo, actual);
        }
    }

    /**
     * Replaces mDB with a writable connection from the helper. The result is true whenever this
     * returns; a failure to open surfaces as an exception from getWritableDatabase, not as false.
     */
    protected boolean abrirBD() {
        boolean exito = false;
        mDB = mhelperDB.getWritableDatabase();
        exito = true;
        return exito;
    }

    /**
     * Closes the connection opened by the last abrirBD. Calling it before any abrirBD fails
     * because mDB is still null. Like abrirBD, it returns true whenever it returns.
     */
    protected boolean cerrarBD() {
        boolean exito = false;
        mDB.close();
        exito = true;
        return exito;
    }

    /**
     * Column list for queries on crotales, chosen by the runtime type of the argument. Only a
     * non-null CrotalEntity passes instanceof. Every caller in this class passes null, so they get
     * null, and SQLiteDatabase.query with null columns selects every column, which
     * LoadCrotalEntity then reads by name.
     */
    public <T> String[] getCamposSelect(T type) {
        String[] campos = null;
        if (type instanceof CrotalEntity) {
            campos = new String[]{"nregistre", "crotal", "tipus_s", "explotacio", "grup", "intern", "pes_s", "pre_marca",
                    "tipus_animal", "data_n"};
        }
        return campos;
    }

    /*
        CrotalEntity
     */
    private CrotalEntity LoadCrotalEntity(Cursor cursor) {
        // Maps the current cursor row to a CrotalEntity by column name, so the query must include
        // all ten columns listed in getCamposSelect; a missing one makes getColumnIndex return -1
        // and the read throw.
        CrotalEntity crotalEntity = new CrotalEntity();

        crotalEntity.setNumRegistro(cursor.getInt(cursor.getColumnIndex("nregistre")));
        crotalEntity.setCrotal(cursor.getString(cursor.getColumnIndex("crotal")));
        crotalEntity.setTipusS(cursor.getInt(cursor.getColumnIndex("tipus_s")));
        crotalEntity.setIdExplotacion(cursor.getString(cursor.getColumnIndex("explotacio")));
        crotalEntity.setIdGrupo(cursor.getString(cursor.getColumnIndex("grup")));
        crotalEntity.setIntern(cursor.getString(cursor.getColumnIndex("intern")));
        crotalEntity.setPesS(cursor.getFloat(cursor.getColumnIndex("pes_s")));
        // pre_marca is stored as an integer flag: only 1 becomes true, and any other value becomes
        // false.
        crotalEntity.setPreMarca((cursor.getShort(cursor.getColumnIndex("pre_marca")) == 1));
        crotalEntity.setTipusAnimal(cursor.getString(cursor.getColumnIndex("tipus_animal")));
        crotalEntity.setFechaNacimientoBBDD(cursor.getString(cursor.getColumnIndex("data_n")));

        // El crotal que vamos a devolver, no es considerado "nuevo".
        crotalEntity.markAsOld();

        return crotalEntity;
    }

    /**
     * Writes a CrotalEntity while mDB is open. It inserts a row when the entity is new and
     * otherwise updates every row whose crotal equals the entity's. Only the eight columns put
     * below are written, so on update nregistre and data_n keep their stored values.
     */
    private boolean guardarCrotalEntity(CrotalEntity crotalEntity) {
        long resultado = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("crotal", crotalEntity.getCrotal());
        contentValues.put("tipus_s", crotalEntity.getTipusS());
        contentValues.put("intern", crotalEntity.getIntern());
        contentValues.put("explotacio", crotalEntity.getIdExplotacion());
        contentValues.put("grup", crotalEntity.getIdGrupo());
        contentValues.put("pes_s", crotalEntity.getPesS());
        contentValues.put("pre_marca", crotalEntity.getPreMarca());
        contentValues.put("tipus_animal", crotalEntity.getTipusAnimal());

        // isNew is false for anything built by LoadCrotalEntity, so only entities created
        // elsewhere reach the insert.
        if (crotalEntity.isNew()) {
            // añade el crotal como nuevo
            resultado = mDB.insert("crotales", null, contentValues);
        } else {
            // Matched by crotal alone, not by explotacio or grup, so the same crotal code stored
            // in several rows updates all of them.
            resultado = mDB.update("crotales", contentValues, "crotal = ?", new String[]{crotalEntity.getCrotal()});
        }
        // Como se considera que se ha guardado correctamente, podemos considerar que ya no es un crotalEntity nuevo.
        // Ya no habrá que volver a "guardar" el crotal como nuevo.
        crotalEntity.markAsOld();

        // insert returns the new row id or -1, and update returns the number of rows changed, so
        // both map to true only when something was written. The entity has already been marked old
        // either way.
        return resultado > 0;
    }

    /**
     * Runs in its own open/close cycle. It deletes every row sharing the entity's crotal code and
     * returns true if at least one row was removed.
     */
    public boolean borrarCrotalEntity(CrotalEntity crotalEntity) {
        abrirBD();
        // String.valueOf turns a null crotal into the text "null", which is then matched
        // literally.
        long resultado = mDB.delete("crotales", "crotal = ?", new String[]{String.valueOf(crotalEntity.getCrotal())});
        cerrarBD();

        return resultado > 0;
    }


    /*
    InfoCrotallEntity
*/

    private InfoCrotalEntity LoadInfoCrotalEntity(Cursor cursor) {
        // Reads a row produced by the join queries in obtenerInfoCrotalPorCrotal and
        // obtenerInfoCrotalPorIntern. DESC_EXP and DESC_GRUP are the aliases those queries give to
        // the explotacion and group descriptions, so renaming them there breaks these lookups.
        InfoCrotalEntity infoCrotalEntity = new InfoCrotalEntity();

        infoCrotalEntity.setDescExplotacion(cursor.getString(cursor.getColumnIndex("DESC_EXP")));
        infoCrotalEntity.setDescGrupo(cursor.getString(cursor.getColumnIndex("DESC_GRUP")));

        infoCrotalEntity.setCrotal(cursor.getString(cursor.getColumnIndex("crotal")));
        infoCrotalEntity.setIntern(cursor.getString(cursor.getColumnIndex("intern")));
        infoCrotalEntity.setFechaNacimiento(cursor.getString(cursor.getColumnIndex("data_n")));
        infoCrotalEntity.setTipusAnimal(cursor.getString(cursor.getColumnIndex("tipus_animal")));

        infoCrotalEntity.setFechaEntrada(cursor.getString(cursor.getColumnIndex("data_e")));
        infoCrotalEntity.setGuia(cursor.getString(cursor.getColumnIndex("guia_e")));
        infoCrotalEntity.setPesE(cursor.getFloat(cursor.getColumnIndex("pes_e")));
        infoCrotalEntity.setDescProcedencia(cursor.getString(cursor.getColumnIndex("procedencia")));
        infoCrotalEntity.setDescOrigen(cursor.getString(cursor.getColumnIndex("origen")));

        return infoCrotalEntity;
    }

    /* Importacion */
    private boolean eliminarContenidoTabla(String nombreTabla) {
        // A null where clause makes delete remove every row. The result is true only when at least
        // one row was removed, so an already empty table reports false; the import methods ignore
        // this result.
        return mDB.delete(nombreTabla, null, null) > 0;
    }

    /**
     * Each guardar*Importacion method copies one import object into a new row of its table while
     * mDB is open. It returns true when insert yields a row id rather than -1, and the import
     * loops drop that result.
     */
    private boolean guardarExplotacionImportacion(ExplotacionImport explotacionImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("codi", explotacionImport.getmCodi());
        contentValues.put("titular", explotacionImport.getmTitular());
        contentValues.put("nif", explotacionImport.getmNif());
        contentValues.put("codi_ex", explotacionImport.getmCodi_ex());
        contentValues.put("localitat", explotacionImport.getmLocalitat());
        contentValues.put("descripcio", explotacionImport.getmDescripcio());
        contentValues.put("direccio", explotacionImport.getmDireccio());
        contentValues.put("provincia", explotacionImport.getmProvincia());
        contentValues.put("telefon", explotacionImport.getmTelefon());
        contentValues.put("albara", explotacionImport.getmAlbara());
        contentValues.put("capacitat", explotacionImport.getmCapacitat());

        return mDB.insert("explotacions", null, contentValues) > 0;
    }

    private boolean guardarGrupoImportacion(GrupoImport grupoImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("codi", grupoImport.getCodi());
        contentValues.put("descripcio", grupoImport.getDescripcio());
        contentValues.put("explotacio", grupoImport.getExplotacio());

        return mDB.insert("grups", null, contentValues) > 0;
    }

    /**
     * Imported crotal rows carry entry data (guia_e, data_e, pes_e, procedencia, origen) that
     * guardarCrotalEntity never writes; obtenerInfoCrotalPorCrotal reads those columns back
     * through its join.
     */
    private boolean guardarCrotalImportacion(CrotalImport crotalImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("explotacio", crotalImport.getExplotacio());
        contentValues.put("grup", crotalImport.getGrup());
        contentValues.put("crotal", crotalImport.getCrotal());
        contentValues.put("intern", crotalImport.getIntern());

        contentValues.put("tipus_animal", crotalImport.getTipus_animal());
        // A null birth date leaves data_n out of the row instead of passing null to the converter.
        // data_n goes through Utils.obtenerFechaBBDD while data_e below goes through
        // Utils.obtenerFecha, so the two columns are converted by different helpers.
        if (crotalImport.getData_n() != null)
            contentValues.put("data_n", Utils.obtenerFechaBBDD(crotalImport.getData_n()));

        contentValues.put("guia_e", crotalImport.getGuia_e());
        // Same null guard for the entry date, which otherwise stays absent from the inserted row.
        if (crotalImport.getData_e() != null)
            contentValues.put("data_e", Utils.obtenerFecha(crotalImport.getData_e()));

        contentValues.put("procedencia", crotalImport.getProcedencia());
        contentValues.put("origen", crotalImport.getOrigen());
        contentValues.put("pes_e", crotalImport.getPes_e());

        contentValues.put("tipus_s", crotalImport.getTipus_s());
        contentValues.put("clara", crotalImport.getClara());
        contentValues.put("eci", crotalImport.getEci());
        contentValues.put("tipus_guia_e", crotalImport.getTipus_guia_e());


        return mDB.insert("crotales", null, contentValues) > 0;
    }

    private boolean guardarTratamientoImportacion(TrataImport trataImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("explotacio", trataImport.getExplotacio());
        contentValues.put("grup", trataImport.getGrup());
        contentValues.put("crotal", trataImport.getCrotal());
        // Unlike the crotal import, data_t has no null guard, so a null getData_t() is passed
        // straight to Utils.obtenerFecha.
        contentValues.put("data_t", Utils.obtenerFecha(trataImport.getData_t()));
        contentValues.put("ttractament", trataImport.getTtratament());
        contentValues.put("observacions", trataImport.getObservacions());
        contentValues.put("tipustractament", trataImport.getTipustratament());
        contentValues.put("recepta", trataImport.getRecepta());

        return mDB.insert("tractaments", null, contentValues) > 0;
    }

    private boolean guardarTipoTratamientoImportacion(TipoTrataImport tipoTrataImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("codi", tipoTrataImport.getCodi());
        contentValues.put("descripcio", tipoTrataImport.getDescripcio());
        contentValues.put("tipustracta", tipoTrataImport.getTipustracta());
        contentValues.put("nproducte", tipoTrataImport.getNproducte());
        contentValues.put("tespera", tipoTrataImport.getTespera());
        contentValues.put("descprod", tipoTrataImport.getDescprod());

        return mDB.insert("ttractaments", null, contentValues) > 0;
    }

    private boolean guardarRecetaImportacion(RecetaImport recetaImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nrecepta", recetaImport.getNrecepta());
        // obtenerRecetasTipoTratamiento reads this column back through julianday(data). The stored
        // text must therefore be a date SQLite can parse, or the receta never falls inside the
        // 31-day window.
        contentValues.put("data", Utils.obtenerFechaBBDD(recetaImport.getData()));
        contentValues.put("veterinari", recetaImport.getVeterinari());
        contentValues.put("durada", recetaImport.getDurada());
        contentValues.put("dosi", recetaImport.getDosi());
        contentValues.put("quantitat", recetaImport.getQuantitat());
        contentValues.put("proveidor", recetaImport.getProveidor());
        contentValues.put("ttracta", recetaImport.getTtracta());
        contentValues.put("tipus", recetaImport.getTipus());
        contentValues.put("explotacio", recetaImport.getExplotacio());

        return mDB.insert("receptes", null, contentValues) > 0;
    }

    private boolean guardarProductoImportacion(ProductoImport productoImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("empresa", productoImport.getEmpresa());
        contentValues.put("codi", productoImport.getCodi());
        contentValues.put("descrip", productoImport.getDescripcio());
        contentValues.put("s_max", productoImport.getS_max());
        contentValues.put("s_min", productoImport.getS_min());
        contentValues.put("fam", productoImport.getFam());
        contentValues.put("f1", productoImport.getF1());
        contentValues.put("f2", productoImport.getF2());
        contentValues.put("f3", productoImport.getF3());

        return mDB.insert("productos", null, contentValues) > 0;
    }

    private boolean guardarMataderoImportacion(MataderoImport mataderoImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nom", mataderoImport.getNom());
        contentValues.put("n_reg", mataderoImport.getN_reg());
        contentValues.put("localitat", mataderoImport.getLocalitat());

        return mDB.insert("escorxadors", null, contentValues) > 0;
    }

    private boolean guardarTipoSalidaImportacion(TipoSalidaImport tipoSalidaImport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("codi", tipoSalidaImport.getCodi());
        contentValues.put("descripcio", tipoSalidaImport.getDescripcio());

        return mDB.insert("tipussortidas", null, contentValues) > 0;
    }

    /**
     * Lists every explotacion as id/description pairs, sorted by titular and then codi. Columns
     * are read by position, so the order of the projection below matters. An empty table gives an
     * empty list.
     */
    public List<ExplotacionEntity> obtenerExplotaciones() {
        List<ExplotacionEntity> resultado = new ArrayList<>();

        abrirBD();
        Cursor cursor = mDB.query(
                "explotacions",
                new String[]{"codi", "descripcio"},
                null, // Selection
                null, // Selection args
                null, // Group By
                null, // Having
                "titular, codi", // Order by
                null); // limit

        if (cursor.moveToFirst()) {
            do {
                ExplotacionEntity item = new ExplotacionEntity();
                item.setId(cursor.getString(0));
                item.setDescripcion(cursor.getString(1));

                resultado.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cerrarBD();

        return resultado;
    }

    /* Importacion */
    public void importarExplocaciones(List<ExplotacionImport> listadoExplotacionImport) {
        // Replaces the whole explotacions table with the given list. Unlike most of the later
        // imports, it reports no progress.
        abrirBD();

        // Clearing first makes the import a full replacement, so rows missing from the list are
        // gone afterwards.
        eliminarContenidoTabla("explotacions");
        for (ExplotacionImport explotacionImport : listadoExplotacionImport) guardarExplotacionImportacion(explotacionImport);

        cerrarBD();
    }

    /**
     * Same wipe-and-insert as importarExplocaciones, here for grups, and also without progress
     * reports.
     */
    public void importarGrupos(List<GrupoImport> listadoGrupoImport) {
        abrirBD();

        eliminarContenidoTabla("grups");
        for (GrupoImport grupoImport : listadoGrupoImport) guardarGrupoImportacion(grupoImport);

        cerrarBD();
    }

    /**
     * Empties crotales without importing anything, which also removes rows written through
     * guardarCrotal.
     */
    public void eliminarCrotales() {
        abrirBD();
        eliminarContenidoTabla("crotales");
        cerrarBD();

    }

    /**
     * Wipes crotales and inserts each imported item, notifying the observer after every insert.
     * For a list of 3, the observer sees (3,1), (3,2) and (3,3); an empty list clears the table
     * and sends no notification.
     */
    public void importarCrotales(List<CrotalImport> listadoCrotalImport) {
        abrirBD();

        eliminarContenidoTabla("crotales");
        int contador = 0;
        for (CrotalImport crotalImport : listadoCrotalImport) {
            guardarCrotalImportacion(crotalImport);
            // The pre-increment makes the count 1-based, so the last call has actual equal to
            // maximo.
            actualizarObservadorProgresoImportacion(listadoCrotalImport.size(), ++contador);
        }

        cerrarBD();
    }

    /**
     * This import and the ones after it follow the importarCrotales pattern, each on its own table
     * and each reporting progress per item.
     */
    public void importarTratamientos(List<TrataImport> listadoTrataImport) {
        abrirBD();

        eliminarContenidoTabla("tractaments");
        int contador = 0;
        for (TrataImport trataImport : listadoTrataImport) {
            guardarTratamientoImportacion(trataImport);
            actualizarObservadorProgresoImportacion(listadoTrataImport.size(), ++contador);
        }

        cerrarBD();
    }

    public void importarTiposTratamientos(List<TipoTrataImport> listadoTipoTrataImport) {
        abrirBD();

        eliminarContenidoTabla("ttractaments");
        int contador = 0;
        for (TipoTrataImport tipoTrataImport : listadoTipoTrataImport) {
            guardarTipoTratamientoImportacion(tipoTrataImport);
            actualizarObservadorProgresoImportacion(listadoTipoTrataImport.size(), ++contador);
        }

        cerrarBD();
    }

    /**
     * Fills receptes, the table obtenerRecetasTipoTratamiento filters by explotacio, ttracta and
     * date.
     */
    public void importarRecetas(List<RecetaImport> listadoRecetaImport) {
        abrirBD();

        eliminarContenidoTabla("receptes");
        int contador = 0;
        for (RecetaImport recetaImport : listadoRecetaImport) {
            guardarRecetaImportacion(recetaImport);
            actualizarObservadorProgresoImportacion(listadoRecetaImport.size(), ++contador);
        }

        cerrarBD();
    }

    public void importarProductos(List<ProductoImport> listadoProductoImport) {
        abrirBD();

        eliminarContenidoTabla("productos");
        int contador = 0;
        for (ProductoImport productoImport : listadoProductoImport) {
            guardarProductoImportacion(productoImport);
            actualizarObservadorProgresoImportacion(listadoProductoImport.size(), ++contador);
        }

        cerrarBD();
    }

    public void importarMataderos(List<MataderoImport> listadoMataderoImport) {
        abrirBD();

        eliminarContenidoTabla("escorxadors");
        int contador = 0;
        for (MataderoImport mataderoImport : listadoMataderoImport) {
            guardarMataderoImportacion(mataderoImport);
            actualizarObservadorProgresoImportacion(listadoMataderoImport.size(), ++contador);
        }

        cerrarBD();
    }

    public void importarTiposSalidas(List<TipoSalidaImport> listadoTipoSalidaImport) {
        abrirBD();

        eliminarContenidoTabla("tipussortidas");
        int contador = 0;
        for (TipoSalidaImport tipoSalidaImport : listadoTipoSalidaImport) {
            guardarTipoSalidaImportacion(tipoSalidaImport);
            actualizarObservadorProgresoImportacion(listadoTipoSalidaImport.size(), ++contador);
        }

        cerrarBD();
    }

    /**
     * Returns the groups of one explotacion as id/description pairs ordered by codi. An
     * explotacion without groups yields an empty list.
     */
    public List<GrupoEntity> obtenerGruposExplotacion(String explotacionSeleccionada) {
        List<GrupoEntity> resultado = new ArrayList<>();

        abrirBD();
        Cursor cursor = mDB.query(
                "grups",
                new String[]{"codi", "descripcio"},
                "explotacio = ?", // Selection
                new String[]{explotacionSeleccionada},
                null, // Group By
                null, // Having
                "codi", // Order by
                null); // limit

        if (cursor.moveToFirst()) {
            do {
                GrupoEntity item = new GrupoEntity();
                item.setId(cursor.getString(0));
                item.setDescripcion(cursor.getString(1));

                resultado.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cerrarBD();

        return resultado;
    }

    /**
     * Lists all treatment types. The description used is descprod rather than descripcio, and the
     * list is sorted by it.
     */
    public List<TipoTratamientoEntity> obtenerTipoTratamiento() {
        List<TipoTratamientoEntity> resultado = new ArrayList<>();

        abrirBD();
        Cursor cursor = mDB.query(
                "ttractaments",
                new String[]{"codi", "descprod"},
                null, // Selection
                null, // Selection args
                null, // Group By
                null, // Having
                "descprod", // Order by
                null); // limit

        if (cursor.moveToFirst()) {
            do {
                TipoTratamientoEntity item = new TipoTratamientoEntity();
                item.setId(cursor.getString(0));
                item.setDescripcion(cursor.getString(1));

                resultado.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cerrarBD();

        return resultado;
    }


    /**
     * Returns the receptes of one explotacion and treatment type whose data lies less than 31 days
     * before now.
     */
    public List<RecetaEntity> obtenerRecetasTipoTratamiento(String idExplotacionSeleccionada, String codigoTipoTratmiento) {
        List<RecetaEntity> resultado = new ArrayList<>();

        abrirBD();
        // julianday('now') - julianday(data) is the age in days, including fractions. A receta
        // from 30.5 days ago passes, one from exactly 31 days ago does not, and a future date
        // gives a negative age and also passes. julianday('now') is UTC, and unparseable data
        // gives NULL, which fails the comparison.
        Cursor cursor = mDB.query(
                "receptes",
                new String[]{"nrecepta"},
                "ttracta = ? AND explotacio = ? AND julianday('now') - julianday(data) < 31", // Recetas de menos de 31 días
                new String[]{codigoTipoTratmiento, idExplotacionSeleccionada},
                null, // Group By
                null, // Having
                "nrecepta", // Order by
                null); // limit

        if (cursor.moveToFirst()) {
            do {
                RecetaEntity item = new RecetaEntity();
                // Only nrecepta is selected, so it serves as both id and description.
                item.setId(cursor.getString(0));
                item.setDescripcion(cursor.getString(0));

                resultado.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cerrarBD();

        return resultado;
    }

    /**
     * The inner joins drop the crotal when its explotacion or its group (matched by code and
     * explotacion) is missing, so a crotal with no group row returns null. Only the first match is
     * used.
     */
    public InfoCrotalEntity obtenerInfoCrotalPorCrotal(String crotal) {
        Cursor cursor;

        abrirBD();
        // The selected columns must match what LoadInfoCrotalEntity reads by name, including the
        // DESC_EXP and DESC_GRUP aliases. String.valueOf turns a null argument into the text
        // "null".
        cursor = mDB.rawQuery("SELECT crotales.crotal,crotales.intern,crotales.data_n,crotales.tipus_animal,crotales.data_e,crotales.guia_e,crotales.pes_e,crotales.procedencia,crotales.origen,explotacions.descripcio AS DESC_EXP,grups.descripcio AS DESC_GRUP " +
                "FROM crotales " +
                "INNER JOIN explotacions ON crotales.explotacio = explotacions.codi " +
                "INNER JOIN grups ON crotales.grup = grups.codi AND crotales.explotacio = grups.explotacio " +
                "WHERE crotales.crotal = ?", new String[]{String.valueOf(crotal)});

        InfoCrotalEntity infoCrotalEntity = cursor.moveToFirst() ? LoadInfoCrotalEntity(cursor) : null;
        cursor.close();
        cerrarBD();

        return infoCrotalEntity;
    }

    /**
     * Same joins as obtenerInfoCrotalPorCrotal, looked up by intern number. Only the first row is
     * used.
     */
    public InfoCrotalEntity obtenerInfoCrotalPorIntern(String intern) {
        Cursor cursor;
        abrirBD();

        // Uses the same projection and joins as the lookup by crotal, and only the WHERE column
        // differs. Both queries feed LoadInfoCrotalEntity, so changing the columns of one requires
        // the same change in the other.
        cursor = mDB.rawQuery("SELECT crotales.crotal,crotales.intern,crotales.data_n,crotales.tipus_animal,crotales.data_e,crotales.guia_e,crotales.pes_e,crotales.procedencia,crotales.origen,explotacions.descripcio AS DESC_EXP,grups.descripcio AS DESC_GRUP " +
                "FROM crotales " +
                "INNER JOIN explotacions ON crotales.explotacio = explotacions.codi " +
                "INNER JOIN grups ON crotales.grup = grups.codi AND crotales.explotacio = grups.explotacio " +
                "WHERE crotales.intern = ?", new String[]{String.valueOf(intern)});

        InfoCrotalEntity infoCrotalEntity = cursor.moveToFirst() ? LoadInfoCrotalEntity(cursor) : null;
        cursor.close();
        cerrarBD();

        return infoCrotalEntity;
    }

    /***************************/
    // Crotales
    /***************************/
    public CrotalEntity obtenerCrotal(String explotacionSeleccionada, String idGrupo, String crotal) {
        // idGrupo must not be null, because isEmpty is called on it before any other check.
        CrotalEntity crotalEntity = null;
        Cursor cursor;

        if (idGrupo.isEmpty() || ID_GRUPO_VACIO.equals(idGrupo)) {
            // Si en la explotación no hay grupos, entonces buscaremos el crotal únicamente por la explotación y el crotal, sin grupo
            String where = String.format("%s = ? AND %s = ?", "explotacio", "crotal");
            abrirBD();
            // crotalEntity is still null here, so getCamposSelect returns null and every column is
            // selected.
            cursor = mDB.query("crotales", getCamposSelect(crotalEntity), where, new String[]{explotacionSeleccionada, crotal}, null, null, null, null);
        } else {
            // Buscamos el crotal con la explotación, grupo y crotal
            String where = String.format("%s = ? AND %s = ? AND %s = ?", "explotacio", "grup", "crotal");
            abrirBD();
            cursor = mDB.query("crotales", getCamposSelect(crotalEntity), where, new String[]{explotacionSeleccionada, idGrupo, crotal}, null, null, null, null);
        }

        // Several rows can match; only the first one is returned.
        crotalEntity = cursor.moveToFirst() ? LoadCrotalEntity(cursor) : null;
        cursor.close();
        cerrarBD();

        return crotalEntity;
    }

    /**
     * Finds a crotal in any explotacion and group. When the same code exists in several rows, no
     * order is given, so SQLite decides which row comes first.
     */
    public CrotalEntity obtenerCrotal(String crotal) {
        CrotalEntity crotalEntity = null;
        Cursor cursor;

        // Buscamos el crotal dentro de todas las explotaciones
        String where = String.format("%s = ?", "crotal");
        abrirBD();
        cursor = mDB.query("crotales", getCamposSelect(crotalEntity), where, new String[]{crotal}, null, null, null, null);

        crotalEntity = cursor.moveToFirst() ? LoadCrotalEntity(cursor) : null;
        cursor.close();
        cerrarBD();

        return crotalEntity;
    }

    /**
     * Returns the crotales of one explotacion with a given tipus_s, optionally narrowed to one
     * group, sorted by crotal. The tipo is bound as its decimal text. idGrupo must be non-null; an
     * empty or VACIO id means all groups.
     */
    public List<CrotalEntity> obtenerCrotales(String explotacionSeleccionada, String idGrupo, int tipoSalida) {
        List<CrotalEntity> resultado = new ArrayList<>();
        String[] camposSelect = getCamposSelect(null);
        String orderBy;
        String where;
        Cursor cursor;

        if (idGrupo.isEmpty() || ID_GRUPO_VACIO.equals(idGrupo)) {
            // Si en la explotación no hay grupos, entonces nos traemos todos los crotales de la explotación
            where = String.format("%s = ? AND %s = ?", "explotacio", "tipus_s");
            orderBy = "crotal";

            abrirBD();
            cursor = mDB.query("crotales", camposSelect, where, new String[]{explotacionSeleccionada, Integer.toString(tipoSalida)}, null, null, orderBy, null);
        } else {
            // Traemos el crotal con la explotación y grupo
            where = String.format("%s = ? AND %s = ? AND %s = ?", "explotacio", "grup", "tipus_s");
            orderBy = "crotal";

            abrirBD();
            cursor = mDB.query("crotales", camposSelect, where, new String[]{explotacionSeleccionada, idGrupo, Integer.toString(tipoSalida)}, null, null, orderBy, null);
        }

        if (cursor.moveToFirst()) {
            do {
                CrotalEntity crotalEntity = LoadCrotalEntity(cursor);
                resultado.add(crotalEntity);
            } while (cursor.moveToNext());
        }

        cursor.close();
        cerrarBD();

        return resultado;
    }

    public List<CrotalEntity>obtenerCrotales(String explotacionSeleccionada, String idGrupo, String intern, Constantes.ETipoAnimal sexo, Constantes.EOrdenarCrotalPor ordenarPor) {
        // -1 is the value the six-argument overload reads as no tipus_s filter.
        return obtenerCrotales(explotacionSeleccionada, idGrupo, intern, sexo, ordenarPor,-1);
    }


    /**
     * Same dynamic filter as the six-argument obtenerCrotales, but with a direction chosen by the
     * caller. orden is concatenated into the ORDER BY text rather than bound, so it must be
     * exactly asc or desc.
     */
    public List<CrotalEntity> obtenerCrotalesAD(String explotacionSeleccionada, String idGrupo, String intern, Constantes.ETipoAnimal sexo, Constantes.EOrdenarCrotalPor ordenarPor, int tipoSalida, String orden) {
        List<String> listaValoresFiltro= new ArrayList<>();
        String where = String.format("%s = ?", "explotacio");
        listaValoresFiltro.add(explotacionSeleccionada);
        String orderBy;
        Cursor cursor;
        List<CrotalEntity> resultado = new ArrayList<>();

        // Each optional filter appends one placeholder to where and its value to
        // listaValoresFiltro, in the same order, which keeps the two aligned. Example: group G1,
        // Hembra, intern 12 and tipoSalida -1 give explotacio = ? AND grup = ? AND tipus_animal
        // like ? AND intern like ? with values [explotacion, G1, H%, 12%]. The VACIO id gets no
        // special handling here.
        if (idGrupo != null && !idGrupo.isEmpty()) {
            where = String.format("%s AND %s = ?", where, "grup");
            listaValoresFiltro.add(idGrupo);
        }
        // Any sexo other than Vacio and Hembra, including null, filters on M%, meaning
        // tipus_animal values that start with M.
        if (sexo != Constantes.ETipoAnimal.Vacio) {
            where = String.format("%s AND %s like ?", where, "tipus_animal");
            if (sexo == Constantes.ETipoAnimal.Hembra)
                listaValoresFiltro.add("H%");
            else
                listaValoresFiltro.add("M%");
        }
        // This is a prefix match: intern 12 matches 12, 120 and 12B.
        if (intern != null && !intern.isEmpty()) {
            where = String.format("%s AND %s like ?", where, "intern");
            listaValoresFiltro.add(intern + "%");
        }
        if (tipoSalida != -1) {
            where = String.format("%s AND %s = ?", where, "tipus_s");
            listaValoresFiltro.add(Integer.toString(tipoSalida));
        }
        // toArray fills the pre-sized array in place, in the order the placeholders were appended.
        String[] camposSelectValues = new String[listaValoresFiltro.size()];
        listaValoresFiltro.toArray(camposSelectValues);

        String[] camposSelect = getCamposSelect(null);
        // ordenarPor must not be null, because switching on a null enum throws.
        switch (ordenarPor) {
            case NInterno:
                // interno y a igualdad el crotal
                orderBy ="intern " + orden + ", crotal";
                break;
            case NCrotal:
                // crotal
                orderBy ="crotal " + orden;
                break;
            case FNacimiento:
                // fecha nacimiento en sentido inverso y a igualdad interno y a igualdad el crotal
                orden = (orden.equals("desc"))?"asc": "desc";
                // date(data_n) yields NULL for text SQLite cannot parse as a date, and SQLite
                // sorts NULL before every other value in ascending order.
                orderBy = " date(data_n) " + orden + ", intern, crotal";
                break;
            default:
                // An empty order string leaves the row order to SQLite.
                orderBy = "";
                break;
        }

        abrirBD();
        cursor = mDB.query("crotales", camposSelect, where, camposSelectValues, null, null, orderBy, null);
        if (cursor.moveToFirst()) {
            do {
                resultado.add(LoadCrotalEntity(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        cerrarBD();
        return resultado;
    }

    /**
     * Builds the same dynamic filter as obtenerCrotalesAD but always sorts in ascending order;
     * tipoSalida -1 skips the tipus_s condition.
     */
    public List<CrotalEntity> obtenerCrotales(String explotacionSeleccionada, String idGrupo, String intern, Constantes.ETipoAnimal sexo, Constantes.EOrdenarCrotalPor ordenarPor, int tipoSalida) {
        List<String> listaValoresFiltro= new ArrayList<>();
        String where = String.format("%s = ?", "explotacio");
        listaValoresFiltro.add(explotacionSeleccionada);
        String orderBy;
        Cursor cursor;
        List<CrotalEntity> resultado = new ArrayList<>();

        if (idGrupo != null && !idGrupo.isEmpty()) {
            where = String.format("%s AND %s = ?", where, "grup");
            listaValoresFiltro.add(idGrupo);
        }
        if (sexo != Constantes.ETipoAnimal.Vacio) {
            where = String.format("%s AND %s like ?", where, "tipus_animal");
            if (sexo == Constantes.ETipoAnimal.Hembra)
                listaValoresFiltro.add("H%");
            else
                listaValoresFiltro.add("M%");
        }
        if (intern != null && !intern.isEmpty()) {
            where = String.format("%s AND %s like ?", where, "intern");
            listaValoresFiltro.add(intern + "%");
        }
        if (tipoSalida != -1) {
            where = String.format("%s AND %s = ?", where, "tipus_s");
            listaValoresFiltro.add(Integer.toString(tipoSalida));
        }
        String[] camposSelectValues = new String[listaValoresFiltro.size()];
        listaValoresFiltro.toArray(camposSelectValues);

        String[] camposSelect = getCamposSelect(null);
        switch (ordenarPor) {
            case NInterno:
                // interno y a igualdad el crotal
                orderBy = "intern, crotal";
                break;
            case NCrotal:
                // crotal
                orderBy = "crotal";
                break;
            case FNacimiento:
                // fecha nacimiento y a igualdad interno y a igualdad el crotal
                orderBy = " date(data_n) , intern, crotal";
                break;
            default:
                orderBy = "";
                break;
        }

        abrirBD();
        cursor = mDB.query("crotales", camposSelect, where, camposSelectValues, null, null, orderBy, null);
        if (cursor.moveToFirst()) {
            do {
                resultado.add(LoadCrotalEntity(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        cerrarBD();
        return resultado;
    }
    /**
     * Saves one entity in its own open/close cycle. It returns true whatever guardarCrotalEntity
     * reports, so the result does not show whether a row was written.
     */
    public boolean guardarCrotal(CrotalEntity crotalEntity) {
        abrirBD();
        guardarCrotalEntity(crotalEntity);
        // almaceno el crotal en la BBDD y lo marco como existente.
        cerrarBD();

        return true;
    }

    /**
     * Writes all entities on one connection, inserting or updating each in turn, and returns true
     * regardless of the individual outcomes. An empty list still opens and closes the database.
     */
    public boolean guardarCrotales(List<CrotalEntity> crotalEntities) {
        abrirBD();
        for (CrotalEntity crotalEntity : crotalEntities) {
            guardarCrotalEntity(crotalEntity);
            // almaceno el crotal en la BBDD y lo marco como existente.
        }
        cerrarBD();

        return true;
    }

    /***************************/
    /* Sistema                 */
    /***************************/
    public SistemaEntity obtenerDatosSistema() {
        // Reads the sistema table as key/value rows into one SistemaEntity. It returns null only
        // when the table has no rows, and keys not listed in the switch are ignored. Fields whose
        // key is absent are left unset by this method.
        SistemaEntity sistemaEntity = null;
        abrirBD();

        Cursor cursor = mDB.query("sistema", new String[]{"key", "value"}, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            sistemaEntity = new SistemaEntity();
            do {
                String key = cursor.getString(0);
                switch (key) {
                    case "PerfilUsuario":
                        // valueOf throws IllegalArgumentException if the stored text is not the
                        // name of an ETipoUsuario constant.
                        sistemaEntity.setPerfilUsuario(GestorRegistroApp.ETipoUsuario.valueOf(cursor.getString(1)));
                        break;

                    case "ClaveGenerada":
                        sistemaEntity.setClaveGenerada(cursor.getString(1));
                        break;

                    case "TotalDescargas":
                        // Integer.valueOf throws NumberFormatException for non-numeric text.
                        sistemaEntity.setTotalDescargas(Integer.valueOf(cursor.getString(1)));
                        break;

                    case "FechaAntSistema":
                        sistemaEntity.setFechaAnteriorSistema(Utils.obtenerFecha(cursor.getString(1)));
                        break;

                    case "IdAplicacion":
                        sistemaEntity.setIdAplicacion(cursor.getString(1));
                        break;

                    case "KeyLic":
                        sistemaEntity.setKeyLicencia(cursor.getString(1));
                        break;
                    case "FechaInicioLic":
                        sistemaEntity.setFechaInicioLicencia(Utils.obtenerFecha(cursor.getString(1)));
                        break;
                    case "FechaFinLic":
                        sistemaEntity.setFechaFinLicencia(Utils.obtenerFecha(cursor.getString(1)));
                        break;
                    case "FechaServidorLic":
                        sistemaEntity.setFechaServidor(Utils.obtenerFecha(cursor.getString(1)));
                        break;
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        cerrarBD();

        return sistemaEntity;
    }

    /**
     * Writes the whole entity back to sistema. obtenerDatosSistema runs first, with its own open
     * and close, because mDB is a single shared connection; calling it after abrirBD would close
     * the connection this method is about to use. The previous values read there decide below
     * whether each license key is updated or inserted.
     */
    public boolean guardarDastosSistema(SistemaEntity sistemaEntity) {
        SistemaEntity sistemaEntityAnterior = obtenerDatosSistema();
        abrirBD();

        ContentValues contentValues = new ContentValues();
        // The first four keys are only updated in place. update changes nothing when the row is
        // absent, so these rows must already exist. getPerfilUsuario must be non-null for name().
        contentValues.put("value", sistemaEntity.getPerfilUsuario().name());
        mDB.update("sistema", contentValues, "key = 'PerfilUsuario'", null);

        contentValues.clear();
        contentValues.put("value", sistemaEntity.getClaveGenerada());
        mDB.update("sistema", contentValues, "key = 'ClaveGenerada'", null);

        contentValues.clear();
        contentValues.put("value", sistemaEntity.getTotalDescargas());
        mDB.update("sistema", contentValues, "key = 'TotalDescargas'", null);

        contentValues.clear();
        // The date is converted with Utils.obtenerFecha, the same helper name obtenerDatosSistema
        // uses to parse it back.
        contentValues.put("value", Utils.obtenerFecha(sistemaEntity.getFechaAnteriorSistema()));
        mDB.update("sistema", contentValues, "key = 'FechaAntSistema'", null);

        /*
        Si existe el dato lo actualizamos.
        En cambio si tiene valor y no existe lo añadimos
         */
        if (sistemaEntity.getKeyLicencia() != null) {
            // clear is needed before each reuse; otherwise a key entry added by an insert branch
            // would carry into the next update and overwrite that row's key. Each license key has
            // three outcomes: a new value with an old one gives an update, a new value without an
            // old one gives an insert with the key, and a null new value deletes the row.
            contentValues.clear();
            contentValues.put("value", sistemaEntity.getKeyLicencia());
            // sistemaEntityAnterior is null when sistema was empty, so this branch relies on the
            // table already holding rows.
            if (sistemaEntityAnterior.getKeyLicencia() != null)
                mDB.update("sistema", contentValues, "key = 'KeyLic'", null);
            else {
                contentValues.put("key", "KeyLic");
                mDB.insert("sistema", null, contentValues);
            }
        } else
            mDB.delete("sistema", "key = 'KeyLic'", null);

        // The license start date follows the same three-way rule as KeyLic and is stored as text
        // through Utils.obtenerFecha.
        if (sistemaEntity.getFechaInicioLicencia() != null) {
            contentValues.clear();
            contentValues.put("value", Utils.obtenerFecha(sistemaEntity.getFechaInicioLicencia()));
            if (sistemaEntityAnterior.getFechaInicioLicencia() != null)
                mDB.update("sistema", contentValues, "key = 'FechaInicioLic'", null);
            else {
                contentValues.put("key", "FechaInicioLic");
                mDB.insert("sistema", null, contentValues);
            }
        } else
            mDB.delete("sistema", "key = 'FechaInicioLic'", null);

        // The license end date follows the same three-way rule.
        if (sistemaEntity.getFechaFinLicencia() != null) {
            contentValues.clear();
            contentValues.put("value", Utils.obtenerFecha(sistemaEntity.getFechaFinLicencia()));
            if (sistemaEntityAnterior.getFechaFinLicencia() != null)
                mDB.update("sistema", contentValues, "key = 'FechaFinLic'", null);
            else {
                contentValues.put("key", "FechaFinLic");
                mDB.insert("sistema", null, contentValues);
            }
        } else
            mDB.delete("sistema", "key = 'FechaFinLic'", null);

        // FechaServidorLic follows the same three-way rule as KeyLic.
        if (sistemaEntity.getFechaServidor() != null) {
            contentValues.clear();
            contentValues.put("value", Utils.obtenerFecha(sistemaEntity.getFechaServidor()));
            if (sistemaEntityAnterior.getFechaServidor() != null)
                mDB.update("sistema", contentValues, "key = 'FechaServidorLic'", null);
            else {
                contentValues.put("key", "FechaServidorLic");
                mDB.insert("sistema", null, contentValues);
            }
        } else
            mDB.delete("sistema", "key = 'FechaServidorLic'", null);

        cerrarBD();

        // Returns true without checking any update, insert or delete result.
        return true;
    }


    /***************************/
    /* Salidas/Tallys          */
    /***************************/
    public void limpiarDatosSalidas() {
        // Removes every sortides row.
        abrirBD();
        eliminarContenidoTabla("sortides");
        cerrarBD();
    }

    /**
     * Looks up the sortides row whose data equals fecha in epoch milliseconds, so only an exact
     * millisecond match is found. It never returns null: with no match, it returns a fresh entity
     * with id -1, the current time and contador 0, which guardarSalida treats as a new row. fecha
     * must be non-null.
     */
    public SalidaEntity obtenerSalida(Date fecha) {
        SalidaEntity salidaEntity = null;
        String where = String.format("%s = ?", "data");

        abrirBD();
        // Bound as the decimal text of getTime(), the same millisecond value guardarSalida stores.
        Cursor cursor = mDB.query("sortides", new String[]{"id", "data", "contador"}, where, new String[]{Long.toString(fecha.getTime())}, null, null, null, null);

        salidaEntity = new SalidaEntity();
        if (cursor.moveToFirst()) {
            salidaEntity.setId(cursor.getInt(0));
            salidaEntity.setData(new Date(cursor.getLong(1)));
            salidaEntity.setContador(cursor.getInt(2));
        } else {
            // -1 is the marker guardarSalida checks to insert instead of update. The date set is
            // the current time, not the requested fecha.
            salidaEntity.setId(-1);
            salidaEntity.setData(Calendar.getInstance().getTime());
            salidaEntity.setContador(0);
        }

        cursor.close();
        cerrarBD();

        return salidaEntity;
    }

    /**
     * Inserts when the id is -1 and otherwise updates the row with that id. The row id from insert
     * is not copied back into the entity, so saving the same entity twice inserts two rows; reload
     * it with obtenerSalida before saving again.
     */
    public boolean guardarSalida(SalidaEntity salidaEntity) {
        ContentValues contentValues = new ContentValues();

        abrirBD();

        // Stored as epoch milliseconds, the form obtenerSalida matches against and reads back with
        // getLong.
        contentValues.put("data", salidaEntity.getData().getTime());
        contentValues.put("contador", salidaEntity.getContador());

        if (salidaEntity.getId() == -1)
            mDB.insert("sortides", null, contentValues);
        else
            mDB.update("sortides", contentValues, "id = ?", new String[]{String.valueOf(salidaEntity.getId())});

        cerrarBD();

        // Returns true regardless of whether the insert or update changed a row.
        return true;
    }
}
