/*
 * Plays checkers between a touch user and the computer on an 8×8 board: it draws the board, reads
 * the user's move as a finger path, checks and applies it, then computes and applies the
 * computer's reply on a background AsyncTask. State is held in static fields shared by the UI
 * thread, the touch handler and both tasks: pedine (24 pieces, indices 0–11 moved by the user and
 * 12–23 by the computer), board (rebuilt from pedine by reset_matrix), turn, lock and the move
 * lists. starteSpiel must run before touches or drawing, because it builds the paints, lists,
 * pieces and prevPedine that onDraw copies into. Captures are listed by the recursive magnaTree as
 * a flat list of Steps linked by prev indices, filtered by get_best_paths according to the capture
 * preference, and scored by simula, a depth-limited look-ahead over both sides' replies.
 */
package ts.zac.dmes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

/**
 * Most game state is static, so every instance of this view and both AsyncTask subclasses read and
 * write the same pedine, board, turn, lock, u_steps and move lists.
 */
public class CheckersView extends View {

    private static final int BOARD_SIZE = 8;

    /**
     * Search depth from the preference key "level"; simula recurses into replies while its lev
     * argument is above zero, so depth n scores a candidate move plus n levels of answers.
     */
    static int level;
    /**
     * Capture rule from preferences; get_best_paths handles the values "any", "max" and "king".
     */
    private String capture;
    /**
     * Set when the computer opens a new game in mode 1 with level above 2; it forces lev 2 for
     * that first search and is cleared in onPostExecute.
     */
    private boolean quickStart;
    /**
     * mvCnt numbers the logged moves; uCnt counts consecutive user king moves that removed no
     * piece, and aCnt counts consecutive computer moves made with a p == 2 piece and no capture;
     * both reaching 20 ends the game as "patta".
     */
    private int mvCnt = 0,uCnt = 0,aCnt = 0;
    /**
     * Pixel margin around the board, used by onDraw, cell2pixel and the touch-to-cell mapping.
     */
    private final int BORDER = 5;
    /**
     * prevXtouch and prevYtouch hold the last cell added to touchPath; errcnt counts rejected
     * incomplete captures, and from the second one isCompleteTake draws the red hint.
     */
    private int prevXtouch, prevYtouch,errcnt=0;
    /**
     * Colour value of the user's pieces, compared against Pedine.c; starteSpiel negates it for
     * each new game in a nonzero mode and stores it under "userCol".
     */
    public static int userCol;
    private int cellSize, cellSizeHalf;

    private SharedPreferences sharedPref;
    /**
     * Segments of the computer's last move, drawn as lines in the 'l' and 'h' stages; the capture
     * path fills it from the last hop back to the first.
     */
    private static ArrayList<Move> latestMove;
    /**
     * Cells crossed by the current drag, each added only when both x and y differ from the
     * previous one.
     */
    private static ArrayList<Coord> touchPath;
    /**
     * Polyline of the capture hint; a (-1,-1) entry breaks the line between two paths, and onDraw
     * clears the list after drawing it once.
     */
    private static ArrayList<Coord> rigaRossa;
    /**
     * Indices 0–11 are moved by the user and 12–23 by the computer; a captured piece gets x and y
     * set to -1 by removePedina, which is why loops test x >= 0 or x > -1.
     */
    public static Pedine[] pedine;
    /**
     * Field-by-field copy of pedine taken at the end of every onDraw, so the 'l' stage shows the
     * position as it was last drawn, before the computer's move was applied.
     */
    private static Pedine[] prevPedine;
    /**
     * Indexed [x][y] with x the column; 0 marks an empty cell, otherwise the piece's p, negated
     * when its c is -1.
     */
    private static int[][] board;
    /**
     * kingHalt makes explorer stop at the first landing square past a jumped piece; onSecondCell
     * selects which diagonal colour the pieces stand on and is passed to Matrix.onRightCell for
     * touches.
     */
    private boolean kingHalt, onSecondCell;
    /**
     * Drawing stage: 's' after starteSpiel, 'u' after a user move, 'l' for the computer's move
     * lines over prevPedine, 'h' for the lines over the current pieces.
     */
    private char toBeDrawn;
    private Random randomGenerator;
    /**
     * Capture tree for the user's next move; when it is non-empty, isCompleteTake requires the
     * drag to follow one of its best paths.
     */
    private static ArrayList<Steps> u_steps;
    private static Stati turn;
    /**
     * While true, onTouchEvent ignores input; it is set during the computer's search and when the
     * game has a winner.
     */
    private static boolean lock;
    private Paint black, white, stricaBianca, stricaNera, stricaRossa, crownPaint;
    /**
     * Two square paints, picked in onDraw by (i + j) % 2.
     */
    private Paint[] squareCol;
    /**
     * Result shown by CheckersActivity: "" while playing, "user", "hal" or "patta".
     */
    public static String winner = "";

    /**
     * Only logs; nothing here is usable until starteSpiel has created the paints, lists and
     * pieces.
     */
    public CheckersView(Context context) {
        super(context);
        Log.d("DEBUG","constructor");
    }

    /**
     * Calls the View implementation and reports the click as handled; onTouchEvent invokes it on
     * ACTION_DOWN and ACTION_UP.
     */
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Mode 0 continues from saved preferences when they are complete; any other mode negates
     * userCol, stores it, lays out new pieces and gives the first move to the computer when the
     * new userCol is -1.
     */
    public void starteSpiel(int mode) {

        sharedPref = getContext().getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
        randomGenerator = new Random(System.currentTimeMillis());

        level = sharedPref.getInt("level", 1);
        lock = sharedPref.getBoolean("lock", false);
        // The saved value is an ordinal of Stati, the same number getTurn returns.
        turn = Stati.values()[sharedPref.getInt("turn", 0)];
        userCol = sharedPref.getInt("userCol",1);
        String top_left = sharedPref.getString("top_left", Settings.getDefaultTL());
        String square = sharedPref.getString("square", Settings.getDefaultSquare());
        capture = sharedPref.getString("capture", Settings.getDefaultCapture());
        String king = sharedPref.getString("king", Settings.getDefaultKing());
        kingHalt = king.equals("halt");

        Log.d("DEBUGMODE","start in mode" + mode);

        squareCol = new Paint[2];
        squareCol[0] = new Paint();
        squareCol[1] = new Paint();

        // top_left decides which of the two paints goes to squares with even column + row.
        if (top_left.equals("white")) {
            squareCol[0].setColor(Color.rgb(255, 206, 158));
            squareCol[1].setColor(Color.rgb(209, 139, 71));
        } else {
            squareCol[1].setColor(Color.rgb(255, 206, 158));
            squareCol[0].setColor(Color.rgb(209, 139, 71));
        }

        // Line paints: onDraw picks stricaNera or stricaBianca by userCol for the computer's move
        // lines, and stricaRossa draws the capture hint.
        stricaBianca = new Paint();
        stricaNera = new Paint();
        stricaRossa = new Paint();

        stricaBianca.setColor(Color.rgb(191,191,191));
        stricaBianca.setStrokeWidth(3f);
        stricaNera.setColor(Color.rgb(64,64,64));
        stricaNera.setStrokeWidth(3f);
        stricaRossa.setColor(Color.rgb(255,0,0));
        stricaRossa.setStrokeWidth(3f);

        black = new Paint();
        black.setColor(Color.BLACK);

        white = new Paint();
        white.setColor(Color.WHITE);

        // Stroke-only ring drawn inside pieces whose p has magnitude 2, so the piece colour stays
        // visible.
        crownPaint = new Paint();
        crownPaint.setColor(Color.GRAY);
        crownPaint.setStrokeWidth(5);
        crownPaint.setStyle(Paint.Style.STROKE);

        // The counters behind the "patta" rule restart with every game.
        mvCnt = 0; uCnt = 0; aCnt = 0;

        // Clears any result left on screen from the previous game.
        winner = "";
        CheckersActivity.show_winner(winner);

        Log.d("DEBUGLl","1 lock" + lock);

        if (mode == 0) {
            init(0, top_left, square);
            Log.d("DEBUGT", "turn,lock1=" + turn + "," + lock);
        } else {
            // Flipping the colour on each new game alternates sides; saving it at once lets a
            // later mode 0 start restore it.
            userCol = -userCol;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("userCol", userCol);
            editor.apply();
            init(userCol, top_left, square);
            if (userCol == -1) {
                turn = Stati.HAL;
            } else {
                turn = Stati.USER;

            }
            Log.d("DEBUGT", "turn,lock2=" + turn + "," + lock);
        }

        // Built after init because every later check (percorribile, isValidMove, user_is_blocked)
        // reads board, not pedine.
        board = reset_matrix(pedine);

        latestMove = new ArrayList<>();
        touchPath = new ArrayList<>();
        rigaRossa = new ArrayList<>();
        u_steps = new ArrayList<>();
        int i,x,y;

        // The computer moves first: touches stay locked until its task's onPostExecute decides the
        // winner state.
        if (turn == Stati.HAL) {
            lock = true;
            if (mode == 1 && level > 2) {
                quickStart = true;
            }
            macheAndroidZug();

        } else {
            // On the user's turn the capture tree is built now, with closed -1 so men look toward
            // smaller y, and isCompleteTake consults it when the drag ends.
            errcnt = 0;
            lock = false;
            for (i=0;i<=11;i++) {
                x = pedine[i].x; y = pedine[i].y;
                if (x >= 0) {
                    magnaTree(pedine,i,x,y,0,u_steps,-1,-1,new HashSet<String>(),0,0);
                }
            }
        }

        Log.d("DEBUGLl","2 lock" + lock);

        toBeDrawn = 's';
        // Twenty-four placeholders at (-1,-1) give the copy at the end of onDraw objects to write
        // into.
        prevPedine = new Pedine[24];
        for (i=0;i<24;i++) {
            prevPedine[i] = new Pedine(-1,-1,1,1);
        }

        // Draws stage 's': squares plus the current pieces.
        invalidate();
    }

