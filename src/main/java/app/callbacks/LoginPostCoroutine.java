package app.callbacks;

import com.xb.xboardnext.ui.LoginActivity;

/**
 * Posts step 0 of LoginStepRunnable to the UI thread. There is no null check, so the activity must
 * be non-null.
 */
public final class LoginPostCoroutine extends z5.i_2 implements I5.e_2 {
    public final LoginActivity activity;

    public LoginPostCoroutine(LoginActivity loginActivity, x5.d_2 continuation) {
        super(2, continuation);
        this.activity = loginActivity;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new LoginPostCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoginPostCoroutine coroutine = (LoginPostCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        LoginActivity loginActivity = this.activity;
        loginActivity.runOnUiThread(new LoginStepRunnable(loginActivity, 0));
        return t5.o_2.a;
    }
}
