/*
 * Defines the binder contract of the authorization service and implements both ends of it by hand.
 * AuthorizeStub decodes incoming transactions on the service side and forwards each one to its
 * AuthorizeBinder subclass, while AuthorizeProxy encodes the same calls for a remote binder. The
 * two sides agree only through the descriptor, the transaction codes and the order in which
 * arguments and results are written, so any change to these must be made on both sides. Every
 * proxy call is synchronous and returns either its result or a rethrown remote exception.
 */
package app.register2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralnoro.register.AuthorizeService.AuthorizeBinder;

import java.util.ArrayList;
import java.util.List;

public interface AuthorizeInterface extends IInterface {

	boolean checkRegistered(String packageName) throws RemoteException;

	String fetchKey(String packageName) throws RemoteException;

	ArrayList getAuthorizedApps() throws RemoteException;

	List<String> getBlockedApps(String packageName) throws RemoteException;

	String verify(String paramString1, String paramString2) throws RemoteException;

	static abstract class AuthorizeStub extends Binder implements AuthorizeInterface {
		/**
		 * The proxy writes this as the interface token and the stub checks it; AuthManager also
		 * uses it to look up a same-process implementation.
		 */
		private static final String DESCRIPTOR = "com.ralnoro.registerlib.IAuthorizeService";
		public static final int DEFAULT_CODE = 0;
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION; CODE_CONFIG has a stub case but no proxy
		 * method.
		 */
		private static final int CODE_CONFIG = IBinder.FIRST_CALL_TRANSACTION;
		private static final int CODE_FETCH_KEY = IBinder.FIRST_CALL_TRANSACTION + 1;
		private static final int CODE_VERIFY = IBinder.FIRST_CALL_TRANSACTION + 2;
		private static final int CODE_REGISTERED = IBinder.FIRST_CALL_TRANSACTION + 3;
		private static final int CODE_AU_APPS = IBinder.FIRST_CALL_TRANSACTION + 4;
		private static final int CODE_BL_APPS = IBinder.FIRST_CALL_TRANSACTION + 5;

		@Override
		public final IBinder asBinder() {
			return this;
		}

		@Override
		public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		    boolean res;
			// Only call transactions carry the interface token; system codes such as
			// INTERFACE_TRANSACTION are handled without the check.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)
    			data.enforceInterface(DESCRIPTOR);

			switch (code) {
    			case CODE_CONFIG: {
    				// Replies 1 when the service has a loaded config and 0 otherwise.
    				res = ((AuthorizeBinder)this).service.mConfig != null;
    				// writeNoException must come before the result so that the proxy's
    				// readException finds the status header.
    				reply.writeNoException();
    				reply.writeInt(res ? 1 : 0);
    				return true;
    			}

    			case CODE_FETCH_KEY: {
    			    String str1 = data.readString();
    			    String str = ((AuthorizeBinder)this).fetchKey(str1);
    				reply.writeNoException();
    				reply.writeString(str);
    				return true;
    			}

    			case CODE_VERIFY: {
    				String str = data.readString();
    				String str1 = data.readString();
    				str1 = ((AuthorizeBinder)this).verify(str, str1);
    				reply.writeNoException();
    				reply.writeString(str1);
    				return true;
    			}

    			case CODE_REGISTERED: {
    			    String str = data.readString();
    				res = ((AuthorizeBinder)this).checkRegistered(str);
    				reply.writeNoException();
    				reply.writeInt(res ? 1 : 0);
    				return true;
    			}

    			case CODE_AU_APPS: {
    			    ArrayList<String> arr = ((AuthorizeBinder)this).getAuthorizedApps();
    				reply.writeNoException();
    				reply.writeStringList(arr);
    				return true;
    			}

    			case CODE_BL_APPS: {
    			    String str = data.readString();
    			    List<String> arr = ((AuthorizeBinder)this).getBlockedApps(str);
    				reply.writeNoException();
    				reply.writeStringList(arr);
    				return true;
    			}

    			// Answers the descriptor query without running any service method.
    			case IBinder.INTERFACE_TRANSACTION : {
    				reply.writeString(DESCRIPTOR);
    				return true;
    			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side, used when the service lives in another process; remote must be set before
		 * any call, which AuthManager does right after construction.
		 */
		public static final class AuthorizeProxy implements AuthorizeInterface {
			public IBinder remote;

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final String fetchKey(String paramString) throws RemoteException {
			    Parcel data = Parcel.obtain();
			    Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(paramString);
					// Flags 0 make the call block until the service replies.
					remote.transact(CODE_FETCH_KEY, data, reply, 0);
					// Rethrows any exception the stub wrote, before the result is read.
					reply.readException();
					return reply.readString();
				} finally {
					// Parcels come from a shared pool and are returned in finally, on success and
					// failure alike.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean checkRegistered(String paramString) throws RemoteException {
			     Parcel data = Parcel.obtain();
			     Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(paramString);
					remote.transact(CODE_REGISTERED, data, reply, 0);
					reply.readException();
					// Booleans travel as an int; any nonzero value counts as true.
					int i = reply.readInt();
					return i != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String verify(String paramString1, String paramString2) throws RemoteException {
			    Parcel data = Parcel.obtain();
			    Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(paramString1);
					data.writeString(paramString2);
					remote.transact(CODE_VERIFY, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final ArrayList getAuthorizedApps() throws RemoteException {
			    Parcel data = Parcel.obtain();
			    Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(CODE_AU_APPS, data, reply, 0);
					reply.readException();
					// Builds a new list from the reply; a null list written by the stub comes back
					// as null.
					return reply.createStringArrayList();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final List<String> getBlockedApps(String paramString) throws RemoteException {
			    Parcel data = Parcel.obtain();
			    Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(paramString);
					remote.transact(CODE_BL_APPS, data, reply, 0);
					reply.readException();
					return reply.createStringArrayList();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
