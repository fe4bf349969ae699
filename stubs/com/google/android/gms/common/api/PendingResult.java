// Stand-in for Google Play services' PendingResult (not served here): the in-process stand-in has its
// result at once, so await returns it and a callback gets it straight away.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
