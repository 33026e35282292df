package state;

import common.GameUnion;

import config.ConfigHolder;

/** What the SDK knows of this run of the game: its session, with the game's union when it has one. */
public final class RuntimeState {
    public static final RuntimeState instance = new RuntimeState();
    public final Session session = new Session();

    public static class Session {
        public GameUnion union;

        Session() {
            String code = ConfigHolder.getInstance().config.game.union;
            // An empty union code leaves union null; a null code would throw here.
            union = code.isEmpty() ? null : new GameUnion(code);
        }
    }
}
