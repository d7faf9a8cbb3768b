/*
 * A PopupWindow whose content is a vertical LinearLayout with one TextView for each ActionItem
 * added, shown as a drop-down below an anchor view. The click handler of each item holds the
 * position and action id it had when added. On a tap it reports them to the current listener and
 * dismisses the popup.
 */
package com.pelnotra.mediaplayer.utilities;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup shown at a long-pressed row, listing its action items with icon and title. A tap on an
 * item reports its position and action id to the listener, then closes the popup.
 */
public class QuickAction extends PopupWindow {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout track;
    private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
    /**
     * Read at click time, not add time, so a listener set after the items were added still gets
     * their clicks.
     */
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        super(context);
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        track.setBackgroundColor(0xFFFAFAFA);
        setContentView(track);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back; outside-touchable lets it see
        // touches outside its window.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        // The list size before the add, so the first item is 0, the same index getActionItem uses.
        final int pos = actionItems.size();
        actionItems.add(action);
        TextView item = new TextView(context);
        item.setText(action.title);
        item.setTextColor(0xFF212121);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels, not dp, so the spacing varies with screen density.
        item.setPadding(24, 16, 24, 16);
        item.setCompoundDrawablePadding(16);
        item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, action.actionId);
                }
                // Runs even with no listener, so a tap always closes the popup.
                dismiss();
            }
        });
        track.addView(item);
    }

    public ActionItem getActionItem(int pos) {
        return actionItems.get(pos);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
