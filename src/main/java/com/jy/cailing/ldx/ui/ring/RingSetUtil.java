package com.jy.cailing.ldx.ui.ring;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jljz.ok.utils.LogUtils;

import com.base.lib.util.file.FilePathUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
        INSTANCE = new RingSetUtil();
    }

    /**
     * Makes the file the default phone ringtone. It reuses the file's media store row when one
     * exists, otherwise it inserts one. listener may be null and is called only after the
     * ringtone is set. Any failure shows the failure toast.
     */
    public final void setDefaultRing(Activity context, String url, String title, String singer, Listener listener) {
        Cursor cursor = null;
        try {
            String path = FilePathUtil.getFilePath(url);
            String name = path.substring(path.lastIndexOf('/') + 1);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            // Matches on the file's DISPLAY_NAME, which the store keeps as given (it sets DATA
            // itself), and fetches only _ID.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + "=? ", new String[]{name}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // Not in the media store yet: register the file as a ringtone first
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.TITLE, title);
                // The store takes only a concrete audio type: a video file's type is given as
                // audio, e.g. video/mp4 as audio/mp4.
                values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)).replace("video/", "audio/"));
                values.put(MediaStore.Audio.Media.ARTIST, singer);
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
                    // The new row holds no file yet: the downloaded bytes are copied into it.
                    try (InputStream in = new FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                        byte[] buffer = new byte[8192];
                        for (int len; (len = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // Writes a system setting, so the app needs permission to modify system
                    // settings.
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    if (listener != null) {
                        listener.onSuccess();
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
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "设置铃声失败！", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
