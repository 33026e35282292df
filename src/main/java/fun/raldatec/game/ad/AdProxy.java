/*
 * Drives one rewarded-ad request through three ad networks, always starting with GDT. Each network
 * reports back through the package-private callback methods. callbackContinue moves on to the next
 * network and loads again. callbackLoadSuccess shows the ad. A close grants the reward at most
 * once by calling the page's addReward with the requested type. Failure and close both reset to
 * GDT for the next request.
 */
package fun.raldatec.game.ad;

import android.widget.Toast;

import fun.raldatec.game.MainActivity;
import fun.raldatec.game.R;

public class AdProxy {
    private final MainActivity context;
    private final GDT gdt;
    private final CSJ csj;
    private final MTG mtg;
    private IAd activeAd;
    private boolean rewardGiven = false;
    private boolean isLoading = false;
    /**
     * Makes init idempotent, so each network is initialised only once.
     */
    private boolean isInit = false;
    private String type;

    public AdProxy(MainActivity context) {
        this.context = context;
        this.gdt = new GDT(this.context, this);
        this.csj = new CSJ(this.context, this);
        this.mtg = new MTG(this.context, this);
        this.activeAd = gdt;
    }

    public void init() {
        if (!isInit) {
            isInit = true;
            gdt.init();
            csj.init();
            mtg.init();
        }
    }

    public void requestAd(String type) {
        this.type = type;
        rewardGiven = false;
        // While a load is running, a new request only replaces type and clears the reward flag; it
        // starts no second load.
        if (!isLoading) {
            load();
        }
        Toast.makeText(context, R.string.app_wait, Toast.LENGTH_SHORT).show();
    }

    private void load() {
        isLoading = true;
        activeAd.load();
    }

    void callbackLoadSuccess() {
        isLoading = false;
        activeAd.show();
    }

    void callbackContinue() {
        // From GDT the chain goes to CSJ; from any other network it goes to MTG.
        if (activeAd == gdt) {
            activeAd = csj;
        } else {
            activeAd = mtg;
        }
        load();
    }

    void callbackLoadFail() {
        isLoading = false;
        // Returning to GDT here and on close makes the next request start the chain from the
        // beginning.
        activeAd = gdt;
        Toast.makeText(context, R.string.app_error, Toast.LENGTH_SHORT).show();
    }

    void callbackAdClose(boolean isComplete) {
        activeAd = gdt;
        // rewardGiven grants at most one reward per request. It is reset only by requestAd.
        if (isComplete && !rewardGiven) {
            rewardGiven = true;
            // type is placed between single quotes in the script exactly as passed to requestAd.
            context.callJsOnUiThread("javascript:addReward('" + type + "')");
        }
    }
}
