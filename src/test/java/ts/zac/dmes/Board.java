package ts.zac.dmes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/**
 * Test helper: drags a finger over a board view as a person does, runs the background tasks to
 * their end, and writes saved games into Global_prefs.
 */
class Board {
    /**
     * Shared by every test in the JVM; pauseTasks must run before runTasks, or this is null.
     */
    private static PausedExecutorService executor;

    /** Opens the main menu as Android's launcher does. */
    static MainActivity launchMainMenu() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the main menu, taps a button and returns what it starts. */
    static Intent fromMainMenu(int button) {
        MainActivity main = launchMainMenu();
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Routes AsyncTask through a paused executor, so runTasks decides when the computer moves. */
    static void pauseTasks() {
        executor = new PausedExecutorService();
        // Robolectric's AsyncTask shadow now queues work on this executor instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs every task, and the tasks that they start, with their posts to the main looper. */
    static void runTasks() {
        // Idle first so that posts which start tasks have queued them before runAll.
        shadowOf(Looper.getMainLooper()).idle();
        // runAll returns how many tasks ran; looping until zero also covers tasks started by other
        // tasks' results.
        while (executor.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static float pixel(View view, int cell) {
        // Assumes a 5-pixel margin around an 8x8 grid: a 330-pixel square view gives cells of 40,
        // and cell 2 is centred at 5 + 80 + 20 = 105.
        int cellSize = Math.min(view.getWidth() - 10, view.getHeight() - 10) / 8;
        return 5 + cell * cellSize + cellSize / 2f;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, pixel(view, x), pixel(view, y), 0);
        view.dispatchTouchEvent(ev);
        // Returns the event to MotionEvent's pool, so it must not be used afterwards.
        ev.recycle();
    }

    /**
     * Drags from the first cell through each following one, passing every cell of the diagonals
     * in between, and lifts the finger on the last: drag(view, 2, 5, 4, 3) jumps over (3, 4).
     */
    static void drag(View view, int... cells) {
        int x = cells[0], y = cells[1];
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The first move is reported on the start cell itself, before any cell is crossed.
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        for (int i = 2; i < cells.length; i += 2) {
            // Each leg must be diagonal. The loop stops on x alone, so y reaches the target only
            // when both distances are equal.
            int dx = Integer.signum(cells[i] - x), dy = Integer.signum(cells[i + 1] - y);
            while (x != cells[i]) {
                x += dx;
                y += dy;
                touch(view, MotionEvent.ACTION_MOVE, x, y);
            }
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Runs whatever the view posted before the test checks the position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fast swipe: the finger is seen on the first cell, then only on the last one. */
    static void swipe(View view, int x1, int y1, int x2, int y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a game under the key prefix ("" for one player, "2" for two) as the screens do on
     * leaving, with the pid marker of a run that ended well. Each piece is {x, y, p}: the user's
     * fill slots 0-11 with colour userCol, the other side's slots 12-23; slots not given are
     * captured.
     */
    static void save(Context context, String prefix, int userCol, Stati turn, int[][] user, int[][] other) {
        SharedPreferences.Editor ed = context.getSharedPreferences("Global_prefs", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < 24; i++) {
            int[][] side = i < 12 ? user : other;
            // A slot with no piece given becomes a captured man at (-1, -1).
            int[] piece = i % 12 < side.length ? side[i % 12] : new int[] {-1, -1, 1};
            // Keys take the prefix, for example "x_3" for one player and "2x_3" for two.
            ed.putInt(prefix + "x_" + i, piece[0]).putInt(prefix + "y_" + i, piece[1])
                    .putInt(prefix + "p_" + i, piece[2]).putInt(prefix + "f_" + i, i < 12 ? userCol : -userCol);
        }
        ed.putInt(prefix + "userCol", userCol).putInt(prefix + "turn", turn.ordinal())
                .putInt("pid1", 5).putInt("pid2", 5).apply();
    }

    /** The board as text, row 0 on top: w/b a man, W/B a king, '.' an empty cell. */
    static String show(Pedine[] pedine) {
        // Indexed rows[y][x], so each text line is one y.
        char[][] rows = new char[8][8];
        for (char[] row : rows) {
            Arrays.fill(row, '.');
        }
        for (Pedine p : pedine) {
            if (p.x > -1) {
                // Colour 1 draws as w/W and any other colour as b/B.
                rows[p.y][p.x] = p.c == 1 ? (p.p == 2 ? 'W' : 'w') : (p.p == 2 ? 'B' : 'b');
            }
        }
        StringBuilder sb = new StringBuilder();
        for (char[] row : rows) {
            sb.append(row).append('\n');
        }
        return sb.toString();
    }
}
