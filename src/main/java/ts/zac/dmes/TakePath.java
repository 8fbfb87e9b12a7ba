package ts.zac.dmes;

/**
 * A capture chain that ends at step index path, with the pieces it takes and its score.
 */
public class TakePath {
    public int path;
    public int pezzi;
    public float score;

    /**
     * path is a step index, so following each prev walks the chain back to its root.
     */
    public TakePath(int path, int pezzi, float score) {
        this.path = path;
        this.pezzi = pezzi;
        this.score = score;
    }
}
