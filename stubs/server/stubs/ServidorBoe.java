// Sustituto (stand-in) del servidor de contenidos de la app: un servidor HTTP pequeño que
// escucha en 127.0.0.1:80 (stubs/hosts apunta ahi los nombres del servidor) y sirve los
// ficheros de stubs/data por su ruta, por GET o POST.
// - /diario_boe/ultimoBOE.php: el dia mas reciente de boe/dias con sumario.xml y el mayor
//   numero de diario de ese sumario (anyo, mes, dia, numBOE).
// - /diario_boe/raw_txt.php?id=X y /diario_boe/epub.php?id=X: el fichero X.* de
//   diario_boe/raw_txt y diario_boe/epub.
// Lo arrancan las pruebas y el arranque de la app (una vez por JVM).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorBoe {

	private static final Pattern NUM_DIARIO = Pattern.compile("<diario[^>]*\\snbo=\"(\\d+)\"");
	private static HttpServer server;

	/** Carpeta de datos: la propiedad stubs.data o stubs/data */
	public static File datos() {
		return new File(System.getProperty("stubs.data", "stubs/data"));
	}

	public static synchronized void arrancar() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ServidorBoe::atender);
		server.start();
	}

	public static synchronized void parar() {
		if (server == null) return;
		server.stop(0);
		server = null;
	}

	private static void atender(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		if (path.equals("/diario_boe/ultimoBOE.php")) {
			String ultimo = ultimoBoe();
			if (ultimo == null) responder(exchange, 404, "text/html; charset=UTF-8", "<html>Sin BOE</html>".getBytes(StandardCharsets.UTF_8));
			else responder(exchange, 200, "text/xml; charset=UTF-8", ultimo.getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(datos(), path);
		if (path.endsWith(".php") && query != null && query.startsWith("id=")) {
			File[] candidatos = new File(datos(), path.substring(0, path.length() - 4))
					.listFiles((dir, name) -> name.startsWith(query.substring(3) + "."));
			file = candidatos == null || candidatos.length == 0 ? null : candidatos[0];
		}
		if (file == null || !file.isFile() || path.contains("..")) {
			responder(exchange, 404, "text/html; charset=UTF-8", ("<html>No encontrado: " + path + "</html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		responder(exchange, 200, tipo(file.getName()), Files.readAllBytes(file.toPath()));
	}

	/** El dia mas reciente con sumario y su mayor numero de diario, en el xml de ultimoBOE.php */
	private static String ultimoBoe() throws IOException {
		File ultimo = null;
		String fecha = "";
		for (File anyo : listar(new File(datos(), "boe/dias")))
			for (File mes : listar(anyo))
				for (File dia : listar(mes)) {
					File sumario = new File(dia, "sumario.xml");
					String esta = anyo.getName() + mes.getName() + dia.getName();
					if (sumario.isFile() && esta.compareTo(fecha) > 0) {
						ultimo = sumario;
						fecha = esta;
					}
				}
		if (ultimo == null) return null;
		int numero = 0;
		Matcher m = NUM_DIARIO.matcher(new String(Files.readAllBytes(ultimo.toPath()), StandardCharsets.UTF_8));
		while (m.find()) numero = Math.max(numero, Integer.parseInt(m.group(1)));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ultimoBOE><anyo>" + fecha.substring(0, 4) + "</anyo><mes>"
				+ fecha.substring(4, 6) + "</mes><dia>" + fecha.substring(6) + "</dia><numBOE>" + numero + "</numBOE></ultimoBOE>";
	}

	private static File[] listar(File dir) {
		File[] files = dir.listFiles(File::isDirectory);
		return files == null ? new File[0] : files;
	}

	private static String tipo(String name) {
		if (name.endsWith(".xml")) return "text/xml; charset=UTF-8";
		if (name.endsWith(".html")) return "text/html; charset=UTF-8";
		if (name.endsWith(".pdf")) return "application/pdf";
		if (name.endsWith(".epub")) return "application/epub+zip";
		return "application/octet-stream";
	}

	private static void responder(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
