package ts.zac.dmes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void buttonsCountGamesAndOpenTheirScreens() {
        MainActivity main = launch();
        SharedPreferences prefs = main.getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

        main.findViewById(R.id.button_1).performClick();
        assertEquals(CheckersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.button_2).performClick();
        assertEquals(CheckersActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.button_settings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals(2, prefs.getInt("playCnt", 0));
        assertEquals(1, prefs.getInt("playCnt1", 0));
        assertEquals(View.GONE, main.findViewById(R.id.stars).getVisibility());
    }
}
