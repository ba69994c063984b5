// Stand-in for the slide library's page model (served only in an older version, on the old support
// Fragment): the values of one slide.
package com.github.paolorotolo.appintro.model;

public class SliderPage
{
    private CharSequence title;
    private CharSequence description;
    private int imageDrawable;
    private int bgColor;
    private int titleColor;
    private int descColor;

    public CharSequence getTitle()
    {
        return title;
    }

    public void setTitle(CharSequence title)
    {
        this.title = title;
    }

    public CharSequence getDescription()
    {
        return description;
    }

    public void setDescription(CharSequence description)
    {
        this.description = description;
    }

    public int getImageDrawable()
    {
        return imageDrawable;
    }

    public void setImageDrawable(int imageDrawable)
    {
        this.imageDrawable = imageDrawable;
    }

    public int getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(int bgColor)
    {
        this.bgColor = bgColor;
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    public void setTitleColor(int titleColor)
    {
        this.titleColor = titleColor;
    }

    public int getDescColor()
    {
        return descColor;
    }

    public void setDescColor(int descColor)
    {
        this.descColor = descColor;
    }
}
