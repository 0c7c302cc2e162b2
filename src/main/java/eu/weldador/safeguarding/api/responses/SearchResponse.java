/*
 * Wraps the list of SearchResult sets; getData logs its size and returns the list itself.
 */
package eu.weldador.safeguarding.api.responses;

import android.util.Log;

import eu.weldador.safeguarding.api.beans.SearchResult;

import java.util.ArrayList;

public class SearchResponse
{

    ArrayList<SearchResult> searchresults;

    public SearchResponse(ArrayList<SearchResult> searchresults)
    {
        this.searchresults = searchresults;
    }

    public ArrayList<SearchResult> getData()
    {
        // size() is called directly, so a null list throws here.
        Log.d("Safe","length: "+searchresults.size());
        return searchresults;
    }
}
