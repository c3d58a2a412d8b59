// 应用服务器的替身：ConstantParam.BASE_URL上的HTTP服务器，保存每个用户上传的token
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dorvatra.shangrao.constant.ConstantParam;

public class AppServer {
	public static final Map<String, String> tokens = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		URI uri = URI.create(ConstantParam.BASE_URL);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/uploadtoken", exchange -> {
			Map<String, String> params = new HashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			String uid = params.getOrDefault("user_id", ""), token = params.getOrDefault("token", "");
			String answer = "{\"code\":101,\"msg\":\"no user_id or token\"}";
			if (!uid.isEmpty() && !token.isEmpty()) {
				tokens.put(uid, token);
				System.out.println("server: token " + token + " for user " + uid);
				answer = "{\"code\":100}";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}
}
