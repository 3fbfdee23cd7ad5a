/*
 * Runnable that carries out one MyFragment UI action, picked by the action code. Codes 0 and 1
 * refresh the view, 2 shows the loading state, 3 requests the account's user info, 4 clears
 * loading, and any other code shows loading and requests the client configuration. Both requests
 * go through ApiClient.request with a ResponseCallback that receives the request start time, the
 * fragment and a kind: 0 for user info, 2 for client config.
 */
package app.callbacks;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;
import com.xb.xboardnext.vo.LoginVo;
import com.xb.xboardnext.web.ApiClient;

import io.nekohasekai.sfa.ui.shared.AbstractActivity;

import java.util.Arrays;
import java.util.Date;

public final class MyFragmentActionRunnable implements Runnable {
    public final int action;
    public final MyFragment fragment;

    public MyFragmentActionRunnable(MyFragment myFragment, int action) {
        this.action = action;
        this.fragment = myFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        String email = null;
        MyFragment myFragment = this.fragment;
        switch (action) {
            case 0:
                myFragment.refreshView();
                return;
            case 1:
                myFragment.refreshView();
                return;
            case 2:
                myFragment.showLoading();
                return;
            case 3: {
                // request the user info for the logged in account
                AbstractActivity activity = (MainActivity) myFragment.getActivity();
                // With no attached activity, both url and email stay null. String.format writes
                // each of them as the text null, so the request is still sent.
                String url = activity != null ? activity.getUrl() : null;
                AbstractActivity activity2 = (MainActivity) myFragment.getActivity();
                if (activity2 != null) {
                    LoginVo loginVo = activity2.getLoginVo();
                    if (loginVo != null) {
                        email = loginVo.getEmail();
                    }
                }
                String requestUrl = String.format("%s/api/usconf/client/conf/user/info/get?name=%s",
                        Arrays.copyOf(new Object[]{url, email}, 2));
                // The millisecond start time is handed to the callback together with the fragment.
                long time = new Date().getTime();
                ApiClient.request(requestUrl, new ResponseCallback(time, myFragment, 0));
                return;
            }
            case 4:
                myFragment.setLoading(false);
                return;
            default:
                myFragment.showLoading();
                try {
                    AbstractActivity activity = (MainActivity) myFragment.getActivity();
                    String requestUrl = String.format("%s/api/openapi/usconf/client/client/conf/get?type=client",
                            Arrays.copyOf(new Object[]{activity != null ? activity.getUrl() : email}, 1));
                    long time = new Date().getTime();
                    ApiClient.request(requestUrl, new ResponseCallback(time, myFragment, 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
