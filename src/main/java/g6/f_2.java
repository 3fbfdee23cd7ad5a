/*
 * Declares an interface over OkHttp requests and responses whose methods return okio Sink, Source
 * and Socket objects, an e_2 or a Response.Builder.
 */
package g6;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import okio.Sink;
import okio.Socket;
import okio.Source;

public interface f_2 {
    void a(Request request) throws IOException;

    Sink b(Request request, long length);

    Source c(Response response);

    void cancel();

    void d();

    boolean e();

    void f();

    Socket g();

    e_2 h();

    long i(Response response);

    Response.Builder j(boolean flag) throws IOException;
}
