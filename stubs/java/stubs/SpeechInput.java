// Stand-in for the microphone of the speech SDK stand-ins: what is "heard" is the text of a file.
package stubs;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class SpeechInput {

    private SpeechInput() {
    }

    /**
     * The trimmed UTF-8 text of the file named by the system property speech.input, or null when
     * the property, the file or its text is missing (nothing heard).
     */
    public static String hear(String tag) {
        String path = System.getProperty("speech.input");
        String text = null;
        if (path != null) {
            try {
                text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                text = null;
            }
        }
        if (text == null || text.length() == 0) {
            Log.i(tag, "heard nothing (speech.input=" + path + ")");
            return null;
        }
        Log.i(tag, "heard: " + text);
        return text;
    }
}
