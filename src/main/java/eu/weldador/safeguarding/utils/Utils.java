/*
 * Builds the portal's Retrofit service, reports connectivity, empties the download folder, and
 * derives file flags and colour shades. getService reuses isNetworkAvailable in an interceptor, so
 * every request is checked before it is sent. checkDownloaded sets the flags on the given File
 * beans in place by probing the download directory.
 */
package eu.weldador.safeguarding.utils;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import eu.weldador.safeguarding.api.Api;
import eu.weldador.safeguarding.api.NoConnectivityException;
import eu.weldador.safeguarding.api.beans.File;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Utils
{
    private static final String BASE_URL = "http://www.policy-portal.example/";

    /**
     * Every call fails with NoConnectivityException while no network is available.
     */
    public static Api getService(final Context context)
    {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor()
        {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException
            {
                // This runs before each request, so an offline call fails with
                // NoConnectivityException without touching the network.
                if (!isNetworkAvailable(context))
                {
                    throw new NoConnectivityException();
                }
                return chain.proceed(chain.request());
            }
        }).build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Deletes the files in the download folder that DownloadActivity fills.
     */
    public static void deleteFolder()
    {
        java.io.File[] files = new java.io.File(Environment.getExternalStorageDirectory(), "eu.weldador.safeguarding").listFiles();
        // listFiles gives null when the folder is missing or unreadable. Only its direct children
        // are deleted, not the folder itself.
        if (files != null)
        {
            for (java.io.File file : files)
            {
                file.delete();
            }
        }
    }

    /**
     * Flags the files whose local copy is in dir, under the name DownloadActivity.startDownload
     * saves it under, and those of them whose saved copy (by title) has another date.
     */
    public static File[] checkDownloaded(File[] files, String dir, Map<String, File> saved)
    {
        for (File file : files)
        {
            // Decoding and then re-encoding only spaces treats raw and encoded paths alike:
            // /docs/Child%20Protection.pdf ends up as the name Child Protection.pdf.
            String url = Uri.decode(file.getPath()).replaceAll(" ", "%20");
            String name = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
            // dir is joined by plain concatenation, so it must end with a separator.
            file.setIs_downloaded(new java.io.File(dir + name).exists());
            File copy = saved == null ? null : saved.get(file.getTitle());
            // This is recomputed on every call; a null map, an absent title or a missing local
            // copy all leave it false.
            file.setIs_updateable(file.is_downloaded() && copy != null && !copy.getDate().equals(file.getDate()));
        }
        return files;
    }

    public static int manipulateColor(int color, float factor)
    {
        // Alpha is kept and each channel is scaled and rounded: 0x806480C8 at 0.5 gives
        // 0x80324064.
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }
}
