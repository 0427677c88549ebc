/*
 * Converts audio files to and from Base64 text, holding the whole file in memory.
 */
package cn.mivaro.translator.Utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 音频文件与 Base64 字符串互转
 */
public class AudioUtils {

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        // The buffer is sized from the file length. The loop keeps reading because one read may
        // return fewer bytes, and it stops early at end of stream, which leaves any unread tail as
        // zero bytes.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < buffer.length) {
                int n = in.read(buffer, off, buffer.length - off);
                if (n < 0) break;
                off += n;
            }
        } finally {
            in.close();
        }
        // NO_WRAP produces a single line with no line breaks.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    public static void decoderBase64File(String base64Code, String savePath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        // Creates the file at savePath, or truncates it if it exists.
        FileOutputStream out = new FileOutputStream(savePath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }
}
