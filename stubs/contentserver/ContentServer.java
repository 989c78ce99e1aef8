package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stands in for the publisher's content server, which can't be had here. Answers the app's logon,
 * list, doc, content and notify URLs from a catalogue folder read at each request:
 * CATALOGUE/PUB/pub.properties, CATALOGUE/PUB/issues/FOLDER/issue.properties plus the issue's images,
 * CATALOGUE/PUB/attachments/attachments.properties plus the attachment files.
 * Each notify adds "pub/issue/deleted" (e.g. "1/103/true") to notifications.
 */
public class ContentServer
{
	public final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());
	private final File catalogue;
	private final HttpServer server;

	private ContentServer(File catalogue, int port) throws IOException
	{
		this.catalogue = catalogue;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ContentServer start(File catalogue, int port)
	{
		try
		{
			return new ContentServer(catalogue, port);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args)
	{
		ContentServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("Content server on http://127.0.0.1:" + s.port() + "/ serving " + args[0]);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String[] path = ex.getRequestURI().getPath().substring(1).split("/");
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try
		{
			if (path[0].equals("logon"))
				send(ex, 200, "^0^ok".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			else if (path[0].equals("list"))
				send(ex, 200, list(q.get("pub"), Integer.parseInt(q.getOrDefault("issue", "-1"))).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			else if (path[0].equals("notify"))
			{
				notifications.add(q.get("pub") + "/" + q.get("issue") + "/" + q.get("deleted"));
				send(ex, 200, "^0^ok".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			}
			else if (path[0].equals("doc") && path.length == 4)
				sendFile(ex, new File(catalogue, path[1] + "/issues/" + path[2] + "/" + path[3]));
			else if (path[0].equals("content") && path.length == 4
				&& path[3].equals(load(new File(catalogue, path[1] + "/attachments/attachments.properties")).getProperty(path[2] + ".file")))
				sendFile(ex, new File(catalogue, path[1] + "/attachments/" + path[3]));
			else
				send(ex, 404, new byte[0], "text/plain");
		}
		catch (Exception e)
		{
			send(ex, 404, new byte[0], "text/plain");
		}
	}

	private String list(String pub, int issue) throws IOException
	{
		File pubDir = new File(catalogue, pub == null ? "" : pub);
		if (pub == null || !new File(pubDir, "pub.properties").isFile())
			return "^-1^unknown publication^";
		StringBuilder sb = new StringBuilder();
		sb.append("<pub><id>").append(pub).append("</id><name>").append(load(new File(pubDir, "pub.properties")).getProperty("name")).append("</name>\n");
		File[] folders = new File(pubDir, "issues").listFiles(File::isDirectory);
		Arrays.sort(folders);
		for (File f : folders)
		{
			Properties p = load(new File(f, "issue.properties"));
			if (issue != -1 && issue != Integer.parseInt(p.getProperty("id")))
				continue;
			sb.append("<issue>");
			for (String k : new String[] { "id", "name", "version", "status", "productid", "date" })
				sb.append(tag(k, p.getProperty(k)));
			sb.append(tag("path", f.getName()));
			for (String k : new String[] { "readerversion", "metadata", "pages" })
				sb.append(tag(k, p.getProperty(k)));
			sb.append("</issue>\n");
		}
		sb.append("<attachments>");
		Properties a = load(new File(pubDir, "attachments/attachments.properties"));
		TreeMap<Integer, String> ids = new TreeMap<Integer, String>();
		for (String k : a.stringPropertyNames())
			ids.put(Integer.parseInt(k.substring(0, k.indexOf('.'))), k.substring(0, k.indexOf('.')));
		for (String id : ids.values())
			sb.append("<attachment>").append(tag("id", id)).append(tag("version", a.getProperty(id + ".version")))
				.append(tag("filename", a.getProperty(id + ".file"))).append(tag("expirable", a.getProperty(id + ".expirable")))
				.append("</attachment>");
		sb.append("</attachments>\n</pub>");
		return sb.toString();
	}

	private static String tag(String name, String value)
	{
		return "<" + name + ">" + value + "</" + name + ">";
	}

	private static Properties load(File f) throws IOException
	{
		Properties p = new Properties();
		if (f.isFile())
		{
			try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))
			{
				p.load(r);
			}
		}
		return p;
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
		{
			for (String kv : raw.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException
	{
		if (!f.isFile())
		{
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		send(ex, 200, Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
