/*
 * Plain title and position pair; title starts null and position 0 until the setters run.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class ListEntry
{
    private String title;
    private int position;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
