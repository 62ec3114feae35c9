/*
 * Wraps an ActivityResultLauncher that is registered once, in the constructor, and sends each
 * result to the callback stored by the most recent launch. registerForActivityResult has to run
 * before the caller is started, so registerActivityForResult belongs in construction or onCreate.
 */
package utils;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * A start-for-result contract registered when the screen is constructed; each launch hands its
 * result to the callback given with it.
 */
public class ActivityLauncher<I, O> {
    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<I> launcher;
    /**
     * There is only one slot: a second launch before the first result arrives replaces the
     * callback, and the earlier result then goes to the newer callback.
     */
    private OnActivityResult<O> callback;

    private ActivityLauncher(ActivityResultCaller caller, ActivityResultContract<I, O> contract) {
        launcher = caller.registerForActivityResult(contract, result -> {
            // Skips results that arrive when no launch on this instance has stored a callback.
            if (callback != null) {
                callback.onActivityResult(result);
            }
        });
    }

    public static ActivityLauncher<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new ActivityLauncher<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(I input, OnActivityResult<O> callback) {
        this.callback = callback;
        launcher.launch(input);
    }
}
