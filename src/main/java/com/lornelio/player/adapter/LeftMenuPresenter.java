/*
 * Supplies a fixed set of eleven category labels to an OpenPresenter-based menu. Each label is
 * shown as a plain, focusable Button so that a remote's D-pad can move between them.
 */
package com.lornelio.player.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuPresenter extends OpenPresenter {

    /**
     * The item count and the label for each position both come from this list, so its order sets
     * the menu order.
     */
    private List<String> strList = new ArrayList<String>() {{
        add("全部");
        add("4K电影");
        add("3D电影");
        add("动作");
        add("喜剧");
        add("爱情");
        add("科幻");
        add("战争");
        add("惊悚");
        add("武侠");
        add("其他");
    }};

    @Override
    public int getItemCount() {
        return strList.size();
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Button is built in code rather than inflated: white 20sp text, no padding and no
        // background drawable.
        Button btn = new Button(parent.getContext());
        btn.setTextColor( Color.parseColor("#ffffff"));
        btn.setTextSize(20);
        btn.setPadding(0, 0, 0, 0);
        btn.setBackground(null);
        return new OpenPresenter.ViewHolder(btn);

    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder viewHolder, int position) {
        Button btn = (Button) viewHolder.view;
        // Both focus flags are set so that D-pad and touch-mode navigation can each land on the
        // label.
        btn.setFocusableInTouchMode(true);
        btn.setFocusable(true);
        String str = strList.get(position);
        btn.setText(str);
    }
}
