/*
 * Runs a two-step payment flow over HTTP. createOrder posts the order fields as JSON and reads an
 * order number from the reply. It then hands that number to orderPay, which posts it to the pay
 * endpoint and turns the reply into a WeChat pay request sent through PayAPI. Both steps share the
 * caller's header map and PayCallBack, so the same headers reach both servers. A non-200 status, a
 * transport error, an empty reply or an exception while reading it ends the flow with onPayFail
 * and the same fixed message.
 */
package com.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.pay.bean.CreateOrderRespBean;
import com.pay.bean.PayOrderRespBean;
import com.pay.interFace.PayCallBack;
import com.pay.utils.Constants;
import com.pay.utils.HttpClient;
import com.pay.weixin.WechatPayReq;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class PayManager {

    /**
     * activity is captured by the callback because orderPay needs it later to build the pay
     * request.
     */
    public static void createOrder(final Activity activity, String url, Map<String,String> headeParam, Map<String,String> bodyParam, final PayCallBack payCallBack) {
        HttpClient.getInstance(activity).postByJson(url, headeParam, bodyParam, new HttpClient.MyCallback() {

            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        String respBody = response.body().string();
                        CreateOrderRespBean bean = JSONObject.parseObject(respBody,CreateOrderRespBean.class);
                        // A null bean, such as from an empty body, is reported as a failure.
                        if (bean != null) {
                            // A reply without a data object or an order number throws here, and
                            // the catch below turns that into onPayFail.
                            String orderSn = bean.getData().getOrderSn();
                            if(!orderSn.equals("")){
                                // The pay step gets a fresh body holding only orderSn, while the
                                // headers are reused unchanged.
                                Map<String , String> map=new HashMap<>();
                                map.put("orderSn",orderSn);
                                // Constants.payUrl is passed explicitly, so the empty-url fallback
                                // in orderPay does not apply here.
                                orderPay(activity,Constants.payUrl,headeParam,map,payCallBack);
                            }else {
                                payCallBack.onPayFail("服务器异常");
                            }
                        } else {
                            payCallBack.onPayFail("服务器异常");
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        payCallBack.onPayFail("服务器异常");
                    }
                } else {
                    payCallBack.onPayFail("服务器异常");
                }
            }

            @Override
            public void failed(IOException e) {
                payCallBack.onPayFail("服务器异常");
            }
        });
    }

    public static void orderPay(final Activity activity, String url, Map<String,String> headeParam, Map<String,String> bodyParam , final PayCallBack payCallBack) {
        // url must not be null; an empty string falls back to Constants.payUrl, read at call time.
        if(url.equals("")){
            url=Constants.payUrl;
        }
        HttpClient.getInstance(activity).postByJson(url, headeParam, bodyParam, new HttpClient.MyCallback() {

            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        String respBody = response.body().string();
                        PayOrderRespBean bean = JSONObject.parseObject(respBody,PayOrderRespBean.class);
                        if (bean != null) {
                            // Every pay field comes from the reply's data object; if it is absent,
                            // the builder chain throws and the catch reports it.
                            PayOrderRespBean.PayBean payBean=bean.getData();
                            WechatPayReq req = new WechatPayReq.Builder()
                                    .with(activity)
                                    .setAppId(Constants.WX_APP_ID)
                                    .setPartnerId(payBean.getPartnerid())
                                    .setPrepayId(payBean.getPrepayid())
                                    .setNonceStr(payBean.getNoncestr())
                                    .setTimeStamp(String.valueOf(payBean.getTimestamp()))
                                    .setSign(payBean.getSign())
                                    .create();
                            PayAPI.getInstance().sendPayRequest(req);
                        } else {
                            payCallBack.onPayFail("服务器异常");
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        payCallBack.onPayFail("服务器异常");
                    }
                } else {
                    payCallBack.onPayFail("服务器异常");
                }
            }

            @Override
            public void failed(IOException e) {
                payCallBack.onPayFail("服务器异常");
            }
        });
    }

}
