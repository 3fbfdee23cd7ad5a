/*
 * Coroutine body that hands the login follow-up step to the UI thread: invokeSuspend posts
 * LoginStepRunnable with action 0 through runOnUiThread, so the step runs on that thread. invoke
 * makes a copy through create and runs it straight away, ignoring its first argument.
 */
package app.callbacks;

import com.xb.xboardnext.ui.LoginActivity;

public final class LoginPostCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final LoginActivity activity;

    public LoginPostCoroutine(LoginActivity loginActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = loginActivity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new LoginPostCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoginPostCoroutine coroutine = (LoginPostCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        LoginActivity loginActivity = this.activity;
        // Action 0 selects the branch of LoginStepRunnable that calls initLevel and then checks
        // the two stored settings.
        loginActivity.runOnUiThread(new LoginStepRunnable(loginActivity, 0));
        return kotlin.Unit.INSTANCE;
    }
}
