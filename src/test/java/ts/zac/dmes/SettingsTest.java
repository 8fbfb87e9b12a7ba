/*
 * Robolectric tests of the settings screen: each radio group opens on the stored choice, and each
 * click writes that choice to shared preferences. Both checkers screens are then built and
 * checked. The tests read the starting rows of pieces from their pedine arrays and the colour of
 * the top-left square from a bitmap of the drawn board.
 */
package ts.zac.dmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make board.draw paint real pixels into the bitmap that topLeftColour reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

    /**
     * Each option is found by the tag inside its group, which is the same string the click stores.
     */
    private static RadioButton choice(Settings settings, int group, String value) {
        return (RadioButton) settings.findViewById(group).findViewWithTag(value);
    }

    /** The colour of the board's top-left square, read off the drawn board beside its piece. */
    private static int topLeftColour(View screen) {
        // The board is the first child of this layout.
        View board = ((LinearLayout) screen.findViewById(R.id.linearLayout3)).getChildAt(0);
        // The bitmap takes the board's laid-out size, so the activity must be set up first.
        Bitmap picture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        return picture.getPixel(6, 6);
    }

    @Test
    public void choicesAreStoredAndChangeTheNextGameOnBothBoards() {
        // Only capture is seeded, so the other groups open on their default choices of white, dark
        // and halt.
        prefs.edit().putString("capture", "king").apply();
        Settings settings = Robolectric.buildActivity(Settings.class, Board.fromMainMenu(R.id.button_settings)).setup().get();

        assertTrue(choice(settings, R.id.top_left, "white").isChecked());
        assertTrue(choice(settings, R.id.square, "dark").isChecked());
        assertTrue(choice(settings, R.id.capture, "king").isChecked());
        assertTrue(choice(settings, R.id.king, "halt").isChecked());

        choice(settings, R.id.top_left, "black").performClick();
        choice(settings, R.id.capture, "any").performClick();
        choice(settings, R.id.king, "free").performClick();
        assertEquals("black", prefs.getString("top_left", null));
        assertEquals("any", prefs.getString("capture", null));
        assertEquals("free", prefs.getString("king", null));
        // Clear is stored and then dark is picked again, so the boards built below draw dark
        // squares.
        choice(settings, R.id.square, "clear").performClick();
        assertEquals("clear", prefs.getString("square", null));
        choice(settings, R.id.square, "dark").performClick();

        // Black top-left with dark squares: the men stand on the cells with x + y even.
        Board.pauseTasks();
        View one = Robolectric.buildActivity(CheckersActivity.class).setup().get().getWindow().getDecorView();
        // Each row is eight cells plus a newline, so 27 characters cover the first three rows.
        assertEquals("w.w.w.w.\n.w.w.w.w\nw.w.w.w.\n", Board.show(CheckersView.pedine).substring(0, 27));
        assertEquals(Color.rgb(209, 139, 71), topLeftColour(one));
        // The second board gets the same checks, so its own pieces and colours must follow the
        // same settings.
        View two = Robolectric.buildActivity(CheckersActivity2.class).setup().get().getWindow().getDecorView();
        assertEquals("w.w.w.w.\n.w.w.w.w\nw.w.w.w.\n", Board.show(CheckersView2.pedine).substring(0, 27));
        assertEquals(Color.rgb(209, 139, 71), topLeftColour(two));
    }
}
