package rastreamento.softsite.com.br.ssrastreamento.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One open database for the whole process, shared by every DAO.
 */
public class DbGateway {

    private static DbGateway gateway;

    private SQLiteDatabase db;

    private DbGateway(Context context) {
        this.db = new DbHelper(context).getWritableDatabase();
    }

    /**
     * Keeps the application context, so an activity or service passed in is not held.
     */
    public static synchronized DbGateway getInstance(Context context) {
        if (gateway == null) {
            gateway = new DbGateway(context.getApplicationContext());
        }

        return gateway;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
