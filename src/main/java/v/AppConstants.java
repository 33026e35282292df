/*
 * Hosts one fragment page. On create, it applies an optional theme from the intent and inflates
 * the container layout. On a fresh start it then instantiates the fragment class named in the
 * intent, with the passthrough bundle as its arguments. Back presses go first to an HtmlFragment
 * page, which may consume them.
 */
package v;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ui.HtmlFragment;
import util.ResUtils;

/**
 * The SDK's activity base: shows the page named by {@link #KEY_ENTRY_FRAGMENT} in the theme
 * {@link #KEY_ACTIVITY_THEME}, with {@link #KEY_PASSTHROUGH_ARGS} as the page's arguments.
 */
public class AppConstants extends FragmentActivity {
    public static final String KEY_ENTRY_FRAGMENT = "AbsActivity.KEY_ENTRY_FRAGMENT";
    public static final String KEY_ACTIVITY_THEME = "AbsActivity.KEY_ACTIVITY_THEME";
    public static final String KEY_PASSTHROUGH_ARGS = "AbsActivity.KEY_PASSTHROUGH_ARGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A value of 0 means no theme was passed. setTheme runs before super.onCreate and
        // setContentView so the views inflate with that theme.
        int theme = getIntent().getIntExtra(KEY_ACTIVITY_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout("m4399_ope_activity_container"));
        String entry = getIntent().getStringExtra(KEY_ENTRY_FRAGMENT);
        // On recreation the fragment manager restores the page itself, and adding it again would
        // stack a second copy. Without an entry name the container stays empty.
        if (savedInstanceState == null && entry != null) {
            // The page is built from its class name through the app's class loader, so the name
            // must be a Fragment class that the factory can construct.
            Fragment page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), entry);
            page.setArguments(getIntent().getBundleExtra(KEY_PASSTHROUGH_ARGS));
            // commitNow adds the page at once, so it can be found in the container when onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(ResUtils.id("m4399_fragment_container"), page).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_fragment_container"));
        // The activity's default back handling runs only when the page is not an HtmlFragment or
        // its onBackPressed returns false.
        if (!(page instanceof HtmlFragment) || !((HtmlFragment) page).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
