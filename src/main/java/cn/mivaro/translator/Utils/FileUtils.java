/*
 * Turns a file or media-store Uri into a filesystem path, and copies files byte for byte.
 */
package cn.mivaro.translator.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件路径与复制
 */
public class FileUtils {

    /**
     * file:// 取路径；content:// 从媒体库查 _data 列；得不到为 null
     */
    public static String getPath(Context context, Uri uri) {
        // Schemes are compared case-insensitively. The uri must not be null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Asks only for the data column and reads its first row. No row, a null cursor or any
            // other scheme all end in null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // Runs even when the return above is taken, so the cursor is always closed.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 复制文件；append 为 true 时接在目标文件末尾
     */
    public static boolean copy(String srcPath, String destPath, boolean append) {
        // Both streams close automatically. With append false the target is truncated first.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath, append)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop. Any IOException is logged and
            // reported as false.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
