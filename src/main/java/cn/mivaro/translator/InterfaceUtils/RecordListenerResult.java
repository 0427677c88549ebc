/*
 * Callback that receives a recording as text, or empty on failure.
 */
package cn.mivaro.translator.InterfaceUtils;

/**
 * 聆听的结果回调
 */
public interface RecordListenerResult {
   void listenerResult(String result);
}
