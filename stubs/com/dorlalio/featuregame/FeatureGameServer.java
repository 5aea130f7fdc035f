/*
 * Stand-in for the feature-game server (not rebuilt): an HTTP server on loopback that parses each
 * click request posted to it, keeps it, and answers OK.
 */
package com.dorlalio.featuregame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeatureGameServer {
	public final List<Featuregame.FeatrueGameClickRequest> clicks =
			new CopyOnWriteArrayList<Featuregame.FeatrueGameClickRequest>();
	private final HttpServer server;

	public FeatureGameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Featuregame.FeatrueGameClickRequest click =
						Featuregame.FeatrueGameClickRequest.parseFrom(exchange.getRequestBody());
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
				clicks.add(click);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/featuregame/click";
	}

	public void stop() {
		server.stop(0);
	}
}
