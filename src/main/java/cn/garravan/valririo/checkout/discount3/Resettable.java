/*
 * Provides a no-op reset() hook for subclasses to override.
 */
package cn.garravan.valririo.checkout.discount3;

public class Resettable {
    public void reset() {
    }
}
