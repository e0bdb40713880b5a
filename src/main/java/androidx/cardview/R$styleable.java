/*
 * Holds one public constant int array, CardView; any code that indexes into it relies on the order
 * of its entries.
 */
package androidx.cardview;

public final class R$styleable {
    public static final int[] CardView = {16843071, 16843072, 2130968704, 2130968705, 2130968706, 2130968708, 2130968709, 2130968710, 2130968805, 2130968806, 2130968808, 2130968809, 2130968811};
}
