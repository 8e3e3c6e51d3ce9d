/*
 * Builds and migrates the app's local SQLite database through Android's SQLiteOpenHelper. Each
 * nested static class holds one table's name, its column-name constants and a private CREATE TABLE
 * statement made from them, which onCreate runs. On a fresh install onCreate creates all fourteen
 * tables, then initialUpgrade seeds the sistema key/value table and calls upgrade_v2, so a new
 * database ends with the same sistema rows as one migrated from version 1. On an existing
 * version-1 database, onUpgrade runs upgrade_v2 alone. Other code can use the public constants to
 * build queries without repeating literal table and column names.
 */
package com.dorledex.biocrotalandroid.Core.BD;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorledex.biocrotalandroid.Core.Comun.Utils;

import java.util.UUID;

/**
 * Nothing touches the disk when this object is built. The framework opens the file on the first
 * getReadableDatabase or getWritableDatabase call, and only then calls onCreate or onUpgrade.
 */
public class BDSqliteHelper extends SQLiteOpenHelper {

    /**
     * Log tag for the debug messages written when the database is created or upgraded.
     */
    public static final String TAG = "BDSqliteHelper";

    /**
     * The null argument is the CursorFactory, so queries return the default cursor type. DB_NAME
     * and VERSION decide which file is opened and whether a create or upgrade step follows.
     */
    public BDSqliteHelper(Context context) {
        // Constructor de la clase
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. SQLiteOpenHelper runs this inside a
     * transaction, so if any statement throws, every table and row is rolled back and the version
     * is not recorded, and the next open tries again. The tables declare no foreign keys, so their
     * creation order does not matter. The one ordering need is that sistema exists before
     * initialUpgrade inserts into it, which is why the seeding call comes last.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Debug marker that lets a log show a fresh creation rather than an upgrade.
        Log.d(TAG, "onCreate");

        // Tabla Animales (Identificador del tipo de animal)
        db.execSQL(TablaAnimales.CREATE_TABLE);

        // Tabla Crotales (Contiene todas las entradas, sorties... de los animales)
        db.execSQL(TablaCrotales.CREATE_TABLE);

        // Tabla Escorxadors (Matadero)
        db.execSQL(TablaMataderos.CREATE_TABLE);

        // Tabla Explotacions (Permite varias explotaciones)
        db.execSQL(TablaExplotaciones.CREATE_TABLE);

        // Tabla Grups (Grupos de animales)
        db.execSQL(TablaGrupos.CREATE_TABLE);

        // Tabla Moviments (Información sobre los movimientos)
        db.execSQL(TablaMovimientos.CREATE_TABLE);

        // Tabla Procedencias (Orígen)
        db.execSQL(TablaProcedencias.CREATE_TABLE);

        // Tabla Productos
        db.execSQL(TablaProductos.CREATE_TABLE);

        // Tabla Receptes (Recetas de un tratamiento)
        db.execSQL(TablaRecetas.CREATE_TABLE);

        // Tabla Sortides
        db.execSQL(TablaSalidas.CREATE_TABLE);

        // Tabla TipusSortides (Tipo de sortida)
        db.execSQL(TablaTiposSalidas.CREATE_TABLE);

        // Tabla Tractaments (Tratamientos)
        db.execSQL(TablaTratamientos.CREATE_TABLE);

        // Tabla TTractaments (Tipos de Tratamiento)
        db.execSQL(TablaTiposTratamientos.CREATE_TABLE);

        // Tabla Sistema (Valores y configuración de la app)
        db.execSQL(TablaSistema.CREATE_TABLE);

        // Esto se ejecuta cuando se crea la base de datos por primera vez.
        initialUpgrade(db);
    }

    /**
     * Called when the version stored in the file is lower than VERSION. With VERSION at 2 the only
     * possible oldVersion is 1, so this branch runs on every upgrade. The step changes no table
     * structure; it only adds the two sistema rows that upgrade_v2 writes. A failing insert throws
     * and rolls back the upgrade transaction, and the stored version stays at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Debug marker for the upgrade path, as opposed to onCreate.
        Log.d(TAG, "onUpgrade");

        // Se debe realizar cuando cambia la estructura de la base de datos.

        // La funcionalidad de la v2 se debe ejecutar tanto en la versión del onCreate como en la actualización oficial.
        if(oldVersion==1) {
            // Versión 2.
            upgrade_v2(db, false);
        }
    }

    /**
     * Seeds the version-1 settings, then the version-2 settings, so a new install matches a
     * migrated one. Each pattern fills table, key column, value column and key name. For example,
     * the first one gives INSERT INTO sistema (key, value) VALUES ('PerfilUsuario', 'Demo'). The
     * key column is the primary key, so running this twice on one database fails on the first
     * duplicate key. It therefore fits only the empty tables made by onCreate.
     */
    private void initialUpgrade(SQLiteDatabase db) {
        // INITIAL [V1]
        // Sistema -> insertar datos iniciales
        db.execSQL(String.format("INSERT INTO %s (%s, %s) VALUES ('%s', 'Demo')", TablaSistema.TABLE_NAME,
                TablaSistema.COLUMN_ID,TablaSistema.COLUMN_VALUE,"PerfilUsuario"));

        // ClaveGenerada is inserted with SQL NULL rather than text. The row exists but a cursor
        // reads null for its value, and an UPDATE on this key matches exactly one row.
        db.execSQL(String.format("INSERT INTO %s (%s, %s) VALUES ('%s', null)", TablaSistema.TABLE_NAME,
                TablaSistema.COLUMN_ID,TablaSistema.COLUMN_VALUE,"ClaveGenerada"));

        // TotalDescargas is stored as the text '0', not an integer, because the value column is
        // declared VARCHAR and so has text affinity.
        db.execSQL(String.format("INSERT INTO %s (%s, %s) VALUES ('%s', '0')", TablaSistema.TABLE_NAME,
                TablaSistema.COLUMN_ID,TablaSistema.COLUMN_VALUE,"TotalDescargas"));

        // Funcionalidad extra (v2)
        upgrade_v2(db, true);
    }

