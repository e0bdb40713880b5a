/*
 * ArrayAdapter listing POP entries, each a name plus a selection icon. On bind the icon follows
 * the entry's select flag. A click on the row flips the icon on screen and passes the row position
 * to IDialogControl. The click does not write select back, so a rebind shows the model's value
 * again.
 */
package com.github.kr328.clash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.o_sase.R;

import java.util.List;

public class PoPListAdapter extends ArrayAdapter<Zachary_MainActivity.POP> {

    //定义一个接口类
    public interface IDialogControl {
        /**
         * Receives the row position after the row's icon has been flipped.
         */
        public void getPosition(int position);
    }

    public final int resourceId;
    public IDialogControl dialogControl;

    //通过传入context，布局id（resourceId）和数据源List对象
    public PoPListAdapter(Context context, int resourceId, List<Zachary_MainActivity.POP> data, IDialogControl dialogControl) {
        // 调用父类的构造函数
        super(context, resourceId, data);
        this.resourceId = resourceId;
        // Called from every row click without a null check, so a non-null callback is expected.
        this.dialogControl = dialogControl;  //初始化回调接口
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zachary_MainActivity.POP pop = getItem(position);
        View view;
        if (convertView == null) { //如果当前子项View没有缓存
            //LayoutInflater对象通过infate()方法完成View的动态加载并返回。
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        } else {
            //重用已有的View
            view = convertView;
        }

        TextView tv_vpn_name = view.findViewById(R.id.tv_vpn_name);
        LinearLayout ll_vpn = view.findViewById(R.id.ll_vpn);
        ImageView iv_icon_vpn_select = view.findViewById(R.id.iv_icon_vpn_select);
        tv_vpn_name.setText(pop.popname);

        if (pop.select) {
            iv_icon_vpn_select.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the icon's space in the layout, so rows with and without
            // a selection line up.
            iv_icon_vpn_select.setVisibility(View.INVISIBLE);
        }

        ll_vpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is toggled from its current visibility, not from pop.select, so the
                // on-screen mark and the model can differ until the next bind.
                if (iv_icon_vpn_select.getVisibility() == View.VISIBLE) {
                    iv_icon_vpn_select.setVisibility(View.INVISIBLE);
                } else {
                    iv_icon_vpn_select.setVisibility(View.VISIBLE);
                }
                dialogControl.getPosition(position);
            }
        });
        return view;
    }
}
