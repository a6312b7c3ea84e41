/*
 * Abstract base for one socket connection under an ORB, usable as either the accepting or the
 * dialing end. On the server side the constructor takes an accepted socket, opens its streams and
 * binds them to a new ORBConnection; activateServer then registers a key in the ConnectionTable
 * and hands the connection to the ReaderPool. On the client side the constructor only records the
 * target from a Profile and resolves a local bind address, and connect() later opens the socket,
 * binds the streams and registers with the ReaderPool, retrying some socket failures.
 * removeConnection undoes both registrations and closes the streams and socket, while subclasses
 * supply key creation, socket creation and connection data.
 */
package com.ibm.CORBA.transport;

import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.ORBForTransports;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.MinorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.StringTokenizer;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;

public abstract class TransportConnectionBase implements TransportConnection {
	/**
	 * Retry limit for connect(): numTries runs from 0 and the loop throws once a failure finds
	 * numTries equal to 5, so at most 6 socket attempts are made, and only while table.cleanUp()
	 * keeps returning true.
	 */
	private int MAX_SOCKET_RETRIES = 5;
	
	private Socket socket = null;
	private ConnectionKey key = null;
	private ORBConnection conn = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private ReaderPool readerPool = null;
	private ConnectionTable table = null;
	private Object readerHandle = null; 
	private ORBForTransports orbForTransports = null;
	
	private String remoteHostName = null;
	private int remotePort = 0;
	private String remoteHost = null;
	private String localHostName = null;
	/**
	 * -1 means not yet read; getLocalPort fills it lazily from the socket.
	 */
	private int localPort = -1;
	private String localHost = null;
	private InetAddress localInetAddress = null;

	private static final String DEFAULT_LOCAL_HOST = "127.0.0.1";
	private static final String DEFAULT_LOCAL_HOST_NAME = "localHost";

	private static final String thisClassName=TransportConnectionBase.class.getName();

	/**
	 * Any failure here is logged and the socket closed so the peer does not block; the exception
	 * is not propagated, so the object can exist with conn or the streams unset.
	 */
	protected TransportConnectionBase(ConnectionTable table, 
									  Socket inputSocket,
									  ReaderPool readerPool,
									  ORBForTransports orbForTransports) {

		if(ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "<init> (server-side):157", 
					"Server-side constructor, socket=" + inputSocket);
		}

		try {
			this.table = table;
			this.socket = inputSocket;
			this.readerPool = readerPool;
			this.orbForTransports = orbForTransports;

			//Note: if construction successful, the Connection must activate the readers
			getIOStreams();
			
			// needed to construct the key
			remoteHostName = inputSocket.getInetAddress().getHostName();
			// The remote name and port are later passed to createKey by activateServer.
			remotePort = inputSocket.getPort();

			//create the ORBConnection
			conn = orbForTransports.createORBConnectionForServer();
			conn.setStreams(inputStream, outputStream, this);

		} catch (Exception ex) {
			ORBRas.orbTrcLogger.exception(4104L, this,"<init> (server-side):188",ex);

			//attempt to close the socket so the client side will not block
			try {
				inputSocket.close();
			} catch (Exception trash) {
				if(ORBRas.isTrcLogging) {
					ORBRas.orbTrcLogger.trace(8208L, this, "<init> (server-side):197", 
							trash.toString());
				}
			}
		}

