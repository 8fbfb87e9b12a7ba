package ts.zac.dmes;

/**
 * One leg of a move, from (x1, y1) to (x2, y2).
 */
public class Move {
    public int x1, y1, x2, y2;

    /**
     * Coordinates are stored as given, with no bounds check.
     */
    public Move(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
