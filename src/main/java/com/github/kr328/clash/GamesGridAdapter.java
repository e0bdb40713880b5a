/*
 * ArrayAdapter that renders game entries as grid cells. Each getView call either inflates the
 * given layout or reuses the recycled cell. It then looks up the image and name views and starts a
 * Glide load of the entry's image URL. The load uses rounded corners and the app logo as
 * placeholder and error image, with GIF animation turned off. Finally it sets the name text.
 */
package com.github.kr328.clash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.o_sase.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 适配器
 */
public class GamesGridAdapter extends ArrayAdapter<AllGameActivity.Game> {

    /**
     * Layout that getView inflates for each new cell.
     */
    public final int resourceId;

    //通过传入context，布局id（resourceId）和数据源List对象
    public GamesGridAdapter(Context context, int resourceId, List<AllGameActivity.Game> data) {
        // 调用父类的构造函数
        super(context, resourceId, data);
        this.resourceId = resourceId;
    }



    //重写getView()方法，每个子项被滚动到屏幕内的时候会被调用
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //getItem()方法得到当前项的Game实例
        AllGameActivity.Game game = getItem(position);
        // Reusing convertView avoids inflating again for cells scrolled back into view.
        View view;

        if (convertView == null) { //如果当前子项View没有缓存
            //LayoutInflater对象通过infate()方法完成View的动态加载并返回。
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);


        } else {
            //重用已有的View
            view = convertView;
        }

        //得到View中的image和name这两个控件的实例
        ImageView imageView =
                view.findViewById(R.id.game_grid_image);
        TextView name =
                view.findViewById(R.id.game_grid_name);

        RequestOptions options;

        options = new RequestOptions().placeholder(R.mipmap.applogo);
        // RoundedCorners takes its radius in pixels, so corners stay 50 px whatever the density.
        RoundedCorners roundedCorners = new RoundedCorners(50);//Glide 加载圆角图片,设置圆角大小

        RequestOptions requestOptions = new RequestOptions().transform(roundedCorners, true);
        // Glide.with(view) ties the load to the view's lifecycle, and into(imageView) replaces any
        // earlier request on a recycled cell, so a stale image does not land in it.
        Glide.with(view)
                .load(game.imageUrl)
                .placeholder(R.mipmap.applogo)//设置加载过程中的图片
                .apply(requestOptions)//圆角
                .error(R.mipmap.applogo)//设置加载错误的图片
                .set(GifOptions.DISABLE_ANIMATION, true)
                .into(imageView);

        //给TextView显示的内容赋值
        name.setText(game.name);

        return view;

    }
}
