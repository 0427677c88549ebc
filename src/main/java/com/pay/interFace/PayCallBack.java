/*
 * Receives the outcome of a payment flow; failures carry a message text.
 */
package com.pay.interFace;

public interface PayCallBack {

    void onPaySuccess();

    void onPayFail(String error);

}
