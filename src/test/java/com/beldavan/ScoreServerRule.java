package com.beldavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldavan.android.zombieblock.utility.RestWebServiceClient;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;

import org.junit.rules.ExternalResource;

import zombieblockweb.ScoreServer;

/** Runs the score server stand-in on a free port and points the app's server setting at it. */
public class ScoreServerRule extends ExternalResource {

	private HttpServer server;

	@Override
	protected void before() throws Exception {
		server = ScoreServer.start(0);
		System.setProperty(RestWebServiceClient.SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	protected void after() {
		stop();
		System.clearProperty(RestWebServiceClient.SERVER);
	}

	/** Stops the server; the setting stays, so calls fail as with the server down. */
	public void stop() {
		server.stop(0);
	}

	public RestWebServiceClient client(String service) {
		return new RestWebServiceClient("http://localhost/zombieblockweb/" + service);
	}

	/** Whether the server holds a purchase of mines for the device. */
	public boolean minesPurchased(String device) {
		return client("purchased_product_list.rs").webPost("", List.of(new BasicNameValuePair("device_id", device))).contains("\"mine\"");
	}

	/** Runs the main looper's work, posted from other threads too, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
