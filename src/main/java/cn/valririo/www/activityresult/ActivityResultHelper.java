/*
 * Lets callers start an activity for result and receive the answer through a callback instead of
 * overriding onActivityResult. It routes each request through a UI-less ResultFragment attached to
 * the activity. Construction finds or adds that fragment, and startForResult then hands the
 * request to it.
 */
package cn.valririo.www.activityresult;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivityResultHelper {
    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private ResultFragment fragment;

    public ActivityResultHelper(Activity activity) {
        fragment = attachFragment(activity);
    }

    public ActivityResultHelper(Fragment mFragment) {
        this(mFragment.getActivity());
    }

    private ResultFragment attachFragment(Activity activity) {
        ResultFragment resultFragment = findFragment(activity);
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
            FragmentManager fm = activity.getFragmentManager();
            // The add is executed at once, so the fragment is attached before startForResult can
            // call startActivityForResult. The fixed tag lets later helpers on the same activity
            // reuse that fragment.
            fm.beginTransaction().add(resultFragment, "AvoidOnResult").commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return resultFragment;
    }

    private ResultFragment findFragment(Activity activity) {
        return (ResultFragment) activity.getFragmentManager().findFragmentByTag("AvoidOnResult");
    }


    public void startForResult(Intent intent, int requestCode, ResultCallback callback) {
        fragment.requestResult(intent, requestCode, callback);
    }
}