    /**
     * Marks the computer's turn and starts the search task; AsyncTask.execute has to be called
     * from the UI thread, which both callers are on.
     */
    private void macheAndroidZug() {
        Log.d("DEBUGM","Used Memory:" + CheckersActivity.getUsedMemorySize());
        CheckersActivity.show_winner("");
        turn = Stati.HAL;
        AndroidSpielzugTask task = new AndroidSpielzugTask();
        task.execute();
    }

    /**
     * doInBackground chooses and applies the computer's move to pedine and board; onPostExecute,
     * back on the UI thread, stages the redraw and decides whether the game is over.
     */
    private class AndroidSpielzugTask extends AsyncTask <Void,Void,Boolean> {

        protected Boolean doInBackground(Void... par) {

            Log.d("DEBUG","--- Entering BackGround");
            char status;

            // Restart stays disabled while the background search is changing the shared pieces.
            CheckersActivity.enableRestart = false;

            // Emptied now and rebuilt at the end of the search for the user's reply.
            u_steps = new ArrayList<>();
            ArrayList<Steps> a = new ArrayList<>();
            ArrayList<Scores> scores = new ArrayList<>();
            Pedine[] pp;
            boolean pieceToTake = false, androidCanMove = false;
            ArrayList<Coord> vCoo = null;
            int i,x,y,g;
            // Material balance before the move; simula uses it through multimangiascore to weight
            // deeper captures.
            status = confronta(pedine);

            // closed 1 makes shortDiags look toward larger y, the direction the computer's men
            // move.
            for (i = 12; i <= 23; i++) {
                x = pedine[i].x; y = pedine[i].y;
                if (x >= 0) {
                    magnaTree( pedine,i,x,y,0,a,-1,1,new HashSet<String>(),0,0);
                }
            }

            debug_steps(a);

            // get_best_paths keeps the leaves that satisfy the capture rule, and onlyBestPaths
            // reduces the tree to the steps on those paths, so a capture, when available, is the
            // only kind of move considered.
            ArrayList <TakePath> tp = get_best_paths(a,pedine);

            for (i=0;i<tp.size();i++) {
                Log.d("DEBUGX","possible path: " + tp.get(i).path);
            }

            ArrayList<Steps> r = onlyBestPaths(a,tp);

            debug_steps(r);

            if (r.size() > 0) {
                pieceToTake = true;
            }
            else {
                Log.d("DEBUG","computing possible moves");
                // Without captures, every plain move is listed as a single Steps entry: men take
                // one of two forward diagonals, kings any square on their diagonals that
                // percorribile finds reachable.
                for (i = 12; i <= 23; i++) {
                    x = pedine[i].x;
                    y = pedine[i].y;
                    vCoo = new ArrayList<>();
                    if (x == -1) {
                        continue;
                    }
                    if (Math.abs(pedine[i].p) == 1) { // pedina semplice
                        // Computer men move toward larger y; y < 7 leaves room for one row, and
                        // each x edge drops one of the two diagonals.
                        if (y < BOARD_SIZE - 1) {
                            if (x < BOARD_SIZE - 1) {
                                vCoo.add(new Coord(x + 1, y + 1));
                            }
                            if (x > 0) {
                                vCoo.add(new Coord(x - 1, y + 1));
                            }
                        }
                    } else { // Dame
                        Log.d("DEBUG","allDiags:" + x + "," + y);
                        // allDiags2 lists squares regardless of occupancy; the percorribile test
                        // below removes blocked ones.
                        vCoo = allDiags2(x,y);
                    }

                    for (g=0;g < vCoo.size();g++){
                        Log.d("DEBUG","vCoo(" + x + "):" + vCoo.get(g).x + "," + vCoo.get(g).y);
                    }

                    for (Coord p: vCoo) {
                        if (percorribile(x,y,p.x,p.y,board)) {
                            Log.d("DEBUG","p " + i + " from " + x + "," + y + " to " + p.x + "," +p.y);
                            r.add(new Steps(i, p.x, p.y));
                            androidCanMove = true;
                        }
                    }
                }
            }

            // Neither a capture nor a plain move means the computer is blocked: r stays empty and
            // the method returns false below.
            if (pieceToTake || androidCanMove) {

            Log.d("DEBUGS","level=" + level);
            Log.d("DEBUG","going to simulate");

            for (i=0;i < r.size();i++) {
                Log.d("DEBUG",String.format("%d) %d %d (%d,%d), %d,%s\n",i,r.get(i).p,r.get(i).l,
                        r.get(i).x,r.get(i).y,r.get(i).prev,r.get(i).last));
            }

            int lev;
            // quickStart caps the first search of a new computer-first game at depth 2.
            if (quickStart) {
                Log.d("DEBUGM","##########################");
                lev = 2;
            } else {
                lev = sim_level(level,pedine);
            }

            for (i=0; i < r.size(); i++) {
                // Only leaf steps are full moves; the inner steps of a capture chain are applied
                // by magna while walking back from the leaf.
                if (r.get(i).last) {
                    // Each candidate is simulated on its own copy so the live pedine stays
                    // untouched until the chosen move is applied.
                    pp = clonePedine(pedine);
                    Log.d("DEBUG", "simula" + i);
                    float score = simula(r, i, pp, board, lev, Stati.HAL, pieceToTake, 1, status);
                    scores.add(new Scores(i, score));
                    Log.d("DEBUGS", String.format("i=%d, score=%f\n", i, score));
                }
            }

            // index refers to a position in r, because Scores keeps the r index next to each
            // score.
            int index = getRandomMaxScore(scores);

            latestMove.clear();
            // magna must run before movePiece: both read the piece's starting square from pedine,
            // and magna walks from there along the Steps chain removing the jumped user pieces and
            // filling latestMove.
            if (pieceToTake) {
                loggaMagna(pedine[r.get(index).p].x,pedine[r.get(index).p].y,r,index);
                pedine = magna(Stati.HAL, pedine[r.get(index).p].x, pedine[r.get(index).p].y,r, index, pedine,false);
                aCnt = 0;
            } else {
                Log.d("MOVE",mvCnt++ + ") A: " + outCoo(pedine[r.get(index).p].x,pedine[r.get(index).p].y) + "," + outCoo(r.get(index).x,r.get(index).y));
                // Only a move by a p == 2 piece extends the computer's run toward the "patta"
                // limit; a man's move resets it.
                if (pedine[r.get(index).p].p == 2) {
                    aCnt++;
                } else {
                    aCnt = 0;
                }

                Log.d("DEBUGL","add" + String.format("%d,%d %d,%d",pedine[r.get(index).p].x,pedine[r.get(index).p].y,r.get(index).x,r.get(index).y));
                latestMove.add(new Move(pedine[r.get(index).p].x,pedine[r.get(index).p].y,r.get(index).x,r.get(index).y));
            }

            // The piece jumps straight from its starting square to the leaf's landing square; the
            // intermediate hops exist only in latestMove.
            pedine = movePiece(Stati.HAL,pedine[r.get(index).p].x,pedine[r.get(index).p].y,r.get(index).x,r.get(index).y,pedine);
            // Promotion is tested once, on the final square.
            pedine[r.get(index).p] = dama_if_case(pedine[r.get(index).p]);

            // board must match pedine before the user's next touch is validated.
            board = reset_matrix(pedine);
            turn = Stati.USER;

        } else {
            Log.d("DEBUG","user won");
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pid2", android.os.Process.myPid());
        editor.apply();

        // After a move, the user's capture tree is rebuilt from the new position so the next drag
        // can be checked against it.
        if (r.size() > 0) {
            mvCnt++;
            for (i = 0; i <= 11; i++) { // setta stack mosse prossimo umano
                x = pedine[i].x; y = pedine[i].y;
                if (x >= 0) {
                    magnaTree(pedine,i,x,y,0,u_steps,-1,-1,new HashSet<String>(),0,0);
                }
            }
            } else {
                return false;
            }

            return true;

        }

        /**
         * Lowers the search depth as kings multiply. Example: level 5 with four kings on the board
         * gives 2, and level 4 with two kings gives 3; the count only grows, so the value after
         * the last piece reflects the final count.
         */
        private int sim_level(int level, Pedine[] pedine) {
            int kings = 0,result = level;
            for (Pedine p : pedine) {
                if (p.x != -1 && p.p == 2) {
                    kings = kings + 1;
                }

                if (kings > 3 && level > 2) {
                    result = 2;
                } else if (kings > 1 && level > 3) {
                    result = 3;
                }
            }
            Log.d("DEBUGll",level + "," + result);
            return result;
        }

        /**
         * Walks from (x1,y1) toward (x2,y2) one diagonal step at a time on board. True once the
         * walk passes x2 with every square up to and including the target empty; false at the
         * first occupied square.
         */
        private boolean percorribile(int x1, int y1, int x2, int y2, int[][] board) {
            int dx, dy;
            dx = getDelta(x1,x2);
            dy = getDelta(y1,y2);
            for (;;) {
                x1 = x1 + dx; y1 = y1 + dy;
                // The exit test compares x alone, so the target has to lie on a diagonal of the
                // start; allDiags2 and the one-step lists supply such targets.
                if (((dx > 0 && x1 > x2) || (dx < 0 && x1 < x2))) {
                    return true;
                }
                if (board[x1][y1] != 0) {
                    return false;
                }
            }
        }

        /**
         * Logs a capture in board notation, following prev from the chosen leaf back to the root
         * and adding the start square last; reversing then gives start to end, as in "3) A:
         * C3,E5,G3".
         */
        private void loggaMagna(int x1,int y1,ArrayList<Steps> a,int p) {
            int child,x,y;
            ArrayList<String> mvList = new ArrayList<>();

            child = p;
            p = a.get(p).prev;
            while (p > -1) {
                x = a.get(child).x; y = a.get(child).y;
                mvList.add(outCoo(x,y));
                child = p;
                p = a.get(p).prev;
            }

            x = a.get(child).x; y = a.get(child).y;
            mvList.add(outCoo(x,y));
            mvList.add(outCoo(x1,y1));
            Collections.reverse(mvList);
            // mvCnt++ numbers this move in the log.
            StringBuilder mvs = new StringBuilder(mvCnt++ + ") A: ");
            for (int i=0;i<mvList.size();i++) {
                mvs.append(mvList.get(i));
                if (i < mvList.size() - 1) {
                    mvs.append(",");
                }
            }

            Log.d("MOVE",mvs.toString());
        }

        /**
         * Every square on the four diagonals out to the board edge, nearest first in each
         * direction, with no occupancy check.
         */
        private ArrayList<Coord> allDiags2(int x, int y) {
            Log.d("DEBUG","alldiags2");
            ArrayList<Coord> r = new ArrayList<>();
            for (int i = x-1, j = y-1; i >=0 && j >= 0; i--, j--) { // > \
                r.add(new Coord(i,j));
            }
            for (int i = x-1, j = y+1; i >=0 && j <= 7; i--, j++) { // > /
                r.add(new Coord(i,j));
            }
            for (int i = x+1, j = y+1; i <=7 && j <= 7; i++, j++) { // v \
                r.add(new Coord(i,j));
            }
            for (int i = x+1, j = y-1; i <=7 && j >= 0; i++, j--) { // ^ /
                r.add(new Coord(i,j));
            }
            return r;
        }

        /**
         * count is computer pieces on the board minus user pieces; for example 10 against 8 gives
         * '>', and equal counts give '='.
         */
        private char confronta(Pedine[] pp) {
            int count, i;
            char status;
            for (i = 0, count = 0; i <= 11; i++) {
                if (pp[i].x > -1) {
                    count--;
                }
            }
            for (i = 12; i <= 23; i++) {
                if (pp[i].x > -1) {
                    count++;
                }
            }

            if (count == 0) {
                status = '=';
            } else if (count > 0) {
                status = '>';
            } else {
                status = '<';
            }

            return status;
        }

        /**
         * Returns the r index of a top-scoring candidate, chosen at random among ties. The start
         * value -9000 sits below the ±999 terminal scores of simula, so any real score replaces
         * it.
         */
        private int getRandomMaxScore(ArrayList<Scores> scores) {
            float max = -9000;
            int i;

            for (i=0;i < scores.size();i++) {
                Log.d("DEBUGR",String.valueOf(scores.get(i).i) + ":" +scores.get(i).score);
                if (scores.get(i).score > max) {
                    max = scores.get(i).score;
                }
            }

            // Dropping every entry below the maximum leaves only the tied best, from which nextInt
            // draws one.
            Iterator<Scores> iterator = scores.iterator();
            while(iterator.hasNext()){
                if (iterator.next().score != max) {
                    iterator.remove();
                }
            }

            for (i=0;i < scores.size();i++) {
                if (scores.get(i).score > max) {
                    max = scores.get(i).score;
                }
            }

            return scores.get(randomGenerator.nextInt(scores.size())).i;
        }

        private void debug_steps(ArrayList<Steps> a) {
            for (int i=0;i < a.size();i++) {
                Log.d("DEBUGsteps",String.format("%d %d (%d,%d), %d,%s\n",a.get(i).p,a.get(i).l,
                        a.get(i).x,a.get(i).y,a.get(i).prev,a.get(i).last));
            }
        }

        /**
         * Applies step p of list a for side who on the cloned pieces pp, then lists the other
         * side's replies (captures first, plain moves only when no capture exists), scoring each
         * recursively while lev > 0. Positive scores favour the computer: a reply set of USER
         * moves adds its minimum, a set of HAL moves adds its maximum, and a side left without
         * moves adds ±999.
         */
        private float simula(ArrayList<Steps> a, int p, Pedine[] pp, int[][] bb, int lev, Stati who, boolean pieceToTake, float msc, char status) {
            Stati opp;
            int offset, direction, pieces, x, y, i, j;
            float score = 0, segno = 0;
            float mc = 0;
            ArrayList<Steps> bb1;
            ArrayList<Float> lscore = new ArrayList<>();

            x = pp[a.get(p).p].x;
            y = pp[a.get(p).p].y;

            // For a computer move the replies come from the user's pieces 0–11, whose men move
            // toward smaller y (direction -1).
            if (who == Stati.HAL) {
                opp = Stati.USER;
                offset = 0;
                direction = -1;
                segno = 1;
                // A computer man reaching row 7 promotes, worth +0.6; leaving row 0 while
                // preventKings holds costs 0.7.
                if (a.get(p).y == 7 && Math.abs(pp[a.get(p).p].p) == 1) {
                    score = score + 0.6F;
                } else if (pp[a.get(p).p].y == 0 && Math.abs(pp[a.get(p).p].p) == 1 && preventKings(pp, who)) {
                    score = score - 0.7F; // capisce il blocco
                }

            } else {
                opp = Stati.HAL;
                offset = 12;
                direction = 1;
                segno = -1;
                if (a.get(p).y == 0 && Math.abs(pp[a.get(p).p].p) == 1) {
                    score = score - 0.6F;
                } else if (pp[a.get(p).p].y == 7 && Math.abs(pp[a.get(p).p].p) == 1 && preventKings(pp, who)) {
                    score = score + 0.7F;
                }
            }

            // Captured material is weighted by msc, which grows or shrinks by 0.02 per ply
            // depending on status; from status '>', a capture two plies down is multiplied by
            // 1.04.
            if (pieceToTake) { // xc,yc dev'essere la pos precedente
                score = score + magnaScore(who, a, p, bb, pp[a.get(p).p].x, pp[a.get(p).p].y) * msc;
                // sim true keeps latestMove unchanged while the simulated capture removes pieces
                // from the clone.
                pp = magna(who, pp[a.get(p).p].x, pp[a.get(p).p].y, a, p, pp,true);
                x = pp[a.get(p).p].x;
                y = pp[a.get(p).p].y;
            }

            // The moving piece goes from its start square straight to the leaf landing square, as
            // in the real move, and bb is rebuilt so the replies see the new position.
            pp = movePiece(who, x, y, a.get(p).x, a.get(p).y, pp);
            pp[a.get(p).p] = dama_if_case(pp[a.get(p).p]);
            bb = reset_matrix(pp);

            pieces = 0;
            bb1 = new ArrayList<>();
            // bb1 can be cleared and reused for each piece, because each recursive simula call
            // finishes reading it before the next iteration.
            for (i = offset; i <= offset + 11; i++) {
                x = pp[i].x; y = pp[i].y;
                if (x >= 0) {
                    bb1.clear();
                    magnaTree(pp, i, x, y, 0, bb1, -1, direction, new HashSet<String>(),0,0);
                    ArrayList<TakePath> bp = get_best_paths(bb1, pp);
                    if (bp.size() > 0) {
                        pieces = pieces + 1;

                        // At lev 0 the replies are only counted, to detect a blocked side; none
                        // are scored.
                        if (lev > 0) {
                            // simula mangiate
                            for (j = 0; j < bp.size(); j++) {
                                Pedine[] pp1 = clonePedine(pp);
                                mc = msc + multimangiascore(status);
                                lscore.add(simula(bb1, bp.get(j).path, pp1, bb, lev - 1, opp, true, mc, status));
                            } // for j
                        } // if lev
                    } // if a
                } // if x
            } // for i

            // Plain moves are considered only when no reply can capture, matching the mandatory
            // capture in doInBackground.
            if (pieces == 0) {
                ArrayList<Coord> vCoo = new ArrayList<>();
                Pedine[] pp1;
                for (i = offset; i <= offset + 11; i++) {
                    x = pp[i].x; y = pp[i].y;
                    if (x >= 0) {
                        vCoo.clear();
                        if (Math.abs(pp[i].p) == 1) {
                            if (who == Stati.HAL) {
                                if (y > 0) {
                                    if (x > 0) {
                                        vCoo.add(new Coord(x - 1, y - 1)); // nw
                                    }
                                    if (x < 7) {
                                        // ++x and --y also change x and y, which are reloaded at
                                        // the next piece.
                                        vCoo.add(new Coord(++x, --y)); // ne
                                    }
                                }
                            } else {
                                if (y < 7) {
                                    if (x > 0) {
                                        vCoo.add(new Coord(x - 1, y + 1)); // sw
                                    }
                                    if (x < 7) {
                                        vCoo.add(new Coord(++x, ++y)); // se
                                    }
                                }
                            }
                        } else { // dama
                            vCoo = allDiags2(x, y);
                        }

                        for (Coord p2 : vCoo) {
                            // percorribile reads the piece's position from pp, so the changes to x
                            // and y above do not affect it.
                            if (percorribile(pp[i].x, pp[i].y, p2.x, p2.y, bb)) {
                                pieces = pieces + 1;
                                if (lev > 0) {
                                    bb1.clear();
                                    bb1.add(new Steps(i, p2.x, p2.y));
                                    pp1 = clonePedine(pp);
                                    mc = msc + multimangiascore(status);
                                    lscore.add(simula(bb1, 0, pp1, bb, lev - 1, opp, false, mc, status));
                                } // if
                            } // if
                        } // for
                    } // if
                } // for
            }

            // The side to reply has neither a capture nor a plain move: +999 after a computer
            // move, -999 after a user move.
            if (pieces == 0) {
                score = score + (segno * 999);
            } else {
                if (lscore.size() > 0) {
                    if (who == Stati.USER) {
                        score += Collections.max(lscore);
                    } else {
                        score += Collections.min(lscore);
                    }
                }
            }

            // Leaf positions also get the small king placement term.
            if (lev == 0) {
                score += count_kings_on_centre(userCol,pp);
            }

            return score;
        }

        /**
         * Adds 0.05 for each computer king on the central 4×4 (x and y in 2..5) and each user king
         * on an edge, subtracting the same for the opposite cases. Captured pieces sit at -1,
         * which is neither centre nor edge, so they add nothing.
         */
        private double count_kings_on_centre(int userCol,Pedine[] pp) {
            double score = 0.0;
            for (Pedine p : pp) {
                int x = p.x;
                int y = p.y;
                if ((2 <= x && x <= 5) && (2 <= y && y <= 5)) {
                    if (p.p == 2) {
                        if (p.c != userCol) {
                            score += 0.05;
                        } else {
                            score -= 0.05;
                        }
                    }
                } else if (x == 0 || x == 7 || y == 0 || y == 7) {
                    if (p.p == 2) {
                        if (p.c == userCol) {
                            score += 0.05;
                        } else {
                            score -= 0.05;
                        }
                    }
                }
            }

            return score;
        }

        /**
         * True when the opponent of stato still has at least 8 pieces and stato at least 7, for
         * example a computer with 7 facing a user with 9; simula uses it to score moves that leave
         * or reach the back row.
         */
        private boolean preventKings(Pedine[] pp, Stati stato) {
            int i, tot1, tot2, o1, o2, o3, o4;
            boolean r = false;

            if (stato == Stati.HAL) {
                o1 = 0;
                o2 = 11;
                o3 = 12;
                o4 = 23;
            } else {
                o1 = 12;
                o2 = 23;
                o3 = 0;
                o4 = 11;
            }

            tot1 = 0;
            for (i = o1; i <= o2; i++) {
                if (pp[i].x > -1) {
                    tot1++;
                }
            }

            tot2 = 0;
            for (i = o3; i <= o4; i++) {
                if (pp[i].x > -1) {
                    tot2++;
                }
            }

            if (tot1 >= 8 && tot2 >= 7) {
                r = true;
            }

            return r;
        }

        /**
         * Keeps only the steps that lie on one of the best paths and renumbers their prev links to
         * positions in the new list. Parents are appended by magnaTree before their children, so
         * each kept parent is already in bestpathIndici when its child is processed.
         */
        private ArrayList<Steps> onlyBestPaths(ArrayList<Steps> paths, ArrayList<TakePath> btp) {
            ArrayList<Integer> bestpathIndici;
            ArrayList<Boolean> stamp = new ArrayList<>(Collections.nCopies(paths.size(), false));
            int p;

            for (int i=0; i < btp.size(); i++) {
                p = btp.get(i).path;
                // Walking prev from each leaf marks its whole chain back to the root.
                while (p > -1) {
                    stamp.set(p, true);
                    p = paths.get(p).prev;
                }
            }

            bestpathIndici = new ArrayList<>();

            ArrayList <Steps> r = new ArrayList<>();
            for (int i=0; i < paths.size(); i++) {
                if (stamp.get(i)) {
                    r.add(paths.get(i));
                    bestpathIndici.add(i);
                }
            }

            // Example: keeping old steps 1 and 3, where 3's prev is 1, gives r = [old 1, old 3],
            // and indexOf(1) turns that prev into 0.
            for (int i=0; i < r.size(); i++) {
                if ((p=r.get(i).prev) > -1) {
                    r.get(i).prev = bestpathIndici.indexOf(p);
                }
            }

            return r;
        }

        /**
         * Shows the move in two stages: 'l' draws the move lines over prevPedine, the position
         * before the move, and drawjob later switches to 'h' with the pieces in their new places.
         */
        protected void onPostExecute(Boolean r) {
            super.onPostExecute(r);

            toBeDrawn = 'l';
            invalidate();

            // s1 is the number of segments and s2 the column distance of the first one; drawjob
            // turns them into the pause between the stages.
            String s1 = String.valueOf(latestMove.size());
            String s2;
            if (latestMove.size() > 0) {
                s2 = String.valueOf(Math.abs(latestMove.get(0).x1 - latestMove.get(0).x2));
            } else {
                s2 = "0";
            }
            new drawjob().execute(s1,s2);
            quickStart = false;
            CheckersActivity.enableRestart = true;

            // Checks run in this order: a blocked computer, a user with no pieces left, a user
            // with no capture and no free forward square, then the 20-move king rule, which ends
            // the game without locking the board.
            if (!r) { // non aveva più mosse, quindi l'avversario ha vinto
                winner = "user";
                lock = true;
            } else {
                if (android_won()) {
                    winner = "hal";
                    lock = true;
                } else if (user_is_blocked()) {
                    winner = "hal";
                    lock = true;
                } else if (aCnt >= 20 && uCnt >= 20) {
                    winner = "patta";
                    lock = false;
                } else {
                    winner = "";
                    lock = false;
                }
            }

            CheckersActivity.show_winner(winner);
            errcnt = 0;

        } // onPostExecute

        /**
         * Per-ply change of the capture weight: +0.02 from '>', 0 from '=', -0.02 otherwise.
         */
        private float multimangiascore(char s) {
            float v = 0;
            switch (s) {
                case '=': v = 0;
                    break;

                case '>':
                    v = 0.02f;
                    break;

                default:
                    v = -0.02f;
            }

            return v;
        }

    } // fine AndroidSpielzugTask

