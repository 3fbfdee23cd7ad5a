/*
 * Base of the login and main screens. Home data and saved credentials live in two private
 * SharedPreferences files, and onCreate restores the signed-in LoginVo from the stored login
 * record. Every API address starts from getUrl. login posts the credentials and hands the answer
 * to LoginCallback, saveCredentials keeps a sign-in for the next screen, and initInfo fetches the
 * user's info with its auth_data.
 */
package io.nekohasekai.sfa.ui.shared;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBinding;

import com.xb.xboardnext.R;
import com.xb.xboardnext.vo.LoginVo;
import com.xb.xboardnext.web.ApiClient;
import com.xb.xboardnext.web.HttpHelper;
import com.xb.xboardnext.web.JsonHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import support.ApiPaths;

/**
 * The common activity of the main and login screens: stored data, the panel's base URL, the signed-in
 * user, toasts, the web views and the sign-in requests.
 */
public abstract class AbstractActivity<B extends ViewBinding> extends AppCompatActivity {
    /** Home data: "home_"-prefixed keys written by updateXbData and read back by getXbData. */
    private static final String DATA_PREFS = "0";
    /** Saved credentials: "username"/"password" (read by LoginActivity and MainActivity) and the login record. */
    private static final String LOGIN_PREFS = "4";

    /**
     * Null means signed out; isLogin and initInfo both test it.
     */
    private LoginVo loginVo;
    private ProgressBar progressBar;
    private WebView webview;
    private final Map<String, Boolean> openFrag = new HashMap<>();
    private final RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    {
        // One full turn per second at constant speed, repeated until cleared; the pivots above
        // make it turn around the view's centre.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the signed-in user carries over to the next screen through the saved login record
        String saved = getSharedPres(LOGIN_PREFS).getString("login", null);
        // Only runs when nothing is set yet; without a stored record the user stays signed out.
        if (loginVo == null && saved != null) loginVo = JsonHelper.INSTANCE.getGson().fromJson(saved, LoginVo.class);
    }

    /** Set while a page's message is showing; a page's answer (WebValueCallback kind 0) clears it. */
    public boolean showMsgFlag;

    public static void resetShowMsgFlag(AbstractActivity<?> activity, String value) {
        activity.showMsgFlag = false;
    }

