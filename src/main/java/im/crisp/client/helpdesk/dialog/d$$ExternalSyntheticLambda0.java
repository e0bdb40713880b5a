package im.crisp.client.helpdesk.dialog;

import android.view.View;

import com.github.kr328.clash.design.adapter.EditableTextMapAdapter;

import kotlin.Pair;

/**
 * Shares the class with different click actions chosen by $r8$classId; only id 1 is set, so
 * default always runs.
 */
public final /* synthetic */ class d$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ d$$ExternalSyntheticLambda0(EditableTextMapAdapter editableTextMapAdapter, Pair pair) {
        this.$r8$classId = 1;
        this.f$0 = editableTextMapAdapter;
        this.f$1 = pair;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            default:
                EditableTextMapAdapter editableTextMapAdapter = (EditableTextMapAdapter) this.f$0;
                Pair pair = (Pair) this.f$1;
                // Looks up the index at click time since earlier removals shift positions.
                int indexOf = editableTextMapAdapter.values.indexOf(pair);
                // A pair already removed gives -1 and is ignored, so double taps do not remove a
                // wrong row.
                if (indexOf >= 0) {
                    editableTextMapAdapter.values.remove(indexOf);
                    editableTextMapAdapter.notifyItemRemoved(indexOf);
                    return;
                }
                return;
        }
    }
}
