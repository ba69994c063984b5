// Stand-in for the slide library's slide (served only in an older version, on the old support
// Fragment): title, image and description in the page's colours on its background.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment
{
    /**
     * Slide values live in this field instead of the fragment's arguments Bundle the library uses,
     * so a slide the system recreates starts from an empty page.
     */
    private final SliderPage page = new SliderPage();

    /**
     * The page's values are copied now, so later changes to the same page do not reach this slide.
     */
    public static AppIntroFragment newInstance(SliderPage sliderPage)
    {
        AppIntroFragment fragment = new AppIntroFragment();

        fragment.page.setTitle(sliderPage.getTitle());
        fragment.page.setDescription(sliderPage.getDescription());
        fragment.page.setImageDrawable(sliderPage.getImageDrawable());
        fragment.page.setBgColor(sliderPage.getBgColor());
        fragment.page.setTitleColor(sliderPage.getTitleColor());
        fragment.page.setDescColor(sliderPage.getDescColor());

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(page.getBgColor());

        TextView title = new TextView(inflater.getContext());
        title.setText(page.getTitle());
        title.setTextColor(page.getTitleColor());
        title.setTextSize(24);
        layout.addView(title);

        ImageView image = new ImageView(inflater.getContext());
        if (page.getImageDrawable() != 0)
        {
            image.setImageResource(page.getImageDrawable());
        }
        layout.addView(image);

        TextView description = new TextView(inflater.getContext());
        description.setText(page.getDescription());
        description.setTextColor(page.getDescColor());
        layout.addView(description);

        return layout;
    }
}
