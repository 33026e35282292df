package fun.raldatec.game.ad;

/** One ad network as AdProxy drives it; each reports back through AdProxy's callbacks. */
interface IAd {
    void init();

    /**
     * Must report load success through AdProxy before show() is called.
     */
    void load();

    void show();
}
