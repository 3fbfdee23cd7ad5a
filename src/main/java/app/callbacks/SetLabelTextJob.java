/*
 * Runs as a Kotlin coroutine body that puts the home_testing string, fetched through the held
 * HomeFragment, into both text views of the held OptionsBinding and returns Unit at once.
 */
package app.callbacks;

import app.databinding.OptionsBinding;
import com.xb.xboardnext.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Sets both option texts to the same string resource
public final class SetLabelTextJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OptionsBinding $binding;
    public final HomeFragment this$0;

    /**
     * The 2 passed to SuspendLambda is the arity: a receiver plus the continuation.
     */
    public SetLabelTextJob(OptionsBinding optionsBinding, HomeFragment homeFragment, Continuation continuation) {
        super(2, continuation);
        this.$binding = optionsBinding;
        this.this$0 = homeFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetLabelTextJob(this.$binding, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The receiver is dropped; a fresh instance is built for the given continuation and run
        // straight away with Unit as its resume value.
        return ((SetLabelTextJob) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here before any view is touched.
        ResultKt.throwOnFailure(obj);
        this.$binding.primaryText.setText(this.this$0.getString(R.string.home_testing));
        this.$binding.secondaryText.setText(this.this$0.getString(R.string.home_testing));
        return Unit.INSTANCE;
    }
}
