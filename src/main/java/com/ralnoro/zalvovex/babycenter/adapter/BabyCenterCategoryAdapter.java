package com.ralnoro.zalvovex.babycenter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.babycenter.entity.CategoryAppsBean;
import com.ralnoro.zalvovex.babycenter.library.base.BaseRecyclerAdapter;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/** The game categories: icon and name of each. */
public class BabyCenterCategoryAdapter extends BaseRecyclerAdapter<CategoryAppsBean> {
    public BabyCenterCategoryAdapter(int layoutResId, List<CategoryAppsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(View itemView, CategoryAppsBean item, int position) {
        Glide.with(itemView).load(item.getIconUrl()).placeholder(R.drawable.ic_default).into((ImageView) itemView.findViewById(R.id.iv_icon));
        ((TextView) itemView.findViewById(R.id.txt_name)).setText(item.getName());
    }
}
