/*
 * Drives the one-player screen through Robolectric: each test saves a position with Board.save,
 * builds the activity so it loads that position, drags on the board view, and checks the text
 * board from Board.show, the lock, the turn and the status text. Background tasks are paused
 * before every test, so the computer answers only when a test calls Board.runTasks. Between a user
 * move and that call the lock stays on. CheckersView's static pedine, lock and turn are read
 * directly as the game state.
 */
package ts.zac.dmes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game against the computer. Positions use userCol 1: the user's men are 'w' and move up,
 * the computer's are 'b' and move down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckersActivityTest {
    /**
     * The application's Global_prefs are the store that Board.save writes and the screen reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CheckersActivity> controller;
    private CheckersActivity activity;
    private View board;

    @Before
    public void setUp() {
        // The computer's search then runs only when a test calls Board.runTasks, so positions can
        // be checked in between.
        Board.pauseTasks();
    }

    private void start(Intent intent) {
        // Runs create, start and resume; start(null) is used after Board.save, so the activity
        // shows the saved position.
        controller = Robolectric.buildActivity(CheckersActivity.class, intent).setup();
        activity = controller.get();
        // The board is the first child of linearLayout3, and Board.drag maps cells to pixels of
        // this view.
        board = ((LinearLayout) activity.findViewById(R.id.linearLayout3)).getChildAt(0);
    }

    private void startWith(Stati turn, int[][] user, int[][] computer) {
        // Saves under the one-player prefix "" with userCol 1, turn included, before the screen is
        // built.
        Board.save(context, "", 1, turn, user, computer);
        start(null);
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.testo1)).getText().toString();
    }

    private static String position() {
        return Board.show(CheckersView.pedine);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void computerOpensAndAnswersTheUsersDrag() {
        start(Board.fromMainMenu(R.id.button_1));

        // The first game swaps the stored colour 1: the user plays the 'b' men and the computer opens.
        String dealt = ".w.w.w.w\nw.w.w.w.\n.w.w.w.w\n........\n........\nb.b.b.b.\n.b.b.b.b\nb.b.b.b.\n";
        assertEquals(dealt, position());
        // The computer opens, so the board stays locked until its queued search runs.
        assertTrue(CheckersView.getLock());
        Board.runTasks();
        assertNotEquals(dealt, position());
        // Only the computer moved: the user's three rows are unchanged.
        assertTrue(position().endsWith("........\nb.b.b.b.\n.b.b.b.b\nb.b.b.b.\n"));
        assertFalse(CheckersView.getLock());

        String before = position();
        Board.drag(board, 0, 5, 2, 3); // two cells without a capture
        Board.drag(board, 1, 6, 0, 5); // onto an own piece
        assertEquals(before, position());
        // Refused drags leave the lock off, so the user can try again.
        assertFalse(CheckersView.getLock());

        // A legal one-step move from 6,5 to 7,4; the lock turns on while the reply waits.
        Board.drag(board, 6, 5, 7, 4);
        assertTrue(CheckersView.getLock());
        String moved = position();
        // Row 4 gains a man at x 7 and row 5 loses the one at x 6.
        assertTrue(moved.contains("\n.......b\nb.b.b...\n"));
        Board.runTasks();
        assertNotEquals(moved, position());
        // After the reply it is the user's turn again and the board is unlocked.
        assertEquals(Stati.USER.ordinal(), CheckersView.getTurn());
        assertFalse(CheckersView.getLock());
    }

    private int redPixels() {
        // The bitmap is sized to the laid-out board; NATIVE graphics mode makes this drawing
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        int red = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                // Only pixels exactly 0xffff0000, opaque pure red, are counted.
                red += picture.getPixel(x, y) == 0xffff0000 ? 1 : 0;
            }
        }
        return red;
    }

    @Test
    public void openCaptureRefusesOtherMovesAndHintsAfterTheSecond() {
        // The man on 2,5 can jump the one on 3,4 and land on 4,3, so any other move is refused.
        startWith(Stati.USER, new int[][] {{2, 5, 1}, {6, 5, 1}}, new int[][] {{3, 4, 1}, {0, 1, 1}});
        String before = position();

        Board.drag(board, 6, 5, 7, 4);
        assertEquals(before, position());
        assertEquals(context.getString(R.string.te_devi_magnar), text());
        // The first refused attempt shows only the message, with no red on the board.
        assertEquals(0, redPixels());

        Board.drag(board, 6, 5, 7, 4);
        assertEquals(before, position());
        // A second refused attempt adds red to the board.
        assertTrue(redPixels() > 0);

        Board.drag(board, 2, 5, 4, 3);
        // After the capture 3,4 is empty, and the computer has not answered because tasks are
        // paused.
        assertEquals("........\nb.......\n........\n....w...\n........\n......w.\n........\n........\n", position());
    }

    @Test
    public void chainTakesEveryJumpedPieceAndMenAreCrownedOnTheFarRow() {
        // The man on 5,4 can chain over 4,3 and 2,1 onto row 0; the computer keeps its man on 1,6.
        startWith(Stati.USER, new int[][] {{5, 4, 1}}, new int[][] {{4, 3, 1}, {2, 1, 1}, {1, 6, 1}});

        Board.drag(board, 5, 4, 3, 2, 1, 0);
        // Both jumped men are gone, and the man on 1,0 is now a king, 'W'.
        assertEquals(".W......\n........\n........\n........\n........\n........\n.b......\n........\n", position());

        Board.runTasks(); // the computer's last man steps onto row 7
        // From 1,6 the man steps to 0,7 or 2,7; either way it becomes 'B' and row 6 is left empty.
        assertTrue(position().endsWith("........\n..B.....\n") || position().endsWith("........\nB.......\n"));
    }

    /** True when the drag is played under the capture setting, false when it is refused. */
    private boolean accepted(String capture, int[][] computer, int... drag) {
        // The capture setting is stored first, so the screen built next reads it.
        prefs().edit().putString("capture", capture).apply();
        startWith(Stati.USER, new int[][] {{0, 5, 1}, {7, 6, 1}}, computer);
        Board.drag(board, drag);
        // The lock is on only after an accepted move, because the screen then waits for the
        // computer.
        return CheckersView.getLock();
    }

    @Test
    public void captureSettingDecidesWhichChainsAreAllowed() {
        // The man on 0,5 can take one man, the one on 7,6 two in a chain.
        int[][] men = {{1, 4, 1}, {6, 5, 1}, {4, 3, 1}};
        assertFalse(accepted("max", men, 0, 5, 2, 3));
        assertEquals(context.getString(R.string.te_devi_magnar), text());
        assertTrue(accepted("any", men, 0, 5, 2, 3));
        // Under max, the two-piece chain from 7,6 over 6,5 and 4,3 to 3,2 is accepted.
        assertTrue(accepted("max", men, 7, 6, 5, 4, 3, 2));
        assertFalse(accepted("max", men, 7, 6, 5, 4)); // a chain must be played to its end

        // One piece each way: "king" asks for the king, "max" takes either.
        int[][] kingAndMan = {{1, 4, 2}, {6, 5, 1}};
        assertFalse(accepted("king", kingAndMan, 7, 6, 5, 4));
        assertTrue(accepted("king", kingAndMan, 0, 5, 2, 3));
        assertTrue(accepted("max", kingAndMan, 7, 6, 5, 4));
    }

    @Test
    public void kingSettingDecidesWhereAKingLandsAfterATake() {
        // The king on 0,7 sees the man on 2,5 along its diagonal, with 3,4 and 4,3 free behind it.
        int[][] man = {{2, 5, 1}, {7, 0, 1}};
        startWith(Stati.USER, new int[][] {{0, 7, 2}}, man);
        // Under the default king setting, halt, landing two cells past the taken man is refused.
        Board.drag(board, 0, 7, 4, 3);
        assertFalse(CheckersView.getLock());
        // Landing on 3,4, the cell right behind it, is accepted.
        Board.drag(board, 0, 7, 3, 4);
        assertTrue(CheckersView.getLock());

        // With free, the king may land farther, here on 4,3 in row 3.
        prefs().edit().putString("king", "free").apply();
        startWith(Stati.USER, new int[][] {{0, 7, 2}}, man);
        Board.drag(board, 0, 7, 4, 3);
        assertTrue(CheckersView.getLock());
        assertTrue(position().contains("\n....W...\n"));
    }

    @Test
    public void userWinsAndTheNewGameButtonDealsAgain() {
        // Taking the computer's only man leaves it with no pieces.
        startWith(Stati.USER, new int[][] {{2, 5, 1}}, new int[][] {{3, 4, 1}});
        Board.drag(board, 2, 5, 4, 3);
        // The end of the game is shown only once the pending task has run.
        Board.runTasks();

        assertEquals(context.getString(R.string.won_you), text());
        View newGame = activity.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, newGame.getVisibility());
        newGame.performClick();
        // The new game is a full deal of 24 pieces.
        assertEquals(24, Pedine.contaPedine(CheckersView.pedine));
        assertEquals(View.INVISIBLE, newGame.getVisibility());
        assertEquals("", text());
    }

    @Test
    public void computerWinsByTakingTheLastPieceOrByBlocking() {
        // The computer's man on 3,2 takes the user's only man on 4,3 and lands on 5,4.
        startWith(Stati.HAL, new int[][] {{4, 3, 1}}, new int[][] {{3, 2, 1}});
        Board.runTasks();
        assertEquals("........\n........\n........\n........\n.....b..\n........\n........\n........\n", position());
        assertEquals(context.getString(R.string.won_i), text());

        // Of three moves only 7,0 -> 6,1 leaves the man on 0,5 without a move.
        startWith(Stati.HAL, new int[][] {{0, 5, 1}}, new int[][] {{1, 4, 1}, {2, 3, 1}, {7, 0, 1}});
        Board.runTasks();
        assertTrue(position().startsWith("........\n......b.\n"));
        assertEquals(context.getString(R.string.won_i), text());
        // After the computer wins, the lock stays on, so the user cannot drag.
        assertTrue(CheckersView.getLock());

        // A king cornered behind two men has no move: blocking it beats crowning the man on 5,6.
        startWith(Stati.HAL, new int[][] {{0, 7, 2}}, new int[][] {{0, 5, 1}, {2, 5, 1}, {3, 4, 1}, {5, 6, 1}});
        Board.runTasks();
        assertEquals(context.getString(R.string.won_i), text());
    }

    @Test
    public void menuRestartsAfterConfirmingAndOpensTheLevelScreen() {
        startWith(Stati.USER, new int[][] {{2, 5, 1}}, new int[][] {{3, 2, 1}});
        // Restart asks for confirmation, and the game changes only after the positive button.
        shadowOf(activity).clickMenuItem(R.id.restart);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Board.runTasks();
        // The new game swaps the user's colour from 1 to -1.
        assertEquals(-1, CheckersView.userCol);
        assertEquals(24, Pedine.contaPedine(CheckersView.pedine));
        assertEquals(Stati.USER.ordinal(), CheckersView.getTurn()); // the computer has opened

        // With no level stored, the settings item reads Level(1).
        assertEquals("Level(1)", shadowOf(activity).getOptionsMenu().findItem(R.id.settings).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(Level.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameIsSavedAndResumedUnlessTheLastRunEndedEarly() {
        // This position has a legal move, so the computer can answer before the screen is stopped.
        startWith(Stati.USER, new int[][] {{2, 5, 1}, {6, 5, 1}}, new int[][] {{3, 2, 1}});
        Board.drag(board, 6, 5, 5, 4);
        Board.runTasks();
        String played = position();
        // Pausing and stopping saves the game to Global_prefs.
        controller.pause().stop();

        ShadowProcess.setPid(200); // a new process, in which the computer never moves
        start(null);
        assertEquals(played, position());
        controller.pause().stop();
        ShadowProcess.setPid(300);
        start(null);
        // A second change of process still restores the same game.
        assertEquals(played, position());

        // A run that ended before it saved or recorded a computer move leaves pid1 apart from pid2.
        controller.pause().stop();
        // Board.save wrote pid1 and pid2 equal; this sets pid2 apart.
        prefs().edit().putInt("pid2", 12345).apply();
        start(null);
        // The saved game is dropped and a fresh one is dealt.
        assertEquals(24, Pedine.contaPedine(CheckersView.pedine));
    }

    @Test
    public void backIsIgnoredWhileTheComputerThinks() {
        // The computer is to move, so the screen starts locked.
        startWith(Stati.HAL, new int[][] {{2, 5, 1}}, new int[][] {{3, 0, 1}});
        activity.onBackPressed();
        // Back is refused while the search is pending.
        assertFalse(activity.isFinishing());
        assertTrue(prefs().getBoolean("lock", false)); // saved on back all the same

        Board.runTasks();
        activity.onBackPressed();
        // Once the computer has moved, the lock is off and back closes the screen.
        assertTrue(activity.isFinishing());
    }
}