		if(ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "<init> (server-side):206");
		}
	}

	/**
	 * No socket is opened here; connect() must be called to establish it.
	 */
	protected TransportConnectionBase(ORBForTransports orbForTransports, 
									  ConnectionTable table,
									  ConnectionKey key,  
									  ORBConnection conn,
									  ReaderPool readerPool,
									  Profile p) {

		if (ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L,
					this,
					"<init> (client-side):247",
					"Client-side constructor, ConnectionKey=" + key);
		}

		this.orbForTransports= orbForTransports;

		this.table = table;
		this.key = key;
		this.conn = conn;
		this.readerPool = readerPool;
		this.remoteHostName = p.getHost();
		this.remotePort= p.getPort();
		// Resolved once per ORB and shared through the ORB's transport data.
		this.localInetAddress = getLocalInetAddress();

		if(ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "<init> (client-side):268",
					"localHost=" + localInetAddress);
		}
	}

	/**
	 * Looks in order at the ORB's cached transport data, the com.ibm.CORBA.LocalHost property,
	 * then InetAddress.getLocalHost(); if all fail, the loopback literals fill localHost and
	 * localHostName and null is returned.
	 */
	private InetAddress getLocalInetAddress() {
		InetAddress localInetAddress = null;
		Object localData = orbForTransports.getTransportData();
		if (localData == null) {
			localHost = orbForTransports.getProperty("com.ibm.CORBA.LocalHost");
			if (localHost != null && localHost.length()>0) {
				try {
					localInetAddress = InetAddress.getByName(localHost);
				} catch (UnknownHostException ignore) {
					if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exception(8200L,this,"getLocalInetAddress:295", ignore);
				}
			}
			if (localInetAddress == null) {
				// No luck getting the local InetAddress from the property ... look for a default.
				localInetAddress = getDefaultLocalInetAddress();
			}
			if (localInetAddress == null) {
				localHost = DEFAULT_LOCAL_HOST;
				localHostName = DEFAULT_LOCAL_HOST_NAME;
			} else {
				localHost = localInetAddress.getHostAddress();
				localHostName = localInetAddress.getHostName();
			}
			// A null result is stored too, so the next connection finds no cached data and repeats
			// the whole lookup.
			orbForTransports.setTransportData(localInetAddress);
		} else {
			// On this path localHost and localHostName stay null, so getLocalHost and
			// getLocalHostName derive them from the socket instead.
			localInetAddress = (InetAddress) localData;
		}
		return localInetAddress;
	}

	private static InetAddress defaultLocalInetAddress = null;
	private static boolean gotDefaultLocalInetAddress = false;
	/**
	 * Lazy one-time lookup guarded by a class lock; the flag is set in finally, so a failed
	 * getLocalHost also counts as done and null is returned from then on.
	 */
	private static InetAddress getDefaultLocalInetAddress() {
		if (!gotDefaultLocalInetAddress) {
			try {
				synchronized (TransportConnectionBase.class) {
					if (!gotDefaultLocalInetAddress) 
						defaultLocalInetAddress = InetAddress.getLocalHost();
				}
			} catch (UnknownHostException ignore) {
				if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exception(8200L,thisClassName,"getDefaultLocalInetAddress:344",ignore);
			} finally {
				gotDefaultLocalInetAddress = true;
			}
		}
		return defaultLocalInetAddress;
	}

	/**
	 * IOException from either stream call surfaces as a TRANSIENT with minor code
	 * CONNECT_FAILURE_4 and COMPLETED_NO.
	 */
	private void getIOStreams() {
		try {
			// obtain the socket streams with privileges
			AccessController.doPrivileged(
					new PrivilegedExceptionAction(){
						public Object run() 
						throws IOException{
							inputStream = socket.getInputStream();
							outputStream = socket.getOutputStream();
							return null;
						}                  
					}
			);
		} catch (PrivilegedActionException pae) {
			Exception e = pae.getException();
			ORBRas.orbTrcLogger.exception(4104L, this,"getIOStreams:382",e);
			throw new TRANSIENT(e.getMessage() + ":socket=" + socket, MinorCodes.CONNECT_FAILURE_4, CompletionStatus.COMPLETED_NO);
		}
	}

	public final void connect() {
		int numTries = 0;
		do {
			try {
				// With no resolved local address the two-argument createSocket is used, otherwise
				// the subclass may bind to localInetAddress.
				if (localInetAddress == null) {
					socket = createSocket(remoteHostName, remotePort);
				} else {
					socket = createSocket(remoteHostName, remotePort, localInetAddress);
				}
				if(ORBRas.isTrcLogging) {
					ORBRas.orbTrcLogger.trace(4112L, this, "connect:417",
							"Client side constructor, successfully created a new " + socket);
				}

				// Keep-alive and no-delay are best effort; a failure leaves the socket with
				// default options.
				try {
					socket.setKeepAlive(true);
					socket.setTcpNoDelay(true);

				} catch (Exception ex) {
					if(ORBRas.isTrcLogging) {
						ORBRas.orbTrcLogger.trace(8208L, this, "connect:432", ex.toString());
					}
					// use default socket configuration on failure
				}

				// construct the streams
				getIOStreams();

				// do streams work and make sure client side initialises.
				conn.setStreams(inputStream, outputStream, this);

				// add it to the readerpool. Client-side is ready
				readerHandle = readerPool.addConnection(conn);

				break; // the connection was established
			} catch (SocketException ioe) {
				// A ConnectException is logged only when tracing is on; every other socket
				// exception is always logged.
				if(ORBRas.isTrcLogging || !(ioe instanceof ConnectException)) {
					ORBRas.orbTrcLogger.exception(4104L, this,"connect:448",ioe);
				}
				// These errors end the attempt at once: the key is dropped from the table, the
				// ORBConnection aborted, and TRANSIENT CONNECT_FAILURE_1 thrown.
				if (ioe instanceof BindException || ioe instanceof ConnectException 
						|| ioe instanceof NoRouteToHostException) {
					// these failures are not retried
					table.removeConnection(key);
					conn.abortConnection();
					throw new TRANSIENT(ioe.getMessage() + ":host=" + remoteHostName + ",port=" + remotePort, MinorCodes.CONNECT_FAILURE_1, CompletionStatus.COMPLETED_NO);
				} else if (numTries != MAX_SOCKET_RETRIES && table.cleanUp()) {
					numTries++;
					continue;
				} else {
					// retries exhausted => connection is not set up
					table.removeConnection(key);
					conn.abortConnection();
					throw new TRANSIENT(ioe.getMessage() + ":host=" + remoteHostName + ",port=" + remotePort, MinorCodes.CONNECT_FAILURE_2, CompletionStatus.COMPLETED_NO);
				}
			} catch (Exception ex) {
				// Catches everything else, including the TRANSIENT from getIOStreams;
				// SystemExceptions are rethrown unchanged after cleanup, others are wrapped as
				// CONNECT_FAILURE_3.
				ORBRas.orbTrcLogger.exception(4104L, this,"connect:481",ex);
				// connection is not set up

				table.removeConnection(key);
				conn.abortConnection();
				if (ex instanceof SystemException) {
					throw (SystemException)ex;
				} 
				throw new TRANSIENT(ex.getMessage() + ":host=" + remoteHostName + ",port=" + remotePort, MinorCodes.CONNECT_FAILURE_3, CompletionStatus.COMPLETED_NO);
			}
		} while (true);
	}

	/**
	 * Unregisters from the table and the reader pool before closing, and clears readerHandle so
	 * the stale handle is not reused.
	 */
	public void removeConnection() {
		if(ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.entry(4100L, this, "removeConnection:514", 
					"removing connection for " + socket);
		}
		
		// blow the connection out of the Connection Table
		table.removeConnection(key);

		//remove this connection from the readerpool's table and the offending handle.
		readerPool.removeConnection(conn, readerHandle);
		readerHandle = null;

		try {
			//close streams and the socket
			inputStream.close();
			outputStream.close();
			socket.close();
		} catch (Exception ex) {
			if(ORBRas.isTrcLogging) {
				ORBRas.orbTrcLogger.trace(4104L,this, "removeConnection:540",ex.toString());
			}
			// errors while closing are ignored
		}
		if(ORBRas.isTrcLogging) {
			ORBRas.orbTrcLogger.exit(4100L, this, "removeConnection:548");
		}
	}

	
	/**
	 * Server-side counterpart of connect(); needs the constructor to have set conn and the remote
	 * name and port, since the key is built from them here.
	 */
	protected void activateServer() {
		key = createKey(remoteHostName, remotePort);
		//register a [ConnectionKey, ORBConnection] with the ConnectionTable
		table.addConnection(key, conn);

		// check the number of entries in the table
		table.checkConnectionTable();

		readerHandle = readerPool.addConnection(conn);
	}

	private String theParameterString = null;
	
	/**
	 * Built once and cached; for a subclass pkg.TcpConnection the last dotted token gives
	 * "TcpConnection[addr=…,port=…,local=…]". If first called before a socket exists, addr stays
	 * null and local -1 in the cached string.
	 */
	public String getConnectionParameterString() {
		if (theParameterString == null) {
			StringTokenizer nameTokens  = new StringTokenizer(this.getClass().getName(), ".");
			String simpleName = "";
			while (nameTokens.hasMoreTokens()) {
				simpleName = nameTokens.nextToken();
			}
			theParameterString = simpleName + "[addr=" + this.getRemoteHost() + ",port=" + this.getRemotePort() + ",local=" + this.getLocalPort() + "]";
		}
		return theParameterString;
	}

	public String toString() {
		return this.getClass().getName()
		+ '@'
		+ Integer.toHexString(this.hashCode())
		+ " socket="
		+ this.socket
		+ " key="
		+ this.key;
	}

	/**
	 * Called by activateServer to build the table key from the peer's host name and port.
	 */
	public abstract ConnectionKey createKey(String host, int port);

	
	/**
	 * Default implementation that ignores the local address.
	 * 
	 * @param host
	 * @param port
	 * @param localAddress 
	 * @return the created socket
	 * @throws Exception
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress) throws Exception {
		// default implementation calls createSocket(String host, int port)
		if(ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this, "createSocket:646", 
            "createSocket(String host, int port, InetAddress localInetAddress) is not implemented by this transport. Ignoring the value localInetAddress=" + localAddress);
        }
		// The local address is dropped; transports wanting a bound local address override this
		// method.
		return createSocket(host, port);
	};
	
	/**
	 * Used by connect() when no local address was resolved, and by the default three-argument
	 * overload.
	 */
	public abstract Socket createSocket(String host, int port) throws Exception;

	/**
	 * Each subclass defines what connection data it exposes.
	 */
	public abstract Object getConnectionData();

	public ORBForTransports getORBForTransports() {
		return orbForTransports;
	}

	public Socket getSocket() {
		return socket;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getRemoteHost() {
		// Cached on first call once a socket exists; returns null before that.
		if (remoteHost == null && socket != null) {
			remoteHost = socket.getInetAddress().getHostAddress();
		}
		return remoteHost;
	}

	public String getRemoteHostName() {
		return remoteHostName;
	}

	public int getLocalPort() {
		// On the client side this stays -1 until connect() has created the socket.
		if (localPort < 0 && socket != null) {
			localPort = socket.getLocalPort();
		}
		return localPort;
	}

	public String getLocalHost() {
		// With no socket the default is returned without caching, so a later call after connect()
		// can still read the real address.
		if (localHost == null) {
			if (socket == null) {
				return DEFAULT_LOCAL_HOST;
			} else {
				localHost = socket.getLocalAddress().getHostAddress();
			}
		}
		return localHost;
	}

	public String getLocalHostName() {
		// Any Throwable from the name lookup, or a null name, falls back to the default name,
		// which is then cached.
		if (localHostName == null) {
			if (socket == null) {
				return DEFAULT_LOCAL_HOST_NAME;
			} else {
				try {
					localHostName = socket.getLocalAddress().getHostName();
				} catch (Throwable ignore) {
					localHostName = DEFAULT_LOCAL_HOST_NAME;
				}
				if (localHostName == null) localHostName = DEFAULT_LOCAL_HOST_NAME;
			}
		}
		return localHostName;
	}

	/**
	 * Hook for subclasses; the base class does no work before a write.
	 */
	public void preWrite(boolean includeContext) {
		// default implementation does nothing pre-write
	}

	/**
	 * Hook for subclasses; the base class does no work before a reply.
	 */
	public void preReply() {
		// default implementation does nothing pre-reply
	}
}
