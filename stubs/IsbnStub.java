// Stand-in for the two outside services that can't be reached here: isbndb.com's books.xml API and
// covers.openlibrary.org. BookCatalog reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It answers from stubs/books.txt, one book a line:
// ISBN-10, ISBN-13, title, authors, publisher, edition, physical description, separated by tabs.
// Run from the project root: java stubs/IsbnStub.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import javax.imageio.ImageIO;

public class IsbnStub {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        List<String> books = Files.readAllLines(Paths.get("stubs/books.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/books.xml", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String[] book = find(books, query.substring(query.indexOf("value1=") + 7));
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ISBNdb>\n<BookList>\n";
            if (book != null) {
                xml += "<BookData isbn=\"" + book[0] + "\" isbn13=\"" + book[1] + "\">\n<Title>" + book[2] + "</Title>\n"
                        + "<AuthorsText>" + book[3] + "</AuthorsText>\n<PublisherText publisher_id=\""
                        + book[4].toLowerCase().replaceAll("\\W+", "_") + "\">" + book[4] + "</PublisherText>\n"
                        + "<Details edition_info=\"" + book[5] + "\" language=\"eng\" physical_description_text=\""
                        + book[6] + "\" lcc_number=\"\" />\n</BookData>\n";
            }
            reply(exchange, 200, (xml + "</BookList>\n</ISBNdb>\n").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/b/isbn/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] book = find(books, path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('-')));
            // An ISBN that is not in books.txt gives 404 here, whereas covers.openlibrary.org by
            // default answers with a blank image.
            if (book == null) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            // Every book gets the same plain gray 120x180 JPEG whatever size letter follows the
            // dash, where Open Library serves the real cover at that size.
            BufferedImage cover = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = cover.getGraphics();
            graphics.setColor(Color.GRAY);
            graphics.fillRect(0, 0, 120, 180);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(cover, "jpg", jpeg);
            reply(exchange, 200, jpeg.toByteArray());
        });
        server.start();
        return server;
    }

    private static String[] find(List<String> books, String isbn) {
        for (String line : books) {
            String[] book = line.split("\t");
            if (book[0].equals(isbn) || book[1].equals(isbn)) {
                return book;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
