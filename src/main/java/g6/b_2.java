package g6;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.CallServerInterceptor;

/**
 * Declares no logic of its own: it hands the chain to the library's CallServerInterceptor.
 */
public final class b_2 implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return CallServerInterceptor.INSTANCE.intercept(chain);
    }
}
