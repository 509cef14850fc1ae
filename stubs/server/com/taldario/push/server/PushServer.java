/*
 * Stand-in for the push server (which can't be had): a small working replacement on the JDK.
 * It speaks the line protocol of com.taldario.push.KeyoClient over TCP: a device sends
 * "CONNECT <key>" and "OPEN <key> <id,id>"; the server sends "PUSH id=content&id=content" and
 * "FINISH id,id" (all parts URL-encoded UTF-8). Start it on the port of the app's push_port string
 * (push_host points at this machine); tests push messages with push(...) and read what was opened.
 */
package com.taldario.push.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
	private final ServerSocket server;
	/** Connected devices by key. */
	private final Map<String, Socket> devices = new ConcurrentHashMap<String, Socket>();
	/** "key:id" for each message a device said it opened. */
	private final List<String> opened = Collections.synchronizedList(new ArrayList<String>());

	public PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "push-server");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public boolean isConnected(String deviceKey) {
		return devices.containsKey(deviceKey);
	}

	public List<String> getOpened() {
		return new ArrayList<String>(opened);
	}

	/** Sends one message to a connected device; false when the device is not connected. */
	public boolean push(String deviceKey, String messageId, String content) {
		return send(deviceKey, "PUSH " + enc(messageId) + "=" + enc(content));
	}

	/** Tells a connected device that these messages are finished. */
	public boolean finish(String deviceKey, String... messageIds) {
		StringBuilder sb = new StringBuilder();
		for (String id : messageIds)
			sb.append(sb.length() > 0 ? "," : "").append(enc(id));
		return send(deviceKey, "FINISH " + sb);
	}

	public void close() throws IOException {
		server.close();
		for (Socket s : devices.values())
			s.close();
	}

	private boolean send(String deviceKey, String line) {
		Socket s = devices.get(deviceKey);
		if (s == null)
			return false;
		try {
			OutputStream out = s.getOutputStream();
			synchronized (s) {
				out.write((line + "\n").getBytes("UTF-8"));
				out.flush();
			}
			return true;
		} catch (IOException e) {
			devices.remove(deviceKey);
			return false;
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "push-device");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String key = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts[0].equals("CONNECT") && parts.length == 2) {
					key = dec(parts[1]);
					devices.put(key, s);
				} else if (parts[0].equals("OPEN") && parts.length == 3) {
					for (String id : parts[2].split(","))
						opened.add(dec(parts[1]) + ":" + dec(id));
				}
			}
		} catch (IOException e) {
			// the device went away
		}
		if (key != null)
			devices.remove(key, s);
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
