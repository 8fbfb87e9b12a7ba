package ts.zac.dmes;

/**
 * The score of the step at index i.
 */
public class Scores {
    public int i;
    public float score;

    /**
     * Both fields stay writable, so a holder can change the score in place.
     */
    public Scores(int i, float score) {
        this.i = i;
        this.score = score;
    }
}
