/*
 * A mutable pair of integer cell coordinates, x and y.
 */
package ts.zac.dmes;

public class Coord {
    public int x, y;

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
