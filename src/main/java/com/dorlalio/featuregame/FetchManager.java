package com.dorlalio.featuregame;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts requests to the feature-game server.
 */
public class FetchManager {
	/**
	 * The feature-game server's address; this machine unless set otherwise.
	 */
	public static String serverUrl = "http://localhost:8080/featuregame/click";

	/**
	 * Throws when the server can't be reached or doesn't answer with success.
	 */
	public static void connect(Featuregame.FeatrueGameClickRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-protobuf");
			OutputStream out = connection.getOutputStream();
			request.writeTo(out);
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("Feature-game server answered " + code);
			}
		} finally {
			connection.disconnect();
		}
	}
}
