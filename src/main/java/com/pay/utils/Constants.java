/*
 * Public, non-final statics hold the WeChat app id and server endpoints and can be reassigned
 * before a payment starts.
 */
package com.pay.utils;

public class Constants {

    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    public static String createOrderUrl = "https://pay-server.example/api/order/create";

    public static String payUrl = "https://pay-server.example/api/order/pay";

}
