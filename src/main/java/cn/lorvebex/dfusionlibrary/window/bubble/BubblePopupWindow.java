/*
 * Shows a popup of text rows below an anchor view and reports which row was tapped. show builds a
 * vertical LinearLayout with one padded TextView per item, wraps it in a focusable PopupWindow
 * sized to its content, and drops it below the anchor. Each row's click dismisses the popup and
 * passes the row's index and text to the listener.
 */
package cn.lorvebex.dfusionlibrary.window.bubble;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 在 anchor 处弹出的选项列表
 */
public class BubblePopupWindow {
    /**
     * gravity 只用到 Gravity.BOTTOM：列表在 anchor 下方（下方放不下时系统放到上方）
     */
    public static void show(Activity activity, View anchor, String[] items, int gravity, BubblePopupWindowListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点外面才会关闭
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 12dp converted to pixels; at a density of 3.0 this is 36.
        int p = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            // Copied to a final local so that each lambda keeps its own row index.
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(items[i]);
            item.setPadding(p, p, p, p);
            item.setOnClickListener(v -> {
                popup.dismiss();
                listener.onItemClicked(index, items[index]);
            });
            layout.addView(item);
        }
        popup.showAsDropDown(anchor);
    }

    public interface BubblePopupWindowListener {
        void onItemClicked(int index, String value);
    }
}