    /**
     * Waits off the UI thread, then switches the drawing stage to 'h' from onPostExecute on the UI
     * thread.
     */
    private class drawjob extends AsyncTask <String, Integer, Void> {

        int delay;

        @Override
        protected Void doInBackground(String... p) {
            int s1 = Integer.parseInt(p[0]);
            int s2 = Integer.parseInt(p[1]);

            // One plain step (one segment, one column) or no move waits 100 ms; otherwise 650 ms
            // per segment, so a two-hop capture waits 1300 ms and a single capture hop, which
            // spans two columns, waits 650 ms.
            if (s1 == 0 || (s1 == 1 && s2 == 1)) {
                delay = 100;
            }
            else {
                delay = s1 * 650;
            }

            Log.d("DEBUGDR", s1 + "," + s2 + "," + delay);

            try {
                Thread.sleep(delay);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            toBeDrawn = 'h';
            invalidate();
        }
    }

    /**
     * Board notation with column letters from A and rows counted from the bottom; (2,5) becomes
     * "C3".
     */
    private String outCoo(int x, int y) {
        char colonna = (char) ('A' + x);
        int riga = BOARD_SIZE - y;
        return Character.toString(colonna) + riga;
    }

    /**
     * True when no capture is required or the drag matches a best path of the piece under its
     * first cell. Otherwise errcnt rises, and from the second failure the path to follow is drawn
     * in red.
     */
    private boolean isCompleteTake(ArrayList<Coord> tPath, ArrayList<Steps> bb) {
        boolean a;
        int p;
        ArrayList<TakePath> bestPaths;

        bestPaths = get_best_paths(bb,pedine);

        if (bestPaths.size() == 0) {
            return true;
        }

        for (TakePath z : bestPaths) {
            p = z.path;
            a = align(tPath,bb,p);
            // A path only counts when its piece stands on the first touched cell.
            if ((!(tPath.get(0).x == pedine[bb.get(p).p].x)) || (!(tPath.get(0).y == pedine[bb.get(p).p].y))) {
                a = false;
            }
            if (a) {
                return true;
            }

        }

        errcnt++;
        if (errcnt > 1) {
            drawRedLine(tPath.get(0),u_steps,bestPaths);
        }
        return false;
    }

