/*
 * Sets out the pieces of a binder-based remote call. There are marker types for the API and the
 * parcelable request, a client that hands out the service proxy, and the proxy itself over
 * BinderProxy. A Binder carries the TaskSource and the kind that an answer belongs to.
 */
package service

import android.os.Binder
import android.os.Parcelable
import binder.BinderProxy

/** The API a remote call belongs to. */
interface ServiceApi

/** A request sent to the remote service. */
interface ServiceRequest : Parcelable

/** A connected client; getService() gives the connected service's proxy. */
abstract class ServiceClient {
    abstract fun getService(): Any?
}

/** The remote service's proxy. */
open class ServiceStub(remote: android.os.IBinder, descriptor: String) : BinderProxy(remote, descriptor)

/** The binder the service answers on, completing its task source; kind tells the answer's use. */
class ResultCallback(@JvmField val source: tasks.TaskSource, @JvmField val kind: Int) : Binder()
