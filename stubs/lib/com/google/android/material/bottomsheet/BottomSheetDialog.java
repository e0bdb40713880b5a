// Stand-in for material's BottomSheetDialog: a dialog across the bottom of the window whose
// content sits in a sheet (a CoordinatorLayout child with a BottomSheetBehavior); a touch outside
// the sheet cancels it, and so does hiding the sheet.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomSheetDialog extends Dialog {
    private final CoordinatorLayout mContainer;
    private final FrameLayout mSheet;
    private final BottomSheetBehavior<FrameLayout> mBehavior = new BottomSheetBehavior<>();
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    public BottomSheetDialog(Context context) {
        this(context, 0);
    }

    /**
     * With theme 0 this hands 0 to Dialog, which gives the platform's default dialog theme;
     * material's class looks up bottomSheetDialogTheme instead.
     */
    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContainer = new CoordinatorLayout(getContext());
        mSheet = new FrameLayout(getContext());
        mSheet.setBackgroundColor(Color.WHITE);
        mSheet.setClickable(true);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.setBehavior(mBehavior);
        mContainer.addView(mSheet, lp);
        mContainer.setOnClickListener(v -> {
            if (mCancelable && mCanceledOnTouchOutside && isShowing()) cancel();
        });
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) cancel();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Only this overload puts the view in the sheet; a layout id or a view with LayoutParams goes
     * to Dialog directly, whereas material wraps all three.
     */
    @Override
    public void setContentView(View view) {
        mSheet.removeAllViews();
        mSheet.addView(view);
        super.setContentView(mContainer);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        mCancelable = cancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        mCanceledOnTouchOutside = cancel;
    }
}
