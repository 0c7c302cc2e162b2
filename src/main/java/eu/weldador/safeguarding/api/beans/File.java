/*
 * Holds one portal document's title, path and date, plus two flags that start false and are set
 * from outside: Utils.checkDownloaded sets is_downloaded when a local copy exists and
 * is_updateable when a saved copy with the same title carries a different date string.
 */
package eu.weldador.safeguarding.api.beans;

import java.io.Serializable;

public class File implements Serializable
{
    private boolean is_downloaded = false;

    private boolean is_updateable = false;

    private String title;

    private String path;

    private String date;

    public File(String title, String path, String date)
    {
        this.title = title;
        this.path = path;
        this.date = date;
    }

    public boolean is_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public boolean is_updateable() {
        return is_updateable;
    }

    public void setIs_updateable(boolean is_updateable) {
        this.is_updateable = is_updateable;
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
}
