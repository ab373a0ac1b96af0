/*
 * Creates and upgrades the SQLite database that holds captured coordinates, key-value settings and
 * a status table. The coordinate and settings tables take their names and columns from the DAO
 * entry classes, so renaming a column there changes the schema built here. Any version change
 * drops all three tables and rebuilds them empty.
 */
package rastreamento.softsite.com.br.ssrastreamento.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import rastreamento.softsite.com.br.ssrastreamento.dao.ConfiguracaoDAO;
import rastreamento.softsite.com.br.ssrastreamento.dao.CoordenadaDAO;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run the next time the database opens, which erases all
     * stored coordinates and settings.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "ssmgps.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The sending flag defaults to 0, the value that CoordenadaDAO.buscarCoordenadas filters
        // on. A new row is therefore eligible for sending unless the insert supplies another flag
        // value.
        String databaseCreate = "CREATE TABLE " + CoordenadaDAO.CoordenadaEntry.TABLE_NAME +
                "(" + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_COORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_LATITUDE + " REAL NOT NULL" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_LONGITUDE + " REAL NOT NULL" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_DT_CAPTURA + " TEXT NOT NULL" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_PRECISAO + " INTEGER NOT NULL" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_CD_USUARIO + " TEXT" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_NM_EMPRESA + " TEXT" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_DS_ORIGEM + " TEXT NOT NULL" +
                ", " + CoordenadaDAO.CoordenadaEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR + " INTEGER NOT NULL DEFAULT 0" +
                ")";

        db.execSQL(databaseCreate);

        // cria a tabela para salvar as configuracoes do sistema
        databaseCreate = "CREATE TABLE " + ConfiguracaoDAO.ConfiguracaoEntry.TABLE_NAME +
                "(" + ConfiguracaoDAO.ConfiguracaoEntry.COLUMN_NAME_CONFIG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", " + ConfiguracaoDAO.ConfiguracaoEntry.COLUMN_NAME_DS_CHAVE + " TEXT UNIQUE NOT NULL" +
                ", " + ConfiguracaoDAO.ConfiguracaoEntry.COLUMN_NAME_DS_VALOR + " TEXT" +
                ")";
        // The UNIQUE key column allows at most one row per settings key, which ConfiguracaoDAO
        // relies on when it reads only the first match.
        db.execSQL(databaseCreate);

        // gps_status
        databaseCreate = "CREATE TABLE gps_status" +
                "(gps_status_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", cd_usuario TEXT NOT NULL" +
                ", nm_empresa TEXT NOT NULL" +
                ", dt_registro TEXT NOT NULL" +
                ", ds_status TEXT NOT NULL" +
                ", ds_enviando_para_servidor INTEGER NOT NULL DEFAULT 0" +
                ")";
        // This table is built from literal names rather than entry-class constants.
        db.execSQL(databaseCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The tables are dropped without copying their data, then onCreate builds the current
        // schema. IF EXISTS keeps the drop from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + CoordenadaDAO.CoordenadaEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ConfiguracaoDAO.ConfiguracaoEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS gps_status");
        onCreate(db);
    }
}
