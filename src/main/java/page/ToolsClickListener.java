/*
 * Hands a click on the navigation bar's tool to the real-name page's onClose, which does the
 * closing.
 */
package page;

import android.view.View;

import cn.m4399.operate.extension.person.BindIdCardFragment;

/** The navigation bar's tool closes the real-name page. */
public class ToolsClickListener implements View.OnClickListener {
    private final BindIdCardFragment page;

    public ToolsClickListener(BindIdCardFragment page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.onClose();
    }
}
