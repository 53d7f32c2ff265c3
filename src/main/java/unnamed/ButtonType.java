/*
 * Names the three dialog button roles: positive, neutral and negative.
 */
package unnamed;

public enum ButtonType {
    POSITIVE, NEUTRAL, NEGATIVE
}