    /**
     * Expands the touch path and the Steps chain into cell-by-cell lists, finds the chain's first
     * landing square in the touch path, and requires the two lists to match from there to the end
     * of both. Example: touch (2,5)→(4,3)→(6,5) against chain (4,3),(6,5) matches from index 2.
     */
    private boolean align(ArrayList<Coord> tp, ArrayList<Steps> bb,int p) {
        ArrayList<Coord> tc = new ArrayList<>();
        while (p > -1) {
            tc.add(new Coord(bb.get(p).x,bb.get(p).y));
            p = bb.get(p).prev;
        }
        Collections.reverse(tc); // riporta a zero
        tp = continuo(tp);
        tc = continuo(tc);
        int startIdx = -1;
        for (int i = 0;i < tp.size(); i++) {
            if (tp.get(i).x == tc.get(0).x && tp.get(i).y == tc.get(0).y) {
                startIdx = i;
                break;
            }
        }
        if (startIdx == -1) {
            return false;
        }
        int j = 0;
        int i = startIdx;
        for (;i < tp.size() && j < tc.size();i++, j++) {
            if (tp.get(i).x != tc.get(j).x || tp.get(i).y != tc.get(j).y) {
                return false;
            }
        }
        // Both lists must be used up, so a drag that stops early or goes past the chain's last
        // landing fails.
        return j >= tc.size() && i >= tp.size();
    }

    /**
     * Fills in the diagonal cells between consecutive points, so [(2,5),(4,3)] becomes
     * [(2,5),(3,4),(4,3)]; consecutive points are expected on a shared diagonal, since the inner
     * loop tests x alone.
     */
    private ArrayList<Coord> continuo(ArrayList<Coord> tp) {
        ArrayList<Coord> lc = new ArrayList<>();
        int cx = tp.get(0).x;
        int cy = tp.get(0).y;
        lc.add(new Coord(cx, cy));

        for (int i = 1; i < tp.size(); i++) {
            int tx = tp.get(i).x;
            int ty = tp.get(i).y;
            int dx = (tx > cx) ? 1 : -1;
            int dy = (ty > cy) ? 1 : -1;

            cx += dx;
            cy += dy;
            while ((dx > 0 && cx <= tx) || (dx < 0 && cx >= tx)) {
                lc.add(new Coord(cx, cy));
                cx += dx;
                cy += dy;
            }
            cx = tx;
            cy = ty;
        }
        return lc;
    }

