package com.github.kr328.clash.design;

/**
 * Ids of the design module's bindable variables and properties, as its bindings use them.
 */
public class BR {
  public static final int _all = 0;
  public static final int insets = 14;
  public static final int master = 15;
  public static final int profile = 22;
  public static final int self = 26;
  public static final int surface = 29;
}
