package q;

/** The recharge session's holder; the recharge page checks it when it closes. */
public final class Holder {
    /**
     * The single holder, made when the class loads.
     */
    public static final Holder instance = new Holder();
}
