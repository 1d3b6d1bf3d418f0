package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The game player service's interface (IGamePlayerService): which game runs, the player's process, and stopping it.
 * Stub is the service's side; Stub.Proxy calls a service in another process through its binder.
 */
public interface PermissionHelper extends IInterface {
    String getPackageName() throws RemoteException;

    void stop() throws RemoteException;

    int getPid() throws RemoteException;

    abstract class Stub extends Binder implements PermissionHelper {
        static final String DESCRIPTOR = "com.ralnoro.zalvovex.iwawainstant.IGamePlayerService";
        static final int GET_PACKAGE_NAME = FIRST_CALL_TRANSACTION;
        static final int STOP = FIRST_CALL_TRANSACTION + 1;
        static final int GET_PID = FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < GET_PACKAGE_NAME || code > GET_PID) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == GET_PACKAGE_NAME) {
                String name = getPackageName();
                reply.writeNoException();
                reply.writeString(name);
            } else if (code == STOP) {
                stop();
                reply.writeNoException();
            } else {
                int pid = getPid();
                reply.writeNoException();
                reply.writeInt(pid);
            }
            return true;
        }

        public static class Proxy implements PermissionHelper {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String getPackageName() throws RemoteException {
                Parcel reply = call(GET_PACKAGE_NAME);
                String name = reply.readString();
                reply.recycle();
                return name;
            }

            @Override
            public void stop() throws RemoteException {
                call(STOP).recycle();
            }

            @Override
            public int getPid() throws RemoteException {
                Parcel reply = call(GET_PID);
                int pid = reply.readInt();
                reply.recycle();
                return pid;
            }
        }
    }
}
