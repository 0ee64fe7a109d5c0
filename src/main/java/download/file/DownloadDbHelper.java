/*
 * Keeps the SQLite database for download records. On first creation it makes one table,
 * table_download, whose columns match the fields of DownloadInfo.
 */
package download.file;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库帮助类，继承系统提供的数据库帮助类
 */
public class DownloadDbHelper extends SQLiteOpenHelper {


    public DownloadDbHelper(Context context) {
        super(context, "file_download.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first made, so the table can be created
        // here without IF NOT EXISTS.
        createTable(db, "table_download", false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 创建表sql
     * @param ifNotExists true创建表前判断是否存在，false直接创建表
     */
    public void createTable(SQLiteDatabase db, String tableName, boolean ifNotExists) {
        // An empty clause leaves a plain CREATE TABLE, which SQLite rejects if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";

        // DOWNLOAD_ID is the primary key, so each download id has at most one row.
        db.execSQL("CREATE TABLE " + constraint + tableName + "(" +

                "DOWNLOAD_ID TEXT PRIMARY KEY NOT NULL ," +
                "TOTAL_SIZE INTEGER," +
                "COMPLETED_SIZE INTEGER," +
                "URL TEXT," +
                "SAVE_DIR_PATH TEXT," +
                "FILE_NAME TEXT," +
                "DOWNLOAD_STATUS INTEGER" +

                ");");

    }
}
