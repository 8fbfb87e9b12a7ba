package ts.zac.dmes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The two-player board. Positions use userCol 1: the bottom side's men are 'w' and move up, the
 * top side's are 'b' and move down.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckersActivity2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CheckersActivity2> controller;
    private CheckersActivity2 activity;
    /**
     * The first child of linearLayout3 is the view that every drag is sent to.
     */
    private View board;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(CheckersActivity2.class, intent).setup();
        activity = controller.get();
        board = ((LinearLayout) activity.findViewById(R.id.linearLayout3)).getChildAt(0);
    }

    private void startWith(Stati turn, int[][] bottom, int[][] top) {
        // Prefix "2" keeps these saves apart from the one-player game's keys.
        Board.save(context, "2", 1, turn, bottom, top);
        start(null);
    }

    private static String position() {
        // CheckersView2.pedine is static, so it holds the position of the screen started last.
        return Board.show(CheckersView2.pedine);
    }

    @Test
    public void twoPeoplePlayInTurnsWithUndoRestartAndResume() {
        start(Board.fromMainMenu(R.id.button_2));

        // The first game swaps the stored colour 1, so the top side ('w') has the first move.
        String dealt = ".w.w.w.w\nw.w.w.w.\n.w.w.w.w\n........\n........\nb.b.b.b.\n.b.b.b.b\nb.b.b.b.\n";
        assertEquals(dealt, position());
        Board.drag(board, 2, 5, 3, 4); // not the bottom side's turn
        assertEquals(dealt, position());

        Board.drag(board, 1, 2, 2, 3);
        Board.drag(board, 4, 5, 3, 4);
        Board.drag(board, 2, 3, 4, 5); // jumps the man on 3,4
        String jumped = ".w.w.w.w\nw.w.w.w.\n...w.w.w\n........\n........\nb.b.w.b.\n.b.b.b.b\nb.b.b.b.\n";
        assertEquals(jumped, position());
        Board.drag(board, 5, 6, 3, 4); // takes back
        assertEquals(".w.w.w.w\nw.w.w.w.\n...w.w.w\n........\n...b....\nb.b...b.\n.b.b...b\nb.b.b.b.\n", position());

        // Undoes the bottom side's take back and returns the position to the jump.
        activity.findViewById(R.id.bt_undo1).performClick();
        assertEquals(jumped, position());
        activity.findViewById(R.id.bt_undo2).performClick(); // one level only
        assertEquals(jumped, position());
        Board.drag(board, 3, 6, 5, 4); // the bottom side is to move again

        // Pausing saves the game, so starting again with no intent resumes it.
        controller.pause();
        String played = position();
        start(null);
        assertEquals(played, position());

        // Restart only asks for confirmation; the positive button is what deals again.
        activity.findViewById(R.id.bt_restart2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posts so the new deal is in place before the check.
        shadowOf(Looper.getMainLooper()).idle();
        String swapped = ".b.b.b.b\nb.b.b.b.\n.b.b.b.b\n........\n........\nw.w.w.w.\n.w.w.w.w\nw.w.w.w.\n";
        assertEquals(swapped, position());
        Board.drag(board, 1, 2, 2, 3); // now the bottom side starts
        assertEquals(swapped, position());
        Board.drag(board, 2, 5, 3, 4);
        // After the bottom side moves, the turn ordinal reads HAL, which is the other player's
        // turn on this screen.
        assertEquals(Stati.HAL.ordinal(), CheckersView2.getTurn());
    }

    @Test
    public void menChainJumpsForwardOnly() {
        // Each refused drag leaves both the position and the turn as they were, so the chain below
        // is still the bottom side's move.
        startWith(Stati.USER, new int[][] {{1, 6, 1}, {6, 5, 1}}, new int[][] {{2, 5, 1}, {2, 3, 1}, {7, 0, 1}});
        Board.drag(board, 6, 5, 4, 3); // two cells with nothing to jump
        Board.drag(board, 6, 5, 7, 6); // backwards
        Board.drag(board, 3, 6, 5, 4); // from an empty cell
        // Two legs: jumps 2,5, then 2,3, and stops on 1,2; the man on 6,5 and the far man on 7,0
        // stay.
        Board.drag(board, 1, 6, 3, 4, 1, 2);
        assertEquals(".......b\n........\n.w......\n........\n........\n......w.\n........\n........\n", position());
    }

    @Test
    public void kingMovesAndTakesAlongWholeDiagonals() {
        startWith(Stati.USER, new int[][] {{0, 7, 2}}, new int[][] {{2, 5, 1}, {4, 5, 1}, {7, 0, 1}, {5, 0, 1}});
        Board.drag(board, 0, 7, 3, 4, 5, 6); // takes 2,5 from afar, turns and takes 4,5
        assertEquals(".....b.b\n........\n........\n........\n........\n........\n.....W..\n........\n", position());

        // The top side answers, so the king's side has the turn again.
        Board.drag(board, 7, 0, 6, 1);
        Board.drag(board, 5, 6, 1, 2); // a long move with no take
        assertEquals(".....b..\n......b.\n.W......\n........\n........\n........\n........\n........\n", position());

        // A swipe too fast to pass the taken piece's cell: the top side's king takes all the same.
        startWith(Stati.HAL, new int[][] {{2, 1, 1}, {6, 5, 1}}, new int[][] {{1, 0, 2}});
        // The saved turn HAL is the top side's turn on this screen.
        Board.swipe(board, 1, 0, 3, 2);
        assertEquals("........\n........\n...B....\n........\n........\n......w.\n........\n........\n", position());
    }

    @Test
    public void twentyKingMovesEachWithoutATakeShowTheDraw() {
        startWith(Stati.USER, new int[][] {{0, 7, 2}}, new int[][] {{7, 0, 2}});
        TextView text = (TextView) activity.findViewById(R.id.testo1);
        Board.drag(board, 7, 0, 6, 1); // the top side's king on the bottom side's turn
        assertEquals(Stati.USER.ordinal(), CheckersView2.getTurn());
        // Each round is four king moves without a take, two for each side; ten rounds make twenty
        // moves each.
        for (int i = 0; i < 10; i++) {
            Board.drag(board, 0, 7, 1, 6);
            Board.drag(board, 7, 0, 6, 1);
            Board.drag(board, 1, 6, 0, 7);
            // Checked before the top side's second move. In the last round the bottom side has
            // made twenty moves and the top side nineteen, and no draw is shown yet.
            assertEquals("", text.getText().toString());
            Board.drag(board, 6, 1, 7, 0);
        }
        // The draw text appears only once the top side also reaches twenty.
        assertEquals(context.getString(R.string.patta), text.getText().toString());
    }
}
