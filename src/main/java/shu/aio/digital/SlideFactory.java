/*
 * Builds an intro slide that shows one drawable on a white background, using the slide library's
 * fragment factory. The nested listener declares a slide-change callback whose fragments may be
 * null.
 */
package shu.aio.digital;

import android.graphics.Color;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

/**
 * Makes the intro's image slides.
 */
public class SlideFactory
{
    public interface SlideListener
    {
        void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment);
    }

    public static Fragment createSlide(int drawable)
    {
        SliderPage sliderPage = new SliderPage();

        sliderPage.setBgColor(Color.WHITE);
        sliderPage.setImageDrawable(drawable);

        return AppIntroFragment.newInstance(sliderPage);
    }
}
