package com.jy.cailing.ldx.ui.ring;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jljz.ok.utils.LogUtils;

import com.base.lib.util.file.FilePathUtil;

/**
 * Stateless singleton; INSTANCE is created once in the static initializer.
 */
public final class RingSetUtil {
    public static final RingSetUtil INSTANCE;

    public interface Listener {
        void onSuccess();
    }

    private RingSetUtil() {
    }

    static {
        RingSetUtil ringSetUtil = new RingSetUtil();
        INSTANCE = ringSetUtil;
    }

    /**
     * Makes the file the default phone ringtone. It reuses the file's media store row when one
     * exists, otherwise it inserts one. listener2 may be null and is called only after the
     * ringtone is set.
     */
    public final void setDefaultRing(Activity context, String rawRecordMusic, String tile, String reWrite, Listener listener2) {
        try {
            String path = FilePathUtil.getFilePath(rawRecordMusic);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            // Matches on the exact DATA path and fetches only _ID.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{path}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // Not in the media store yet: register the file as a ringtone first
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.TITLE, tile);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.ARTIST, reWrite);
                // Flags the new row as a ringtone so it is listed among ringtones.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                if (context.getContentResolver() == null) {
                    Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                uri = context.getContentResolver().insert(uri, values);
                LogUtils.e("ring uri 222" + uri);
                if (uri == null) {
                    Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show();
                } else {
                    // Writes a system setting, so the app needs permission to modify system
                    // settings.
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    if (listener2 != null) {
                        listener2.onSuccess();
                    }
                }
            } else {
                // Existing row: its content URI is the collection URI plus the id, e.g. id 42
                // gives the collection URI ending in /42.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(uri, "" + id);
                LogUtils.e("ring uri 111" + uri);
                if (uri == null) {
                    Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show();
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    if (listener2 != null) {
                        listener2.onSuccess();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }
}
