// Stand-in for the managed-care web service and the local secure-mail proxy in front of it: a small
// HTTP server that answers from data files, taking requests in proxy form (absolute URI) and origin
// form under any base path.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * <pre>
 * java -cp stubs.jar standin.McService [--port 5016] INSURANTS.xml FAVORITES.xml PPO.xml
 * </pre>
 * 
 * …/mcinsurants: the insurants of the file (re-read on each request); all without query, those
 * matching every parameter given with lastname and birthdate, else a bad request (400) with an
 * mcstatus of those matching what was given. …/providers/favorites and …/providers/ppo: the
 * providers of the two other files. Anything else: 404.
 */
public class McService {
	private final HttpServer server;
	private final File insurants, favorites, ppo;

	public McService(int port, File insurants, File favorites, File ppo) throws IOException{
		this.insurants = insurants;
		this.favorites = favorites;
		this.ppo = ppo;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort(){
		return server.getAddress().getPort();
	}

	public void stop(){
		server.stop(0);
	}

	public static void main(String[] args) throws IOException{
		int port = 5016;
		int first = 0;
		if (args.length > 0 && args[0].equals("--port")) {
			port = Integer.parseInt(args[1]);
			first = 2;
		}
		McService service =
			new McService(port, new File(args[first]), new File(args[first + 1]), new File(args[first + 2]));
		System.out.println("Managed-care service stand-in on port " + service.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException{
		String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
		try {
			Document answer;
			if (path.endsWith("/mcinsurants")) {
				answer = insurants(query(exchange.getRequestURI().getRawQuery()));
			} else if (path.endsWith("/providers/favorites")) {
				answer = read(favorites);
			} else if (path.endsWith("/providers/ppo")) {
				answer = read(ppo);
			} else {
				send(exchange, 404, "Not found: " + path);
				return;
			}
			StringWriter xml = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer),
				new StreamResult(xml));
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			send(exchange, answer.getDocumentElement().getTagName().equals("mcstatus") ? 400 : 200, xml.toString());
		} catch (Exception e) {
			send(exchange, 500, e.toString());
		}
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String rawQuery){
		Map<String, String> ret = new HashMap<>();
		if (rawQuery != null && !rawQuery.isEmpty()) {
			for (String pair : rawQuery.split("&")) {
				String[] parts = pair.split("=", 2);
				ret.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return ret;
	}

	private static Document read(File file) throws Exception{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private Document insurants(Map<String, String> query) throws Exception{
		Document all = read(insurants);
		boolean complete = query.isEmpty() || (query.containsKey("lastname") && query.containsKey("birthdate"));
		Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = answer.createElement(complete ? "mcinsurants" : "mcstatus");
		answer.appendChild(root);
		NodeList insurantList = all.getDocumentElement().getElementsByTagName("mcinsurant");
		for (int i = 0; i < insurantList.getLength(); i++) {
			Element insurant = (Element) insurantList.item(i);
			if (matches(insurant, query)) {
				root.appendChild(answer.importNode(insurant, true));
			}
		}
		return answer;
	}

	/** Names ignoring case, the other fields as sent. */
	private static boolean matches(Element insurant, Map<String, String> query){
		for (Map.Entry<String, String> parameter : query.entrySet()) {
			NodeList field = insurant.getElementsByTagName(parameter.getKey());
			String value = field.getLength() == 0 ? "" : field.item(0).getTextContent().trim();
			boolean name = parameter.getKey().endsWith("name");
			if (name ? !value.equalsIgnoreCase(parameter.getValue()) : !value.equals(parameter.getValue())) {
				return false;
			}
		}
		return true;
	}
}
