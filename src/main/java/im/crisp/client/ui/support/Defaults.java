/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package im.crisp.client.ui.support;

public final class Defaults {
}
