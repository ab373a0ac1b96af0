/*
 * Persists captured coordinates and tracks whether each one is being sent. Insert, delete and flag
 * updates run on AsyncTask background threads and return at once, while reads and the count run
 * synchronously on the caller's thread, so a read made right after a write may not see it yet. The
 * sending flag ties the methods together: buscarCoordenadas returns only rows at 0,
 * atualizarStatusEnvio moves one row to another value, and
 * atualizarStatusEnvioParaFalseDeTodasAsCoordenadas puts every row back to 0.
 */
package rastreamento.softsite.com.br.ssrastreamento.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import rastreamento.softsite.com.br.ssrastreamento.business.DbGateway;
import rastreamento.softsite.com.br.ssrastreamento.entity.Coordenada;

public class CoordenadaDAO {

    /**
     * Database handle from DbGateway. It is taken once at construction and used by every method,
     * including the background tasks.
     */
    private SQLiteDatabase db;

    /**
     * Column names shared with DbHelper, which builds the table from these constants.
     */
    public static class CoordenadaEntry implements BaseColumns {
        public static final String TABLE_NAME = "coordenada";
        public static final String COLUMN_NAME_COORD_ID = "coord_id";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_DT_CAPTURA = "dt_captura";
        public static final String COLUMN_NAME_PRECISAO = "precisao";
        public static final String COLUMN_NAME_CD_USUARIO = "cd_usuario";
        public static final String COLUMN_NAME_NM_EMPRESA = "nm_empresa";
        public static final String COLUMN_NAME_DS_ORIGEM = "ds_origem";
        public static final String COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR = "ds_enviando_para_servidor";
    }

    public CoordenadaDAO(Context context) {
        this.db = DbGateway.getInstance(context).getDatabase();
    }

    /**
     * Copies every field of the entity, including its sending flag, so a coordinate inserted with
     * a nonzero flag is not returned by buscarCoordenadas until the flag is reset. The new row id
     * is not returned, so the caller's entity does not receive it.
     */
    public void inserirCoordenada(final Coordenada c) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                values.put(CoordenadaEntry.COLUMN_NAME_LATITUDE, c.getLatitude());
                values.put(CoordenadaEntry.COLUMN_NAME_LONGITUDE, c.getLongitude());
                values.put(CoordenadaEntry.COLUMN_NAME_DT_CAPTURA, c.getDtCoordStr());
                values.put(CoordenadaEntry.COLUMN_NAME_PRECISAO, c.getPrecisao());
                values.put(CoordenadaEntry.COLUMN_NAME_CD_USUARIO, c.getCdUsuario());
                values.put(CoordenadaEntry.COLUMN_NAME_NM_EMPRESA, c.getEmpresa());
                values.put(CoordenadaEntry.COLUMN_NAME_DS_ORIGEM, c.getOrigem());
                values.put(CoordenadaEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR, c.getEnviandoParaServidor());

                CoordenadaDAO.this.db.insert(CoordenadaEntry.TABLE_NAME, null, values);

                return null;
            }

            // Does nothing beyond the superclass; the caller gets no completion signal.
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Reads all rows whose flag is 0, sorted by dt_captura in text order, and turns the numeric
     * columns into strings. Example: a latitude of -23.5 becomes "-23.5" and id 7 becomes "7".
     * Returns an empty list when no row matches, and null only when the query gives no cursor.
     */
    public List<Coordenada> buscarCoordenadas() throws SQLException {
        Cursor cursor = this.db.query(CoordenadaEntry.TABLE_NAME, null,
                String.format("%s=?", CoordenadaEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR),
                new String[] {"0"}, null, null,
                CoordenadaEntry.COLUMN_NAME_DT_CAPTURA + " ASC");

        List<Coordenada> coordenadas = null;

        if(cursor != null) {
            // Column indexes are looked up by name once, before the loop, so reading a row does
            // not depend on where each column sits.
            int cdColunaCdCoord = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_COORD_ID);
            int cdColunaLatitude = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_LATITUDE);
            int cdColunaLongitude = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_LONGITUDE);
            int cdColunaDataCaptura = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_DT_CAPTURA);
            int cdColunaPrecisao = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_PRECISAO);
            int cdColunaUsuario = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_CD_USUARIO);
            int cdColunaEmpresa = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_NM_EMPRESA);
            int cdColunaOrigem = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_DS_ORIGEM);
            int cdColunaEnviado = cursor.getColumnIndex(CoordenadaEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR);

            coordenadas = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                String idCoordenada = String.valueOf(cursor.getInt(cdColunaCdCoord));
                String latitude = String.valueOf(cursor.getDouble(cdColunaLatitude));
                String longitude = String.valueOf(cursor.getDouble(cdColunaLongitude));
                String dtCaptura = cursor.getString(cdColunaDataCaptura);
                String precisao = String.valueOf(cursor.getInt(cdColunaPrecisao));
                String cdUsuario = cursor.getString(cdColunaUsuario);
                String empresa = cursor.getString(cdColunaEmpresa);
                String origem = cursor.getString(cdColunaOrigem);
                // Given the query filter, this is 0 for every returned row.
                Integer enviandoParaServidor = cursor.getInt(cdColunaEnviado);

                Coordenada coordenada = new Coordenada();
                coordenada.setIdCoordenada(idCoordenada);
                coordenada.setLatitude(latitude);
                coordenada.setLongitude(longitude);
                coordenada.setDtCoordStr(dtCaptura);
                coordenada.setPrecisao(precisao);
                coordenada.setCdUsuario(cdUsuario);
                coordenada.setEmpresa(empresa);
                coordenada.setOrigem(origem);
                coordenada.setEnviandoParaServidor(enviandoParaServidor);

                coordenadas.add(coordenada);
            }

            cursor.close();
        }

        return coordenadas;
    }

    /**
     * Deletes by primary key in the background. An id with no matching row deletes nothing, and
     * the deleted count handed to onPostExecute goes no further.
     */
    public void excluirCoordenada(final String rowId) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return CoordenadaDAO.this.db.delete(CoordenadaEntry.TABLE_NAME,
                        CoordenadaEntry.COLUMN_NAME_COORD_ID + " = ?",
                        new String[] {rowId});
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Counts every row, whatever its sending flag, synchronously on the caller's thread.
     */
    public long getCoordenadasCount() {
        return DatabaseUtils.queryNumEntries(this.db, CoordenadaEntry.TABLE_NAME);
    }

    /**
     * Sets the flag of one row, found by the entity's id, in the background. Any nonzero status
     * hides that row from buscarCoordenadas until the flag is reset.
     */
    public void atualizarStatusEnvio(final Coordenada c, final Integer status) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                values.put(CoordenadaEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR, status);

                return CoordenadaDAO.this.db.update(CoordenadaEntry.TABLE_NAME, values,
                        CoordenadaEntry.COLUMN_NAME_COORD_ID + " = ?",
                        new String[] {c.getIdCoordenada()});
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Resets the flag on every row to 0, because the update has no where clause, so all stored
     * coordinates become eligible for sending again.
     */
    public void atualizarStatusEnvioParaFalseDeTodasAsCoordenadas() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                ContentValues values = new ContentValues();
                values.put(CoordenadaEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR, Integer.valueOf(0));

                return CoordenadaDAO.this.db.update(CoordenadaEntry.TABLE_NAME, values,
                        null, null);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        }.execute();
    }
}
