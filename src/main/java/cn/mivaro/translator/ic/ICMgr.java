/*
 * Sends the management-server requests for splash data, feedback and update checks. Each method
 * chooses the response class that the reply fills. send then moves the request's observers onto
 * that response and hands the request to a new HttpHandler. Creator.newInstance returns the
 * private ClientMgr implementation.
 */
package cn.mivaro.translator.ic;

import cn.mivaro.translator.bean.mgr.AdviseResp;
import cn.mivaro.translator.bean.mgr.LoadingPicResp;
import cn.mivaro.translator.bean.mgr.UpdateCheckResp;
import cn.mivaro.translator.http.HttpHandler;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;

import java.util.Observer;

/**
 * 管理服务器的请求：闪屏页信息、意见反馈、升级检查
 */
public interface ICMgr {

    void requestLoadingPicData(SCRequest<?> ndRequest);

    void requestFeedbackData(SCRequest<?> ndRequest);

    void requestCheckUpdateData(SCRequest<?> ndRequest);

    public static class Creator {

        /**
         * Private, so Creator serves only as a holder for the factory method.
         */
        private Creator() {
        }

        /**
         * Every call returns a new instance, and callers only ever see it through the interface.
         * (SCProxy.getProxyObject takes an ICTrans only, so this one is returned as is, like ICFile.)
         */
        public static ICMgr newInstance() {
            return new ClientMgr();
        }

        private static class ClientMgr implements ICMgr {

            // 闪屏页信息
            @Override
            public void requestLoadingPicData(SCRequest<?> ndRequest) {
                send(ndRequest, new SCResponse<LoadingPicResp>(LoadingPicResp.class));
            }

            // 意见反馈
            @Override
            public void requestFeedbackData(SCRequest<?> ndRequest) {
                send(ndRequest, new SCResponse<AdviseResp>(AdviseResp.class));
            }

            // 升级检查
            @Override
            public void requestCheckUpdateData(SCRequest<?> ndRequest) {
                send(ndRequest, new SCResponse<UpdateCheckResp>(UpdateCheckResp.class));
            }

            /**
             * 请求的观察者转交给响应，然后发送请求
             */
            private void send(SCRequest<?> ndRequest, SCResponse<?> slResp) {
                // A new handler for each call means requests share no handler state. The response
                // is attached before sending.
                HttpHandler handler = new HttpHandler();
                handler.setResponse(slResp);
                // The observers are copied before sendRequest, so they are already registered on
                // the response when the request goes out. They then receive its success or error
                // notice.
                for (Observer obs : ndRequest.getObservers()) {
                    slResp.addObserver(obs);
                }
                handler.sendRequest(ndRequest);
            }
        }
    }
}
