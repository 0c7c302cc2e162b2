/*
 * Retrofit interface for four GET endpoints, each returned as an RxJava Observable wrapped in
 * Response so subscribers see status and headers.
 */
package eu.weldador.safeguarding.api;

import eu.weldador.safeguarding.api.responses.GuidanceResponse;
import eu.weldador.safeguarding.api.responses.SearchResponse;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface Api {

    @GET("latestupdates.php")
    Observable<Response<String>> getUpdates();

    @GET("policyandguidance.php")
    Observable<Response<GuidanceResponse>> getGuidance();

    @GET("policydocument.php")
    Observable<Response<String>> getPolicy();

    /**
     * Sends terms as the URL-encoded query parameter ?terms=.
     */
    @GET("search.php")
    Observable<Response<SearchResponse>> getSearch(
            @Query("terms") String terms);
}