    /**
     * Adds two settings: IdAplicacion, holding a freshly generated random UUID, and
     * FechaAntSistema, holding the current date as formatted by Utils. It runs once per database,
     * from either the creation path or the version-1 upgrade, so the UUID is made once and changes
     * only if the database file is recreated. Both inserts throw SQLException if their key is
     * already present. Their absence is a precondition.
     */
    private void upgrade_v2(SQLiteDatabase db, boolean initial) {

        // Generar UUID único para la app.
        String uuid = UUID.randomUUID().toString();

        // The UUID is spliced into the format pattern before String.format runs. Its 36-character
        // text, five hyphen-separated hex groups, has no '%' that format would read as a
        // conversion and no quote that would end the SQL literal, and it fits the VARCHAR (60)
        // value column.
        db.execSQL(String.format("INSERT INTO %s (%s, %s) VALUES ('%s', '"+uuid+"')", TablaSistema.TABLE_NAME,
                TablaSistema.COLUMN_ID,TablaSistema.COLUMN_VALUE,"IdAplicacion"));

        // The text returned by Utils.obtenerFecha is also spliced into the pattern before
        // formatting. It therefore has to contain no '%', which String.format would parse, and no
        // single quote, which would close the SQL string early. Its exact layout is set in Utils,
        // not here.
        db.execSQL(String.format("INSERT INTO %s (%s, %s) VALUES ('%s', '" + Utils.obtenerFecha(Utils.obtenerFechaActual()) + "')", TablaSistema.TABLE_NAME,
                TablaSistema.COLUMN_ID,TablaSistema.COLUMN_VALUE,"FechaAntSistema"));
    }