    /**
     * Builds the hint polyline from each best path of the piece under the first touched cell,
     * walking leaf to root and ending at the piece's square; when no best path belongs to that
     * piece, a random best path is drawn instead. The caller calls it only with a non-empty bs.
     */
    private void drawRedLine(Coord firstCell,ArrayList<Steps> bb,ArrayList<TakePath> bs) {
        int p, piedino = -1;
        piedino = whois(firstCell.x,firstCell.y);
        rigaRossa.clear();
        boolean trovato = false;

        for (TakePath bz: bs) {
            p = bz.path;
            if (bb.get(p).p == piedino) {
                trovato = true;
                while (p > -1) {
                    rigaRossa.add(new Coord(bb.get(p).x,bb.get(p).y));
                    p = bb.get(p).prev;
                }
                rigaRossa.add(new Coord(pedine[piedino].x,pedine[piedino].y));
            }
            // The separator is appended after every best path, so onDraw never joins two paths.
            rigaRossa.add(new Coord(-1,-1));
        }

        if (!trovato) {
            p = bs.get(randomGenerator.nextInt(bs.size())).path;
            piedino = bb.get(p).p;
            while (p > -1) {
                rigaRossa.add(new Coord(bb.get(p).x,bb.get(p).y));
                p = bb.get(p).prev;
            }
            rigaRossa.add(new Coord(pedine[piedino].x,pedine[piedino].y));
        }

        invalidate();
    }

