/*
 * Serializable holder for one search hit: the constructor fixes title, path, date and description,
 * and a downloaded flag is the only field with a setter.
 */
package eu.weldador.safeguarding.api.beans;

import java.io.Serializable;

public class Result implements Serializable
{
    /**
     * Starts false for every new Result; only setIs_downloaded changes it.
     */
    private boolean is_downloaded= false;

    private String title;

    private String path;

    private String date;

    private String description;

    public Result(String title, String path, String date, String description)
    {
        this.title = title;
        this.path = path;
        this.date = date;
        this.description = description;
    }

    public boolean is_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPath()
    {
        return path;
    }

    public String getDate()
    {
        return date;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString() {
        // The printed text leaves out is_downloaded.
        return "SearchResult{" +
                "title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", date='" + date + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
