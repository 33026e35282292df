/*
 * Each chip gets its own listener holding its group, view and index. A click first marks the chip
 * selected in the group, then passes the same chip and index to the group's item listener.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.view.View;

/** Selects the clicked chip and reports it to the group's listener. */
class ChipClickListener implements View.OnClickListener {
    private final ChipGroup group;
    private final View chip;
    private final int position;

    ChipClickListener(ChipGroup group, View chip, int position) {
        this.group = group;
        this.chip = chip;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        group.setSelected(chip);
        // The item listener is optional. Without one, a click still changes the selection.
        if (group.itemClickListener != null) {
            group.itemClickListener.onItemClick(group, chip, position);
        }
    }
}
