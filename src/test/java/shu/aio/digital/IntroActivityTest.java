/*
 * Checks under Robolectric how many intro slides appear and which buttons show. Slides are counted
 * as the children of the view tagged dots, and buttons are found by their text tags. A first run
 * shows seven slides, or six when the app is already exempt from battery optimisation, and Done
 * stores was_introduced. Once that flag is set, five slides show and Skip finishes the activity.
 */
package shu.aio.digital;

import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
    /**
     * The default preferences hold the was_introduced flag that both the test and the activity
     * read.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String shown(IntroActivity intro)
    {
        // innerText gathers all the text under the content view, so checks find text anywhere on
        // the current slide.
        return shadowOf((View) intro.findViewById(android.R.id.content)).innerText();
    }

    private static View button(IntroActivity intro, String text)
    {
        return intro.getWindow().getDecorView().findViewWithTag(text);
    }

    private static int slides(IntroActivity intro)
    {
        return ((ViewGroup) intro.getWindow().getDecorView().findViewWithTag("dots")).getChildCount();
    }

    @Test
    public void firstRunShowsWelcomeImagesAndBackgroundThenDoneStoresFlag()
    {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals(7, slides(intro));
        assertEquals(View.INVISIBLE, button(intro, "Skip").getVisibility());
        assertTrue(shown(intro).contains(intro.getString(R.string.intro_title)));
        // Six clicks move from slide 0 to slide 6, the last of seven, where Next gives way to
        // Done.
        for (int i = 0; i < 6; i++)
        {
            button(intro, "Next").performClick();
        }
        assertTrue(shown(intro).contains(intro.getString(R.string.background_desc)));
        assertEquals(View.VISIBLE, button(intro, "Done").getVisibility());

        button(intro, "Done").performClick();
        assertTrue(preferences.getBoolean("was_introduced", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstRunWithoutBatteryOptimizationHasNoBackgroundSlide()
    {
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        // Marking the app's own package as exempt is what removes one slide.
        shadowOf(power).setIgnoringBatteryOptimizations("shu.aio.digital", true);

        assertEquals(6, slides(Robolectric.buildActivity(IntroActivity.class).setup().get()));
    }

    @Test
    public void repeatRunShowsImagesAndSkipFinishes()
    {
        preferences.edit().putBoolean("was_introduced", true).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals(5, slides(intro));
        assertEquals(View.VISIBLE, button(intro, "Skip").getVisibility());
        button(intro, "Skip").performClick();
        assertTrue(intro.isFinishing());
        // Skip leaves the flag set as well.
        assertTrue(preferences.getBoolean("was_introduced", false));
    }
}
