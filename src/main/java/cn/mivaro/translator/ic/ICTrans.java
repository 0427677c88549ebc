/*
 * Chains translation, speech-to-text and text-to-speech calls through HttpHandler. ClientTrans
 * observes intermediate responses and hands results to the caller's observers when a chain ends.
 * Requests with the Yue code take extra legs: a Yue source is first converted to Chinese by a
 * Baidu request, and a Yue target is reached by translating to Chinese and then converting through
 * Baidu. Two stored requests carry the original languages, text and observers across these legs,
 * and update() switches on the response bean type to pick the next leg or the final notification.
 * A speech-to-text result feeds straight into translate().
 */
package cn.mivaro.translator.ic;

import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.bean.translate.BaiduTranslateReq;
import cn.mivaro.translator.bean.translate.BaiduTranslateResp;
import cn.mivaro.translator.bean.translate.SpeechToTextReq;
import cn.mivaro.translator.bean.translate.SpeechToTextResp;
import cn.mivaro.translator.bean.translate.TextToSpeechResp;
import cn.mivaro.translator.bean.translate.TranslateReq;
import cn.mivaro.translator.bean.translate.TranslateResp;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.business.translate.constant.Constants;
import cn.mivaro.translator.business.translate.util.Base64;
import cn.mivaro.translator.http.HttpHandler;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.util.CacheUtils;
import cn.mivaro.translator.util.ErrorInfo;
import cn.mivaro.translator.util.StringUtils;
import cn.mivaro.translator.util.interruptable.proxy.SCProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public interface ICTrans {

    void baiduTranslate(SCRequest<?> ndRequest);

    void translate(SCRequest<?> ndRequest);

    void speechToText(SCRequest<?> ndRequest);

    void textToSpeech(SCRequest<?> ndRequest, TranslateItem item);

    public static class Creator {

        private Creator() {
        }

        public static ICTrans newInstance() {
            return SCProxy.getProxyObject(new ClientTrans());
        }

        /**
         * Acts both as the service and as the Observer of its own intermediate responses; each
         * newInstance call builds a new one, so the stored requests below belong to that instance
         * only.
         */
        private static class ClientTrans implements ICTrans, Observer {

            /**
             * Request whose sl, text, tl and observers decide how update() continues a translate
             * chain and who gets the final result; once set it stays set, which also makes
             * baiduTranslate() route replies through update().
             */
            private SCRequest<TranslateReq> ndRequestTranslate;
            /**
             * Speech request kept so update() can use its language as the translate source and
             * hand its observers the result or error.
             */
            private SCRequest<SpeechToTextReq> ndRequestStt;

            @Override
            public void translate(SCRequest<?> ndRequest) {
                // Each caller's request is kept. Chained calls from update() pass new requests that
                // this object observes; those keep the target language and observers of the original.
                ndRequestTranslate = ndRequest.getObservers().contains(this) ? ndRequestTranslate : (SCRequest<TranslateReq>) ndRequest;
                // The constant is compared first, so a null sl simply counts as not Yue.
                boolean isSlYue = Constants.Data.YUE_LANG_CODE.equals(((TranslateReq) ndRequest.getRequest()).getSl());
                if (isSlYue) {
                    // When source language is Yue
                    BaiduTranslateReq tran = new BaiduTranslateReq();
                    try {
                        // The text arrives Base64-encoded; it is decoded, then URL-encoded as
                        // UTF-8 for the Baidu query, and Java always supports UTF-8, so the catch
                        // is not expected to run.
                        tran.setQ(URLEncoder.encode(Base64.decode(((TranslateReq) ndRequest.getRequest()).getText()), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    tran.setFrom(Constants.Data.YUE_BAIDU_LANG_CODE);
                    tran.setTo(Constants.Data.CHI_BAIDU_LANG_CODE);

                    SCRequest<BaiduTranslateReq> req = new SCRequest<BaiduTranslateReq>(tran);

                    // ndRequestTranslate was just set, so baiduTranslate() makes this object
                    // observe the reply and update() continues in its Baidu branch.
                    baiduTranslate(req);
                } else {
                    HttpHandler handler = new HttpHandler();
                    SCResponse<TranslateResp> slResp = new SCResponse<TranslateResp>(TranslateResp.class);

                    boolean isTlYue = Constants.Data.YUE_LANG_CODE.equals(((TranslateReq) ndRequest.getRequest()).getTl());
                    TranslateItem item = new TranslateItem();
                    item.setSourceLang(((TranslateReq) ndRequest.getRequest()).getSl());
                    item.setSourceTxt(((TranslateReq) ndRequest.getRequest()).getText());
                    // The item records which language this leg produces; for a Yue target it is
                    // Chinese, so update() later sees a mismatch with the original target and
                    // continues through Baidu.
                    item.setTranslationLang(isTlYue ? Constants.Data.CHI_LANG_CODE : ((TranslateReq) ndRequest.getRequest()).getTl());

                    slResp.getResponse().setItem(item);
                    handler.setResponse(slResp);

                    // A Yue target must come back here for the Baidu leg; otherwise the request's
                    // observers get the reply directly, and on a chained call those observers are
                    // just this object, so the reply still reaches update().
                    if (isTlYue) {
                        slResp.addObserver(this);
                    } else {
                        for (Observer obs : ndRequest.getObservers()) {
                            slResp.addObserver(obs);
                        }
                    }
                    handler.sendRequest(ndRequest);
                }
            }

            @Override
            public void baiduTranslate(SCRequest<?> ndRequest) {
                HttpHandler handler = new HttpHandler();
                SCResponse<BaiduTranslateResp> slResp = new SCResponse<BaiduTranslateResp>(BaiduTranslateResp.class);
                handler.setResponse(slResp);

                // When called from translate() or update(), ndRequestTranslate is non-null, so
                // this object handles the reply; only when no translate has run on this instance
                // do the caller's own observers receive it.
                if (ndRequestTranslate != null) {
                    slResp.addObserver(this);
                } else {
                    for (Observer obs : ndRequest.getObservers()) {
                        slResp.addObserver(obs);
                    }
                }

                handler.sendRequest(ndRequest);
            }

            // final gateway for text to speech
            @Override
            public void textToSpeech(SCRequest<?> ndRequest, TranslateItem item) {
                HttpHandler handler = new HttpHandler();
                SCResponse<TextToSpeechResp> slResp = new SCResponse<TextToSpeechResp>(TextToSpeechResp.class);
                // The item is attached unchanged, and every observer of the request receives this
                // response directly, with no further legs.
                slResp.getResponse().setItem(item);

                handler.setResponse(slResp);

                for (Observer obs : ndRequest.getObservers()) {
                    slResp.addObserver(obs);
                }

                handler.sendRequest(ndRequest);
            }

            @Override
            public void update(Observable observable, Object data) {
                if (observable instanceof SCResponse<?>) {
                    // Detaching first means later notifications from the same response no longer
                    // reach update().
                    observable.deleteObserver(this);
                    if (((SCResponse<?>) observable).getResponse() instanceof TranslateResp) {
                        // A null data argument is taken as success; otherwise data is cast to
                        // ErrorInfo and its description goes to the stored request's observers.
                        if (data == null) {
                            // Response of the main translate service
                            TranslateResp bean = (TranslateResp) ((SCResponse<?>) observable).getResponse();
                            // Equal languages mean the result is already in the final target, e.g.
                            // tl English with item language English; a Yue target left the item at
                            // Chinese, so the else branch runs.
                            if (ndRequestTranslate.getRequest().getTl().equals(bean.getItem().getTranslationLang())) {
                                SCResponse<TranslateResp> slResp = new SCResponse<TranslateResp>(TranslateResp.class);

                                // The item is reset to the original request's values, so after a
                                // chained Chinese-to-target leg the observers see their own source
                                // language and text rather than the intermediate Chinese.
                                bean.getItem().setSourceLang(ndRequestTranslate.getRequest().getSl());
                                bean.getItem().setSourceTxt(ndRequestTranslate.getRequest().getText());
                                bean.getItem().setTranslationLang(ndRequestTranslate.getRequest().getTl());

                                slResp.setResponse(bean);
                                addObsrverTranslate(slResp);
                                slResp.notifyLoaded();
                            } else {
                                // Target is Yue: convert the Chinese result via baidu
                                BaiduTranslateReq tran = new BaiduTranslateReq();
                                try {
                                    // The Chinese result text becomes the Baidu query; if encoding
                                    // fails, q stays unset and the request is still sent.
                                    tran.setQ(URLEncoder.encode(bean.getTrans(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tran.setFrom(Constants.Data.CHI_BAIDU_LANG_CODE);
                                tran.setTo(Constants.Data.YUE_BAIDU_LANG_CODE);

                                SCRequest<BaiduTranslateReq> req = new SCRequest<BaiduTranslateReq>(tran);

                                baiduTranslate(req);
                            }
                        } else {
                            // The error goes out on a new TranslateResp rather than the failed
                            // one, with only the error description carried over.
                            SCResponse<TranslateResp> slResp = new SCResponse<TranslateResp>(TranslateResp.class);
                            addObsrverTranslate(slResp);
                            slResp.notifyError(((ErrorInfo) data).getDescripe());
                        }
                    } else if (((SCResponse<?>) observable).getResponse() instanceof BaiduTranslateResp) {
                        if (data == null) {
                            // After translate baidu
                            BaiduTranslateResp bean = (BaiduTranslateResp) ((SCResponse<?>) observable).getResponse();
                            // The Baidu code of the original target is what tells a finished Baidu
                            // leg from one that still needs a second pass.
                            Language lang = LanguageList.getLangCode(ndRequestTranslate.getRequest().getTl());
                            // Return translated result from baidu
                            if (bean.getTo().equals(lang.getBaiduLangCode())) {
                                SCResponse<TranslateResp> slResp = new SCResponse<TranslateResp>(TranslateResp.class);
                                TranslateItem item = new TranslateItem();
                                item.setSourceLang(ndRequestTranslate.getRequest().getSl());
                                item.setSourceTxt(ndRequestTranslate.getRequest().getText());
                                item.setTranslationLang(ndRequestTranslate.getRequest().getTl());

                                slResp.getResponse().setItem(item);
                                // Only the first entry of trans_result is used as the translation.
                                slResp.getResponse().setTrans(bean.getTrans_result().get(0).getDst());
                                addObsrverTranslate(slResp);
                                slResp.notifyLoaded();
                            } else {
                                // Translate again
                                TranslateReq tran = new TranslateReq();
                                // The second pass starts from Chinese, the output of the
                                // Yue-to-Chinese Baidu leg, and aims at the original target.
                                // Example: Yue to English runs Baidu Yue to Chinese; because that
                                // Baidu target differs from the Baidu code of English, this
                                // Chinese-to-English request follows, and its reply ends in the
                                // first branch of update().
                                tran.setSl(Constants.Data.CHI_LANG_CODE);
                                tran.setTl(ndRequestTranslate.getRequest().getTl());

                                StringBuffer trans = new StringBuffer("");
                                // When StringUtils.isNull reports the dst, the text stays the
                                // empty string.
                                if (!StringUtils.isNull(bean.getTrans_result().get(0).getDst())) {
                                    trans = new StringBuffer(bean.getTrans_result().get(0).getDst());

                                    // A trailing ideographic full stop is removed, e.g. 你好。
                                    // becomes 你好.
                                    if (bean.getTrans_result().get(0).getDst().endsWith("。")) {
                                        trans.deleteCharAt(trans.length() - 1);
                                    }
                                }
                                tran.setText(trans.toString());

                                SCRequest<TranslateReq> req = new SCRequest<TranslateReq>(tran);
                                // translate() copies this observer onto the response when the
                                // target is not Yue, so the reply returns to update().
                                req.addObserver(this);

                                // Calling translate() here does not replace ndRequestTranslate,
                                // because this object observes req, so the original target and
                                // observers still decide the outcome.
                                translate(req);
                            }
                        } else {
                            SCResponse<TranslateResp> slResp = new SCResponse<TranslateResp>(TranslateResp.class);
                            addObsrverTranslate(slResp);
                            slResp.notifyError(((ErrorInfo) data).getDescripe());
                        }
                    } else if (((SCResponse<?>) observable).getResponse() instanceof SpeechToTextResp) {
                        SpeechToTextResp bean = (SpeechToTextResp) ((SCResponse<?>) observable).getResponse();
                        // A blank or whitespace-only utterance, like an error, ends the chain
                        // without translating.
                        if (data == null && bean.getUtterance() != null && !"".equals(bean.getUtterance().trim())) {
                            // The cached selected_language list must hold at least two entries;
                            // index 1 supplies the target language.
                            ArrayList<Language> langs = (ArrayList<Language>) CacheUtils.getInstance().getData("selected_language");
                            TranslateReq tran = new TranslateReq();
                            // The source language comes from the speech request, not from the
                            // recognized text.
                            tran.setSl(ndRequestStt.getRequest().getLang());
                            tran.setTl(langs.get(1).getLangCode());
                            tran.setText(bean.getUtterance());

                            SCRequest<TranslateReq> req = new SCRequest<TranslateReq>(tran);
                            // The speech request's observers are copied onto the translate
                            // request, which becomes ndRequestTranslate, so they receive the result.
                            addObserverStt(req);
                            translate(req);
                        } else {
                            // A new response is sent to the speech request's observers: loaded for
                            // a blank utterance, or an error with the description otherwise.
                            SCResponse<SpeechToTextResp> slResp = new SCResponse<SpeechToTextResp>(SpeechToTextResp.class);
                            addObsrverSttResp(slResp);
                            if (data != null) {
                                slResp.notifyError(((ErrorInfo) data).getDescripe());
                            } else {
                                slResp.notifyLoaded();
                            }
                        }
                    }
                }
            }

            /**
             * Copies the stored translate request's non-null observers; with no stored request
             * nothing is attached, and the later notify reaches no one.
             */
            private void addObsrverTranslate(SCResponse<?> slResp) {
                if (ndRequestTranslate != null) {
                    for (Observer obs : ndRequestTranslate.getObservers()) {
                        if (obs != null) {
                            slResp.addObserver(obs);
                        }
                    }
                }
            }


            /**
             * Copies speech observers onto a request rather than a response, so translate() treats
             * them as the caller's observers and stores that request.
             */
            private void addObserverStt(SCRequest<?> slReq) {
                if (ndRequestStt != null) {
                    for (Observer obs : ndRequestStt.getObservers()) {
                        if (obs != null) {
                            slReq.addObserver(obs);
                        }
                    }
                }
            }

            /**
             * Copies the speech request's non-null observers onto a response, used when the speech
             * chain ends without a translation.
             */
            private void addObsrverSttResp(SCResponse<?> slResp) {
                if (ndRequestStt != null) {
                    for (Observer obs : ndRequestStt.getObservers()) {
                        if (obs != null) {
                            slResp.addObserver(obs);
                        }
                    }
                }
            }

            @Override
            public void speechToText(SCRequest<?> ndRequest) {
                HttpHandler handler = new HttpHandler();
                SCResponse<SpeechToTextResp> slResp = new SCResponse<SpeechToTextResp>(SpeechToTextResp.class);

                // Stored before sending so update() can read its language and observers when the
                // reply arrives; a later call replaces it.
                ndRequestStt = (SCRequest<SpeechToTextReq>) ndRequest;

                handler.setResponse(slResp);
                // Only this object observes the raw speech result; the caller's observers are
                // reached through update().
                slResp.addObserver(this);

                handler.sendRequest(ndRequest);
            }
        }
    }
}
