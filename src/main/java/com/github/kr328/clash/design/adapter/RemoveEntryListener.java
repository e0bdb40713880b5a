/*
 * Remove button of one row in EditableTextMapAdapter: a click deletes the row's pair from the
 * adapter's values and tells the list which position went.
 */
package com.github.kr328.clash.design.adapter;

import android.view.View;

import kotlin.Pair;

/**
 * The click action is chosen by action; only 1 is set, so default always runs.
 */
public final class RemoveEntryListener implements View.OnClickListener {
    public final int action;
    public final Object adapter;
    public final Object entry;

    public RemoveEntryListener(EditableTextMapAdapter editableTextMapAdapter, Pair pair) {
        this.action = 1;
        this.adapter = editableTextMapAdapter;
        this.entry = pair;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default:
                EditableTextMapAdapter editableTextMapAdapter = (EditableTextMapAdapter) this.adapter;
                Pair pair = (Pair) this.entry;
                // The index is looked up at click time, since earlier removals shift positions; an
                // equal pair found first is the one removed, and a pair already gone gives -1, so
                // nothing changes.
                int indexOf = editableTextMapAdapter.values.indexOf(pair);
                if (indexOf >= 0) {
                    editableTextMapAdapter.values.remove(indexOf);
                    editableTextMapAdapter.notifyItemRemoved(indexOf);
                    return;
                }
                return;
        }
    }
}
