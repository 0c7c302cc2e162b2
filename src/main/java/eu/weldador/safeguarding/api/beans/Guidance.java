/*
 * Serializable value holder for one guidance entry: the constructor sets title, subtitle, color
 * and an array of File beans, and getters read them back.
 */
package eu.weldador.safeguarding.api.beans;

import java.io.Serializable;
import java.util.Arrays;

public class Guidance implements Serializable
{
    private  String title;

    private String subtitle;

    private String color;

    private File[] files;

    public Guidance(String title, String subtitle, String color, File[] files)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.files = files;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getColor()
    {
        return color;
    }

    /**
     * Returns the array held by this object, so changing its elements changes this Guidance too.
     */
    public File[] getFiles()
    {
        return files;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints each File through its own toString, or "null" when files is null.
        return "Guidance{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", color='" + color + '\'' +
                ", files=" + Arrays.toString(files) +
                '}';
    }

}
