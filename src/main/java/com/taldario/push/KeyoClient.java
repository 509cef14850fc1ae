package com.taldario.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.taldario.push.listener.IConnectionListener;
import com.taldario.push.listener.IPushListener;
import com.taldario.push.pojo.OpenRequest;
import com.taldario.push.pojo.PushFinish;
import com.taldario.push.pojo.PushRequest;

/**
 * Keeps one TCP connection to the push server. The protocol is lines of UTF-8 text:
 * the client sends "CONNECT &lt;deviceKey&gt;" and "OPEN ..." (OpenRequest); the server sends
 * "PUSH ..." (PushRequest) and "FINISH ..." (PushFinish). A reader thread hands each server line
 * to the push listeners and reports the end of the connection to the connection listeners.
 */
public class KeyoClient {
	private final byte[] hostIp;
	private final int port;
	private final List<IPushListener> pushListeners = new CopyOnWriteArrayList<IPushListener>();
	private final List<IConnectionListener> connectionListeners = new CopyOnWriteArrayList<IConnectionListener>();
	private Socket socket;

	public KeyoClient(byte[] hostIp, int port) {
		this.hostIp = hostIp;
		this.port = port;
	}

	public void addPushListener(IPushListener l) {
		pushListeners.add(l);
	}

	public void removePushListener(IPushListener l) {
		pushListeners.remove(l);
	}

	public void addConnectionListener(IConnectionListener l) {
		connectionListeners.add(l);
	}

	public void removeConnectionListener(IConnectionListener l) {
		connectionListeners.remove(l);
	}

	/**
	 * Opens the connection and registers this device; does nothing while already connected.
	 */
	public synchronized void connect(String deviceKey) throws IOException {
		if (socket != null && !socket.isClosed())
			return;
		final Socket s = new Socket(InetAddress.getByAddress(hostIp), port);
		socket = s;
		try {
			writeLine(s, "CONNECT " + PushRequest.encode(deviceKey));
		} catch (IOException e) {
			s.close();
			throw e;
		}
		for (IConnectionListener l : connectionListeners)
			l.connected();
		Thread reader = new Thread("push-reader") {
			@Override
			public void run() {
				read(s);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void send(OpenRequest req) throws IOException {
		Socket s = socket;
		if (s == null || s.isClosed())
			throw new IOException("not connected");
		writeLine(s, req.toLine());
	}

	public synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void writeLine(Socket s, String line) throws IOException {
		OutputStream out = s.getOutputStream();
		synchronized (s) {
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
		}
	}

	private void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("PUSH ")) {
					PushRequest req = PushRequest.parse(line.substring(5));
					for (IPushListener l : pushListeners)
						l.receivePushRequest(req);
				} else if (line.startsWith("FINISH ")) {
					PushFinish finish = PushFinish.parse(line.substring(7));
					for (IPushListener l : pushListeners)
						l.receivePushFinish(finish);
				}
			}
		} catch (IOException e) {
			// the connection ended
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (IConnectionListener l : connectionListeners)
			l.disconnected();
	}
}