    /**
     * Index of the user piece (0–11) standing on (x,y), or -1.
     */
    private int whois(int x,int y) {
        int i;
        for (i=0;i<12;i++) {
            if (pedine[i].x == x && pedine[i].y == y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks the drag shape against a copy of board: the first cell must hold a piece with xu's
     * sign, and every segment must be a man's jump toward smaller y, a man's single first step, or
     * a king's diagonal glide or jump onto an empty square. A plain step or a king glide sets
     * diagonale_bloccata, so any further segment fails.
     */
    private boolean isValidMove(int xu,ArrayList<Coord> tp,int[][] bb) {

        // Row-by-row copy, because jumped pieces are zeroed while checking and the real board must
        // stay intact if the move is rejected.
        int[][] bbz = new int[bb.length][];
        for (int i = 0; i < bb.length; i++) {
            int[] aMatrix = bb[i];
            int aLength = aMatrix.length;
            bbz[i] = new int[aLength];
            System.arraycopy(aMatrix, 0, bbz[i], 0, aLength);
        }

        // angleFinder shortens touchPath itself, so onTouchEvent later applies the move from the
        // turning points only.
        angleFinder(tp);

        int x = tp.get(0).x;
        int y = tp.get(0).y;

        // Rejects an empty first cell or one holding the other side's piece.
        if (bbz[x][y] * xu < 0 || bbz[x][y] == 0) {
            Log.d("DEBUG5","wrong col");
            return false;
        }

        boolean dama = (Math.abs(bbz[x][y]) == 2);
        bbz[x][y] = 0;
        int x1,y1;
        boolean rv = true;
        boolean diagonale_bloccata = false;

        for (int i = 1; i < tp.size(); i++) {
            x1 = tp.get(i).x;
            y1 = tp.get(i).y;

            Log.d("DEBUG5",String.format("analysing %d,%d->%d,%d",x,y,x1,y1));

            // A man's jump must move toward smaller y and find opponents at the odd offsets
            // checked by isSaltiSingoli; the midpoint of the segment is then cleared in the copy.
            if (!dama && Math.abs(x1 - x) >= 2 && Math.abs(y1 - y) >= 2
                    && isSaltiSingoli(x, y, x1, y1, xu) && y1 < y && !diagonale_bloccata &&  bbz[x1][y1] == 0) {
                Log.d("DEBUG5","h1");
                bbz[(x + x1) / 2][(y + y1) / 2] = 0;
            } else if (!dama && Math.abs(x1 - x) == 1 && y1 - y == -1 && i == 1 &&  bbz[x1][y1] == 0) {
                diagonale_bloccata = true;
                Log.d("DEBUG5","h2");
            } else if (dama && Math.abs(x1 - x) == Math.abs(y1 - y) && !diagonale_bloccata &&  bbz[x1][y1] == 0) {
                char s = saltabileOpercorribile(x, y, x1, y1, bbz, xu, tp.get(0).x, tp.get(0).y);

                Log.d("DEBUG5","status=" + s);

                // 'M' is a glide with nothing to jump, allowed only as the last segment; 'T' is a
                // single jump, after which the squares passed are zeroed so the next segment
                // cannot use them again.
                if (s == 'M') {
                    diagonale_bloccata = true;
                } else if (s != 'T') {
                    rv = false;
                    break;
                }
                Log.d("DEBUG5","h3");

                bbz = azzera_diagonale(bbz, x, x1, y, y1);
            } else {
                Log.d("DEBUG5","h4");
                rv = false;
                break;
            }

            x = x1;
            y = y1;
        }

        return rv;
    }

    /**
     * Removes each middle point whose two neighbouring segments share the same direction signs, so
     * a straight drag keeps only its ends: [(2,5),(3,4),(4,3)] becomes [(2,5),(4,3)]. Going from
     * the end down keeps the lower indices valid after a removal.
     */
    private void angleFinder(ArrayList<Coord> tp) {
        if (tp.size() > 2) {
            for (int i = tp.size() - 1; i >= 2; i--) {
                int dx1 = Integer.signum(tp.get(i).x - tp.get(i-1).x);
                int dy1 = Integer.signum(tp.get(i).y - tp.get(i-1).y);
                int dx2 = Integer.signum(tp.get(i-1).x - tp.get(i-2).x);
                int dy2 = Integer.signum(tp.get(i-1).y - tp.get(i-2).y);
                if (dx1 == dx2 && dy1 == dy2) {
                    tp.remove(i-1);
                }
            }
        }
    }

    /**
     * Zeroes the cells strictly between the two squares, stopping when x reaches x2.
     */
    private int[][] azzera_diagonale(int[][] bbz, int x1, int x2, int y1, int y2) {
        int dx = getDelta(x1, x2);
        int dy = getDelta(y1, y2);
        x1 += dx;
        y1 += dy;
        while (x1 != x2) {
            bbz[x1][y1] = 0;
            x1 += dx;
            y1 += dy;
        }
        return bbz;
    }

    /**
     * Requires the other side's piece at offsets 1, 3, 5 … from the start, up to the end square;
     * for (0,7)→(4,3) it checks (1,6) and (3,4) on board.
     */
    private boolean isSaltiSingoli(int x1, int y1, int x2, int y2, int xu) {
        int dx = getDelta(x1, x2);
        int dy = getDelta(y1, y2);
        x1 += dx;
        y1 += dy;
        while ((dx > 0 && x1 <= x2) || (dx < 0 && x1 >= x2)) {
            if (Integer.signum(board[x1][y1]) != -xu) {
                return false;
            }
            x1 += dx * 2;
            y1 += dy * 2;
        }
        return true;
    }

    /**
     * Walks the squares strictly between the ends and returns 'M' when no opponent lies there, 'T'
     * when an opponent follows an empty square, and ' ' when an own piece blocks the way or an
     * opponent directly follows another piece.
     */
    private char saltabileOpercorribile(int x1, int y1, int x2, int y2, int[][] bc, int xu, int xo, int yo) {
        Log.d("DEBUG","saltabileOpercorribile(" + x1 + "," + y1 + "," + x2 + "," + y2 + "," + xu);

        int dx = getDelta(x1, x2);
        int dy = getDelta(y1, y2);
        x1 += dx;
        y1 += dy;
        char status = 'M';
        int prec = 0;
        while (x1 != x2) {
            if (Integer.signum(bc[x1][y1]) == xu && x1 != xo && y1 != yo) {
                status = ' ';
                break;
            }

            // prec holds the previous square's value; it starts at 0, so an opponent right next to
            // the origin can still be jumped.
            if (Integer.signum(bc[x1][y1]) == -xu) {
                if (prec != 0) {
                    status = ' ';
                    break;
                } else {
                    status = 'T';
                }
            }
            prec = bc[x1][y1];
            x1 += dx;
            y1 += dy;
        }
        return status;
    }

    /**
     * True once every user piece (0–11) is off the board.
     */
    private boolean android_won() {
        for (int i=0;i<=11;i++) {
            if (pedine[i].x > -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Paints the squares column by column, then the computer's move lines and the pieces according
     * to toBeDrawn, then the red hint once. At the end it copies pedine into prevPedine, so the
     * next 'l' stage shows this position.
     */
    protected void onDraw(Canvas cc) {
        super.onDraw(cc);

        Log.d("DEBUGDR","" + toBeDrawn);

        int x = BORDER, y;
        Paint c;

        for (int i=0;i < BOARD_SIZE; i++) {
            y = BORDER;
            for (int j=0;j < BOARD_SIZE; j++) {
                c = squareCol[(i+j) % 2];
                cc.drawRect(x,y,x + cellSize,y + cellSize,c);
                y = y + cellSize;
            }
            x = x + cellSize;
        }

        Paint strica;

        // Both stages after a computer move show its lines; the 'u' stage follows a user move,
        // whose drag clears latestMove.
        if (toBeDrawn == 'l' || toBeDrawn == 'h') {
            for (Move h : latestMove) {
                strica = (userCol == 1) ? stricaNera : stricaBianca;
                cc.drawLine(cell2pixel(h.x1), cell2pixel(h.y1), cell2pixel(h.x2), cell2pixel(h.y2), strica);
            }
        }

        if (toBeDrawn == 'l') {
            if (prevPedine != null && prevPedine[0] != null) {
                for (Pedine p : prevPedine) {
                    int xx = cell2pixel(p.x);
                    int yy = cell2pixel(p.y);
                    // Pieces whose c is -1 use the black paint and all others the white one; a p
                    // of magnitude 2 adds the crown ring.
                    cc.drawCircle(xx, yy, (float) (0.35 * cellSize), (p.c == -1) ? black : white);
                    if (Math.abs(p.p) == 2) {
                        cc.drawCircle(xx, yy, (float) (0.2 * cellSize), crownPaint);
                    }
                }
            }
        }

        if (toBeDrawn == 'h' || toBeDrawn == 'u' || toBeDrawn == 's') {
            if (pedine != null) {
                for (Pedine p : pedine) {
                    int xx = cell2pixel(p.x);
                    int yy = cell2pixel(p.y);
                    cc.drawCircle(xx, yy, (float) (0.35 * cellSize), (p.c == -1) ? black : white);
                    if (Math.abs(p.p) == 2) {
                        cc.drawCircle(xx, yy, (float) (0.2 * cellSize), crownPaint);
                    }
                }
            }
        }

        // Segments that touch a (-1,-1) separator are skipped, so several hint paths can share the
        // list.
        if (rigaRossa.size() > 0) {
            int tx, ty;
            int ux = rigaRossa.get(0).x;
            int uy = rigaRossa.get(0).y;

            for (int i = 1; i < rigaRossa.size(); i++) {
                tx = rigaRossa.get(i).x;
                ty = rigaRossa.get(i).y;
                if (ux > -1 && tx > -1) {
                    cc.drawLine(cell2pixel(ux), cell2pixel(uy), cell2pixel(tx), cell2pixel(ty), stricaRossa);
                }
                ux = tx;
                uy = ty;
            }

            // Clearing here makes the hint last until the next redraw.
            rigaRossa.clear();
        }

        // The existing placeholder objects are overwritten field by field, so prevPedine never
        // shares objects with pedine.
        for (int i=0;i<24;i++) {
            prevPedine[i].x = pedine[i].x;
            prevPedine[i].y = pedine[i].y;
            prevPedine[i].p = pedine[i].p;
            prevPedine[i].c = pedine[i].c;
        }

    } // onDraw

    /**
     * Pixel centre of a cell: with cellSize 100, cell 2 maps to 50 + 5 + 200 = 255. A captured
     * piece at -1 maps to -45 with radius 35, so it lands outside the canvas.
     */
    private int cell2pixel(int xy) {
        return cellSizeHalf + BORDER + xy * cellSize;
    }

    /**
     * Cells stay square and fit the smaller dimension: a 1000×1600 view gives (1000 − 10) / 8 =
     * 123 by integer division, and half 61.
     */
    protected void onSizeChanged(int w,int h,int oldW, int oldH) {
        super.onSizeChanged(w,h,oldW,oldH);

        cellSize = Math.min((w - 2*BORDER)/BOARD_SIZE,(h - 2*BORDER)/BOARD_SIZE);
        cellSizeHalf = cellSize / 2;
    }

    private void init(int userColBool, String top_left, String square) {
        onSecondCell = false;

        // These two preference pairs put the pieces on the second diagonal colour.
        if ((top_left.equals("black") && square.equals("clear")) ||
                (top_left.equals("white") && square.equals("dark"))) {
            onSecondCell = true;
        }

        // Only a continuing game (userColBool 0) with all keys present restores the saved pieces;
        // otherwise Pedine.newArray lays out new ones.
        if (userColBool == 0 && isPrefComplete()) {
            pedine = new Pedine[24];
            for (int i = 0; i < 24; i++) {
                int x = sharedPref.getInt("x_" + i, 77);
                int y = sharedPref.getInt("y_" + i, 77);
                int p = sharedPref.getInt("p_" + i, 77);
                int f = sharedPref.getInt("f_" + i, 77);
                pedine[i] = new Pedine(x, y, p, f);
            }
        } else {
            pedine = Pedine.newArray(userColBool, onSecondCell);
        }
    }

    /**
     * 77 is the getInt default used here, so reading it back means the key is missing; all 24
     * pieces' four values, "turn" and "userCol" must be present.
     */
    private boolean isPrefComplete() {

        int i;
        for (i = 0; i < 24; i++) {
            if (sharedPref.getInt("x_" + i,77) == 77) {
                return false;
            }
            if (sharedPref.getInt("y_" + i,77)  == 77) {
                return false;
            }
            if (sharedPref.getInt("p_" + i,77) == 77) {
                return false;
            }
            if (sharedPref.getInt("f_" + i,77)  == 77) {
                return false;
            }
        }

        if (sharedPref.getInt("turn",77) == 77) {
            return false;
        }


        if (sharedPref.getInt("userCol", 77) == 77) {
            return false;
        }

        return true;
    }

    /**
     * The user is blocked when no piece can capture and no piece has an empty diagonal neighbour
     * in a direction it may move: men look only at y − 1, kings at y − 1 and y + 1.
     */
    private boolean user_is_blocked() {

        int x,y,i;
        ArrayList<Steps> a = new ArrayList<>();

        for (i = 0; i <= 11; i++) {
            if (pedine[i].x < 0) {
                continue;
            }

            magnaTree(pedine, i, pedine[i].x, pedine[i].y, 0, a, -1,-1,new HashSet<String>(),0,0);
            // a collects steps across all pieces, so the first capture found ends the check.
            if (a.size() > 0) {
                return false;
            }
        }

        int[] margini;
        for (i = 0; i <= 11; i++) {
            x = pedine[i].x;
            y = pedine[i].y;

            if (x < 0) {
                continue;
            }

            if (Math.abs(pedine[i].p) == 1) {
                margini = new int[]{y - 1};
            } else {
                margini = new int[]{y - 1, y + 1};
            }

            for (int m : margini) {
                if (Matrix.onBoard(m)) {
                    int[] bordi = {x + 1, x - 1};

                    for (int b : bordi) {
                        if (Matrix.onBoard(b)) {
                            if (board[b][m] == 0) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Moves the first piece of who's index range found on (xp,yp); when none is there the array is
     * returned unchanged.
     */
    private Pedine[] movePiece(Stati who, int xp, int yp, int x, int y, Pedine[] pp) {
        int i, i1, i2;

        if (who == Stati.USER) {
            i1 = 0;
            i2 = 11;
        } else {
            i1 = 12;
            i2 = 23;
        }

        for (i=i1; i <= i2; i++) {
            if (pp[i].x == xp && pp[i].y == yp) {
                pp[i].x = x;
                pp[i].y = y;
                break;
            }
        }
        return pp;
    }

    /**
     * Removes the other side's pieces on every square strictly between two squares; for a
     * one-square step there are none, so the same call serves plain moves.
     */
    private Pedine[] magna(Stati who, int xc, int yc, int xp, int yp, Pedine[] pp) {
        int dx, dy;

        dx = getDelta(xc,xp);
        dy = getDelta(yc,yp);

        xc += dx;
        yc += dy;
        while (xc != xp) {
            pp = removePedina(pp,who,xc,yc);
            xc += dx;
            yc += dy;
        }

        return pp;
    }

    /**
     * Walks the Steps chain from leaf p back to the root, removing the pieces jumped on each hop
     * and finally on the hop from the start square (xp,yp) to the root's landing square. Unless
     * sim is set, each hop is added to latestMove in that same leaf-first order.
     */
    private Pedine[] magna(Stati who, int xp, int yp, ArrayList<Steps> a, int p, Pedine[] pp, boolean sim) {

        int xc,yc,dx,dy,x,y,parent;

        parent = a.get(p).prev;
        while (parent > -1) {
            x = a.get(p).x;
            y = a.get(p).y;
            xc = a.get(parent).x;
            yc = a.get(parent).y;
            if (!sim) {
                latestMove.add(new Move(xc,yc,x,y));
            }
            dx = (x > xc) ? 1 : -1;
            dy = (y > yc) ? 1 : -1;

            xc += dx;
            yc += dy;
            while (xc != x) {
                pp = removePedina(pp,who,xc,yc);
                xc += dx;
                yc += dy;
            }

            p = parent;
            parent = a.get(parent).prev;
        }

        // p now indexes the root, whose landing square ends the first hop from the start.
        xc = a.get(p).x;
        yc = a.get(p).y;
        dx = (xc > xp) ? 1 : -1;
        dy = (yc > yp) ? 1 : -1;
        if (!sim) {
            latestMove.add(new Move(xp,yp,xc,yc));
        }

        xp += dx;
        yp += dy;
        while (xp != xc) {
            pp = removePedina(pp,who,xp,yp);
            xp += dx;
            yp += dy;
        }

        return pp;
    }

    /**
     * Sums the absolute board values of the squares crossed along the chain, doubling them on the
     * hop from the start square; positive for HAL, negative for USER. Example: a first hop over a
     * king (2 × 2) then a hop over a man (1) gives 5.
     */
    private float magnaScore(Stati who, ArrayList<Steps> a, int p, int[][] bb, int xc, int yc) {
        float score = 0;
        int child,x,y,i,j,dx,dy;
        child = p;
        p = a.get(p).prev;
        while (p > -1) {
            x = a.get(p).x;
            y = a.get(p).y;
            i = a.get(child).x;
            j = a.get(child).y;
            dx = getDelta(x,i);
            dy = getDelta(y,j);

            x += dx;
            y += dy;
            while (x != i) {
                if (bb[x][y] != 0) {
                    if (who == Stati.HAL) {
                        score = score + Math.abs(bb[x][y]);
                    } else {
                        score = score - Math.abs(bb[x][y]);
                    }
                }
                x += dx;
                y += dy;
            }
            child = p;
            p = a.get(p).prev;
        }

        x = a.get(child).x;
        y = a.get(child).y;
        dx = getDelta(xc,x);
        dy = getDelta(yc,y);

        xc += dx;
        yc += dy;
        while (xc != x) {
            if (bb[xc][yc] != 0) {
                if ( who == Stati.HAL) {
                    score = score + Math.abs(bb[xc][yc] * 2);
                } else {
                    score = score - Math.abs(bb[xc][yc] * 2);
                }
            }
            xc += dx;
            yc += dy;
        }

        return score;
    }

    /**
     * who is the capturing side, so the search runs over the other side's index range; a match is
     * marked off the board with x and y at -1.
     */
    private Pedine[] removePedina(Pedine[] pp, Stati who, int x, int y) {
        int i, j, k;

        if (who == Stati.USER) {
            j = 12;
            k = 23;
        } else {
            j = 0;
            k = 11;
        }

        for (i=j;i<=k;i++) {
            if (pp[i].x == x && pp[i].y == y) {
                pp[i].y = -1;
                pp[i].x = -1;
            }
        }

        return pp;
    }

    /**
     * Doubling p keeps its sign; only a magnitude of 1 promotes, on row 0 for pieces of the user's
     * colour and on row 7 for the others. The same object is changed and returned.
     */
    private Pedine dama_if_case(Pedine pp) {
        if (Math.abs(pp.p) == 1 && ((pp.c == userCol && pp.y == 0) || (pp.c != userCol && pp.y == 7))) {
            pp.p = pp.p * 2;
        }

        return pp;
    }

    /**
     * Same promotion test, applied to the piece of who's range standing on (x,y).
     */
    private Pedine[] dama_if_case(Stati who, int x, int y, Pedine[] pp) {
        int i,i1,i2;
        if (who == Stati.USER) {
            i1 = 0;
            i2 = 11;
        } else {
            i1 = 12;
            i2 = 23;
        }

        for (i=i1;i<=i2;i++) {
            if (pp[i].x == x && pp[i].y == y) {
                if (((Math.abs(pp[i].p) == 1 && pp[i].c == userCol && y == 0) ||
                        (Math.abs(pp[i].p) == 1 && pp[i].c != userCol && y == 7))) {
                    pp[i].p = pp[i].p * 2;
                }
            }
        }

        return pp;
    }

    /**
     * Records the cells crossed while dragging; on ACTION_UP it checks the drag, applies it
     * segment by segment and hands the turn to the computer. Input is consumed and ignored while
     * lock is set.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (lock) {
            return true;
        }

        int x,y;
        int xu,yu;

        int action = ev.getAction();
        boolean u_move = false;

        // Pixel to cell: with cellSize 100 a touch at x 257 gives (257 − 5) / 100 = 2 after
        // truncation.
        x = (int) ((ev.getX() - BORDER) / cellSize);
        y = (int) ((ev.getY() - BORDER) / cellSize);

        // Requiring both x and y to change keeps consecutive recorded cells diagonal to each
        // other.
        if (Matrix.onBoard(x,y) && Matrix.onRightCell(x,y,onSecondCell) &&
                prevXtouch != x && prevYtouch != y) {
            touchPath.add(new Coord(x, y));
            prevXtouch = x;
            prevYtouch = y;
        }

        // ACTION_DOWN clears the cell just added, so the first cell comes from the first later
        // event, which is still on the piece when the drag starts there.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                touchPath.clear();
                prevYtouch = -1;
                prevXtouch = -1;
                return true;

            case MotionEvent.ACTION_UP:
                performClick();
                Log.d("DEBUG","touchPathSize=" + touchPath.size());
                if (touchPath.size() > 1) {
                    for (int i=0;i < touchPath.size();i++) {
                        Log.d("DEBUG5",String.format("%d,%d",touchPath.get(i).x,touchPath.get(i).y));
                    }
                    if (isValidMove(userCol,touchPath,board)) {
                        Log.d("DEBUG5","validMove");
                        // With an empty u_steps no capture is required; otherwise the drag must
                        // also follow a best capture path.
                        if (u_steps.size() <= 0 || isCompleteTake(touchPath,u_steps)) {
                            Log.d("DEBUG5","and complete");
                            u_move = true;
                            xu = touchPath.get(0).x;
                            yu = touchPath.get(0).y;
                            // The moving piece's magnitude is read before the move, for the uCnt
                            // rule below.
                            int bu = Math.abs(board[xu][yu]);
                            int p1 = Pedine.contaPedine(pedine);
                            for (int i=1;i < touchPath.size();i++) {
                                x = touchPath.get(i).x;
                                y = touchPath.get(i).y;
                                Log.d("DEBUG",String.format("magning %d,%d %d,%d",xu,yu,x,y));
                                Log.d("MOVE",mvCnt++ + ") U: " + outCoo(xu,yu) + "," + outCoo(x,y));
                                pedine = magna(Stati.USER,xu,yu,x,y,pedine);
                                pedine = movePiece(Stati.USER,xu,yu,x,y,pedine);
                                // Promotion is applied only at the final point, so passing a
                                // promotion row mid-capture does not promote.
                                if (i == touchPath.size() - 1) { // solo alla fine
                                    pedine = dama_if_case(Stati.USER, x, y, pedine);
                                }
                                board = reset_matrix(pedine);
                                xu = x;
                                yu = y;
                            }

                            // A capture (the piece count changed) or a move by a man resets the
                            // user's run toward the "patta" limit.
                            if (Pedine.contaPedine(pedine) != p1 || bu != 2) {
                                uCnt = 0;
                            } else {
                                uCnt++;
                            }
                        } else {
                            Log.d("DEBUG5", "but incomplete");
                            CheckersActivity.show_dialog();
                            u_move = false;
                        }
                    } else {
                        u_move = false;
                    }
                }

                // The 'u' draw shows the user's move at once; lock stays set until the computer's
                // task finishes.
                if (u_move) {
                    latestMove.clear();
                    toBeDrawn = 'u';
                    invalidate();
                    lock = true;
                    macheAndroidZug();
                    return true;
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Returns the ordinal of turn, or 0 before any game has started.
     */
    public static int getTurn() {
        if (turn != null) {
            return turn.ordinal();
        } else {
            return 0;
        }
    }

    public static boolean getLock() {
        Log.d("DEBUGLl","11 lock" + lock);
        return lock;
    }

    /**
     * Recursively lists every capture sequence of piece i from (x0,y0), appending each landing as
     * a Steps entry whose prev points to the hop before it and clearing last on that parent. tabu
     * holds the squares already jumped in this chain, and ox, oy are the signs of the previous
     * hop; the first call passes 0,0, so no direction is excluded.
     */
    private void magnaTree(Pedine[] iPedine, int i, int x0, int y0, int level, ArrayList<Steps> steps, int prev, int closed,HashSet<String> tabu,int ox,int oy) {

        // Local pedine and board hide the static fields, so the recursion works on copies and
        // leaves the game position untouched.
        Pedine[] pedine = clone_pedine(iPedine);
        int[][] board = reset_matrix(pedine);
        ArrayList<Coord> diags = new ArrayList<>();
        int dirX, dirY;
        HashSet<String> lato = new HashSet<>();

        // A p of exactly 1 uses the two short forward jumps chosen by closed; any other value
        // scans full diagonals with allDiags.
        if (pedine[i].p == 1) {
            diags.addAll(shortDiags(closed,x0,y0,board));
        } else {
            diags.addAll(allDiags(x0,y0,ox,oy,board));
        }

        for (Coord d: diags) {

            lato.clear();

            // Each direction gets its own copy of tabu, so squares jumped on one branch do not
            // block sibling branches.
            HashSet<String> ss = new HashSet<>();
            for (String s : tabu) {
                ss.add(s);
            }

            dirX = d.x;
            dirY = d.y;

            // vedere se ha già saltato questa pedina
            if (saltati_tabu(x0,y0,x0+dirX,y0+dirY,tabu)) {
                continue;
            }

            // elenca pedine da mangiare
            saltabile(x0,y0,x0+dirX,y0+dirY,board,Integer.signum(board[x0][y0]),lato);

            for (String s : lato) {
                ss.add(s);
            }

            // The new entry's index is steps.size() − 1, which the recursive call below receives
            // as its prev.
            steps.add(new Steps(i,level,x0+dirX,y0+dirY,prev));
            if (prev > -1) {
                steps.get(prev).last = false;
            }

            // Only the moving piece changes in the clone; jumped pieces stay on the board and are
            // kept from being jumped again by the tabu set.
            Pedine[] clone = clone_pedine(pedine);
            clone[i].x += dirX;
            clone[i].y += dirY;
            // candidati diagonali x=la x di iPedine + dirX
            magnaTree(clone,i,x0+dirX,y0+dirY,level + 1,steps,steps.size() -1,closed,ss,Integer.signum(dirX),Integer.signum(dirY));
        }
    }

    /**
     * Adds "x,y" keys for every square strictly between the ends that holds a piece of sign -col.
     */
    private void saltabile(int x1,int y1,int x2,int y2, int[][] bb,int col,HashSet<String> sset) {
        int dx = getDelta(x1,x2);
        int dy = getDelta(y1,y2);
        x1 += dx;
        y1 += dy;
        while (x1 != x2) {
            if (Integer.signum(bb[x1][y1]) == -col) {
                sset.add(x1 + "," + y1);
            }
            x1 += dx;
            y1 += dy;
        }
    }

    /**
     * True when any square strictly between the ends is already in the set.
     */
    private boolean saltati_tabu(int x1,int y1,int x2,int y2,HashSet<String> sset) {
        int dx = getDelta(x1,x2);
        int dy = getDelta(y1,y2);

        x1 += dx;
        y1 += dy;
        while (x1 != x2) {
            if (sset.contains(x1 + "," + y1)) {
                return true;
            }
            x1 += dx;
            y1 += dy;
        }

        return false;
    }

    /**
     * Builds new Pedine objects, so changes to the copy leave the source array unchanged.
     */
    private Pedine[] clone_pedine(Pedine[] pp) {
        Pedine[] clone = new Pedine[24];
        for (int i=0;i <= 23;i++) {
            clone[i] = new Pedine(pp[i].x,pp[i].y,pp[i].p,pp[i].c);
        }

        return clone;
    }

    // utility e metodi non ricorsivi

    private int[][] reset_matrix(Pedine[] pp) {
        // Pieces with x of -1 are skipped, so captured pieces leave no mark.
        int[][] board = new int[BOARD_SIZE][BOARD_SIZE];

        for (Pedine p: pp) {
            if (p.x > -1) {
                board[p.x][p.y] = p.p * ((p.c == -1) ? -1 : 1);
            }

        }

        return board;

    }

    /**
     * Turns the capture tree into one TakePath per leaf and keeps the ones the capture rule
     * allows: every leaf for "any", the leaves with the most pieces jumped for "max", and for
     * "king" the leaves matching a count and score pair, where a jumped king scores 1.2 and a man
     * 1.0.
     */
    private ArrayList<TakePath> get_best_paths(ArrayList <Steps> su, Pedine[] iPedine) {

        ArrayList <TakePath> bp = new ArrayList <>();
        if (su.size() == 0) {
            return bp;
        }

        Pedine[] pedina = clone_pedine(iPedine);
        ArrayList <TakePath> tp = new ArrayList <>();
        int[][] matrice;
        int pp, x1, y1, xx1, yy1, xx2, yy2, pz, dx, dy, xtmp1, ytmp1;
        int i;

        if (capture.equals("any")) {
            for (i = 0; i < su.size(); i++) {
                if (su.get(i).last) {
                    tp.add(new TakePath(i, 0, 0));
                }
            }
        } else {
            for (i = 0; i < su.size(); i++) {
                if (su.get(i).last) {
                    matrice = reset_matrix(pedina);
                    // pezzo.x e .y devono essere quelli iniziali
                    pp = su.get(i).p;
                    x1 = pedina[pp].x;
                    y1 = pedina[pp].y;
                    // Lifting the moving piece off the copy keeps its own square from being
                    // counted if a king's path crosses it.
                    matrice[x1][y1] = 0;

                    int pezzi = 0;

                    xx1 = su.get(i).x;
                    yy1 = su.get(i).y;
                    pz = su.get(i).prev;
                    float score = 0;

                    // Counts the occupied squares crossed from the leaf back through each parent,
                    // then on the hop to the start square below.
                    while (pz > -1) {
                        xx2 = su.get(pz).x;
                        yy2 = su.get(pz).y;
                        dx = getDelta(xx1,xx2);
                        dy = getDelta(yy1,yy2);
                        xtmp1 = xx1 + dx;
                        ytmp1 = yy1 + dy;

                        while (xtmp1 != xx2) {
                            if (matrice[xtmp1][ytmp1] != 0) {
                                pezzi += 1;
                                if (capture.equals("king")) {
                                    score += (Math.abs(matrice[xtmp1][ytmp1]) > 1) ? 1.2 : 1.0;
                                }
                            }
                            xtmp1 += dx;
                            ytmp1 += dy;
                        }

                        xx1 = xx2;
                        yy1 = yy2;
                        pz = su.get(pz).prev;
                    }

                    xx2 = pedina[su.get(i).p].x;
                    yy2 = pedina[su.get(i).p].y;
                    dx= getDelta(xx1,xx2);
                    dy= getDelta(yy1,yy2);
                    xtmp1 = xx1 + dx;
                    ytmp1 = yy1 + dy;
                    while (xtmp1 != xx2) {
                        if (matrice[xtmp1][ytmp1] != 0) {
                            pezzi += 1;
                            if (capture.equals("king")) {
                                score += (Math.abs(matrice[xtmp1][ytmp1]) > 1) ? 1.2 : 1.0;
                            }

                        }

                        xtmp1 += dx; ytmp1 += dy;
                    }

                    tp.add(new TakePath(i,pezzi,score));
                }
            }
        }

        ArrayList <Integer> keys = new ArrayList <>();
        float max;

        switch (capture) {
            case "any":
                for (i = 0; i < tp.size(); i++) {
                    keys.add(i);
                }
                break;

            // max starts at 0 and takes the highest count; all leaves with that count are kept.
            case "max":
                max = 0;
                for (i = 0; i < tp.size(); i++) {
                    if (tp.get(i).pezzi >= max) {
                        max = tp.get(i).pezzi;
                    }
                }
                for (i = 0; i < tp.size(); i++) {
                    if (tp.get(i).pezzi == max) {
                        keys.add(i);
                    }
                }
                break;

            case "king":

                // max deve tener conto della catenazione di pezzi singoli e dame !
                int pezziMax = 0;
                float scoreMax = 0;

                // The pair is taken from the last entry that raised the count or had a score at
                // least as high; for example (2, 2.0) then (2, 2.2) keeps only the second.
                for (i = 0; i < tp.size(); i++) {
                    if (tp.get(i).pezzi > pezziMax || tp.get(i).score >= scoreMax) {
                        pezziMax = tp.get(i).pezzi;
                        scoreMax = tp.get(i).score;
                    }
                }

                for (i = 0; i < tp.size(); i++) {
                    if (tp.get(i).pezzi == pezziMax && tp.get(i).score == scoreMax) {
                        keys.add(i);
                    }
                }
                break;
        }

        for (i=0; i < keys.size(); i++) {
            bp.add(tp.get(keys.get(i)));
        }

        return bp;
    }

    private Stati invertStatus(Stati s) {
        return (s == Stati.HAL) ? Stati.USER : Stati.HAL;
    }

    /**
     * Deep copy used for every simulated line, so simula never changes the live pedine.
     */
    private Pedine[] clonePedine(Pedine[] pp) {
        Pedine[] clone = new Pedine[24];
        for (int i=0;i < 24;i++) {
            clone[i] = new Pedine(pp[i].x,pp[i].y,pp[i].p,pp[i].c);
        }
        return clone;
    }

    // returns landing offsets relative to (x,y) along one diagonal
    private ArrayList<Coord> explorer(int x,int y,int dx,int dy,int[][] bb) {
        ArrayList<Coord> lc = new ArrayList<>();
        // Example with kingHalt off: a king at (0,0) going (+1,+1) with an opponent at (2,2) and
        // (3,3),(4,4) empty returns offsets (3,3) and (4,4); with kingHalt on, only (3,3).
        int col = Integer.signum(bb[x][y]);
        int mx = dx * 2;
        int my = dy * 2;
        int dx1 = dx;
        int dy1 = dy;
        boolean salto = false;

        // mx,my is the offset of the candidate landing square and dx1,dy1 that of the square just
        // before it.
        while (Matrix.onBoard(x + mx, y + my)) {
            int colore1 = Integer.signum(bb[x+dx1][y+dy1]);
            int colore2 = Integer.signum(bb[x+mx][y+my]);

            if (colore1 == col || colore2 == col) {
                break;
            }

            if (colore1 != 0 && colore2 != 0) {
                break;
            }

            // An opponent directly followed by an empty square is the first landing after a jump.
            if (colore1 == -col && colore2 == 0) {
                lc.add(new Coord(mx,my));
                if (kingHalt) {
                    break;
                }

                salto = true;
            } else if (salto && colore1 == 0 && colore2 == 0) {
                lc.add(new Coord(mx,my));
            } else if (salto && colore1 == 0 && colore2 == -col) {
                Log.d("DEBUG","exiting " + (x+dx1) + "," + (y+dy1));
                break;
            }
            dx1 += dx; dy1 += dy;
            mx += dx; my += dy;
        }
        return lc;
    }

    /**
     * ox,oy are the signs of the hop that arrived here; the direction pointing straight back is
     * skipped, so after a (+1,+1) hop the (-1,-1) scan is left out.
     */
    private ArrayList<Coord> allDiags(int x,int y, int ox, int oy, int[][] bb) {
        ArrayList<Coord> d = new ArrayList<>();
        if (!(ox == 1 && oy == 1)) {
            d.addAll(explorer(x, y, -1, -1, bb)); // nw \, diff
        }
        if (!(ox == 1 && oy == -1)) {
            d.addAll(explorer(x, y, -1,  1, bb)); // sw /, diff
        }
        if (!(ox == -1 && oy == 1)) {
            d.addAll(explorer(x, y,  1, -1, bb)); // ne /, diff
        }
        if (!(ox == -1 && oy == -1)) {
            d.addAll(explorer(x, y,  1,  1, bb)); // se \, diff
        }
        return d;
    }

    /**
     * closed > 0 looks toward larger y (the computer's men), otherwise toward smaller y. A jump
     * needs an empty landing square and a middle square of opposite sign; an empty middle has sign
     * 0, which cannot match the non-zero sign of the jumping piece.
     */
    private ArrayList<Coord> shortDiags(int closed,int x,int y,int[][] bb) {
        ArrayList<Coord> r = new ArrayList<>();
        if (closed > 0) {
            // se
            if (Matrix.onBoard(x+2, y+2) && bb[x+2][y+2] == 0 && (Integer.signum(bb[x][y]) == -Integer.signum(bb[x+1][y+1]))) {
                r.add(new Coord(2, 2));
            }
            // sw
            if (Matrix.onBoard(x-2, y+2) && bb[x-2][y+2] == 0 && (Integer.signum(bb[x][y]) == -Integer.signum(bb[x-1][y+1]))) {
                r.add(new Coord(-2, 2));
            }
        } else {
            // nw
            if (Matrix.onBoard(x-2, y-2) && bb[x-2][y-2] == 0 && (Integer.signum(bb[x][y]) ==  -Integer.signum(bb[x-1][y-1]))) {
                r.add(new Coord(-2, -2));
            }
            // ne
            if (Matrix.onBoard(x+2, y-2) && bb[x+2][y-2] == 0 && (Integer.signum(bb[x][y]) == -Integer.signum(bb[x+1][y-1]))) {
                r.add(new Coord(2, -2));
            }
        }

        return r;
    }

    /**
     * Returns +1 when xp is greater and -1 otherwise, including when the two are equal; the
     * walking loops that use it stop at once when their x values already match.
     */
    private int getDelta(int xc, int xp) {
        int dx;
        if (xp > xc) {
            dx = 1;
        } else  {
            dx = -1;
        }
        return dx;
    }
}
