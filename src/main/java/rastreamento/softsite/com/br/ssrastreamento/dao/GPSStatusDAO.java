/*
 * Stores GPS status records in the local SQLite table gps_status and hands them back in small
 * batches for upload. inserirGpsStatus, excluirStatusGps and atualizarStatusEnvio each give their
 * write to an AsyncTask and return at once. buscarStatusGps reads synchronously on the caller's
 * thread. Rows are selected for reading by a ds_enviando_para_servidor value of "0", and
 * atualizarStatusEnvio changes that value by gps_status_id. All instances share the DbGateway
 * database and the static last-status memory that filters repeated inserts.
 */
package rastreamento.softsite.com.br.ssrastreamento.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rastreamento.softsite.com.br.ssrastreamento.business.DbGateway;
import rastreamento.softsite.com.br.ssrastreamento.entity.GpsStatusEntity;

public class GPSStatusDAO {

    /**
     * The _ID column from BaseColumns is inherited, but every query here identifies rows by
     * gps_status_id instead.
     */
    public static class GPSStatusEntry implements BaseColumns {
        public static final String TABLE_NAME                     = "gps_status";
        public static final String COLUMN_NAME_GPS_STATUS_ID      = "gps_status_id";
        public static final String COLUMN_NAME_CD_USUARIO         = "cd_usuario";
        public static final String COLUMN_NAME_NM_EMPRESA         = "nm_empresa";
        public static final String COLUMN_NAME_DT_REGISTRO        = "dt_registro";
        public static final String COLUMN_NAME_DS_STATUS          = "ds_status";
        public static final String COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR = "ds_enviando_para_servidor";
    }

    /**
     * One handle from DbGateway is used both on the caller's thread in buscarStatusGps and on
     * AsyncTask worker threads.
     */
    private SQLiteDatabase db;

    /**
     * These fields are static, so the duplicate filter covers every GPSStatusDAO in the process.
     * They start as an empty text and the time the class was loaded.
     */
    private static String lastStatus = "";
    private static Date lastStatusDate = new Date();

    public GPSStatusDAO(Context context) {
        db = DbGateway.getInstance(context).getDatabase();
    }

    /**
     * synchronized covers only building and starting the task. The duplicate check and the insert
     * run later on the worker thread.
     */
    public synchronized void inserirGpsStatus(final GpsStatusEntity gpsStatus) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                boolean atualizarGpsStatus = true;

                long timeAgora = new Date().getTime();

                // Não é necessário inserir vários status iguais no banco, então somente insiro status diferentes do último inserido ou quando já se passaram 20 minutos !
                atualizarGpsStatus = ( (!lastStatus.equalsIgnoreCase(gpsStatus.getDsStatus()) || ( ( timeAgora - lastStatusDate.getTime() ) > (1000*60*20)) ));

                if (atualizarGpsStatus) {
                    // The memory is updated before db.insert. If the insert returns -1, the status
                    // still counts as the last one written for the next 20 minutes.
                    lastStatus = gpsStatus.getDsStatus();
                    lastStatusDate = new Date();

                    // gps_status_id is not set here. The table supplies it.
                    ContentValues values = new ContentValues();

                    values.put(GPSStatusEntry.COLUMN_NAME_CD_USUARIO, gpsStatus.getCdUsuario());
                    values.put(GPSStatusEntry.COLUMN_NAME_NM_EMPRESA, gpsStatus.getNmEmpresa());
                    values.put(GPSStatusEntry.COLUMN_NAME_DT_REGISTRO, gpsStatus.getDtRegistro());
                    values.put(GPSStatusEntry.COLUMN_NAME_DS_STATUS, gpsStatus.getDsStatus());
                    values.put(GPSStatusEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR, gpsStatus.getEnviandoParaServidor());

                    db.insert(GPSStatusEntry.TABLE_NAME, null, values);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }



    /**
     * Returns at most 10 rows whose send flag equals "0", ordered by dt_registro ascending as
     * stored. The result is null only if the cursor is null, and an empty list when no rows match.
     */
    public List<GpsStatusEntity> buscarStatusGps() {

        List<GpsStatusEntity> listGpsStatus = null;

        Cursor cursor = db.query(GPSStatusEntry.TABLE_NAME,        // The table to query
                null,                      // The columns to return
                String.format("%s=?", GPSStatusEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR),
                new String[] {"0"},         // The values for the where clause
                null,                      // don't group the rows
                null,                      // don't filter by row groups
                GPSStatusEntry.COLUMN_NAME_DT_REGISTRO + " ASC",               // The sort order
                "10");

        if (cursor != null){

            int cdColunaIdStatus = cursor.getColumnIndex(GPSStatusEntry.COLUMN_NAME_GPS_STATUS_ID);
            int cdColunaCdUsuario = cursor.getColumnIndex(GPSStatusEntry.COLUMN_NAME_CD_USUARIO);
            int cdColunaNmEmpresa = cursor.getColumnIndex(GPSStatusEntry.COLUMN_NAME_NM_EMPRESA);
            int cdColunaDtRegistro = cursor.getColumnIndex(GPSStatusEntry.COLUMN_NAME_DT_REGISTRO);
            int cdColunaDsStatus = cursor.getColumnIndex(GPSStatusEntry.COLUMN_NAME_DS_STATUS);

            // The cursor count sets the initial capacity, which is 10 at most because of the query
            // limit.
            listGpsStatus = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                GpsStatusEntity gpsStatus = new GpsStatusEntity();
                // String.valueOf turns a null column into the text "null", not null. The send flag
                // is not read back, so entities from here have a null enviandoParaServidor.
                gpsStatus.setId(String.valueOf(cursor.getString(cdColunaIdStatus)));
                gpsStatus.setCdUsuario(String.valueOf(cursor.getString(cdColunaCdUsuario)));
                gpsStatus.setNmEmpresa(String.valueOf(cursor.getString(cdColunaNmEmpresa)));
                gpsStatus.setDtRegistro(String.valueOf(cursor.getString(cdColunaDtRegistro)));
                gpsStatus.setDsStatus(String.valueOf(cursor.getString(cdColunaDsStatus)));
                listGpsStatus.add(gpsStatus);
            }

            cursor.close();
        }

        return listGpsStatus;
    }

    /**
     * Deletes the one row whose gps_status_id equals the entity's id. The deleted-row count from
     * doInBackground goes to onPostExecute but is not used.
     */
    public synchronized void excluirStatusGps(final GpsStatusEntity gpsStatus) {


        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {

                return db.delete(GPSStatusEntry.TABLE_NAME, GPSStatusEntry.COLUMN_NAME_GPS_STATUS_ID + " = ?", new String[]{gpsStatus.getId()});
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }

    /**
     * Writes status into the send flag of the row with the entity's id. Any value other than 0,
     * including null stored as NULL, keeps the row out of buscarStatusGps results.
     */
    public void atualizarStatusEnvio(final GpsStatusEntity gpsStatus, final Integer status){

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {

                ContentValues dados = new ContentValues();

                dados.put(GPSStatusEntry.COLUMN_NAME_DS_ENVIANDO_PARA_SERVIDOR, status);

                return db.update(GPSStatusEntry.TABLE_NAME, dados,
                        GPSStatusEntry.COLUMN_NAME_GPS_STATUS_ID + " = ?", new String[] { gpsStatus.getId() });
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }
}
