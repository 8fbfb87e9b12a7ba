/*
 * Launches the menu through the shared Board helper, walks the decor view tree depth first to
 * print each visible non-empty text with its widget class, and draws the whole window into a
 * bitmap that is compressed to PNG.
 */
package ts.zac.dmes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start: opens MainActivity as Android's launcher does, prints the texts that the
 * screen shows and writes its picture to target/main-menu.png. Surefire's default includes skip
 * this class; the README runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity main = Board.launchMainMenu();
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getTitle());
        print(screen);

        // NATIVE graphics mode makes this drawing produce real pixels, and the bitmap matches the
        // decor view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so a missing target directory makes the
        // stream throw and fails the run.
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-menu.png");
    }

    private static void print(View view) {
        // A hidden view ends the walk for its subtree, so none of its children print even when
        // they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
