/*
 * Runnable that performs one of the login screen's UI steps, chosen by action. Code 0 initialises
 * the level and reloads custom data when either stored setting is missing, and every other value
 * turns off the loading state.
 */
package app.callbacks;

import com.xb.xboardnext.ui.LoginActivity;

public final class LoginStepRunnable implements Runnable {
    public final int action;
    public final LoginActivity activity;

    public LoginStepRunnable(LoginActivity loginActivity, int action) {
        this.action = action;
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        int action = this.action;
        LoginActivity loginActivity = this.activity;
        switch (action) {
            case 0: {
                loginActivity.initLevel();
                String xbData = loginActivity.getXbData("my_setting1");
                // Null and empty both count as missing. Only when my_setting1 and my_setting2 are
                // both non-empty does the step return without calling getCustomData.
                if (xbData != null && xbData.length() != 0) {
                    String xbData2 = loginActivity.getXbData("my_setting2");
                    if (xbData2 != null && xbData2.length() != 0) {
                        return;
                    }
                }
                // settings are incomplete, load them again
                loginActivity.getCustomData();
                return;
            }
            case 1: {
                loginActivity.setLoading(false);
                return;
            }
            default: {
                loginActivity.setLoading(false);
                return;
            }
        }
    }
}
