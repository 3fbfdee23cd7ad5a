package app.callbacks;

import android.widget.ImageView;
import android.widget.TextView;

import com.xb.xboardnext.MainActivity;

import bindings.OptionsBinding;
import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.utils.CommandClient;

/**
 * Reacts to each service Status. The ordinal is mapped through StatusSwitchMap to 1 to 4, and null
 * becomes -1, which leaves every view unchanged.
 */
public final class ServiceStatusCallback implements I5.c_2 {
    public final OptionsBinding binding;
    public final HomeFragment homeFragment;
    public final ImageView animatedView;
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
            // Mapping through the switch map, not the raw ordinal, keeps the cases stable if the
            // Status constants are reordered.
            state = StatusSwitchMap.$SwitchMap$io$nekohasekai$sfa$constant$Status[status.ordinal()];
        }
        OptionsBinding optionsBinding = this.binding;
        HomeFragment homeFragment = this.homeFragment;
        ImageView progress = this.progressView;
        // Only states 1 and 4 touch the toggle, the command clients and the progress view. States
        // 2 and 3 only set the status text, and any other value does nothing.
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state == 4) {
                        TextView textView = optionsBinding.statusText;
                        ImageView imageView = optionsBinding.toggleButton;
                        String text = homeFragment.i(2131886222);
                        CommandClient clashModeClient = homeFragment.clashModeClient;
                        textView.setText(text);
                        imageView.setEnabled(true);
                        imageView.setImageResource(2131230982);
                        MainActivity mainActivity = this.activity;
                        // The activity's commandClient is replaced even when clashModeClient is
                        // null.
                        mainActivity.commandClient = clashModeClient;
                        CommandClient statusClient = homeFragment.statusClient;
                        if (statusClient != null) {
                            statusClient.connect();
                        }
                        if (clashModeClient != null) {
                            clashModeClient.connect();
                        }
                        // 8 == View.GONE.
                        progress.setVisibility(8);
                        // a node was picked while the service was starting
                        if (homeFragment.hasSelectedNode) {
                            // The flag is cleared before the launch, so a later state 4 does not
                            // reload again unless it is set anew.
                            homeFragment.hasSelectedNode = false;
                            androidx.lifecycle.r_2 scope = androidx.lifecycle.V_2.f(homeFragment);
                            Z5.e_2 dispatcher = S5.G_2.a;
                            S5.y.q(scope, Z5.d_2.j, null,
                                    new ReloadServiceAndOpenCoroutine(mainActivity, homeFragment, null), 2);
                        }
                    }
                } else {
                    optionsBinding.statusText.setText(homeFragment.i(2131886223));
                }
            } else {
                optionsBinding.statusText.setText(homeFragment.i(2131886225));
            }
        } else {
            TextView textView = optionsBinding.statusText;
            ImageView imageView = optionsBinding.toggleButton;
            textView.setText(homeFragment.i(2131886224));
            imageView.setEnabled(true);
            imageView.setImageResource(2131230983);
            // Only state 1 clears the animation; state 4 leaves it untouched.
            this.animatedView.clearAnimation();
            CommandClient statusClient = homeFragment.statusClient;
            if (statusClient != null) {
                statusClient.disconnect();
            }
            CommandClient clashModeClient = homeFragment.clashModeClient;
            if (clashModeClient != null) {
                clashModeClient.disconnect();
            }
            progress.setVisibility(8);
        }
        return t5.o_2.a;
    }
}
