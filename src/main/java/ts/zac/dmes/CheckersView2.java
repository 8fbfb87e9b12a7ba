/*
 * Draws an 8x8 draughts board and turns finger drags into moves for a user playing against a side
 * called HAL, switching turns after each accepted move. Most state sits in static fields that the
 * activity also uses: the 24-entry piece array pedine, the signed integer board that reset_matrix
 * rebuilds from it, the side to move, and a one-level undo copy. starteSpiel must run before the
 * first draw, because onDraw reads the paints it creates. onTouchEvent records the diagonal cells
 * a drag crosses and reduces them to landing points. It checks them with isValidMove, then applies
 * cleanBetween, movePiece and dama_if_case and rebuilds the board.
 */
package ts.zac.dmes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CheckersView2 extends View {
    /**
     * While set, onTouchEvent consumes every event without recording a cell or moving anything.
     */
    private static boolean lock;
    private final int BORDER = 5;
    /**
     * Color of the user's pieces, 1 or -1, saved under 2userCol; the sign of a board value times
     * this color tells which side owns a cell.
     */
    public static int userCol;
    /**
     * Segments that onDraw draws over the board while redrawLine is set.
     */
    private static ArrayList<Move> latestMove;
    /**
     * Board cells crossed by the current drag, in order; emptied on each ACTION_DOWN.
     */
    private static ArrayList<Coord> touchPath;
    /**
     * Square edge in pixels and half of it, set in onSizeChanged; both stay 0 until the view has a
     * size.
     */
    private int cellSize, cellSizeHalf;
    private Paint squareCol[], black, white, crownPaint, stricaBianca, stricaNera;
    private static Stati turn;
    private int prevXtouch, prevYtouch;
    /**
     * Pieces as (x, y, p, c); the move helpers treat indexes 0-11 as the user's pieces and 12-23
     * as HAL's, and a captured piece has x and y set to -1.
     */
    public static Pedine pedine[];
    /**
     * Copy taken just before the last accepted move and restored by undo.
     */
    private static Pedine savePedine[];
    /**
     * board[x][y] is 0 when empty, 1 for a plain piece and 2 for a queen, negative when the
     * piece's c is -1; it is derived from pedine and must be rebuilt after every change to it.
     */
    private static int board[][];
    private static boolean redrawLine;
    /**
     * True only between a saved move and the next undo, so undo reverts at most one move.
     */
    private static boolean undoSaved;
    private SharedPreferences sharedPref;
    /**
     * Per-side streak toward a draw (u for the user, a for HAL); once both reach 20 the draw text
     * is shown.
     */
    private int uCnt = 0, aCnt = 0;
    /**
     * Selects which of the two square colors holds the pieces, from the top_left and square prefs;
     * it is used both to lay out new pieces and to filter touched cells.
     */
    private boolean onSecondCell;

    public CheckersView2(Context context) {
        super(context);
        Log.d("DEBUG", "constructor");
    }

    public void starteSpiel(int mode) { // 0 restores the saved game, otherwise a new game with swapped colors
        // Display prefs fall back to Settings defaults; the same preferences file also holds the
        // saved game that init reads.
        sharedPref = getContext().getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);
        final String topLeft = sharedPref.getString("top_left", Settings.getDefaultTL());
        final String square = sharedPref.getString("square", Settings.getDefaultSquare());

        squareCol = new Paint[2];
        squareCol[0] = new Paint();
        squareCol[1] = new Paint();

        // squareCol[0] paints the cells where row plus column is even, so the top-left cell is
        // creamy exactly when top_left is white.
        if (topLeft.equals("white")) {
            squareCol[0].setColor(Color.rgb(255, 206, 158)); // creamy
            squareCol[1].setColor(Color.rgb(209, 139, 71)); // brown
        } else {
            squareCol[1].setColor(Color.rgb(255, 206, 158)); // creamy
            squareCol[0].setColor(Color.rgb(209, 139, 71)); // brown
        }

        stricaBianca = new Paint();
        stricaNera = new Paint();

        stricaBianca.setColor(Color.rgb(191, 191, 191)); // light gray
        stricaBianca.setStrokeWidth(3);

        stricaNera.setColor(Color.rgb(64, 64, 64)); // dark gray
        stricaNera.setStrokeWidth(3);

        black = new Paint();
        black.setColor(Color.BLACK);

        white = new Paint();
        white.setColor(Color.WHITE);

        crownPaint = new Paint();
        crownPaint.setColor(Color.GRAY);
        crownPaint.setStrokeWidth(5);
        crownPaint.setStyle(Paint.Style.STROKE);

        // Fresh arrays are made before init; in new-game mode init then replaces pedine with the
        // array from Pedine.newArray.
        pedine = new Pedine[24];
        savePedine = new Pedine[24];
        init(mode, topLeft, square);

        latestMove = new ArrayList<Move>();
        touchPath = new ArrayList<Coord>();
        // Rebuilt here so the board reflects the pieces just loaded or laid out, not the previous
        // game.
        board = reset_matrix(pedine);
        redrawLine = false;
        lock = false;
        undoSaved = false;

        Log.d("DEBUG", "col=" + userCol);
        Log.d("DEBUG", "turn=" + turn);

        invalidate();
    }

    private void init(int mode, final String topLeft, final String square) {
        // True for top_left black with square clear, or for top_left white with square dark; any
        // other combination gives false.
        onSecondCell = topLeft.equals("black") && square.equals("clear") || topLeft.equals("white") && square.equals("dark");
        if (mode == 0) {
            for (int i = 0; i < 24; i++) {
                // Keys 2x_, 2y_, 2p_ and 2f_ followed by the index hold each piece's fields; a
                // missing key reads as 0.
                pedine[i] = new Pedine(sharedPref.getInt("2x_" + i, 0), sharedPref.getInt("2y_" + i, 0), sharedPref.getInt("2p_" + i, 0), sharedPref.getInt("2f_" + i, 0));
            }
            // The saved ordinal indexes Stati.values(), so it depends on the enum's declaration
            // order.
            turn = Stati.values()[sharedPref.getInt("2turn", 0)];
            userCol = sharedPref.getInt("2userCol", 1);
        } else {
            // Clearing the draw streaks and the shown result keeps the last game's outcome out of
            // the new one.
            aCnt = 0;
            uCnt = 0;
            CheckersActivity2.show_winner("");

            // Negating the stored color alternates sides between new games: a stored 1 gives -1,
            // and HAL then moves first. With nothing stored the default 1 makes the first new game
            // -1.
            userCol = -sharedPref.getInt("2userCol", 1); // reverse turn: swap user & AI colors
            SharedPreferences.Editor edt = sharedPref.edit();
            edt.putInt("2userCol", userCol);
            edt.apply();

            if (userCol == -1)
                turn = Stati.HAL;
            else
                turn = Stati.USER;

            pedine = Pedine.newArray(userCol, onSecondCell);
        }
    }

    @Override
    public boolean performClick() {     // called by onTouchEvent
        super.performClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lock)
            return true;

        int xTouch, yTouch, action;
        action = event.getAction();
        // Pixel to cell: with cellSize 100, an x of 357 gives (357-5)/100 = 3.
        xTouch = ((int) ((event.getX() - BORDER) / cellSize));
        yTouch = ((int) ((event.getY() - BORDER) / cellSize));

        // Both coordinates must differ from the last recorded cell, so only diagonal steps are
        // added, and lingering on one cell does not record it twice.
        if (Matrix.onBoard(xTouch, yTouch) && Matrix.onRightCell(xTouch, yTouch, onSecondCell) && prevXtouch != xTouch && prevYtouch != yTouch) { // pointer moving onto next solid square
            touchPath.add(new Coord(xTouch, yTouch));
            prevXtouch = xTouch;
            prevYtouch = yTouch;
        }

        if (action == MotionEvent.ACTION_DOWN) {

            performClick();

            // The check above ran with the old prev values, so the cell under the finger is
            // recorded on the next event, once prev is -1.
            touchPath.clear();
            prevXtouch = prevYtouch = -1;

            return true;
        } else if (action == MotionEvent.ACTION_UP) {

            boolean someoneMadeAmove = false;
            performClick();

            if (touchPath.size() > 1) {     // min. movement is 2 points (from-to)

                if (touchPath.size() == 2) {        // single step
                    int startX = touchPath.get(0).x;
                    int startY = touchPath.get(0).y;
                    int endX = touchPath.get(1).x;
                    int endY = touchPath.get(1).y;

                    // Two recorded cells are diagonal neighbours, so this branch handles a
                    // one-square step.
                    if (isValidMove(userCol, startX, startY, endX, endY, turn)) {
                        // The copy is taken before any change so that undo restores the position
                        // from before this move.
                        savePedine = copy_pedine(pedine); // save for undo
                        undoSaved = true;

                        // In this branch, any queen move adds to the mover's draw streak and any
                        // plain-piece move resets it.
                        if (board[touchPath.get(0).x][touchPath.get(0).y] < 0 ? -board[touchPath.get(0).x][touchPath.get(0).y] == 2 : board[touchPath.get(0).x][touchPath.get(0).y] == 2) // check if move is FROM a queen
                            if (turn == Stati.HAL) aCnt++;
                            else uCnt++;
                        else if (turn == Stati.HAL) aCnt = 0;
                        else uCnt = 0;

                        // For a one-square step, cleanBetween reaches the target at once and
                        // removes nothing.
                        pedine = cleanBetween(turn, startX, endX, startY, endY, pedine); // remove jumped pieces
                        pedine = movePiece(turn, startX, startY, endX, endY, pedine); // move the piece
                        pedine = dama_if_case(turn, endX, endY, pedine); // crown piece if it reached the far row
                        board = reset_matrix(pedine);

                        someoneMadeAmove = true;
                    }
                } else if (touchPath.size() > 2) {   // allow multiple jumps by just moving finger

                    int xTouch1 = ((int) ((event.getX() - BORDER) / cellSize)); // cell where the finger was lifted
                    int yTouch1 = ((int) ((event.getY() - BORDER) / cellSize));

                    // If the drag ends anywhere but the last recorded cell, the whole path is
                    // ignored and no move is made.
                    if (xTouch1 == touchPath.get(touchPath.size() - 1).x && yTouch1 == touchPath.get(touchPath.size() - 1).y) { // UP on the last cell

                        // For a plain piece the recorded path alternates jumped and landing cells,
                        // and removing from the end keeps the lower indexes valid. Example: start,
                        // m1, l1, m2, l2 (size 5) loses index 3 and then index 1, leaving start,
                        // l1, l2.
                        if (board[touchPath.get(0).x][touchPath.get(0).y] < 0 ? -board[touchPath.get(0).x][touchPath.get(0).y] == 1 : board[touchPath.get(0).x][touchPath.get(0).y] == 1) { // jump only last reached point for pieces
                            for (int i = touchPath.size() - 2; i > 0; i -= 2) {
                                touchPath.remove(i);
                            }
                        } else touchPath = turning_points(touchPath); // only furthest point along one line per direction

                        Log.d("DEBUG5", "-");
                        for (int i = 0; i < touchPath.size(); i++)
                            Log.d("DEBUG5", String.format("%d,%d", touchPath.get(i).x, touchPath.get(i).y));

                        // Each landing point is checked against the board as it stood before the
                        // move.
                        if (isValidMove(userCol, touchPath, turn)) {
                            savePedine = copy_pedine(pedine); // save for undo
                            undoSaved = true;

                            int oldXfrom = touchPath.get(0).x;
                            int oldYfrom = touchPath.get(0).y;
                            int prevMoveXto = 601, prevMoveYto = 601; // random x,y numbers out of grid
                            // Read before the loop because the board is rebuilt after each hop.
                            int fromCell = Math.abs(this.board[oldXfrom][oldYfrom]); // piece type

                            // Compared after the loop to tell whether anything was captured.
                            int pedineCntBefore = Pedine.contaPedine(pedine);

                            for (int i = 1; i < touchPath.size(); i++) {
                                prevMoveXto = touchPath.get(i).x;
                                prevMoveYto = touchPath.get(i).y;

                                // For a two-cell jump the midpoint is the jumped cell; for a
                                // longer queen hop, cleanBetween below clears every opponent piece
                                // between the endpoints.
                                magna(turn, oldXfrom, oldYfrom, prevMoveXto, prevMoveYto);

                                pedine = cleanBetween(turn, oldXfrom, prevMoveXto, oldYfrom, prevMoveYto, pedine); // remove jumped piece if case
                                pedine = movePiece(turn, oldXfrom, oldYfrom, prevMoveXto, prevMoveYto, pedine);
                                board = reset_matrix(pedine);

                                oldXfrom = prevMoveXto;
                                oldYfrom = prevMoveYto;
                            }

                            // Crowning is checked only at the final landing cell, so a piece that
                            // passes the far row partway through a path is not crowned.
                            pedine = dama_if_case(turn, prevMoveXto, prevMoveYto, pedine);
                            board = reset_matrix(pedine);

                            if (Pedine.contaPedine(pedine) == pedineCntBefore && fromCell == 2) // queen moved without taking anything
                                if (turn == Stati.HAL) aCnt++;
                                else uCnt++;
                            else if (turn == Stati.HAL) aCnt = 0;
                            else uCnt = 0;

                            someoneMadeAmove = true;
                        }
                    }
                }
            }
            if (someoneMadeAmove) {
                // The result line is cleared unless both sides' streaks have reached 20, in which
                // case the draw text patta is shown.
                if (!(aCnt >= 20 && uCnt >= 20))
                    CheckersActivity2.show_winner("");
                else CheckersActivity2.show_winner("patta");
                invalidate();
                // The turn changes only after an accepted move; an invalid drag leaves the same
                // side to move.
                turn = switch_turn(turn);
                return true;
            }
        }
        return (super.onTouchEvent(event));
    }

    private ArrayList<Coord> turning_points(ArrayList<Coord> path) { // keeps only the points where a queen's path changes direction
        int lastDirX, lastDirY;
        if (Math.abs(board[path.get(0).x][path.get(0).y]) == 1) { // dont parse draft path pieces
            return path;
        }
        // Walks backwards from the last segment and drops a point whenever the segments on both
        // sides of it share a direction. Example: (0,7),(1,6),(2,5),(3,4) all step by (-1,+1), so
        // index 2 and then index 1 are removed, leaving (0,7),(3,4).
        int b = path.size() - 2;
        lastDirX = path.get(b).x - path.get(b + 1).x;
        lastDirY = path.get(b).y - path.get(b + 1).y;
        for (int i = path.size() - 3; i >= 0; i--) { // start from second next to last
            int dirX = path.get(i).x - path.get(i + 1).x;
            int dirY = path.get(i).y - path.get(i + 1).y;
            if (dirX == lastDirX && dirY == lastDirY) {
                path.remove(i + 1); // same dir, remove pointless junction between last and curr
            } else {
                lastDirX = dirX;
                lastDirY = dirY;
            }
        }
        return path;
    }

    /**
     * Builds new Pedine objects for all 24 entries, so later moves on pedine leave the saved copy
     * unchanged; src must hold 24 non-null entries.
     */
    private static Pedine[] copy_pedine(Pedine src[]) {
        Pedine[] dest = new Pedine[24];
        for (int i = 0; i < 24; i++) {
            dest[i] = new Pedine(src[i].x, src[i].y, src[i].p, src[i].c);
        }
        return dest;
    }

    private static Stati switch_turn(Stati turn) {
        return (turn == Stati.HAL ? Stati.USER : Stati.HAL);
    }

    private boolean isValidMove(int color, ArrayList<Coord> points, Stati turn) {
        int lastDirX = 0, lastDirY = 0;
        int xfrom = points.get(0).x;
        int yfrom = points.get(0).y;

        // Piece values are positive for color 1 and negative for color -1. Multiplying by the user
        // color gives the owner's sign. An empty start cell fails this check.
        if (board[xfrom][yfrom] == 0 || turn == Stati.USER && board[xfrom][yfrom] * color < 0 || turn == Stati.HAL && board[xfrom][yfrom] * color > 0) // check piece is of player's color
            return false;

        int selfPiece = board[xfrom][yfrom];
        boolean queen = Math.abs(selfPiece) == 2;

        int dx1 = 0, dy1 = 0;
        int signX, signY;

        // A plain piece's path is valid only if every hop moves two columns and two rows forward
        // for its side (up for USER, down for HAL), lands on an empty cell and passes over a piece
        // of the opposite sign.
        if (!queen) { // draft pieces
            for (int i = 1; i < points.size(); i++) {
                int xto = points.get(i).x;
                int yto = points.get(i).y;
                int mediox = (xfrom + xto) / 2;
                int medioy = (yfrom + yto) / 2;

                if ((Math.abs(xto - xfrom)) != 2) // not single jump
                    return false;
                else if ((yfrom - yto == 2 && turn == Stati.USER || yfrom - yto == -2 && turn == Stati.HAL) && // jump over enemy piece
                        board[xto][yto] == 0 && Math.signum(selfPiece) == -Math.signum(board[mediox][medioy])) {
                    ;
                } else return false; // jump forwards over enemy piece

                xfrom = xto;
                yfrom = yto;
            }
            return true;
        } // else: queen
        int takenCnt = 0; // set once the first step was a plain long move; then no further step is allowed
        for (int i = 1; i < points.size(); i++) {
            int xto = points.get(i).x;
            int yto = points.get(i).y;

            dx1 = xfrom - xto;
            signX = (int) Math.signum(dx1);
            dy1 = yfrom - yto;
            signY = (int) Math.signum(dy1);

            // Example: a first hop across empty cells passes as a long move and sets takenCnt,
            // after which every later hop fails. A hop over an enemy passes as a take at any
            // position, unless a plain long move came first.
            boolean isLongJump = isLongTake(selfPiece, xfrom, xto, yfrom, yto);
            boolean isLongMove = isLongMove(xfrom, xto, yfrom, yto);

            if (Math.abs(dy1) < 2 ||
                    Math.abs(dx1) != Math.abs(dy1) || // diagonal
                    board[xto][yto] != 0) // target cell must be free
                return false;
            else if ((!isLongJump || takenCnt != 0) && (!isLongMove || i != 1)) // a take, or a plain long move as first step only
                return false;

            // lastDir starts at 0,0, and a valid hop has non-zero signs, so the first hop cannot
            // fail this test.
            if (signX == -lastDirX && signY == -lastDirY) // no going back along the same diagonal
                return false;

            if (isLongMove && i == 1)
                takenCnt++;

            lastDirX = signX;
            lastDirY = signY;
            xfrom = xto;
            yfrom = yto;
        }

        return true;
    }

    /**
     * A plain piece may step one diagonal square forward for its side onto an empty cell. A queen
     * of the mover's color may move any diagonal distance over empty cells or make a long take.
     * Ownership uses the sign of the product: with user color -1, a board value of -2 gives 2 > 0
     * on the USER turn.
     */
    private boolean isValidMove(int col, int xfrom, int yfrom, int xto, int yto, Stati turn) {
        if (Math.abs(this.board[xfrom][yfrom]) == 1 && // piece, not queen
                Math.abs(xto - xfrom) == 1 && // single move (regular move for pieces)
                this.board[xto][yto] == 0 && // target cell must be free
                (turn == Stati.USER && this.board[xfrom][yfrom] == col && yfrom - yto == 1 || // can only move up for player
                        turn == Stati.HAL && this.board[xfrom][yfrom] == -col && yfrom - yto == -1)) // and down for computer
            return true;
        else if (Math.abs(this.board[xfrom][yfrom]) == 2 && // queen
                this.board[xfrom][yfrom] * (turn == Stati.USER ? col : -col) > 0 && // of the player's color
                Math.abs(xto - xfrom) == Math.abs(yto - yfrom) && // diagonal
                this.board[xto][yto] == 0 && // target cell must be free
                (isLongTake(this.board[xfrom][yfrom], xfrom, xto, yfrom, yto) || isLongMove(xfrom, xto, yfrom, yto))) // long take or long move
            return true;
        return false;
    }

    /**
     * True when the cells from the one after the start through (xto, yto) hold no piece of side's
     * sign, at least one opposite piece, and no two opposite pieces next to each other. Example:
     * from (0,7) to (4,3) with one enemy at (2,5) gives nrTaken 1 and true; enemies at both (2,5)
     * and (3,4) give false.
     */
    private boolean isLongTake(int side, int xfrom, int xto, int yfrom, int yto) {
        int sideB = (int) Math.signum(side); // 1 or -1
        int stepX = (int) Math.signum(xto - xfrom);
        int stepY = (int) Math.signum(yto - yfrom);
        int nrTaken = 0;
        boolean multiTaken = false;

        for (int x = xfrom + stepX, y = yfrom + stepY; x != xto + stepX && y != yto + stepY; x += stepX, y += stepY)
            if (Math.signum(this.board[x][y]) == sideB) // friendly
                return false;
            else if (Math.signum(this.board[x][y]) == -sideB) {
                if (multiTaken) // two enemy pieces in a row
                    return false;
                else {
                    nrTaken++;
                    multiTaken = true;
                }
            } else multiTaken = false;

        if (nrTaken == 0) // nothing taken
            return false;
        else return true;
    }

    /**
     * True when every cell after the start, up to and including the target, is empty. For a
     * diagonal target on the edge, the exit test runs before the board read: from (5,5) to (7,7)
     * it reads (6,6) and (7,7), then stops at (8,8) without reading it.
     */
    private boolean isLongMove(int xfrom, int xto, int yfrom, int yto) {
        int stepX = (int) Math.signum(xto - xfrom);
        int stepY = (int) Math.signum(yto - yfrom);

        do {
            xfrom += stepX;
            yfrom += stepY;
            if (xfrom == xto + stepX || yfrom == yto + stepY)
                return true;
        } while (this.board[xfrom][yfrom] == 0);

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left, top, right, bottom;
        float cx, cy;

        // Rows advance top by cellSize and columns advance left, inset by BORDER on each side.
        top = BORDER;
        for (int i = 0; i < 8; i++) {
            left = BORDER;
            for (int j = 0; j < 8; j++) {   // draw board
                right = left + cellSize;
                bottom = top + cellSize;
                canvas.drawRect(left, top, right, bottom, squareCol[(i + j) % 2]);

                left += cellSize;
            }
            top += cellSize;
        }

        if (pedine != null) {
            // Each entry is drawn at its cell center, black when c is -1 and white otherwise, and
            // a queen gets an inner gray ring.
            for (Pedine pos : pedine) {
                cx = cell2pixel(pos.x);
                cy = cell2pixel(pos.y);
                canvas.drawCircle(cx, cy, (float) (0.35 * cellSize), (pos.c == -1) ? black : white);
                if (Math.abs(pos.p) == 2) {
                    canvas.drawCircle(cx, cy, (float) (0.2 * cellSize), crownPaint);
                }
            }
        }

        if (redrawLine) {
            for (Move move : latestMove) {
                // Dark gray lines are used when the user's color is 1 (drawn white), light gray
                // otherwise.
                canvas.drawLine(cell2pixel(move.x1), cell2pixel(move.y1), cell2pixel(move.x2), cell2pixel(move.y2), (userCol == 1) ? stricaNera : stricaBianca);
            }
        }
    }

    /**
     * Cell to pixel center: with cellSize 100, cell 3 gives 5 + 50 + 300 = 355.
     */
    private int cell2pixel(int cell) {
        return BORDER + cellSizeHalf + cell * cellSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the board square inside the view: w 810 and h 1200 give 100 and 148, so cellSize
        // is 100.
        int cellSizeW = (w - 2 * BORDER) / 8;
        int cellSizeH = (h - 2 * BORDER) / 8;
        cellSize = Math.min(cellSizeW, cellSizeH);
        cellSizeHalf = cellSize / 2;
    }

    /**
     * Steps diagonally from (x1,y1) toward (x2,y2) and marks as captured the first opponent piece
     * found on each cell strictly between them (indexes 12-23 when USER moves, 0-11 otherwise).
     * Example: (1,6) to (4,3) checks (2,5) and (3,4). It mutates the given array and returns it.
     */
    private Pedine[] cleanBetween(Stati turn, int x1, int x2, int y1, int y2, Pedine[] pedine) { // for case of jumping
        int x, y;
        int start = 0, end = -1;

        Log.d("DEBUG", "cleanbet " + turn + " " + x1 + "," + y1 + " " + x2 + "," + y2);

        if (turn == Stati.USER) {
            start = 12;
            end = 23;
        } else {
            start = 0;
            end = 11;
        }

        x = (int) Math.signum(x2 - x1);
        y = (int) Math.signum(y2 - y1);

        while (true) {
            x1 += x;
            y1 += y;
            if (x1 == x2 || y1 == y2)
                return pedine;
            for (int i = start; i <= end; i++) {
                if (pedine[i].x == x1 && pedine[i].y == y1) {
                    pedine[i].y = pedine[i].x = -1;
                    break;
                }
            }
        }
    }

    /**
     * Relocates the first of the mover's own pieces found at (x1,y1); if none is there, nothing
     * changes.
     */
    private Pedine[] movePiece(Stati turn, int x1, int y1, int x2, int y2, Pedine[] pedine) {
        Log.d("DEBUG", "moving " + turn + " " + x1 + "," + y1 + " " + x2 + "," + y2);
        int start, end;

        if (turn == Stati.USER) {
            start = 0;
            end = 11;
        } else {
            start = 12;
            end = 23;
        }

        for (int i = start; i <= end; i++)
            if (pedine[i].x == x1 && pedine[i].y == y1) {
                pedine[i].x = x2;
                pedine[i].y = y2;
                break;
            }

        return pedine;
    }

    private void magna(Stati turn, int x1, int y1, int x2, int y2) { // removes the piece midway between the two cells
        int midx = (x1 + x2) / 2, midy = (y1 + y2) / 2;
        pedine = removePedina(pedine, turn, midx, midy);
    }

    /**
     * Marks every opponent piece at (x,y) as captured; unlike cleanBetween, it does not stop at
     * the first match.
     */
    private Pedine[] removePedina(Pedine[] pedine, Stati turn, int x, int y) {
        int start, end;

        if (turn == Stati.USER) {
            start = 12;
            end = 23;
        } else {
            start = 0;
            end = 11;
        }

        for (int i = start; i <= end; i++) {
            if (pedine[i].x == x && pedine[i].y == y) {
                pedine[i].x = pedine[i].y = -1;
            }
        }
        return pedine;
    }

    private Pedine[] dama_if_case(Stati turn, int x, int y, Pedine[] pedine) { // crown a piece on row 0 for the user's color, row 7 for the other
        int start, end;

        if (turn == Stati.USER) {
            start = 0;
            end = 11;
        } else {
            start = 12;
            end = 23;
        }

        for (int i = start; i <= end; i++) {
            if (pedine[i].x == x && pedine[i].y == y) {
                // Doubling keeps the sign of p, so 1 becomes 2 and -1 becomes -2; a queen already
                // has |p| 2 and is left unchanged.
                if (Math.abs(pedine[i].p) == 1 && (pedine[i].c == userCol && y == 0 || pedine[i].c != userCol && y == 7))
                    pedine[i].p *= 2;
            }
        }
        return pedine;
    }

    /**
     * Ordinal of the side to move, or 0 before any game has been started.
     */
    public static int getTurn() {
        return (turn != null ? turn.ordinal() : 0);
    }

    private static int[][] reset_matrix(Pedine[] pedine) {
        int board[][] = new int[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                board[i][j] = 0;
            }
        }

        // Captured pieces (x of -1) are skipped, and a c of -1 makes the cell value negative.
        for (Pedine pos : pedine) { // re-calculate board
            if (pos.x > -1)
                board[pos.x][pos.y] = pos.p * (pos.c != -1 ? 1 : -1);
        }
        return board;
    }

    /**
     * Restores the copy taken before the last accepted move and gives the turn back to the side
     * that made it; a second undo without a new move only redraws.
     */
    public static void undo(View view) {
        Log.d("DEBUG", "undo");
        if (undoSaved) {
            pedine = copy_pedine(savePedine);
            board = reset_matrix(pedine);
            turn = switch_turn(turn);
            undoSaved = false;
        }
        view.invalidate();
    }
}
