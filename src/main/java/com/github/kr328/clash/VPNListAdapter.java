/*
 * ArrayAdapter listing VPN entries, each a name plus a selection icon. On bind the icon follows
 * the entry's select flag. A click only flips the icon on screen. No callback is made and select
 * is not written, so the change lasts only until the row is bound again.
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

public class VPNListAdapter extends ArrayAdapter<Zachary_MainActivity.VPN> {

    /**
     * Layout that getView inflates for each new row.
     */
    public final int resourceId;

    public VPNListAdapter(Context context, int resourceId, List<Zachary_MainActivity.VPN> data) {
        super(context, resourceId, data);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Zachary_MainActivity.VPN vpn = getItem(position);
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

        tv_vpn_name.setText(vpn.name);

        if (vpn.select) {
            iv_icon_vpn_select.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so names stay aligned whether or not
            // they are selected.
            iv_icon_vpn_select.setVisibility(View.INVISIBLE);
        }

        // A new listener per bind captures this row's icon view; the toggle reads the icon's
        // current visibility, not vpn.select.
        ll_vpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_icon_vpn_select.getVisibility() == View.VISIBLE) {
                    iv_icon_vpn_select.setVisibility(View.INVISIBLE);
                } else {
                    iv_icon_vpn_select.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }
}