    /**
     * Fills the tables with fixed sample rows: four explotacions, eight grups, two crotales, four
     * ttractaments and five receptes. No foreign keys are declared, so the links between rows,
     * such as a group's explotacio or a recipe's ttracta, hold only because the inserted text
     * values match. The tables must already exist, and the primary keys make a second run fail on
     * its first insert.
     */
    private void initialUpgrade_Pruebas(SQLiteDatabase db) {

        // Explotaciones
        // A1.
        db.execSQL("INSERT INTO explotacions (codi, titular, nif, codi_ex, localitat, descripcio, direccio, provincia, telefon, albara, capacitat) VALUES ('A1', '', '', 'A1', '', 'Exp. A1', '', '', '', '', '')");
        // A2.
        db.execSQL("INSERT INTO explotacions (codi, titular, nif, codi_ex, localitat, descripcio, direccio, provincia, telefon, albara, capacitat) VALUES ('A2', '', '', 'A2', '', 'Exp. A2', '', NULL, NULL, NULL, NULL)");
        // A0.
        db.execSQL("INSERT INTO explotacions (codi, titular, nif, codi_ex, localitat, descripcio, direccio, provincia, telefon, albara, capacitat) VALUES ('A0', '', '', 'A0', '', 'Exp. A0', '', NULL, NULL, NULL, NULL)");
        // AA.
        db.execSQL("INSERT INTO explotacions (codi, titular, nif, codi_ex, localitat, descripcio, direccio, provincia, telefon, albara, capacitat) VALUES ('AA', '', '', 'AA', '', 'Exp. AA', '', '', '', '', '')");

        // Grupos
        // GA21.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GA21', 'Grupo. A2.1', 'A2')");
        // GA12.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GA12', 'Grupo. A1.2', 'A1')");
        // GA11.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GA11', 'Grupo. A1.1', 'A1')");
        // GA03.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GA03', 'Grupo. A0.3', 'A0')");
        // GA02.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GA02', 'Grupo. A0.2', 'A0')");
        // GA01.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GA01', 'Grupo. A0.1', 'A0')");
        // GAA2.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GAA2', 'Grupo. AA.2', 'AA')");
        // GAA1.
        db.execSQL("INSERT INTO grups (codi, descripcio, explotacio) VALUES ('GAA1', 'Grupo. AA.1', 'AA')");

        // Crotales
        db.execSQL("INSERT INTO crotales (nregistre, explotacio, grup, crotal, intern, tipus_animal, data_n, guia_e, data_e, procedencia, origen, pes_e, crotal_o, data_co, motiu_subs, prima, data_sol, marca, tipus_s, guia_s, data_s, destinacio, pes_s, explotacio_desti, clara, clara_o, data_sc, eci, eci_o, data_se, incidencies, mare, dib_sol, tipus_guia_e, pre_marca, preu_compra, preu_venda, pes_canal, c_class, preu_canal, transport_e, transport_s, id_anexe, crotal_e, explot_nac, prima_sac, registre_gen, nom, pare, tipus) VALUES (1, 'A0', 'GA03', 'DE0950145361', '', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
        // The value list follows the [n] column positions of the crotales CREATE statement. After
        // the crotal code come fourteen NULLs at positions 4 to 17, so the 5 lands at position 18
        // (tipus_s) and the empty string at 19 (guia_s). The row above differs by having '' rather
        // than NULL for intern and NULL at 18 and 19. Both rows use explotacio A0 and group GA03,
        // which was inserted earlier with explotacio A0.
        db.execSQL("INSERT INTO crotales (nregistre, explotacio, grup, crotal, intern, tipus_animal, data_n, guia_e, data_e, procedencia, origen, pes_e, crotal_o, data_co, motiu_subs, prima, data_sol, marca, tipus_s, guia_s, data_s, destinacio, pes_s, explotacio_desti, clara, clara_o, data_sc, eci, eci_o, data_se, incidencies, mare, dib_sol, tipus_guia_e, pre_marca, preu_compra, preu_venda, pes_canal, c_class, preu_canal, transport_e, transport_s, id_anexe, crotal_e, explot_nac, prima_sac, registre_gen, nom, pare, tipus) VALUES (2, 'A0', 'GA03', 'DE1404794960', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 5, '', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");

        // Datos para el historial de tratamientos.

        // TTractaments
        db.execSQL("INSERT INTO ttractaments (codi, descripcio, tipustracta, nproducte, tespera, durada, dosi, afeccio, descprod) VALUES ('0', 'prod.0', NULL, NULL, NULL, NULL, NULL, NULL, 'prod.0')");
        // The codi values '0' to '3' are text in a VARCHAR key. The receptes rows below refer to
        // them through ttracta as text, so a match is exact string equality: '0' matches but 0.0
        // written as text would not.
        db.execSQL("INSERT INTO ttractaments (codi, descripcio, tipustracta, nproducte, tespera, durada, dosi, afeccio, descprod) VALUES ('1', 'prod.1', NULL, NULL, NULL, NULL, NULL, NULL, 'prod.1')");
        db.execSQL("INSERT INTO ttractaments (codi, descripcio, tipustracta, nproducte, tespera, durada, dosi, afeccio, descprod) VALUES ('2', 'prod.2', NULL, NULL, NULL, NULL, NULL, NULL, 'prod.2')");
        db.execSQL("INSERT INTO ttractaments (codi, descripcio, tipustracta, nproducte, tespera, durada, dosi, afeccio, descprod) VALUES ('3', 'prod.3', NULL, NULL, NULL, NULL, NULL, NULL, 'prod.3')");

        // Receptes
        db.execSQL("INSERT INTO receptes (nrecepta, data, veterinari, durada, dosi, quantitat, proveidor, ttracta, tipus, afeccio, explotacio) VALUES ('0', date('now'), NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL, 'A0')");
        // date('now') is evaluated by SQLite as the current UTC date in YYYY-MM-DD form and is
        // stored as that text in the DATETIME column. Across the five recipes ttracta takes '0'
        // twice, '1' once and '2' twice. No recipe points at '3', and every one belongs to
        // explotacio A0.
        db.execSQL("INSERT INTO receptes (nrecepta, data, veterinari, durada, dosi, quantitat, proveidor, ttracta, tipus, afeccio, explotacio) VALUES ('1', date('now'), NULL, NULL, NULL, NULL, NULL, '0', NULL, NULL, 'A0')");
        db.execSQL("INSERT INTO receptes (nrecepta, data, veterinari, durada, dosi, quantitat, proveidor, ttracta, tipus, afeccio, explotacio) VALUES ('2', date('now'), NULL, NULL, NULL, NULL, NULL, '1', NULL, NULL, 'A0')");
        db.execSQL("INSERT INTO receptes (nrecepta, data, veterinari, durada, dosi, quantitat, proveidor, ttracta, tipus, afeccio, explotacio) VALUES ('3', date('now'), NULL, NULL, NULL, NULL, NULL, '2', NULL, NULL, 'A0')");
        db.execSQL("INSERT INTO receptes (nrecepta, data, veterinari, durada, dosi, quantitat, proveidor, ttracta, tipus, afeccio, explotacio) VALUES ('4', date('now'), NULL, NULL, NULL, NULL, NULL, '2', NULL, NULL, 'A0')");
    }

    /**
     * File name inside the app's database directory. Changing it makes the helper open a
     * different, empty file, which triggers onCreate again, while the old file stays on disk
     * untouched.
     */
    public static final String DB_NAME = "biocrotalandroid_db";

    /**
     * SQLiteOpenHelper stores this number in the file's user_version. Raising it sends existing
     * installs through onUpgrade with their old number. Lowering it below the stored value calls
     * onDowngrade, which this class does not override, so the framework default applies.
     */
    private static final int VERSION = 2;

    // Tablas

    public static class TablaAnimales {

        // Mapea la tabla Animales.
        public static final String TABLE_NAME = "animals";

        /**
         * The code is the primary key, so a second animal type with the same codi is rejected.
         * SQLite does not enforce the (10) length; a declared VARCHAR only gives the column text
         * affinity, and this holds for every VARCHAR size in this file.
         */
        public static final String COLUMN_ID = "codi";
        public static final String COLUMN_DESCRIPCION = "descripcio";
        public static final String COLUMN_TRADUC = "traduc";

        /**
         * Builds the statement CREATE TABLE animals (codi VARCHAR (10) PRIMARY KEY,descripcio
         * VARCHAR (60), traduc VARCHAR (10)). The missing space after the first comma is harmless
         * to the SQL parser.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID +" VARCHAR (10) PRIMARY KEY," +
                        COLUMN_DESCRIPCION + " VARCHAR (60), " +
                        COLUMN_TRADUC + " VARCHAR (10))";
    }

    /**
     * Widest table here, with fifty columns. The [n] markers inside CREATE_TABLE give each
     * column's zero-based position, which is its index in a cursor from SELECT * and the order the
     * sample insert value lists follow.
     */
    public static class TablaCrotales {

        // Mapea la tabla Crotales.
        public static final String TABLE_NAME = "crotales";

        /**
         * Declared INT rather than INTEGER, so SQLite does not treat it as an alias of the rowid
         * and never assigns it. Every insert has to provide nregistre, and a repeated value is
         * rejected by the primary key.
         */
        public static final String COLUMN_ID = "nregistre";
        public static final String COLUMN_EXPLOTACIO = "explotacio";
        public static final String COLUMN_GRUP = "grup";
        /**
         * crotal has no uniqueness constraint, so the same code can appear in several rows that
         * differ only by nregistre.
         */
        public static final String COLUMN_CROTAL = "crotal";
        public static final String COLUMN_INTERN = "intern";
        public static final String COLUMN_TIPUS_ANIMAL = "tipus_animal";
        public static final String COLUMN_DATA_N = "data_n";
        public static final String COLUMN_GUIA_E = "guia_e";
        public static final String COLUMN_DATA_E = "data_e";
        public static final String COLUMN_PROCEDENCIA = "procedencia";
        public static final String COLUMN_ORIGEN = "origen";
        /**
         * pes_e is declared INT while pes_s is REAL. INTEGER affinity converts a value to an
         * integer only when no information is lost, so a weight of 12.5 written here is still kept
         * as the REAL 12.5.
         */
        public static final String COLUMN_PES_E = "pes_e";
        public static final String COLUMN_CROTAL_O = "crotal_o";
        public static final String COLUMN_DATA_CO = "data_co";
        public static final String COLUMN_MOTIU_SUBS = "motiu_subs";
        public static final String COLUMN_PRIMA = "prima";
        public static final String COLUMN_DATA_SOL = "data_sol";
        public static final String COLUMN_MARCA = "marca";
        public static final String COLUMN_TIPUS_S = "tipus_s";
        public static final String COLUMN_GUIA_S = "guia_s";
        public static final String COLUMN_DATA_S = "data_s";
        public static final String COLUMN_DESTINACIO = "destinacio";
        public static final String COLUMN_PES_S = "pes_s";
        public static final String COLUMN_EXPLOTACIO_DESTI = "explotacio_desti";
        public static final String COLUMN_CLARA = "clara";
        public static final String COLUMN_CLARA_O = "clara_o";
        public static final String COLUMN_DATA_SC = "data_sc";
        public static final String COLUMN_ECI = "eci";
        public static final String COLUMN_ECI_O = "eci_o";
        public static final String COLUMN_DATA_SE = "data_se";
        public static final String COLUMN_INCIDENCIES = "incidencies";
        public static final String COLUMN_MARE = "mare";
        public static final String COLUMN_DIB_SOL = "dib_sol";
        public static final String COLUMN_TIPUS_GUIA_E = "tipus_guia_e";
        public static final String COLUMN_PRE_MARCA = "pre_marca";
        public static final String COLUMN_PREU_COMPRA = "preu_compra";
        public static final String COLUMN_PREU_VENDA = "preu_venda";
        public static final String COLUMN_PES_CANAL = "pes_canal";
        public static final String COLUMN_C_CLASS = "c_class";
        public static final String COLUMN_PREU_CANAL = "preu_canal";
        public static final String COLUMN_TRANSPORT_E = "transport_e";
        public static final String COLUMN_TRANSPORT_S = "transport_s";
        public static final String COLUMN_ID_ANEXE = "id_anexe";
        public static final String COLUMN_CROTAL_E = "crotal_e";
        public static final String COLUMN_EXPLOT_NAC = "explot_nac";
        public static final String COLUMN_PRIMA_SAC = "prima_sac";
        public static final String COLUMN_REGISTRE_GEN = "registre_gen";
        public static final String COLUMN_NOM = "nom";
        public static final String COLUMN_PARE = "pare";
        public static final String COLUMN_TIPUS = "tipus";

        /**
         * SQLite gives BOOLEAN and DATETIME NUMERIC affinity. A flag written as 0 or 1 is stored
         * as an integer, and a date written as text like 2020-01-31 cannot convert to a number, so
         * it stays text. Date columns therefore sort and compare as strings when filled with such
         * text.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        // [0]
                        COLUMN_ID + " INT PRIMARY KEY, " +
                        // [1]
                        COLUMN_EXPLOTACIO + " VARCHAR (20), " +
                        // [2]
                        COLUMN_GRUP + " VARCHAR (20), " +
                        // [3]
                        COLUMN_CROTAL + " VARCHAR (50), " +
                        // [4]
                        COLUMN_INTERN + " VARCHAR (20), " +
                        // [5]
                        COLUMN_TIPUS_ANIMAL + " VARCHAR (10), " +
                        // [6]
                        COLUMN_DATA_N + " DATETIME, " +
                        // [7]
                        COLUMN_GUIA_E + " VARCHAR (36), " +
                        // [8]
                        COLUMN_DATA_E + " DATETIME, " +
                        // [9]
                        COLUMN_PROCEDENCIA + " VARCHAR (20), " +
                        // [10]
                        COLUMN_ORIGEN + " VARCHAR (40), " +
                        // [11]
                        COLUMN_PES_E + " INT, " +
                        // [12]
                        COLUMN_CROTAL_O + " VARCHAR (30), " +
                        // [13]
                        COLUMN_DATA_CO + " DATETIME, " +
                        // [14]
                        COLUMN_MOTIU_SUBS + " INT, " +
                        // [15]
                        COLUMN_PRIMA + " BOOLEAN, " +
                        // [16]
                        COLUMN_DATA_SOL + " DATETIME, " +
                        // [17]
                        COLUMN_MARCA + " BOOLEAN, " +
                        // [18]
                        COLUMN_TIPUS_S + " INT, " +
                        // [19]
                        COLUMN_GUIA_S + " VARCHAR (36), " +
                        // [20]
                        COLUMN_DATA_S + " DATETIME, " +
                        // [21]
                        COLUMN_DESTINACIO + " VARCHAR (40), " +
                        // [22]
                        COLUMN_PES_S + " REAL, " +
                        // [23]
                        COLUMN_EXPLOTACIO_DESTI + " VARCHAR (20), " +
                        // [24]
                        COLUMN_CLARA + " VARCHAR (20), " +
                        // [25]
                        COLUMN_CLARA_O + " VARCHAR (20), " +
                        // [26]
                        COLUMN_DATA_SC + " DATETIME, " +
                        // [27]
                        COLUMN_ECI + " VARCHAR (20), " +
                        // [28]
                        COLUMN_ECI_O + " VARCHAR (20), " +
                        // [29]
                        COLUMN_DATA_SE + " DATETIME, " +
                        // [30]
                        COLUMN_INCIDENCIES + " VARCHAR (100), " +
                        // [31]
                        COLUMN_MARE + " VARCHAR (30), " +
                        // [32]
                        COLUMN_DIB_SOL + " BOOLEAN, " +
                        // [33]
                        COLUMN_TIPUS_GUIA_E + " VARCHAR (30), " +
                        // [34]
                        COLUMN_PRE_MARCA + " BOOLEAN, " +
                        // [35]
                        COLUMN_PREU_COMPRA + " INT, " +
                        // [36]
                        COLUMN_PREU_VENDA + " REAL, " +
                        // [37]
                        COLUMN_PES_CANAL + " REAL, " +
                        // [38]
                        COLUMN_C_CLASS + " VARCHAR (10), " +
                        // [39]
                        COLUMN_PREU_CANAL + " REAL, " +
                        // [40]
                        COLUMN_TRANSPORT_E + " VARCHAR (30), " +
                        // [41]
                        COLUMN_TRANSPORT_S + " VARCHAR (30), " +
                        // [42]
                        COLUMN_ID_ANEXE + " VARCHAR (10), " +
                        // [43]
                        COLUMN_CROTAL_E + " VARCHAR (60), " +
                        // [44]
                        COLUMN_EXPLOT_NAC + " VARCHAR (30), " +
                        // [45]
                        COLUMN_PRIMA_SAC + " BOOLEAN, " +
                        // [46]
                        COLUMN_REGISTRE_GEN + " VARCHAR (30), " +
                        // [47]
                        COLUMN_NOM + " VARCHAR (40), " +
                        // [48]
                        COLUMN_PARE + " VARCHAR (30), " +
                        // [49]
                        COLUMN_TIPUS + " INT)";


    }

    /**
     * The slaughterhouse name itself is the primary key, so two entries with the same name cannot
     * exist, and renaming one means changing its key.
     */
    public static class TablaMataderos {

        // Mapea la tabla Escorxadors.
        public static final String TABLE_NAME = "escorxadors";

        public static final String COLUMN_ID = "nom";
        public static final String COLUMN_NREG = "n_reg";
        public static final String COLUMN_LOCALITAT = "localitat";

        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (60) PRIMARY KEY, " +
                        COLUMN_NREG + " VARCHAR (30), " +
                        COLUMN_LOCALITAT + " VARCHAR (60) )";
    }

    /**
     * Farm table keyed by codi. The creation order of its columns differs from the order of the
     * constants: descripcio is declared second among the constants but created sixth. Positional
     * cursor access must follow CREATE_TABLE, not the constant list.
     */
    public static class TablaExplotaciones {

        // Mapea la tabla Explotacions.
        public static final String TABLE_NAME = "explotacions";

        public static final String COLUMN_ID = "codi";
        public static final String COLUMN_DESCRIPCIO = "descripcio";
        public static final String COLUMN_TITULAR = "titular";
        public static final String COLUMN_NIF = "nif";
        public static final String COLUMN_CODI_EX = "codi_ex";
        public static final String COLUMN_LOCALITAT = "localitat";
        public static final String COLUMN_DIRECCIO = "direccio";
        public static final String COLUMN_PROVINCIA = "provincia";
        public static final String COLUMN_TELEFON = "telefon";
        public static final String COLUMN_ALBARA = "albara";
        public static final String COLUMN_CAPACITAT = "capacitat";

        /**
         * albara and capacitat are INT. The sample rows that insert '' into them keep '' as text,
         * because an empty string cannot be converted to an integer.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (20) PRIMARY KEY, " +
                        COLUMN_TITULAR + " VARCHAR (60), " +
                        COLUMN_NIF + " VARCHAR (20), " +
                        COLUMN_CODI_EX + " VARCHAR (30), " +
                        COLUMN_LOCALITAT + " VARCHAR (60), " +
                        COLUMN_DESCRIPCIO + " VARCHAR (60), " +
                        COLUMN_DIRECCIO + " VARCHAR (60), " +
                        COLUMN_PROVINCIA + " VARCHAR (60), " +
                        COLUMN_TELEFON + " VARCHAR (60), " +
                        COLUMN_ALBARA + " INT, " +
                        COLUMN_CAPACITAT + " INT )";

    }

    /**
     * Groups are tied to a farm only by the explotacio text value. Nothing is declared between the
     * tables, so deleting an explotacions row leaves its grups rows in place.
     */
    public static class TablaGrupos {

        // Mapea la tabla Grups.
        public static final String TABLE_NAME = "grups";

        /**
         * codi is the primary key across the whole table, not per farm, so two farms cannot both
         * have a group with the same code.
         */
        public static final String COLUMN_ID = "codi";
        public static final String COLUMN_DESCRIPCIO = "descripcio";
        public static final String COLUMN_EXPLOTACIO = "explotacio";

        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (20) PRIMARY KEY, " +
                        COLUMN_DESCRIPCIO + " VARCHAR (60), " +
                        COLUMN_EXPLOTACIO + " VARCHAR (20) )";
    }

    /**
     * Declares no primary key, so rows can be told apart only by SQLite's implicit rowid, and two
     * identical rows can coexist.
     */
    public static class TablaMovimientos {

        // Mapea la tabla Moviments.
        public static final String TABLE_NAME = "moviments";

        public static final String COLUMN_DATA_INCI = "data_inci";
        public static final String COLUMN_INCIDENCIA_ENTRADA = "incidencia_entrada";
        public static final String COLUMN_GUIA = "guia";
        public static final String COLUMN_CROTAL = "crotal";
        /**
         * This tipus_s is declared VARCHAR (40), while crotales.tipus_s is INT. A value copied
         * between the two columns changes affinity, for example the integer 5 becomes the text '5'
         * here.
         */
        public static final String COLUMN_TIPUS_S = "tipus_s";
        public static final String COLUMN_GRUP = "grup";
        public static final String COLUMN_INTERN = "intern";
        public static final String COLUMN_TIPUS_ANIMAL = "tipus_animal";
        public static final String COLUMN_ANIMAL = "animal";
        public static final String COLUMN_DATA_N = "data_n";
        public static final String COLUMN_PROC_DESTI = "proc_desti";
        public static final String COLUMN_SEX_FEMELLA = "sex_femella";
        public static final String COLUMN_SORTIDA = "sortida";
        public static final String COLUMN_EDAT = "edat";
        public static final String COLUMN_EXPLOTACIO = "explotacio";
        public static final String COLUMN_ORIGEN = "origen";
        public static final String COLUMN_ECI = "eci";
        public static final String COLUMN_CLARA = "clara";
        public static final String COLUMN_MATPROC = "matproc";
        public static final String COLUMN_MATDT = "matdt";
        public static final String COLUMN_MARE = "mare";
        public static final String COLUMN_DTSOL = "dtsol";
        public static final String COLUMN_TRANSPORT = "transport";


        /**
         * Twenty-three columns, created in the same order as the constants above, so a column's
         * position in a SELECT * cursor matches its place in the list.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_DATA_INCI + " DATETIME, " +
                        COLUMN_INCIDENCIA_ENTRADA + " BOOLEAN, " +
                        COLUMN_GUIA + " VARCHAR (36), " +
                        COLUMN_CROTAL + " VARCHAR (50), " +
                        COLUMN_TIPUS_S + " VARCHAR (40), " +
                        COLUMN_GRUP + " VARCHAR (20), " +
                        COLUMN_INTERN + " VARCHAR (20), " +
                        COLUMN_TIPUS_ANIMAL + " VARCHAR (10), " +
                        COLUMN_ANIMAL + " VARCHAR (60), " +
                        COLUMN_DATA_N + " DATETIME, " +
                        COLUMN_PROC_DESTI + " VARCHAR (30), " +
                        COLUMN_SEX_FEMELLA + " BOOLEAN, " +
                        COLUMN_SORTIDA + " INT, " +
                        COLUMN_EDAT + " INT, " +
                        COLUMN_EXPLOTACIO + " VARCHAR (20), " +
                        COLUMN_ORIGEN + " VARCHAR (30), " +
                        COLUMN_ECI + " VARCHAR (20), " +
                        COLUMN_CLARA + " VARCHAR (20), " +
                        COLUMN_MATPROC + " VARCHAR (30), " +
                        COLUMN_MATDT + " DATETIME, " +
                        COLUMN_MARE + " VARCHAR (50), " +
                        COLUMN_DTSOL + " DATETIME, " +
                        COLUMN_TRANSPORT + " VARCHAR (30) )";
    }

    /**
     * Origin table keyed by codi, with nif and codi_ex as free text that carries no uniqueness
     * constraint.
     */
    public static class TablaProcedencias {

        // Mapea la tabla Procedencias.
        public static final String TABLE_NAME = "procedencias";

        public static final String COLUMN_ID = "codi";
        public static final String COLUMN_DESCRIPCIO = "descripcio";
        public static final String COLUMN_LOCALITAT = "localitat";
        public static final String COLUMN_NIF = "nif";
        public static final String COLUMN_CODI_EX = "codi_ex";

        /**
         * The tab before VARCHAR acts as ordinary whitespace in SQL, so localitat is created as
         * VARCHAR (60) like the other columns.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (20) PRIMARY KEY, " +
                        COLUMN_DESCRIPCIO + " VARCHAR (60), " +
                        COLUMN_LOCALITAT + "\tVARCHAR (60), " +
                        COLUMN_NIF + " VARCHAR (30), " +
                        COLUMN_CODI_EX + " VARCHAR (30) )";

    }

    /**
     * The primary key is empresa, an INT, not codi. The table can therefore hold at most one row
     * per empresa value, and codi itself is not protected against duplicates.
     */
    public static class TablaProductos {

        // Mapea la tabla Productos.
        public static final String TABLE_NAME = "productos";

        /**
         * INT, not INTEGER, so this key is not the rowid and every insert has to supply it.
         */
        public static final String COLUMN_ID = "empresa";
        public static final String COLUMN_CODI = "codi";
        public static final String COLUMN_DESCRIP = "descrip";
        public static final String COLUMN_S_MAX = "s_max";
        public static final String COLUMN_S_MIN = "s_min";
        public static final String COLUMN_FAM = "fam";
        public static final String COLUMN_COD_AC = "cod_ac";
        public static final String COLUMN_F1 = "f1";
        public static final String COLUMN_F2 = "f2";
        public static final String COLUMN_F3 = "f3";
        public static final String COLUMN_M1 = "m1";
        public static final String COLUMN_M2 = "m2";
        public static final String COLUMN_M3 = "m3";
        public static final String COLUMN_M4 = "m4";
        public static final String COLUMN_M5 = "m5";
        public static final String COLUMN_T1 = "t1";
        public static final String COLUMN_T2 = "t2";
        public static final String COLUMN_T3 = "t3";
        public static final String COLUMN_T4 = "t4";
        public static final String COLUMN_T5 = "t5";
        public static final String COLUMN_T6 = "t6";
        public static final String COLUMN_T7 = "t7";
        public static final String COLUMN_T8 = "t8";
        public static final String COLUMN_T9 = "t9";
        public static final String COLUMN_T10 = "t10";
        public static final String COLUMN_I_GRA = "i_gra";
        public static final String COLUMN_I_S1 = "i_s1";
        public static final String COLUMN_I_S2 = "i_s2";
        public static final String COLUMN_I_S3 = "i_s3";
        public static final String COLUMN_I_S4 = "i_s4";
        public static final String COLUMN_I_S5 = "i_s5";
        public static final String COLUMN_T_S1 = "t_s1";
        public static final String COLUMN_T_S2 = "t_s2";
        public static final String COLUMN_T_S3 = "t_s3";
        public static final String COLUMN_T_S4 = "t_s4";
        public static final String COLUMN_T_S5 = "t_s5";
        public static final String COLUMN_C_VEN = "c_ven";
        public static final String COLUMN_C_COM = "c_com";
        public static final String COLUMN_IVA_C = "iva_c";
        public static final String COLUMN_IVA_P = "iva_p";
        public static final String COLUMN_PER_C = "per_c";
        public static final String COLUMN_PER_V = "per_v";
        public static final String COLUMN_TIPUS = "tipus";
        public static final String COLUMN_PMC = "pmc";
        public static final String COLUMN_PUC = "puc";
        public static final String COLUMN_PER_DTE = "per_dte";
        public static final String COLUMN_PTS_DTE = "pts_dte";
        public static final String COLUMN_ACT = "act";
        public static final String COLUMN_TARA = "tara";
        public static final String COLUMN_T11 = "t11";
        public static final String COLUMN_T12 = "t12";
        public static final String COLUMN_T13 = "t13";
        public static final String COLUMN_T14 = "t14";
        public static final String COLUMN_T15 = "t15";
        public static final String COLUMN_T16 = "t16";
        public static final String COLUMN_T17 = "t17";
        public static final String COLUMN_T18 = "t18";
        public static final String COLUMN_T19 = "t19";
        public static final String COLUMN_T20 = "t20";

        /**
         * Fifty-nine columns, created in constant order. t11 to t20 follow tara rather than t10,
         * so t10 sits at position 24 and t11 at position 49 in a SELECT * cursor.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " INT PRIMARY KEY, " +
                        COLUMN_CODI + " VARCHAR (20), " +
                        COLUMN_DESCRIP + " VARCHAR (100), " +
                        COLUMN_S_MAX + " REAL, " +
                        COLUMN_S_MIN + " REAL, " +
                        COLUMN_FAM + " VARCHAR (100), " +
                        COLUMN_COD_AC + " VARCHAR (100), " +
                        COLUMN_F1 + " VARCHAR (100), " +
                        COLUMN_F2 + " VARCHAR (100), " +
                        COLUMN_F3 + " VARCHAR (100), " +
                        COLUMN_M1 + " REAL, " +
                        COLUMN_M2 + " REAL, " +
                        COLUMN_M3 + " REAL, " +
                        COLUMN_M4 + " REAL, " +
                        COLUMN_M5 + " REAL, " +
                        COLUMN_T1 + " REAL, " +
                        COLUMN_T2 + " REAL, " +
                        COLUMN_T3 + " REAL, " +
                        COLUMN_T4 + " REAL, " +
                        COLUMN_T5 + " REAL, " +
                        COLUMN_T6 + " REAL, " +
                        COLUMN_T7 + " REAL, " +
                        COLUMN_T8 + " REAL, " +
                        COLUMN_T9 + " REAL, " +
                        COLUMN_T10 + " REAL, " +
                        COLUMN_I_GRA + " REAL, " +
                        COLUMN_I_S1 + " REAL, " +
                        COLUMN_I_S2 + " REAL, " +
                        COLUMN_I_S3 + " REAL, " +
                        COLUMN_I_S4 + " REAL, " +
                        COLUMN_I_S5 + " REAL, " +
                        COLUMN_T_S1 + " VARCHAR (100), " +
                        COLUMN_T_S2 + " VARCHAR (100), " +
                        COLUMN_T_S3 + " VARCHAR (100), " +
                        COLUMN_T_S4 + " VARCHAR (100), " +
                        COLUMN_T_S5 + " VARCHAR (100), " +
                        COLUMN_C_VEN + " VARCHAR (100), " +
                        COLUMN_C_COM + " VARCHAR (100), " +
                        COLUMN_IVA_C + " REAL, " +
                        COLUMN_IVA_P + " REAL, " +
                        COLUMN_PER_C + " REAL, " +
                        COLUMN_PER_V + " REAL, " +
                        COLUMN_TIPUS + " VARCHAR (100), " +
                        COLUMN_PMC + " REAL, " +
                        COLUMN_PUC + " REAL, " +
                        COLUMN_PER_DTE + " REAL, " +
                        COLUMN_PTS_DTE + " REAL, " +
                        COLUMN_ACT + " BOOLEAN, " +
                        COLUMN_TARA + " REAL, " +
                        COLUMN_T11 + " REAL, " +
                        COLUMN_T12 + " REAL, " +
                        COLUMN_T13 + " REAL, " +
                        COLUMN_T14 + " REAL, " +
                        COLUMN_T15 + " REAL, " +
                        COLUMN_T16 + " REAL, " +
                        COLUMN_T17 + " REAL, " +
                        COLUMN_T18 + " REAL, " +
                        COLUMN_T19 + " REAL, " +
                        COLUMN_T20 + " REAL )";
    }

    /**
     * nrecepta is a VARCHAR primary key, so ordering by it is textual: '10' sorts before '2'.
     * Recipe numbers are compared as strings everywhere they are matched.
     */
    public static class TablaRecetas {

        // Mapea la tabla Receptes.
        public static final String TABLE_NAME = "receptes";

        public static final String COLUMN_ID = "nrecepta";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_VETERINARI = "veterinari";
        public static final String COLUMN_DURADA = "durada";
        public static final String COLUMN_DOSI = "dosi";
        public static final String COLUMN_QUANTITAT = "quantitat";
        public static final String COLUMN_PROVEIDOR = "proveidor";
        /**
         * Holds a ttractaments codi as text. Its VARCHAR (20) width matches that key's declared
         * width.
         */
        public static final String COLUMN_TTRACTA = "ttracta";
        public static final String COLUMN_TIPUS = "tipus";
        public static final String COLUMN_AFECCIO = "afeccio";
        public static final String COLUMN_EXPLOTACIO = "explotacio";

        /**
         * All recipe columns except tipus are text or date. tipus is INT and so takes integer
         * affinity.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (30) PRIMARY KEY, " +
                        COLUMN_DATA + " DATETIME, " +
                        COLUMN_VETERINARI + " VARCHAR (18), " +
                        COLUMN_DURADA + " VARCHAR (30), " +
                        COLUMN_DOSI + " VARCHAR (100), " +
                        COLUMN_QUANTITAT + " VARCHAR (20), " +
                        COLUMN_PROVEIDOR + " VARCHAR (60), " +
                        COLUMN_TTRACTA + " VARCHAR (20), " +
                        COLUMN_TIPUS + " INT, " +
                        COLUMN_AFECCIO + " VARCHAR (50), " +
                        COLUMN_EXPLOTACIO + " VARCHAR (20) )";

    }

    /**
     * id is INTEGER PRIMARY KEY, which makes it the rowid. Inserting NULL or leaving it out
     * assigns the next id. AUTOINCREMENT keeps ids strictly increasing and never reuses one after
     * a delete, tracking the highest value in SQLite's sqlite_sequence table.
     */
    public static class TablaSalidas {

        // Mapea la tabla Sortides.
        public static final String TABLE_NAME = "sortides";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_CONTADOR = "contador";

        /**
         * data is DATE, which SQLite treats with NUMERIC affinity. contador is a plain INT counter
         * column with no default, so an insert that omits it stores NULL.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_DATA + " DATE, " +
                        COLUMN_CONTADOR + " INT )";

    }

    /**
     * codi is INT PRIMARY KEY, which is not a rowid alias, so each exit type's code must be given
     * explicitly on insert.
     */
    public static class TablaTiposSalidas {

        // Mapea la tabla TipusSortides.
        public static final String TABLE_NAME = "tipussortidas";

        public static final String COLUMN_ID = "codi";
        public static final String COLUMN_DESCRIPCIO = "descripcio";

        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " INT PRIMARY KEY, " +
                        COLUMN_DESCRIPCIO + " VARCHAR (40) )";

    }

    /**
     * Treatment records keyed by nreg, an INT that the caller must supply. observacions is
     * unbounded TEXT, and tipustractament is declared REAL, so numeric codes written there keep
     * REAL affinity.
     */
    public static class TablaTratamientos {

        // Mapea la tabla Tractaments.
        public static final String TABLE_NAME = "tractaments";

        public static final String COLUMN_ID = "nreg";
        public static final String COLUMN_EXPLOTACIO = "explotacio";
        public static final String COLUMN_GRUP = "grup";
        public static final String COLUMN_CROTAL = "crotal";
        public static final String COLUMN_DATA_T = "data_t";
        public static final String COLUMN_TTRACTAMENT = "ttractament";
        public static final String COLUMN_OBSERVACIONS = "observacions";
        public static final String COLUMN_TIPUSTRACTAMENT = "tipustractament";
        /**
         * Holds a receptes nrecepta value as text. The declared width, VARCHAR (30), is the same
         * as that key's.
         */
        public static final String COLUMN_RECEPTA = "recepta";

        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " INT PRIMARY KEY, " +
                        COLUMN_EXPLOTACIO + " VARCHAR (20), " +
                        COLUMN_GRUP + " VARCHAR (20), " +
                        COLUMN_CROTAL + " VARCHAR (30), " +
                        COLUMN_DATA_T + " DATETIME, " +
                        COLUMN_TTRACTAMENT + " VARCHAR (20), " +
                        COLUMN_OBSERVACIONS + " TEXT, " +
                        COLUMN_TIPUSTRACTAMENT + " REAL, " +
                        COLUMN_RECEPTA + " VARCHAR (30) )";

    }

    /**
     * Treatment-type table keyed by a text codi, which the sample data fills with '0' to '3'.
     */
    public static class TablaTiposTratamientos {

        // Mapea la tabla TTractaments.
        public static final String TABLE_NAME = "ttractaments";

        /**
         * VARCHAR (20), the same declared width as receptes.ttracta and tractaments.ttractament,
         * both of which store these codes.
         */
        public static final String COLUMN_ID = "codi";
        public static final String COLUMN_DESCRIPCIO = "descripcio";
        public static final String COLUMN_TIPUSTRACTA = "tipustracta";
        public static final String COLUMN_NPRODUCTE = "nproducte";
        public static final String COLUMN_TESPERA = "tespera";
        public static final String COLUMN_DURADA = "durada";
        public static final String COLUMN_DOSI = "dosi";
        public static final String COLUMN_AFECCIO = "afeccio";
        public static final String COLUMN_DESCPROD = "descprod";

        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (20) PRIMARY KEY, " +
                        COLUMN_DESCRIPCIO + " VARCHAR (60), " +
                        COLUMN_TIPUSTRACTA + " VARCHAR (40), " +
                        COLUMN_NPRODUCTE + " VARCHAR (60), " +
                        COLUMN_TESPERA + " INT, " +
                        COLUMN_DURADA + " VARCHAR (30), " +
                        COLUMN_DOSI + " VARCHAR (100), " +
                        COLUMN_AFECCIO + " VARCHAR (50), " +
                        COLUMN_DESCPROD + " VARCHAR (100) )";

    }

    // Tabla Sistema (valores de varios "tipos").
    public static class TablaSistema {

        /**
         * Key/value settings table. onCreate seeds PerfilUsuario, ClaveGenerada and
         * TotalDescargas, and upgrade_v2 adds IdAplicacion and FechaAntSistema.
         */
        public static final String TABLE_NAME = "sistema";

        /**
         * Primary key, so each setting name exists at most once. A setting is read by selecting
         * its row by this key and changed with an UPDATE rather than another INSERT.
         */
        public static final String COLUMN_ID = "key";
        public static final String COLUMN_VALUE = "value";

        /**
         * value is VARCHAR (60) with text affinity, so every setting, numeric ones included, comes
         * back as text. NULL is allowed, as the ClaveGenerada row shows.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME +" (" +
                        COLUMN_ID + " VARCHAR (20) PRIMARY KEY," +
                        COLUMN_VALUE + " VARCHAR (60))";

    }
}
