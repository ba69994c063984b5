// Stand-in for the Samsung Health SDK's pending result (not on any registry here): the listener gets
// the result on the main thread.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

public class HealthResultHolder<T>
{
    public interface ResultListener<T>
    {
        void onResult(T result);
    }

    private final T result;

    HealthResultHolder(T result)
    {
        this.result = result;
    }

    public void setResultListener(ResultListener<T> listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }
}
