/*
 * Binds the home page's bottom menu into a RecyclerView, where each row shows a name, an icon and
 * an optional progress bar, and the focused row takes the configured highlight colour. The focus
 * listener is attached once per created view. Binding goes through BaseRecyclerAdapter, which sets
 * the click callback and then calls bindItem.
 */
package com.brivetor.media.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseRecyclerAdapter;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.util.ImageLoader;

import java.util.List;

/**
 * 首页底部菜单
 */
public class HomeMenuAdapter extends BaseRecyclerAdapter<HomeMenuBean.Menu> {

    /**
     * Highlight colour string in a form Color.parseColor accepts, for example "#RRGGBB"; it is
     * parsed again on every focus gain.
     */
    private String checked;

    public HomeMenuAdapter(Context context, List<HomeMenuBean.Menu> list, String checked) {
        super(context, list);
        this.checked = checked;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus resets the background to transparent, so only the focused row stays
                // coloured.
                v.setBackgroundColor(hasFocus ? Color.parseColor(checked) : Color.TRANSPARENT);
            }
        });
        return new MenuHolder(view);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, HomeMenuBean.Menu item, int position) {
        MenuHolder menuHolder = (MenuHolder) holder;
        menuHolder.tvName.setText(item.getName());
        // A drawable set on the item takes precedence, and the icon address is then not loaded at
        // all.
        if(item.getDrawable() != null) {
            menuHolder.ivIcon.setImageDrawable(item.getDrawable());
        } else {
            ImageLoader.getInstance().loadNormalImg(context, item.getIcon(), menuHolder.ivIcon);
        }
        // The bar shows only for values strictly between 0 and 100, so 50 shows it while 0 and 100
        // hide it. The else branch is needed because a recycled row keeps the visibility it had
        // for its previous item.
        if(item.getProgress() > 0 && item.getProgress() < 100) {
            menuHolder.pbProgress.setProgress(item.getProgress());
            menuHolder.pbProgress.setVisibility(View.VISIBLE);
        } else {
            menuHolder.pbProgress.setVisibility(View.GONE);
        }
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ProgressBar pbProgress;

        MenuHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            pbProgress = itemView.findViewById(R.id.pb_progress);
        }
    }
}
