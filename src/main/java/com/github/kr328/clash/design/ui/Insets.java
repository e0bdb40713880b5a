package com.github.kr328.clash.design.ui;

/**
 * The system bars' insets of a design, relative to the layout direction (start and end, not left and right).
 * Bindings read them as fields or through the getters.
 */
public final class Insets {
    public static final Insets EMPTY = new Insets(0, 0, 0, 0);

    public final int start;
    public final int top;
    public final int end;
    public final int bottom;

    public Insets(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    public int getStart() {
        return start;
    }

    public int getTop() {
        return top;
    }

    public int getEnd() {
        return end;
    }

    public int getBottom() {
        return bottom;
    }
}
