package com.elvalia.pipserverstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the PIP frame server that PipOnlineLib downloads frames from. It serves, from a folder of
 * frames (one sub-folder a frame: conf.json, mask.png, shade.png, icon.png):
 * GET /frames.json - the frame ids as a JSON array; GET /ID/NAME - a file of frame ID.
 * Run by hand: java -cp target/classes com.elvalia.pipserverstub.FrameServer [port (8766)] [folder (stubs/frames)]
 * The app reads the address from the string pip_server_url (or the preference of that name).
 */
public class FrameServer implements HttpHandler {

	final File folder;
	final HttpServer server;

	/** Listens on 127.0.0.1:port (0: a free port) once started. */
	public FrameServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/frames.json")) {
			String[] ids = folder.list();
			Arrays.sort(ids);
			StringBuilder json = new StringBuilder("[");
			for (String id : ids)
				json.append(json.length() > 1 ? "," : "").append('"').append(id).append('"');
			body = json.append(']').toString().getBytes("UTF-8");
		} else {
			File file = new File(folder, path);
			if (!path.contains("..") && file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		FrameServer s = new FrameServer(new File(args.length > 1 ? args[1] : "stubs/frames"), args.length > 0 ? Integer.parseInt(args[0]) : 8766);
		s.start();
		System.out.println("Frame server on http://127.0.0.1:" + s.getPort() + "/");
	}
}
