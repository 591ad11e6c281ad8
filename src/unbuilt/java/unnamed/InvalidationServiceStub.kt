/*
 * Decodes Binder transactions for Room's multi-instance invalidation service and applies them to
 * the MultiInstanceInvalidationService reached through the concrete InvalidationServiceBinder.
 * Every read or write of the callback list, the client-name map and the ID counter happens inside
 * synchronized(callbackList), so registration, removal and broadcast never interleave. Callbacks
 * from another process are wrapped in InvalidationCallbackProxy, and in-process ones are used
 * directly.
 */
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.room.MultiInstanceInvalidationService

abstract class InvalidationServiceStub : Binder(), IMultiInstanceInvalidationService {
    init {
        // Attaching this stub under the descriptor makes queryLocalInterface on it return this
        // object for callers in the same process.
        attachInterface(this, IMultiInstanceInvalidationService.DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    // Transactions: 1 registers a callback, 2 unregisters it, 3 broadcasts invalidated tables.
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val descriptor: String = IMultiInstanceInvalidationService.DESCRIPTOR
        // Only the regular call range carries an interface token; the system codes, such as
        // INTERFACE_TRANSACTION, skip the check.
        if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(descriptor)
        }
        // Answers the system descriptor query by writing the descriptor into the reply.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply!!.writeString(descriptor)
            return true
        } else {
            when (code) {
                1 -> {
                    val binder: IBinder? = data.readStrongBinder()
                    var invalidationCallback: IMultiInstanceInvalidationCallback? = null
                    if (binder != null) {
                        val localInterface: android.os.IInterface? =
                            binder.queryLocalInterface(IMultiInstanceInvalidationCallback.DESCRIPTOR)
                        // A binder with no local callback implementation belongs to another
                        // process, so calls go through a proxy holding the remote binder.
                        if (localInterface == null || !(localInterface is IMultiInstanceInvalidationCallback)) {
                            val proxy = InvalidationCallbackProxy()
                            proxy.remote = binder
                            invalidationCallback = proxy
                        } else {
                            invalidationCallback = localInterface
                        }
                    }

                    val name: String? = data.readString()
                    // This cast requires the concrete subclass to be InvalidationServiceBinder;
                    // any other subclass throws ClassCastException here.
                    val serviceBinder: InvalidationServiceBinder = (this as InvalidationServiceBinder)
                    val newId: Int
                    val registeredCallback: IMultiInstanceInvalidationCallback =
                        invalidationCallback!!
                    // Stays 0 when the name is null or registration is refused, and that value is
                    // what the caller receives.
                    var clientId = 0
                    if (name != null) {
                        val service: MultiInstanceInvalidationService =
                            serviceBinder.service
                        synchronized(service.callbackList) {
                            // IDs are issued under the callback-list lock, for example maxClientId = 4 gives
                            // ID 5. If registration is refused, the counter is rolled back so the
                            // ID is not consumed.
                            newId = service.maxClientId + 1
                            service.maxClientId = newId
                            if (service.callbackList.register(
                                    registeredCallback, newId
                                )
                            ) {
                                // clientNames maps each client ID to its name, which broadcasts match on.
                                service.clientNames[newId] = name
                                clientId = newId
                            } else {
                                service.maxClientId -= 1
                            }
                        }
                    }
                    reply!!.writeNoException()
                    reply.writeInt(clientId)
                }

                2 -> {
                    val binder: IBinder? = data.readStrongBinder()
                    var invalidationCallback: IMultiInstanceInvalidationCallback? = null
                    if (binder != null) {
                        val localInterface: android.os.IInterface? =
                            binder.queryLocalInterface(IMultiInstanceInvalidationCallback.DESCRIPTOR)
                        if (localInterface == null || !(localInterface is IMultiInstanceInvalidationCallback)) {
                            val proxy = InvalidationCallbackProxy()
                            proxy.remote = binder
                            invalidationCallback = proxy
                        } else {
                            invalidationCallback = localInterface
                        }
                    }

                    val clientId: Int = data.readInt()
                    val serviceBinder: InvalidationServiceBinder = (this as InvalidationServiceBinder)
                    val unregisteredCallback: IMultiInstanceInvalidationCallback =
                        invalidationCallback!!
                    val service: MultiInstanceInvalidationService =
                        serviceBinder.service
                    synchronized(service.callbackList) {
                        service.callbackList.unregister(
                            unregisteredCallback
                        )
                        // The callback and the name entry are removed separately, the name by the
                        // ID the caller supplies.
                        service.clientNames.remove(clientId)
                    }
                    reply!!.writeNoException()
                }

                3 -> {
                    val senderId: Int = data.readInt()
                    val tables: Array<String> =
                        data.createStringArray()!!
                    val serviceBinder: InvalidationServiceBinder = (this as InvalidationServiceBinder)
                    val service: MultiInstanceInvalidationService =
                        serviceBinder.service
                    synchronized(service.callbackList) {
                        val senderName: String? = service.clientNames[senderId]
                        // A sender ID with no recorded name is logged and ignored, so nothing is
                        // broadcast for it.
                        if (senderName == null) {
                            Log.w("ROOM", "Remote invalidation client ID not registered")
                        } else {
                            val callbackCount: Int =
                                service.callbackList.beginBroadcast()
                            try {
                                for (i in 0..<callbackCount) {
                                    // The cookie is the client ID given to register in transaction
                                    // 1.
                                    val clientId: Int = service.callbackList.getBroadcastCookie(i) as Int
                                    val clientName: String? =
                                        service.clientNames[clientId]
                                    // Only other clients with the same name are notified; with
                                    // clients 1 and 2 named "a" and client 3 named "b", a
                                    // broadcast from 1 reaches only 2.
                                    if (senderId != clientId && senderName == clientName) {
                                        try {
                                            (service.callbackList.getBroadcastItem(i) as IMultiInstanceInvalidationCallback).onInvalidated(
                                                tables
                                            )
                                        } catch (e: RemoteException) {
                                            // Catching per callback keeps one failed client from
                                            // stopping delivery to the rest of the list.
                                            Log.w("ROOM", "Error invoking a remote callback", e)
                                        }
                                    }
                                }
                            } finally {
                                service.callbackList.finishBroadcast()
                            }
                        }
                    }
                }

                else -> return super.onTransact(code, data, reply, flags)
            }
            // Every handled code reports true; code 3 writes nothing to the reply.
            return true
        }
    }
}
