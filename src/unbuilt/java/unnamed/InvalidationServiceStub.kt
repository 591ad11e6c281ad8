package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.room.MultiInstanceInvalidationService

/**
 * Transaction handlers cast this to InvalidationServiceBinder, so a subclass of any other type
 * fails with ClassCastException.
 */
abstract class InvalidationServiceStub : Binder(), InvalidationService {
    init {
        attachInterface(this, InvalidationService.DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    // Transactions: 1 registers a callback, 2 unregisters it, 3 broadcasts invalidated tables.
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val descriptor: String = InvalidationService.DESCRIPTOR
        // The interface token is only enforced for codes 1..16777215; other codes skip the check.
        if (code in 1..16777215) {
            data.enforceInterface(descriptor)
        }
        // This code is answered with the descriptor alone and touches no service state.
        if (code == 1598968902) {
            reply!!.writeString(descriptor)
            return true
        } else {
            when (code) {
                1 -> {
                    val binder: IBinder? = data.readStrongBinder()
                    var invalidationCallback: InvalidationCallback? = null
                    if (binder != null) {
                        val iInterfaceQueryLocalInterface: android.os.IInterface? =
                            binder.queryLocalInterface(InvalidationCallback.DESCRIPTOR)
                        // A callback living in this process is used directly. A remote binder is
                        // wrapped in a proxy.
                        if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface is InvalidationCallback)) {
                            val invalidationCallbackProxy = InvalidationCallbackProxy()
                            invalidationCallbackProxy.remote = binder
                            invalidationCallback = invalidationCallbackProxy
                        } else {
                            invalidationCallback = iInterfaceQueryLocalInterface
                        }
                    }

                    val str: String? = data.readString()
                    val serviceBinder: InvalidationServiceBinder = (this as InvalidationServiceBinder)
                    val i: Int
                    // A callback is required; a null binder ends in NullPointerException.
                    val invalidationCallback2: InvalidationCallback =
                        invalidationCallback!!
                    var clientId = 0
                    // A null name registers nothing and replies with client ID 0.
                    if (str != null) {
                        val multiInstanceInvalidationService: MultiInstanceInvalidationService =
                            serviceBinder.service
                        synchronized(multiInstanceInvalidationService.c) {
                            // IDs are issued under the callback-list lock, for example a = 4 gives
                            // ID 5. If registration is refused, the counter is rolled back so the
                            // ID is not consumed.
                            i = multiInstanceInvalidationService.a + 1
                            multiInstanceInvalidationService.a = i
                            if (multiInstanceInvalidationService.c.register(
                                    invalidationCallback2, i
                                )
                            ) {
                                // b maps each client ID to its name, which broadcasts match on.
                                multiInstanceInvalidationService.b[i] = str
                                clientId = i
                            } else {
                                multiInstanceInvalidationService.a -= 1
                            }
                        }
                    }
                    reply!!.writeNoException()
                    reply.writeInt(clientId)
                }

                2 -> {
                    val iBinderReadStrongBinder2: IBinder? = data.readStrongBinder()
                    var invalidationCallback3: InvalidationCallback? = null
                    if (iBinderReadStrongBinder2 != null) {
                        val iInterfaceQueryLocalInterface2: android.os.IInterface? =
                            iBinderReadStrongBinder2.queryLocalInterface(InvalidationCallback.DESCRIPTOR)
                        if (iInterfaceQueryLocalInterface2 == null || !(iInterfaceQueryLocalInterface2 is InvalidationCallback)) {
                            val invalidationCallbackProxy2 = InvalidationCallbackProxy()
                            invalidationCallbackProxy2.remote = iBinderReadStrongBinder2
                            invalidationCallback3 = invalidationCallbackProxy2
                        } else {
                            invalidationCallback3 = iInterfaceQueryLocalInterface2
                        }
                    }

                    val int2: Int = data.readInt()
                    val serviceBinder: InvalidationServiceBinder = (this as InvalidationServiceBinder)
                    val invalidationCallback: InvalidationCallback =
                        invalidationCallback3!!
                    val multiInstanceInvalidationService2: MultiInstanceInvalidationService =
                        serviceBinder.service
                    synchronized(multiInstanceInvalidationService2.c) {
                        multiInstanceInvalidationService2.c.unregister(
                            invalidationCallback
                        )
                        // The name entry is removed by the ID read from the parcel, which is not
                        // checked against the callback.
                        multiInstanceInvalidationService2.b.remove(int2)
                    }
                    reply!!.writeNoException()
                }

                3 -> {
                    val iReadInt3: Int = data.readInt()
                    val arrayCreateStringArray: Array<String> =
                        data.createStringArray()!!
                    val serviceBinder: InvalidationServiceBinder = (this as InvalidationServiceBinder)
                    val multiInstanceInvalidationService3: MultiInstanceInvalidationService =
                        serviceBinder.service
                    synchronized(multiInstanceInvalidationService3.c) {
                        // An unregistered sender ID is logged and dropped, so no client is
                        // notified.
                        val str2: String? = multiInstanceInvalidationService3.b[iReadInt3]
                        if (str2 == null) {
                            Log.w("ROOM", "Remote invalidation client ID not registered")
                        } else {
                            val iBeginBroadcast: Int =
                                multiInstanceInvalidationService3.c.beginBroadcast()
                            try {
                                for (i in 0..<iBeginBroadcast) {
                                    // The broadcast cookie is the client ID given at registration.
                                    val num: Int = multiInstanceInvalidationService3.c.getBroadcastCookie(i) as Int
                                    val str3: String? =
                                        multiInstanceInvalidationService3.b[num]
                                    // Only other clients registered under the same name are
                                    // notified. The sender itself is skipped.
                                    if (iReadInt3 != num && str2 == str3) {
                                        try {
                                            (multiInstanceInvalidationService3.c.getBroadcastItem(i) as InvalidationCallback).onInvalidated(
                                                arrayCreateStringArray
                                            )
                                        } catch (e: RemoteException) {
                                            // A failing remote callback is logged and the loop
                                            // carries on with the rest.
                                            Log.w("ROOM", "Error invoking a remote callback", e)
                                        }
                                    }
                                }
                            } finally {
                                // finishBroadcast must pair with beginBroadcast, so it runs even
                                // if the loop throws.
                                multiInstanceInvalidationService3.c.finishBroadcast()
                            }
                        }
                    }
                }

                else -> return super.onTransact(code, data, reply, flags)
            }
            return true
        }
    }
}
