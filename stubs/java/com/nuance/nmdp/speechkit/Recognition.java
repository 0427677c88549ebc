// Stand-in for the Nuance SpeechKit SDK (not served by any registry): the results of one recognition.
package com.nuance.nmdp.speechkit;

public class Recognition {

    public static class Result {
        private final String mText;

        Result(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    private final Result[] mResults;

    Recognition(String text) {
        mResults = new Result[] { new Result(text) };
    }

    public int getResultCount() {
        return mResults.length;
    }

    public Result getResult(int index) {
        return mResults[index];
    }
}
