// Stand-in for the Nuance SpeechKit SDK (not served by any registry): a recognizer prompt; the stand-in plays none.
package com.nuance.nmdp.speechkit;

public class Prompt {

    Prompt() {
    }

    public static Prompt vibration(int milliseconds) {
        return new Prompt();
    }
}
