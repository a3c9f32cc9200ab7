package com.beldavan.android.zombieblock.utility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Calls the game's web server. Where the system property zombieblock.server is set (for example
 * http://127.0.0.1:18080), it stands in for the scheme, host and port of the url given.
 */
public class RestWebServiceClient {

	public static final String SERVER = "zombieblock.server";

	private String url;

	public RestWebServiceClient(String url) {
		String server = System.getProperty(SERVER);
		this.url = (server == null) ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	/** Posts the pairs form-encoded to the url with methodName after it; null when the call fails. */
	public String webPost(String methodName, List<NameValuePair> params) {
		HttpPost post = new HttpPost(url + methodName);
		post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		return execute(post);
	}

	/** Sends the params as the query of the url with methodName after it; null when the call fails. */
	public String webGet(String methodName, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		return execute(new HttpGet(url + methodName + "?" + URLEncodedUtils.format(pairs, StandardCharsets.UTF_8)));
	}

	/**
	 * The server's urls are plain http. The client is given a connection manager for http alone,
	 * since Android's own older org.apache.http.conn.ssl classes break HttpClient's default one.
	 */
	private String execute(HttpUriRequest request) {
		try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build()) {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
