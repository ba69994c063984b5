// Stand-in for the slide library's intro screen (served only in an older version, on the old support
// Fragment): one slide at a time over a row of indicator dots, with Skip, Next and Done buttons.
package com.github.paolorotolo.appintro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the plain Activity, while the library's AppIntro is built on the support activity
 * classes and pages through real fragments; here each slide only has onCreateView called, with a
 * null state, and is never attached.
 */
public class AppIntro extends Activity
{
    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private int selectedColor;
    private int unselectedColor;
    private int skipColor;
    private int nextColor;
    private int doneColor;
    private boolean skipShown = true;
    private FrameLayout container;
    private LinearLayout dots;
    private Button skip;
    private Button next;
    private Button done;

    public void addSlide(Fragment fragment)
    {
        slides.add(fragment);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor)
    {
        selectedColor = selectedIndicatorColor;
        unselectedColor = unselectedIndicatorColor;
    }

    public void showSkipButton(boolean showButton)
    {
        skipShown = showButton;
    }

    public void setColorSkipButton(int color)
    {
        skipColor = color;
    }

    public void setNextArrowColor(int color)
    {
        nextColor = color;
    }

    public void setColorDoneText(int color)
    {
        doneColor = color;
    }

    /**
     * The subclass's onCreate has added its slides by now.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        container = new FrameLayout(this);
        dots = new LinearLayout(this);
        dots.setTag("dots");
        for (int i = 0; i < slides.size(); i++)
        {
            dots.addView(new View(this), new LinearLayout.LayoutParams(24, 24));
        }
        skip = button("Skip", skipColor, v -> onSkipPressed(slides.get(current)));
        next = button("Next", nextColor, v -> showSlide(current + 1));
        done = button("Done", doneColor, v -> onDonePressed(slides.get(current)));

        LinearLayout bar = new LinearLayout(this);
        bar.addView(skip);
        bar.addView(dots, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next);
        bar.addView(done);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);

        showSlide(0);
    }

    private Button button(String text, int color, View.OnClickListener listener)
    {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(text);
        button.setTextColor(color);
        button.setOnClickListener(listener);
        return button;
    }

    private void showSlide(int index)
    {
        if (slides.isEmpty())
        {
            return;
        }
        Fragment old = index == 0 ? null : slides.get(current);
        current = index;

        container.removeAllViews();
        container.addView(slides.get(index).onCreateView(getLayoutInflater(), container, null));
        for (int i = 0; i < dots.getChildCount(); i++)
        {
            dots.getChildAt(i).setBackgroundColor(i == index ? selectedColor : unselectedColor);
        }

        boolean last = index == slides.size() - 1;
        skip.setVisibility(skipShown ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(last ? View.GONE : View.VISIBLE);
        done.setVisibility(last ? View.VISIBLE : View.GONE);

        if (old != null)
        {
            onSlideChanged(old, slides.get(index));
        }
    }

    public void onSkipPressed(Fragment currentFragment)
    {
    }

    public void onDonePressed(Fragment currentFragment)
    {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment)
    {
    }
}
