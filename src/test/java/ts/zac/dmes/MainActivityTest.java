/*
 * Robolectric tests of the main menu: which screen each button opens, the play counts it keeps in
 * shared preferences, and when the rating stars show. Each test seeds the preferences, launches
 * the menu through Board.launchMainMenu, and then reads back the views, the started intents and
 * the stored counters.
 */
package ts.zac.dmes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app keeps its counters in this same preferences file, so the tests seed and read it
     * directly.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

    @Test
    public void buttonsCountGamesAndOpenTheirScreens() {
        MainActivity main = Board.launchMainMenu();

        main.findViewById(R.id.button_1).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the click just before it.
        assertEquals(CheckersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.button_2).performClick();
        assertEquals(CheckersActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.button_settings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // There were three clicks, but the total is 2, so the settings button does not count as a
        // game, and playCnt1 holds 1 after a single click on each game button.
        assertEquals(2, prefs.getInt("playCnt", 0));
        assertEquals(1, prefs.getInt("playCnt1", 0));
        // With only two games played, the rating stars stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.stars).getVisibility());
    }

    @Test
    public void ratingButtonShowsFromFortyGamesOnlineAndOpensTheStorePage() {
        // The count is seeded before launch because the stars' visibility is settled when the menu
        // opens.
        prefs.edit().putInt("playCnt", 40).apply();
        MainActivity main = Board.launchMainMenu();
        View stars = main.findViewById(R.id.stars);
        assertEquals(View.VISIBLE, stars.getVisibility());
        // Showing the stars raises the reminder count from 0 to 1.
        assertEquals(1, prefs.getInt("reminded", 0));

        stars.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ts.zac.dmes", store.getDataString());

        // With no app for market:// links, the web page opens.
        String web = "https://play.google.com/store/apps/details?id=ts.zac.dmes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Started intents must now resolve: the market link has no handler, while the web address
        // resolves to the browser, so the click falls back to the web page.
        shadowOf(main.getApplication()).checkActivities(true);
        stars.performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingButtonStaysHiddenAfterThirtyNineShowsOrOffline() {
        // The count is 40, enough games, but 39 earlier reminders keep the stars hidden.
        prefs.edit().putInt("playCnt", 40).putInt("reminded", 39).apply();
        assertEquals(View.GONE, Board.launchMainMenu().findViewById(R.id.stars).getVisibility());

        prefs.edit().putInt("reminded", 0).apply();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, which hides the stars even with reminded back at
        // 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, Board.launchMainMenu().findViewById(R.id.stars).getVisibility());
    }
}
