package ts.zac.dmes;

/**
 * One piece: the cell (x, y), both -1 once captured; p is 1 for a man and 2 for a king; c is the
 * colour, 1 or -1.
 */
public class Pedine {
    public int x, y, p, c;

    public Pedine(int x, int y, int p, int c) {
        this.x = x;
        this.y = y;
        this.p = p;
        this.c = c;
    }

    /**
     * Deals a new game: slots 0-11 are the user's men (colour userCol) on rows 5-7, moving toward
     * row 0; slots 12-23 are the other side's (colour -userCol) on rows 0-2. Every man stands on a
     * cell that Matrix.onRightCell accepts.
     */
    public static Pedine[] newArray(int userCol, boolean onSecondCell) {
        Pedine[] pedine = new Pedine[24];
        int user = 0, other = 12;
        // Row-major scan from row 0, so each side's slots fill in row order, top row first.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (Matrix.onRightCell(x, y, onSecondCell)) {
                    // Rows 3 and 4 stay empty. Each row has four playable cells, so three rows
                    // give each side exactly 12 men, filling all 24 slots.
                    if (y <= 2) {
                        pedine[other++] = new Pedine(x, y, 1, -userCol);
                    } else if (y >= 5) {
                        pedine[user++] = new Pedine(x, y, 1, userCol);
                    }
                }
            }
        }
        return pedine;
    }

    /**
     * Pieces still on the board.
     */
    public static int contaPedine(Pedine[] pedine) {
        int count = 0;
        for (Pedine p : pedine) {
            // A captured piece has x -1, so only pieces on the board count.
            if (p.x > -1) {
                count++;
            }
        }
        return count;
    }
}
