/*
 * Holds one String, kept in a field named searchresults, that getData returns as is.
 */
package eu.weldador.safeguarding.api.responses;

public class UpdatesResponse
{
    String searchresults;

    public UpdatesResponse(String searchresults)
    {
        this.searchresults = searchresults;
    }

    public String getData()
    {
        return searchresults;
    }
}
