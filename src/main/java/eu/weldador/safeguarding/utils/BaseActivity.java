/*
 * Shared activity base that sets up the toolbar, a search view, a progress spinner and the API
 * service, and keeps downloaded File beans in the activity's private preferences. A subclass must
 * call setLayout before super.onCreate, because onCreate inflates mLayoutRes at once. A submitted
 * query of more than three characters runs apiService.getSearch off the main thread, and
 * SearchSubscriber opens SearchActivity with the first result set. Storage permission checks and
 * folder creation serve the download code in subclasses.
 */
package eu.weldador.safeguarding.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import eu.weldador.safeguarding.R;
import eu.weldador.safeguarding.SearchActivity;
import eu.weldador.safeguarding.api.Api;
import eu.weldador.safeguarding.api.DefaultSubscriber;
import eu.weldador.safeguarding.api.beans.File;
import eu.weldador.safeguarding.api.responses.SearchResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity
{

    private int mLayoutRes;
    protected Api apiService;
    /**
     * Latest search subscription, cancelled in onDestroy; each new submit replaces the reference.
     */
    protected Subscription subscription;
    protected ProgressDialog wait;
    protected MaterialSearchView searchView;
    private static final String FILE_LIST = "FILE_LIST";
    private SharedPreferences mPrefs;
    protected String lastquery;

    protected Toolbar mActionBarToolbar;


    protected void setLayout(int layoutRes)
    {
        mLayoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mLayoutRes must already be set, and that layout must contain the toolbar and search_view
        // ids looked up below.
        setContentView(mLayoutRes);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        // The up arrow this enables is handled by onSupportNavigateUp, which acts like the back
        // button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiService = Utils.getService(this);

    /*VIEW INITIALIZATION*/
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        wait = new ProgressDialog(this);
        wait.setMessage("Searching....");
        wait.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Must run after searchView is looked up, since setSearch attaches its listener to it.
        setSearch();
        mPrefs = getPreferences(MODE_PRIVATE);
    }

    /**
     * Loads the stored map, adds file under its title and writes the whole map back as JSON. A
     * second file with the same title replaces the first; commit writes synchronously before
     * returning.
     */
    public void saveDownloadedFiles(File file)
    {
        Map<String, File> docMap = loadDownloadedFiles();
        // Gson returns null when no JSON is stored yet, so the first save starts from a new map.
        if (docMap == null)
        {
            docMap = new HashMap<>();
        }
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        docMap.put(file.getTitle(), file);
        String filesJSONString = new Gson().toJson(docMap);
        editor.putString(FILE_LIST, filesJSONString);
        editor.commit();
    }

    public Map<String, File> loadDownloadedFiles()
    {
        String JSONString = getPreferences(MODE_PRIVATE).getString(FILE_LIST, null);
        // The anonymous TypeToken subclass keeps the generic Map<String, File> type, so Gson
        // rebuilds File objects rather than plain maps.
        Type type = new TypeToken<Map<String, File>>()
        {
        }.getType();
        return new Gson().fromJson(JSONString, type);
    }

    public void setSearch()
    {
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                lastquery = query;
                // The query needs more than three characters: "abcd" is sent, while "abc" only
                // shows a toast.
                if (query.length() > 3)
                {
                    if (Utils.isNetworkAvailable(BaseActivity.this))
                    {
                        wait.show();
                        Observable<Response<SearchResponse>> call = apiService.getSearch(query);
                        // The request runs on the io scheduler and results arrive on the main
                        // thread, where SearchSubscriber changes views and starts an activity.
                        subscription = call.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SearchSubscriber());
                    } else
                    {
                        Toast.makeText(BaseActivity.this, "No network connection!", Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    Toast.makeText(BaseActivity.this, "Search term is too short", Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
    }


    public void setTitle(String title)
    {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onDestroy()
    {
        if (subscription != null)
        {
            // Stops delivery to SearchSubscriber, which holds this activity, once the activity is
            // destroyed.
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open search view and leaves the activity only when none is open;
        // the exit uses the reverse of the entry animation set in onCreate.
        if (searchView.isSearchOpen())
        {
            searchView.closeSearch();
        } else
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        if (searchView != null)
        {
            searchView.setMenuItem(item);
        }
        return true;
    }

    /**
     * Creates path under the external storage root and returns false only when mkdirs fails. If
     * permission is missing it creates nothing and still returns true, after
     * isStoragePermissionGranted has asked for it.
     */
    public boolean createDirIfNotExists(String path)
    {
        boolean ret = true;

        if (isStoragePermissionGranted())
        {
            java.io.File file = new java.io.File(Environment.getExternalStorageDirectory(), path);
            if (!file.exists())
            {
                if (!file.mkdirs())
                {
                    Log.e("TravellerLog :: ", "Problem creating Image folder");
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * On API 23 and above the permission is checked at run time; if it is missing, a request with
     * code 1 is made, false is returned at once, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                Log.v("Safeguard", "Permission is granted");
                return true;
            } else
            {

                Log.v("Safeguard", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else
        { //permission is automatically granted on sdk<23 upon installation
            Log.v("Safeguard", "Permission is granted");
            return true;
        }
    }


    /**
     * Handles the search response on the main thread; both paths dismiss the spinner shown at
     * submit.
     */
    class SearchSubscriber extends DefaultSubscriber<Response<SearchResponse>>
    {

        @Override
        public void onNext(Response<SearchResponse> response)
        {

            Log.d("Safe", "Safe response: " + response.body().getData().toString());
            wait.dismiss();
            Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
            // Sends only the first SearchResult in the list, as a Serializable extra under
            // "result"; get(0) needs a non-empty list.
            intent.putExtra("result", response.body().getData().get(0));
            startActivity(intent);
        }

        @Override
        public void onError(Throwable error)
        {
            wait.dismiss();
            Toast.makeText(BaseActivity.this, "No result for this term(s): " + lastquery, Toast.LENGTH_SHORT).show();
        }


    }


}
