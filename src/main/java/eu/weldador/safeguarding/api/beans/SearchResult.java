/*
 * Serializable result set for one query, holding the terms, a count and an array of Result beans.
 * BaseActivity passes one of these as an Intent extra, which needs it and Result to be
 * Serializable.
 */
package eu.weldador.safeguarding.api.beans;

import java.io.Serializable;
import java.util.Arrays;

public class SearchResult implements Serializable
{
    private  String terms;

    private int numberofresults;

    private Result[] results;


    public SearchResult(String terms, int numberofresults, Result[] results)
    {
        this.terms = terms;
        // Stored as given rather than taken from results.length, so the two can differ.
        this.numberofresults = numberofresults;
        this.results = results;
    }

    public String getTerms()
    {
        return terms;
    }

    public int getNumberofresults()
    {
        return numberofresults;
    }

    public Result[] getResults()
    {
        return results;
    }


    @Override
    public String toString()
    {
        return "SearchResult{" +
                "terms='" + terms + '\'' +
                ", numberofresults=" + numberofresults +
                ", results=" + Arrays.toString(results) +
                '}';
    }
}
