/*
 * Feedback form with an email field and a feedback text field, submitted from the title bar's
 * right action. A text watcher enables that action only while the feedback text is non-empty.
 * Submitting shows a progress dialog, builds a FeedbackReq from device and app constants plus the
 * encoded inputs, and hands it to ICMgr with this activity observing the request. update receives
 * either a network-interrupt string, which is shown as a toast, or an SCResponse. The response's
 * result code is relayed through handler, which dismisses the dialog, shows a toast and closes the
 * screen on success or failure.
 */
package cn.mivaro.translator.business.setting.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.mgr.AdviseResp;
import cn.mivaro.translator.bean.mgr.FeedbackReq;
import cn.mivaro.translator.business.pub.pubactivity.ActivityWithTitle;
import cn.mivaro.translator.business.setting.constant.Constant;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.ic.ICMgr;
import cn.mivaro.translator.util.AppPlatCodeUtil;
import cn.mivaro.translator.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

/**
 * 意见反馈
 */

public class AdviseSuiteCase extends ActivityWithTitle implements View.OnClickListener,
        Observer {

    private LinearLayout feedbackLl;
    private EditText emailEt;
    private EditText feedbackEt;
    /**
     * Tracks whether the feedback text is non-empty. The watcher sets it, and onClick checks it
     * again before sending.
     */
    private boolean sendble = false;

    //HTTP REQUEST
    private ICMgr icmgr;
    // loading dialog
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.advise_suitcase_page_layout);
        initCache();
        initView();
        initData();

    }

    private void initCache() {
    }

    private void initView() {

        super.getView(R.string.advise_suitcase_page_title);

        suitcase_title_second_right_action.setVisibility(View.VISIBLE);
        suitcase_title_second_right_action
                .setImageResource(R.drawable.travel_page_title_finish_bg);
        suitcase_title_second_right_action.setOnClickListener(this);
        // The action starts disabled because the feedback field starts empty.
        suitcase_title_second_right_action.setEnabled(false);

        feedbackLl = (LinearLayout) findViewById(R.id.advise_suitcase_feedback_content_ll);

        // Alpha 0 makes the container's background drawable fully transparent.
        feedbackLl.getBackground().setAlpha(0);

        emailEt = (EditText) findViewById(R.id.advise_suitcase_feedback_email_et);
        feedbackEt = (EditText) findViewById(R.id.advise_suitcase_feedback_content_et);
        feedbackEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Only an exactly empty string disables sending, so text made only of spaces still
                // counts as content.
                if (!s.toString().equals(""))
                    sendble = true;
                else
                    sendble = false;
                suitcase_title_second_right_action.setEnabled(sendble);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initData() {


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.suitcase_title_second_right_action:
                try {

                    // The flag is rechecked, so a click with empty text sends nothing. Any
                    // exception while building or sending is caught and discarded here.
                    if (sendble) {
                        requestSendAdvise();
                    }
                } catch (Exception e) {

                }
                break;
            default:
                break;

        }

    }

    private boolean checkForm() {

        if (feedbackEt.getText() == null || feedbackEt.getText().toString().equals("")) {
            return false;
        }

        return true;

    }

    private void requestSendAdvise() throws UnsupportedEncodingException {
        // The dialog is shown before the request is built, and only update or handler dismisses
        // it.
        CreateProcessDialog().show();

        // The manager is created on the first submit and reused for later ones.
        if (icmgr == null) {

            icmgr = ICMgr.Creator.newInstance();
        }

        FeedbackReq feedbackReq = new FeedbackReq();
        // The device code serves as the user id in the request.
        feedbackReq.setUserPkId(DeviceUtil.deviceCode(AdviseSuiteCase.this));
        feedbackReq.setProductName(Constant.PRODUCT_NAME);
        feedbackReq.setPlatformName(Constant.PLATFORM_NAME);
        feedbackReq.setProductVersion(AppPlatCodeUtil
                .getVersion(AdviseSuiteCase.this));
        feedbackReq.setProductChannel(Constant.PRODUCT_CHANNEL);
        feedbackReq.setSubmitType(Constant.SUBMIT_TYPE);
        // The email and the feedback text are each URL-encoded as UTF-8.
        feedbackReq.setSubmitInfo(URLEncoder.encode(emailEt.getText().toString(), "utf-8") + "/n"
                + URLEncoder.encode(feedbackEt.getText().toString(), "utf-8"));

        SCRequest<FeedbackReq> ndRequest = new SCRequest<FeedbackReq>(
                feedbackReq);

        // This activity observes the request. update expects the notification to carry either the
        // network-interrupt string as data or an SCResponse as the Observable.
        ndRequest.addObserver(this);

        icmgr.requestFeedbackData(ndRequest);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null data falls through to the response branch. A value equal to http_net_interrupt
        // dismisses the dialog directly and keeps the screen open for another try.
        if (data != null
                && getString(R.string.http_net_interrupt).equals(
                data.toString())) {

            dialog.dismiss();
            Toast.makeText(AdviseSuiteCase.this, this.getResources().getString(R.string.advise_suitcase_no_internet), Toast.LENGTH_SHORT).show();
        } else {
            // In this branch the Observable itself is the response. Its result code becomes the
            // message's what value; for example, a code equal to Constant.FEEDBACK_SUCC leads to
            // the success toast.
            SCResponse<AdviseResp> sc = (SCResponse<AdviseResp>) observable;

            AdviseResp adviseResp = sc.getResponse();

            handler.sendEmptyMessage(Integer.valueOf(adviseResp.getRstCode()));
        }
    }


    /**
     * Each call builds a new dialog and replaces the field, so later dismiss calls act on the most
     * recent one.
     */
    private Dialog CreateProcessDialog() {

        dialog = new ProgressDialog(this);
        dialog.setMessage(this.getResources().getString(R.string.advise_suitcase_waiting_response));
        return dialog;
    }

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates the activity, the main thread, so result handling and the toasts run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the two feedback codes are handled. Any other code leaves the progress dialog
            // showing and the screen open.
            switch (msg.what) {
                case Constant.FEEDBACK_FAIL:
                    dialog.dismiss();

                    Toast.makeText(AdviseSuiteCase.this, AdviseSuiteCase.this.getResources().getString(R.string.advise_suitcase_feedback_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case Constant.FEEDBACK_SUCC:
                    dialog.dismiss();

                    Toast.makeText(AdviseSuiteCase.this, AdviseSuiteCase.this.getResources().getString(R.string.advise_suitcase_feedback_succ), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onStop() {
        super.onStop();

    }
}
