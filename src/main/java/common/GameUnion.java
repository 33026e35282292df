package common;

/** The game union (channel) the game is published in. */
public class GameUnion {
    /**
     * The code is kept exactly as given.
     */
    public final String code;

    public GameUnion(String code) {
        this.code = code;
    }
}
