// Stand-in for the Vellerel cashier-pay SDK, which is not served: a bad argument to CashierPayManager.
package com.vellerel.cashierpaysdk.exception;

public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
