package cn.mivaro.translator.business.pub.pubactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.business.pub.pubfragment.CommonFragment;
import cn.mivaro.translator.util.ImageManager;

/**
 * A base fragment that binds the title bar owned by its host activity. getView finds the bar in
 * the activity, sets its background and makes the back icon finish the whole activity;
 * setCustomTitle then changes the text. It also fills in CommonFragment's back and click hooks
 * with defaults that do nothing.
 */
public class FragmentWithTitle extends CommonFragment {

	public RelativeLayout suitcase_title;
	public ImageView suitcase_title_back;
	public TextView suitcase_title_txt_id;
	public ImageView suitcase_title_right_action;
	public ImageView suitcase_title_second_right_action;
	public ImageView suitcase_title_down_arrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Passes inflation straight to CommonFragment; the title bar is not part of this
		// fragment's own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void getView(int resId) {
		// The bar is found in the activity's layout, so call this only once the fragment is
		// attached and the activity's content is set. The other views are searched only inside the
		// bar.
		suitcase_title = (RelativeLayout) getActivity().findViewById(
				R.id.suitcase_title);
		ImageManager.from(getActivity()).setBackground(suitcase_title,
				R.drawable.nav_bg, false);
		suitcase_title_back = (ImageView) suitcase_title
				.findViewById(R.id.suitcase_title_back);
		suitcase_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the host activity, not just this fragment.
				getActivity().finish();
			}
		});

		suitcase_title_txt_id = (TextView) suitcase_title
				.findViewById(R.id.suitcase_title_txt_id);
		// resId must be a string resource ID.
		suitcase_title_txt_id.setText(resId);

		suitcase_title_right_action = (ImageView) suitcase_title
				.findViewById(R.id.suitcase_title_right_action);
		suitcase_title_second_right_action = (ImageView) suitcase_title
				.findViewById(R.id.suitcase_title_second_right_action);

		suitcase_title_down_arrow = (ImageView) suitcase_title
				.findViewById(R.id.suitcase_title_down_arrow);
	}

    /**
     * 设置标题
     *
     * @param title
     */
    public void setCustomTitle(String title) {
        // A no-op until getView has bound the title view.
        if (suitcase_title_txt_id != null) {
            if (title != null && !"".equals(title.trim())) {
                // Leading and trailing spaces are trimmed; null or blank input shows an empty
                // title.
                suitcase_title_txt_id.setText(title.trim());
            } else {
                suitcase_title_txt_id.setText("");
            }
        }
    }

    /**
     * 设置标题
     *
     * @param titleResId
     */
    public void setCustomTitle(int titleResId) {
        if (suitcase_title_txt_id != null) {

            suitcase_title_txt_id.setText(titleResId);

        }
    }

	@Override
	public boolean onBack() {
		// Returns false for every back event.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

}
