/*
 * Persists download progress in SQLite through DownloadDbHelper, keyed by the DOWNLOAD_ID column.
 * query rebuilds a DownloadInfo from the first matching row. update writes every column of one
 * DownloadInfo at once, and delete removes rows by id. There is no partial update, so a caller
 * must pass the full current state whenever it writes.
 */
package download.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the rows of table_download, one per downloadId.
 */
public class DownloadInfoDao {
    private static final String TABLE = "table_download";
    private final DownloadDbHelper dbHelper;

    public DownloadInfoDao(Context context) {
        dbHelper = new DownloadDbHelper(context);
    }

    /**
     * The stored row for downloadId, or null when there is none.
     */
    public DownloadInfo query(String downloadId) {
        // The selection is bound as an argument rather than joined into the SQL, so any downloadId
        // text is matched literally; only the first row is ever read.
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "DOWNLOAD_ID=?",
                new String[]{downloadId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
            // instead of reading index -1.
            return new DownloadInfo(
                    cursor.getString(cursor.getColumnIndexOrThrow("DOWNLOAD_ID")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_SIZE")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("COMPLETED_SIZE")),
                    cursor.getString(cursor.getColumnIndexOrThrow("URL")),
                    cursor.getString(cursor.getColumnIndexOrThrow("SAVE_DIR_PATH")),
                    cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("DOWNLOAD_STATUS")));
        } finally {
            // Closed in finally, so the cursor is released on the null return and on a thrown
            // column lookup alike.
            cursor.close();
        }
    }

    /**
     * Inserts the row, or replaces the one with the same downloadId.
     */
    public void update(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("DOWNLOAD_ID", info.downloadId);
        values.put("TOTAL_SIZE", info.totalSize);
        values.put("COMPLETED_SIZE", info.completedSize);
        values.put("URL", info.url);
        values.put("SAVE_DIR_PATH", info.saveDirPath);
        values.put("FILE_NAME", info.fileName);
        values.put("DOWNLOAD_STATUS", info.downloadStatus);
        // CONFLICT_REPLACE removes the conflicting row and inserts this one, so all seven columns
        // take the values of info; nothing is merged.
        dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(DownloadInfo info) {
        // Deleting an id that has no row changes nothing.
        dbHelper.getWritableDatabase().delete(TABLE, "DOWNLOAD_ID=?", new String[]{info.downloadId});
    }
}
