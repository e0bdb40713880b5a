package androidx.coordinatorlayout;

/**
 * <p>Constants representing values used in the <code>res/values/attrs.xml</code>
 * resource file and any XML file that references resources declared in the
 * <code>res/values/attrs.xml</code> file.
 */
public final class R$styleable {

    /**
     * Typed-array indices for these attributes follow positions in this array.
     */
    public static final int[] CoordinatorLayout = {2130969044, 2130969387};

    /**
     * Keep the order stable, since child layout attributes are read by index.
     */
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130969053, 2130969054, 2130969055, 2130969100, 2130969109, 2130969110};

}
