package ts.zac.dmes;

/**
 * Board geometry: cells run from 0 to 7 on both axes.
 */
public class Matrix {

    public static boolean onBoard(int i) {
        return i >= 0 && i <= 7;
    }

    public static boolean onBoard(int x, int y) {
        return onBoard(x) && onBoard(y);
    }

    /**
     * True on the playable cells: (x + y) odd when onSecondCell is true, even otherwise.
     */
    public static boolean onRightCell(int x, int y, boolean onSecondCell) {
        // Example: (1, 0) sums to 1, which is odd, so that cell is playable only when onSecondCell
        // is true.
        return ((x + y) % 2 == 1) == onSecondCell;
    }
}
