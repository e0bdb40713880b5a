/*
 * Routes clicks from one listener class to one of four targets, chosen by the constructor that
 * built it. Each constructor stores a fixed id together with its target, and onClick switches on
 * that id and casts the target back to the matching type, so an id and its target type must stay
 * paired.
 */
package im.crisp.client.chat;

import android.view.View;

import com.github.kr328.clash.design.AccessControlDesign;

import im.crisp.client.helpdesk.dialog.HelpdeskSearchDialog;

import kotlin.jvm.functions.Function0;

public final class DispatchingClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for a gallery fragment, 1 for an access-control design, 2
     * for a no-argument function and 3 for a helpdesk search dialog.
     */
    public final int classId;
    public final Object target;

    @Override
    public final void onClick(View view) {
        // Ids 0 to 2 have their own cases. 3 and any other value go to default, which casts the
        // target to the helpdesk search dialog.
        switch (this.classId) {
            case 0:
                GalleryFragment.dispatchZoomResetClick((GalleryFragment) this.target, view);
                return;
            case 1:
                ((AccessControlDesign) this.target).getMenu().menu.show();
                return;
            case 2:
                ((Function0) this.target).invoke();
                return;
            default:
                HelpdeskSearchDialog.onViewClicked((HelpdeskSearchDialog) this.target, view);
                return;
        }
    }

    public DispatchingClickListener(AccessControlDesign design) {
        this.classId = 1;
        this.target = design;
    }

    public DispatchingClickListener(GalleryFragment fragment) {
        this.classId = 0;
        this.target = fragment;
    }

    public DispatchingClickListener(HelpdeskSearchDialog dialog) {
        this.classId = 3;
        this.target = dialog;
    }

    public DispatchingClickListener(Function0 function) {
        this.classId = 2;
        this.target = function;
    }
}
