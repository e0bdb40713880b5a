/*
 * ArrayAdapter for the user's game rows. Each row shows an image, a name, a speed-up area and a
 * delete area. On every bind the row is reset to show the speed-up area, whose background comes
 * from the entry's speeding flag. A long press on the main area swaps between the speed-up and
 * delete areas. Clicks hand the row position to the IDialogControl callback: getPosition for
 * speed-up, delPosition for delete. A GestureDetector on the row root only logs fling direction
 * and does not change the row.
 */
package com.github.kr328.clash;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.o_sase.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class MyGamesAdapter extends ArrayAdapter<SuccessActivity.MyGames> {

    //定义一个接口类
    public interface IDialogControl
    {
        /**
         * Receives the bound row position when that row's speed-up area is clicked.
         */
        public void getPosition(int position);
        /**
         * Receives the bound row position when the delete area is clicked; the row then shows its
         * speed-up area again.
         */
        public void delPosition(int position);
    }

    public final int resourceId;
    /**
     * Read by the click listeners at click time without a null check, so it must be set before any
     * row is clicked.
     */
    public IDialogControl dialogControl;

    /**
     * Whether the row long-pressed last was switched to its delete area.
     */
    public Boolean isMenu = false;

    //通过传入context，布局id（resourceId）和数据源List对象
    public MyGamesAdapter(Context context, int resourceId, List<SuccessActivity.MyGames> data, IDialogControl dialogControl) {
        // 调用父类的构造函数
        super(context, resourceId, data);
        this.resourceId = resourceId;
        this.dialogControl = dialogControl;  //初始化回调接口
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set again on each bind rather than
        // trusted from the last entry shown.
        SuccessActivity.MyGames game = getItem(position);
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
                view.findViewById(R.id.my_games_image);
        TextView name = view.findViewById(R.id.my_game_name);

        LinearLayout ll_speeding = view.findViewById(R.id.ll_speeding);
        LinearLayout ll_delete = view.findViewById(R.id.ll_delete);
        LinearLayout ll_my_games_main = view.findViewById(R.id.ll_my_games_main);

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.applogo);

        //Glide 加载圆角图片,设置圆角大小
        RoundedCorners roundedCorners = new RoundedCorners(50);
        RequestOptions requestOptions = new RequestOptions().transform(roundedCorners, true);
        Glide.with(view)
                .load(game.imageUrl)
                .placeholder(R.mipmap.applogo)//设置加载过程中的图片
                .apply(requestOptions)//圆角
                .error(R.mipmap.applogo)//设置加载错误的图片
                .set(GifOptions.DISABLE_ANIMATION, true)
                .into(imageView);

        name.setText(game.name);

        ll_speeding.setTag(position);
        //判断是否已经被加速了,如果加速就修改为已加速的颜色
        if (game.speeding) {
            // A speeding entry gets the speed_button_off drawable, and a non-speeding entry gets
            // speed_button_on.
            ll_speeding.setBackground(parent.getResources().getDrawable(R.drawable.speed_button_off));
        } else {
            ll_speeding.setBackground(parent.getResources().getDrawable(R.drawable.speed_button_on));
        }
        // A reused row starts in the speed-up area.
        ll_delete.setVisibility(View.GONE);
        ll_speeding.setVisibility(View.VISIBLE);

        // Each bind replaces the listener, so the position captured here is always the one this
        // row now shows.
        ll_speeding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogControl.getPosition(position);
            }
        });

        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogControl.delPosition(position);
                // Swapping back after the callback leaves the row in its default state even if the
                // list is not refreshed.
                ll_delete.setVisibility(View.GONE);
                ll_speeding.setVisibility(View.VISIBLE);

            }
        });


        // A new detector is built on every bind. onFling returns true only for a leftward move of
        // more than 10 px. For example, x going from 200 to 150 gives 50, which is true; 200 to
        // 195 gives 5, which is false.
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getX() - e2.getX() > 10) {//从右向左滑动
                    Log.v("debugLog", ">10");
                    return true;
                } else {//从左向右滑动
                    Log.v("debugLog", "<10");
                    return false;
                }
            }
        });

        gestureDetector.setIsLongpressEnabled(true);

        // The row root consumes a touch only when the detector returns true; otherwise the event
        // goes on to normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        //长按切换加速按钮和删除按钮
        ll_my_games_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // isMenu becomes true when the delete area is hidden, meaning this press opens it;
                // the next press closes it again. The field is shared by all rows, so it reflects
                // only the last long press.
                isMenu = ll_delete.getVisibility() != View.VISIBLE;
                if (isMenu){
                    ll_speeding.setVisibility(View.GONE);
                    ll_delete.setVisibility(View.VISIBLE);
                }
                else {
                    ll_delete.setVisibility(View.GONE);
                    ll_speeding.setVisibility(View.VISIBLE);
                }

                // Returning false tells the view the long press was not consumed.
                return false;
            }
        });


        return view;
    }
}
