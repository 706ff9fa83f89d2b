/*
 * Callback with one method for a successful operation and one for an error.
 */
package cn.valririo.www.cart;

public interface OperationCallback {
    void onSuccess();
    void error();
}