    public SharedPreferences getSharedPres(String name) {
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    /**
     * Reads add the "home_" prefix but updateXbData writes the key as given, so writers must
     * include the prefix themselves: updateXbData("home_url", …) is what getXbData("url") reads.
     * Returns null when the key is absent.
     */
    public String getXbData(String key) {
        return getSharedPres(DATA_PREFS).getString("home_" + key, null);
    }

    public void updateXbData(String key, String value) {
        // apply writes to disk later, but the new value can be read at once.
        getSharedPres(DATA_PREFS).edit().putString(key, value).apply();
    }

    /**
     * The panel's base URL is a setting: the stored "url" entry, which initAppData fills from the
     * panel_url string resource when it is missing.
     */
    public String getUrl() {
        return getXbData("url");
    }

    public void initAppData() {
        String url = getUrl();
        // A stored URL is never overwritten; only a missing or empty one is filled.
        if (url == null || url.isEmpty()) updateXbData("home_url", getString(R.string.panel_url));
    }

    public void asyncAppData() {
        new Thread(this::initAppData).start();
    }

    /** Called by LoginStepRunnable (action 0) when the login screen starts; nothing to set up here. */
    public void initLevel() {
    }

    /**
     * Stores the panel's custom settings "setting1" and "setting2" (the addresses of its terms and its privacy
     * policy) as my_setting1 and my_setting2.
     */
    public void getCustomData() {
        // Ensures a base URL, then sends one independent request per key; the answers may come
        // back in any order on OkHttp threads.
        if (getUrl() == null || getUrl().isEmpty()) initAppData();
        for (String key : new String[]{"setting1", "setting2"}) {
            ApiClient.get(String.format("%s/api/us/client/v1/custom/config?key=%s", getUrl(), key), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure nothing is stored, so openPolicyPage asks again on its next call.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Object data = JsonHelper.INSTANCE.toMap(response.body().string()).get("data");
                    // The data object must hold the same key. For example, {"data":{"setting1":…}}
                    // is stored under "home_my_setting1"; anything else keeps the old value.
                    if (data instanceof Map && ((Map<?, ?>) data).get(key) != null) {
                        updateXbData("home_my_" + key, ((Map<?, ?>) data).get(key).toString());
                    }
                }
            });
        }
    }

    public LoginVo getLoginVo() {
        return loginVo;
    }

    public void setLoginVo(LoginVo loginVo) {
        this.loginVo = loginVo;
    }

    public boolean isLogin() {
        return loginVo != null;
    }

    public void saveCredentials(LoginVo vo) {
        if (vo == null) return;
        // Keeps the email as username, the password, and the whole record as JSON, which the next
        // screen's onCreate parses back.
        getSharedPres(LOGIN_PREFS).edit()
                .putString("username", vo.getEmail())
                .putString("password", vo.getPassword())
                .putString("login", JsonHelper.INSTANCE.toJson(vo))
                .apply();
    }

    public void clearSavedCredentials() {
        // Wipes everything in the login file, then signs out in memory.
        getSharedPres(LOGIN_PREFS).edit().clear().apply();
        loginVo = null;
    }

    public void login(String email, String password, boolean flag, ProgressBar progressBar) {
        if (getUrl() == null || getUrl().isEmpty()) initAppData();
        if (flag && progressBar != null) progressBar.setVisibility(View.VISIBLE);
        HashMap<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        // The base URL is formatted into ApiPaths.LOGIN_URL. LoginCallback gets the flag, the bar
        // and the credentials to handle the answer.
        HttpHelper.INSTANCE.request(String.format(ApiPaths.LOGIN_URL, getUrl()), body,
                new LoginCallback(this, flag, progressBar, email, password));
    }

    public void initInfo() {
        // the panel takes the sign-in's auth_data as a query parameter as well as a header
        String auth = loginVo == null ? "" : Uri.encode(loginVo.getAuth_data());
        // When signed out, auth is empty and the query ends in "auth_data="; Uri.encode stops
        // reserved characters in the token from splitting the query.
        ApiClient.get(String.format(ApiPaths.USER_INFO_URL, getUrl()) + "?auth_data=" + auth,
                new InitInfoCallback(System.currentTimeMillis(), this));
    }

    /** After sign-in: the main screen replaces this one. */
    public void showHome() {
        startActivity(new Intent(this, com.xb.xboardnext.MainActivity.class));
        // finish removes this screen, so back does not return to it.
        finish();
    }

    public void showToask(String msg) {
        // Posted to the UI thread so network callbacks may call it; the success, warning and error
        // variants below all show this same short toast.
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    public void showToaskSuccess(String msg) {
        showToask(msg);
    }

    public void showToaskWarning(String msg) {
        showToask(msg);
    }

    public void showToaskError(String msg) {
        showToask(msg);
    }

    public void copyText(String text) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
        showToaskSuccess(getString(R.string.copy_success));
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public WebView getWebview() {
        return webview;
    }

    public Map<String, Boolean> getOpenFrag() {
        return openFrag;
    }

    public RotateAnimation getRotateAnimation() {
        return rotateAnimation;
    }

    /** The screen's own web view (the policy pages, the account pages). */
    public void initWebView(WebView webView) {
        this.webview = webView;
    }

    public void settingView(WebView webView) {
        settingView(this, webView, null, "");
    }

    /** JavaScript on, and the loading overlay (when given) driven by the page's progress. */
    public void settingView(AbstractActivity<?> activity, WebView webView, RelativeLayout webLayout, String name) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The same flag object goes to both clients so they share the page's error state;
        // webLayout == null tells each client that there is no overlay.
        Ref.BooleanRef errFlag = new Ref.BooleanRef();
        webView.setWebViewClient(new SettingWebViewClient(webView, webLayout == null, webLayout, null, null, errFlag, name));
        webView.setWebChromeClient(new SettingWebChromeClient(errFlag, name, webLayout, webLayout == null, webView, activity, null, null));
    }

    /** Opens a policy page ("setting1", "setting2") at the address getCustomData stored. */
    public void openPolicyPage(String name, WebView webView) {
        String url = getXbData("my_" + name);
        // Until the address is stored, this only requests it and returns, and a later call loads
        // the page. For "setting1" it reads "home_my_setting1".
        if (url == null || url.isEmpty()) {
            getCustomData();
            return;
        }
        webView.loadUrl(url);
    }

    /** Hands msg to the page's window.initData after a second, off the main thread. */
    public void evaluateJavaScript(WebView webView, String msg) {
        // Running on the lifecycle scope cancels the delivery when the activity is destroyed; the
        // IO dispatcher absorbs sendInitData's blocking sleep.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> SendInitDataKt.sendInitData(this, webView, msg, continuation));
    }

    /** Shows frame over pframe in pframe's container; back returns to pframe. */
    public void showFragment(Fragment frame, Fragment pframe, String tag) {
        // Hiding keeps pframe's state. Because pframe's id is its container, frame lands in the
        // same place, and popping the back stack entry restores pframe. commit is carried out
        // later, not at once.
        getSupportFragmentManager().beginTransaction().hide(pframe).add(pframe.getId(), frame, tag)
                .addToBackStack(tag).commit();
    }
}
