/*
 * Stores and reads settings as string pairs keyed by name in the configuracao table. A write
 * checks whether the key exists and then updates the row or inserts a new one. A read returns the
 * first matching value, or null when there is none.
 */
package rastreamento.softsite.com.br.ssrastreamento.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import rastreamento.softsite.com.br.ssrastreamento.business.DbGateway;

public class ConfiguracaoDAO {

    private SQLiteDatabase db;

    public static class ConfiguracaoEntry implements BaseColumns {
        public static final String TABLE_NAME = "configuracao";
        public static final String COLUMN_NAME_CONFIG_ID = "config_id";
        public static final String COLUMN_NAME_DS_CHAVE = "ds_chave";
        public static final String COLUMN_NAME_DS_VALOR = "ds_valor";
    }

    public ConfiguracaoDAO(Context context) {
        this.db = DbGateway.getInstance(context).getDatabase();
    }

    /**
     * Works as an upsert by key: a query counts the rows for the key, then those rows are updated
     * if any exist, otherwise a row is inserted. The lock is held on this object, so it only
     * orders calls made through the same DAO instance.
     */
    public synchronized void persistirConfiguracao(String chave, String valor) {
        Cursor cursor = this.db.query(ConfiguracaoEntry.TABLE_NAME,
                new String[]{ConfiguracaoEntry.COLUMN_NAME_DS_VALOR},
                ConfiguracaoEntry.COLUMN_NAME_DS_CHAVE + " = ?",
                new String[]{chave}, null, null, null);

        int rows = 0;
        if(cursor != null) {
            rows = cursor.getCount();
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(ConfiguracaoEntry.COLUMN_NAME_DS_CHAVE, chave);
        values.put(ConfiguracaoEntry.COLUMN_NAME_DS_VALOR, valor);

        if (rows > 0) {
            this.db.update(ConfiguracaoEntry.TABLE_NAME, values, ConfiguracaoEntry.COLUMN_NAME_DS_CHAVE + " = ?",
                    new String[]{chave});
        } else {
            this.db.insert(ConfiguracaoEntry.TABLE_NAME, null, values);
        }
    }

    /**
     * Returns null when the key has no row or when its stored value is null. Otherwise it returns
     * the value of the single row, since the key column is unique.
     */
    public String buscarConfiguracao(String chave) {
        String valor = null;

        Cursor cursor = this.db.query(ConfiguracaoEntry.TABLE_NAME,
                new String[]{ConfiguracaoEntry.COLUMN_NAME_DS_VALOR},
                ConfiguracaoEntry.COLUMN_NAME_DS_CHAVE + " = ?",
                new String[]{chave}, null, null, null);

        if (cursor != null) {
            if(cursor.moveToNext()) {
                valor = cursor.getString(0);
            }
            cursor.close();
        }

        return valor;
    }
}
