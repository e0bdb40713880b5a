package androidx.recyclerview;

/**
 * <p>Constants representing values used in the <code>res/values/attrs.xml</code>
 * resource file and any XML file that references resources declared in the
 * <code>res/values/attrs.xml</code> file.
 */
public final class R$styleable {

    /**
     * Entry order defines the typed-array indices for RecyclerView attributes, so keep positions
     * stable.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130969052, 2130969310, 2130969368, 2130969374};

}
