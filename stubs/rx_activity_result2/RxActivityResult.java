// Stand-in for the RxActivityResult library, which no registry serves: only the members this app calls.
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public final class RxActivityResult {

    /** Kept for the library's set-up call; the headless fragment needs no application hook. */
    public static void register(Application application) {
    }

    /** The activity must be a support FragmentActivity, as all of this app's are. */
    public static Builder on(Activity activity) {
        // Any other Activity fails here with ClassCastException, unlike the library, which also
        // takes a plain Activity.
        return new Builder((FragmentActivity) activity);
    }

    public static final class Builder {
        private final FragmentActivity activity;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * On subscribe starts the intent for a result through a headless fragment and emits the
         * result once; ActivityNotFoundException reaches onError.
         */
        public Observable<Result> startIntent(final Intent intent) {
            return Observable.create(emitter -> {
                ResultFragment fragment = new ResultFragment();
                fragment.emitter = emitter;
                activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
                fragment.startActivityForResult(intent, 1);
            });
        }
    }

    public static class ResultFragment extends Fragment {
        ObservableEmitter<Result> emitter;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment the system re-created has no subscriber to answer.
            if (emitter != null) {
                emitter.onNext(new Result(resultCode, data));
                emitter.onComplete();
            }
        }
    }
}
