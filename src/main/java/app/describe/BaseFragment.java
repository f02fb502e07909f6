/*
 * Gives fragments showLoading and hideLoading helpers that forward to the hosting activity when it
 * is a BaseActivity, and otherwise do nothing, including when detached.
 */
package app.describe;

import androidx.fragment.app.Fragment;

import com.jade.baseframe.activity.BaseActivity;

public class BaseFragment extends Fragment {
    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }
}
