/*
 * Base fragment whose host can forward key, touch and back events to it. The defaults report
 * events as unhandled or do nothing, and subclasses must supply onBack and onClick.
 */
package cn.mivaro.translator.business.pub.pubfragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class CommonFragment extends Fragment {

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onBackPressed() {
    }

    public abstract boolean onBack();

    public abstract void onClick(View v);
}
