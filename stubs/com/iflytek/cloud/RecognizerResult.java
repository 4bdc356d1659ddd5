// Stand-in for the iFlytek MSC speech SDK (a native speech engine; no registry serves it): one recognition result (JSON).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
