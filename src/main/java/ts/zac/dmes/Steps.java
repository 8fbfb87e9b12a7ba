package ts.zac.dmes;

/**
 * A landing of piece slot p on (x, y) at depth l. prev is the index of the parent landing in the
 * same list, or -1; last stays true while no landing continues from this one.
 */
public class Steps {
    public int p, l, x, y, prev;
    public boolean last;

    /**
     * A plain move: no parent, and a whole move by itself.
     */
    public Steps(int p, int x, int y) {
        // Depth 0 with prev -1 marks the root of a chain.
        this(p, 0, x, y, -1);
    }

    /**
     * A capture landing.
     */
    public Steps(int p, int l, int x, int y, int prev) {
        this.p = p;
        this.l = l;
        this.x = x;
        this.y = y;
        this.prev = prev;
        // Every new landing starts as a chain end; whatever continues from it must clear last.
        this.last = true;
    }
}
