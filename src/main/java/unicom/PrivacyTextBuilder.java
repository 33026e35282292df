/*
 * Builds one spannable line from string resources: the prefix, the terms link, then a separator
 * and a link titled 《name》 for each entry of config.privacyLinks, then the suffix.
 */
package unicom;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import common.LoginConfig;

import java.util.Map;

import util.ResUtils;

/** The privacy line under the login button: Unicom's terms and the game's agreements, as links. */
public class PrivacyTextBuilder {
    private final Context context;

    public PrivacyTextBuilder(Context context) {
        this.context = context;
    }

    public CharSequence build(LoginConfig config) {
        SpannableStringBuilder text = new SpannableStringBuilder(
                context.getString(ResUtils.getStringId("unicom_privacy_prefix")));
        link(text, context.getString(ResUtils.getStringId("unicom_privacy_terms_title")),
                context.getString(ResUtils.getStringId("unicom_privacy_terms_url")));
        // Links follow the map's iteration order, with each key as the shown title and its value
        // as the URL; an empty map leaves only the terms link.
        for (Map.Entry<String, String> entry : config.privacyLinks.entrySet()) {
            text.append(context.getString(ResUtils.getStringId("unicom_privacy_separator")));
            link(text, "《" + entry.getKey() + "》", entry.getValue());
        }
        return text.append(context.getString(ResUtils.getStringId("unicom_privacy_suffix")));
    }

    private static void link(SpannableStringBuilder text, String title, String url) {
        // start is taken before appending, so the span covers exactly the title: with 10
        // characters already present and a 4-character title, it spans 10 to 14.
        int start = text.length();
        text.append(title);
        text.setSpan(new URLSpan(url), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
