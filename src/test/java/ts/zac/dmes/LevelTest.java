/*
 * Checks that a level picked on the Level screen is stored and read back by the game: the game's
 * settings item opens Level, the third button is clicked, and the game is cycled so it shows and
 * uses level 3.
 */
package ts.zac.dmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    @Test
    public void chosenLevelTitlesTheMenuAndSetsTheSearchDepth() {
        // Pauses the computer's tasks so the game built next runs no search during the test.
        Board.pauseTasks();
        ActivityController<CheckersActivity> game = Robolectric.buildActivity(CheckersActivity.class).setup();
        shadowOf(game.get()).clickMenuItem(R.id.settings);
        Level level = Robolectric.buildActivity(Level.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();

        RadioGroup levels = (RadioGroup) level.findViewById(R.id.levels);
        // With no level stored, the first button is checked.
        assertTrue(((RadioButton) levels.getChildAt(0)).isChecked());
        levels.getChildAt(2).performClick();
        assertTrue(level.isFinishing());
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("Global_prefs", Context.MODE_PRIVATE).getInt("level", 1));

        // The game is stopped and brought back so that it rereads the stored level; idling the
        // main looper runs what that posts.
        game.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level(3)", shadowOf(game.get()).getOptionsMenu().findItem(R.id.settings).getTitle().toString());
        // The static search depth now holds the chosen level.
        assertEquals(3, CheckersView.level);
    }
}
