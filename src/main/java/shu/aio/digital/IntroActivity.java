/*
 * Shows the app's introduction slides and records under was_introduced, in default shared
 * preferences, that the user finished them. On a first run it adds a welcome slide before the five
 * image slides, adds a background slide after them if the app is not exempt from battery
 * optimization, and hides the skip button. Later runs show only the image slides and allow
 * skipping. Only Done sets the flag; Skip just closes. Callers start it plainly or with request
 * code 4202, which SettingsActivity uses to finish setting up its preferences when the intro
 * returns.
 */
package shu.aio.digital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import core.util.Logger;

public class IntroActivity extends AppIntro implements SlideFactory.SlideListener
{
    private SharedPreferences preferences;

    /**
     * Returns true in every case so it can serve directly as a preference click result.
     */
    public static boolean startIntro(Activity activity)
    {
        Intent intent = new Intent(activity, IntroActivity.class);
        activity.startActivity(intent);
        return true;
    }

    public static boolean startIntroForResult(Activity activity)
    {
        Intent intent = new Intent(activity, IntroActivity.class);
        // 4202 is the request code that SettingsActivity.onActivityResult matches to run its
        // preference setup.
        activity.startActivityForResult(intent, 4202);
        return true;
    }

    public static boolean wasIntroduced(Context context)
    {
        SharedPreferences preferences;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getBoolean("was_introduced", false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log("IntroActivity.onCreate(...)");

        // One page object serves both first-run slides: it is refilled for the background slide
        // and keeps the black-on-white colors set for the welcome slide.
        final SliderPage sliderPage = new SliderPage();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean wasIntroduced = preferences.getBoolean("was_introduced", false);
        if(!wasIntroduced)
        {
            sliderPage.setTitleColor(Color.BLACK);
            sliderPage.setDescColor(Color.BLACK);
            sliderPage.setBgColor(Color.WHITE);

            sliderPage.setTitle(getString(R.string.intro_title));
            sliderPage.setDescription(getString(R.string.intro_desc));
            sliderPage.setImageDrawable(R.drawable.aio2);
            addSlide(AppIntroFragment.newInstance(sliderPage));
        }
        addSlide(SlideFactory.createSlide(R.drawable.intro1));
        addSlide(SlideFactory.createSlide(R.drawable.intro2));
        addSlide(SlideFactory.createSlide(R.drawable.intro3));
        addSlide(SlideFactory.createSlide(R.drawable.intro4));
        addSlide(SlideFactory.createSlide(R.drawable.intro5));

        if(!wasIntroduced)
        {
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The background slide appears only while the app is still under battery optimization.
            if(!pm.isIgnoringBatteryOptimizations(getPackageName()))
            {
                sliderPage.setTitle(getString(R.string.background));
                sliderPage.setDescription(getString(R.string.background_desc));
                sliderPage.setImageDrawable(R.drawable.set256);
                addSlide(AppIntroFragment.newInstance(sliderPage));
            }
        }

        setIndicatorColor(Color.BLACK, Color.GRAY);
        setColorSkipButton(Color.BLACK);
        setNextArrowColor(Color.BLACK);
        setColorDoneText(Color.BLACK);

        // Skip is offered only after the intro has been completed once, so a first run must reach
        // Done.
        showSkipButton(wasIntroduced);
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);
        Logger.log("IntroActivity.onDonePressed(...)");

        // apply() writes to disk asynchronously, but wasIntroduced reads the in-memory value, so
        // callers see true at once.
        preferences.edit().putBoolean("was_introduced", true).apply();

        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        super.onSkipPressed(currentFragment);
        Logger.log("IntroActivity.onSkipPressed(...)");

        // Skipping leaves was_introduced unchanged.
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment)
    {
        super.onSlideChanged(oldFragment, newFragment);
        Logger.log("IntroActivity.onSlideChanged(...)");

    }
}
