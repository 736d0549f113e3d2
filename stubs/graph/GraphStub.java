/*
 * Stand-in for the Graph server, which can't be had here. A small HTTP server on 127.0.0.1 that
 * answers the Graph calls the app makes, each computed from what it holds in memory: the users,
 * posts, likes and comments of a feed file, seeded at start. It also serves the image files in
 * the folder "images" beside that file. A call without the token it was started with gets the
 * Graph's OAuthException error.
 */
package graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request from the maps the constructor seeds. Picture paths are served from the
 * images folder without a token, and every other path needs the token. Likes change in place as
 * calls come in, and each answer is rebuilt from the maps.
 */
public class GraphStub
{
	private final HttpServer server;
	private final String token;
	private final String me;
	private final JSONObject users;
	private final File images;
	private final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();

	/**
	 * The feed file: {"me": user id, "users": {id: {"name", "picture", "cover"}}, "posts": [{"id",
	 * "from": user id, "to": [user ids], "place": name, "picture": image file, "likes": [user ids],
	 * "comments": [{"from", "message", "created_time"}], and the Graph's own fields as they are}]}.
	 */
	public GraphStub(File feed, String token) throws IOException, JSONException
	{
		JSONObject data = new JSONObject(new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8));
		this.token = token;
		me = data.getString("me");
		users = data.getJSONObject("users");
		images = new File(feed.getAbsoluteFile().getParentFile(), "images");
		JSONArray list = data.getJSONArray("posts");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject post = list.getJSONObject(i);
			posts.put(post.getString("id"), post);
			List<String> postLikes = new ArrayList<String>();
			JSONArray ids = post.optJSONArray("likes");
			for (int j = 0; ids != null && j < ids.length(); j++)
				postLikes.add(ids.getString(j));
			likes.put(post.getString("id"), postLikes);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> handle(exchange));
		server.start();
	}

	public String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length == 2 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		try
		{
			// Pictures are public, as on the Graph.
			if (path.length == 2 && path[0].equals("images"))
				sendFile(exchange, new File(images, path[1]));
			else if (path.length == 2 && path[1].equals("picture") && users.has(path[0]))
				sendFile(exchange, new File(images, users.getJSONObject(path[0]).getString("picture")));
			else if (!token.equals(query.get("access_token")))
				send(exchange, 400, error("OAuthException", 190, "Invalid OAuth access token."));
			else
				answer(exchange, path, query);
		}
		catch (JSONException e)
		{
			send(exchange, 500, error("GraphMethodException", 1, e.getMessage()));
		}
	}

	private void answer(HttpExchange exchange, String[] path, Map<String, String> query) throws IOException, JSONException
	{
		if (path.length == 2 && path[0].equals("me") && path[1].equals("home"))
			send(exchange, 200, home().toString());
		else if (path.length == 1 && users.has(path[0]))
			send(exchange, 200, user(path[0], "cover".equals(query.get("fields"))).toString());
		else if (path.length == 2 && path[1].equals("likes") && posts.containsKey(path[0]))
			likes(exchange, path[0], query);
		else if (path.length == 2 && path[1].equals("comments") && posts.containsKey(path[0]))
			send(exchange, 200, comments(path[0], query.containsKey("summary")).toString());
		else
			send(exchange, 400, error("GraphMethodException", 100, "Unsupported get request."));
	}

	private JSONObject home() throws JSONException
	{
		JSONArray data = new JSONArray();
		for (JSONObject post : posts.values())
		{
			JSONObject out = new JSONObject(post.toString());
			out.remove("likes");
			out.remove("comments");
			out.put("from", user(post.getString("from"), false));
			JSONArray to = post.optJSONArray("to");
			if (to != null)
			{
				JSONArray toData = new JSONArray();
				for (int i = 0; i < to.length(); i++)
					toData.put(user(to.getString(i), false));
				out.put("to", new JSONObject().put("data", toData));
			}
			if (post.has("place"))
				out.put("place", new JSONObject().put("name", post.getString("place")));
			if (post.has("picture"))
				out.put("picture", base() + "images/" + post.getString("picture"));
			out.put("user_likes", likes.get(post.getString("id")).contains(me));
			data.put(out);
		}
		return new JSONObject().put("data", data);
	}

	private JSONObject user(String id, boolean withCover) throws JSONException
	{
		JSONObject user = users.getJSONObject(id);
		JSONObject out = new JSONObject().put("id", id).put("name", user.getString("name"));
		if (withCover && user.has("cover"))
			out.put("cover", new JSONObject().put("source", base() + "images/" + user.getString("cover")));
		return out;
	}

	/** method=post likes the post as the token's user, method=delete unlikes it; else the likes. */
	private void likes(HttpExchange exchange, String postId, Map<String, String> query) throws IOException, JSONException
	{
		List<String> postLikes = likes.get(postId);
		String method = query.get("method");
		// Only the method parameter is read, never the HTTP verb, so a real POST without that
		// parameter just lists the likes, unlike the Graph, which acts on the verb.
		if ("post".equals(method) || "delete".equals(method))
		{
			postLikes.remove(me);
			if (method.equals("post"))
				postLikes.add(me);
			send(exchange, 200, "true");
			return;
		}
		JSONArray data = new JSONArray();
		for (String id : postLikes)
			data.put(user(id, false));
		send(exchange, 200, withSummary(data, query.containsKey("summary")).toString());
	}

	private JSONObject comments(String postId, boolean summary) throws JSONException
	{
		JSONArray comments = posts.get(postId).optJSONArray("comments");
		JSONArray data = new JSONArray();
		for (int i = 0; comments != null && i < comments.length(); i++)
		{
			JSONObject comment = comments.getJSONObject(i);
			data.put(new JSONObject().put("id", postId + "_" + (i + 1)).put("from", user(comment.getString("from"), false))
					.put("message", comment.getString("message")).put("created_time", comment.getString("created_time")));
		}
		return withSummary(data, summary);
	}

	private static JSONObject withSummary(JSONArray data, boolean summary) throws JSONException
	{
		// Lists always come back whole, with no paging object and any limit ignored, unlike the
		// Graph, which pages them.
		JSONObject out = new JSONObject().put("data", data);
		if (summary)
			out.put("summary", new JSONObject().put("total_count", data.length()));
		return out;
	}

	private static String error(String type, int code, String message)
	{
		try
		{
			return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code)).toString();
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException
	{
		if (!file.isFile())
		{
			send(exchange, 404, error("GraphMethodException", 100, "No such picture."));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
