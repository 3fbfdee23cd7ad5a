/*
 * Callback that updates the home screen for each service status it receives. Stopped resets the
 * status text and sets the toggle to the play icon, clears the animation, disconnects both command
 * clients and hides progress. Starting and Stopping only change the status text. Started shows the
 * stop icon, hands the mode client to the activity, connects both clients and hides progress; if a
 * node was chosen in the meantime, it also launches a reload on the IO dispatcher.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.R;

import app.databinding.OptionsBinding;
import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.utils.CommandClient;

/**
 * Reacts to each service Status: Stopped 1, Starting 2, Stopping 3, Started 4, and null
 * becomes -1, which leaves every view unchanged.
 */
public final class ServiceStatusCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public final OptionsBinding binding;
    public final HomeFragment homeFragment;
    /**
     * Its animation is cleared only on Stopped.
     */
    public final ImageView animatedView;
    /**
     * Hidden on Stopped and Started, and left as is in the two transitional states.
     */
    public final ImageView progressView;
    public final MainActivity activity;

    public ServiceStatusCallback(OptionsBinding optionsBinding, HomeFragment homeFragment, ImageView animatedView,
            ImageView progressView, MainActivity mainActivity) {
        this.binding = optionsBinding;
        this.homeFragment = homeFragment;
        this.animatedView = animatedView;
        this.progressView = progressView;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Status status = (Status) obj;
        int state;
        if (status == null) {
            state = -1;
        } else {
            // Indexed by ordinal (Stopped, Starting, Started, Stopping).
            state = new int[] {1, 2, 4, 3}[status.ordinal()];
        }
        OptionsBinding optionsBinding = this.binding;
        HomeFragment homeFragment = this.homeFragment;
        ImageView progress = this.progressView;
        // The nested ifs test 1, 2, 3 and then 4, so any other value falls through all of them.
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state == 4) {
                        TextView textView = optionsBinding.statusText;
                        ImageView imageView = optionsBinding.toggleButton;
                        String text = homeFragment.getString(R.string.home_status_started);
                        CommandClient clashModeClient = homeFragment.clashModeClient;
                        textView.setText(text);
                        // The toggle is enabled again here, as on Stopped. The transitional states
                        // do not touch its enabled state.
                        imageView.setEnabled(true);
                        imageView.setImageResource(R.drawable.ic_stop_24dp);
                        MainActivity mainActivity = this.activity;
                        // The activity receives the mode client before the connects, and it is the
                        // same reference even when that reference is null.
                        mainActivity.commandClient = clashModeClient;
                        CommandClient statusClient = homeFragment.statusClient;
                        if (statusClient != null) {
                            statusClient.connect();
                        }
                        if (clashModeClient != null) {
                            clashModeClient.connect();
                        }
                        progress.setVisibility(View.GONE);
                        // a node was picked while the service was starting
                        if (homeFragment.hasSelectedNode) {
                            // The flag is cleared before the launch, so a later Started status
                            // does not reload again.
                            homeFragment.hasSelectedNode = false;
                            // The reload runs on the IO dispatcher in the fragment's lifecycle
                            // scope, so it is cancelled when that lifecycle is destroyed.
                            kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(homeFragment),
                                    kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                                    (scope, continuation) -> new ReloadServiceAndOpenCoroutine(mainActivity, homeFragment).execute(continuation));
                        }
                    }
                } else {
                    optionsBinding.statusText.setText(homeFragment.getString(R.string.home_status_stopping));
                }
            } else {
                optionsBinding.statusText.setText(homeFragment.getString(R.string.home_status_starting));
            }
        } else {
            TextView textView = optionsBinding.statusText;
            ImageView imageView = optionsBinding.toggleButton;
            textView.setText(homeFragment.getString(R.string.home_status_stopped));
            imageView.setEnabled(true);
            imageView.setImageResource(R.drawable.ic_play_24dp);
            this.animatedView.clearAnimation();
            CommandClient statusClient = homeFragment.statusClient;
            if (statusClient != null) {
                // Each client is disconnected separately, and a null client is skipped.
                statusClient.disconnect();
            }
            CommandClient clashModeClient = homeFragment.clashModeClient;
            if (clashModeClient != null) {
                clashModeClient.disconnect();
            }
            progress.setVisibility(View.GONE);
        }
        return kotlin.Unit.INSTANCE;
    }
}
