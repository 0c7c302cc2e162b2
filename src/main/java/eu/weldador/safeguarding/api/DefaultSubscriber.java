/*
 * RxJava Subscriber base whose onCompleted and onNext do nothing and whose onError only logs the
 * failure by type, so subclasses override what they need.
 */
package eu.weldador.safeguarding.api;

import android.util.Log;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable error) {
        if (error instanceof NoConnectivityException) {
            Log.d("PRIMA", "HttpException Error: " + error.getLocalizedMessage());
        }
        if (error instanceof HttpException) {
            Log.d("PRIMA", "HttpException Error: " + error.getLocalizedMessage());
        }
        // This if/else chain runs regardless of the two checks above, so a
        // NoConnectivityException, being an IOException, logs twice: once as HttpException Error
        // and once as Timeout.
        if (error instanceof IOException) {
            Log.d("PRIMA", "Timeout: " + error.getCause());
        }
        else if (error instanceof IllegalStateException) {
            Log.d("PRIMA", "ConversionError: " + error.getCause());
        } else {
            Log.d("PRIMA", "Other Error: " +error.getLocalizedMessage());
        }
    }

    @Override
    public void onNext(T t) {
    }
}
