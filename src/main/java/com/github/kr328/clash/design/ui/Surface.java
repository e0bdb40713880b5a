package com.github.kr328.clash.design.ui;

import androidx.databinding.BaseObservable;

import com.github.kr328.clash.design.BR;

/**
 * What a design's bindings observe of its window: the insets, kept by the design's InsetsListener. A new value
 * notifies property BR.insets, so the bound padding follows.
 */
public class Surface extends BaseObservable {
    public Insets insets = Insets.EMPTY;

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        notifyPropertyChanged(BR.insets);
    }
}
