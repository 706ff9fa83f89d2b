/*
 * Headless fragment that starts activities for result and hands each result to the callback or
 * subject stored under its request code. Entries are removed as they are delivered, so each fires
 * at most once.
 */
package cn.valririo.www.activityresult;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class ResultFragment extends Fragment {
    private Map<Integer, PublishSubject<ActivityResultEvent>> pendingCallbacks = new HashMap<>();
    private Map<Integer, ActivityResultHelper.ResultCallback> callbacks = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both maps alive across configuration changes, so a result
        // that arrives after a rotation still finds its callback.
        setRetainInstance(true);
    }

    public void requestResult(Intent intent, int requestCode, ActivityResultHelper.ResultCallback callback) {
        // A second request with the same code replaces the earlier callback, which then never
        // fires.
        callbacks.put(requestCode, callback);

        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PublishSubject<ActivityResultEvent> tempEmitter = pendingCallbacks.remove(requestCode);
        if (tempEmitter != null) {
            tempEmitter.onNext(new ActivityResultEvent(requestCode, resultCode, data));
            tempEmitter.onComplete();
        }

        ActivityResultHelper.ResultCallback tempCallback = callbacks.remove(requestCode);
        if (tempCallback != null) {
            tempCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
