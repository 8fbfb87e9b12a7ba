package ts.zac.dmes;

/**
 * Whose turn it is; the ordinal is what the screens save.
 */
public enum Stati {
    /**
     * Saved games store the ordinal (USER 0, HAL 1), so new values go at the end.
     */
    USER, HAL
}
