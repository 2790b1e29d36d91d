/*
 * Stand-in for a CDDB server (the CD database that AudioCDParserCDDB asks over HTTP).
 * It answers the two commands the parser sends to /~cddb/cddb.cgi, from a data file of discs:
 *   cmd=cddb query <discid> <ntracks> <offset>... <seconds>  ->  200 <category> <discid> <DTITLE>
 *       (one disc with that id), 211 and a list ended by "." (several), 202 (none)
 *   cmd=cddb read <category> <discid>  ->  210 <category> <discid> and the disc's entry lines,
 *       ended by ".", or 401 when no disc has that category and id
 * A request without hello= gets 409, another command 500, a disc id that is not hex 501.
 *
 * The data file is plain text in the CDDB entry (xmcd) form. Each disc starts with a line
 * CATEGORY=<category>; the lines after it, up to the next CATEGORY= line, are the disc's entry as
 * the read command returns it: DISCID=<8 hex digits>, DTITLE=<artist> / <album>, TTITLE0=<title
 * of track 1>, TTITLE1=..., and optionally EXTD=, EXTT<n>=, DYEAR=, DGENRE=. Lines starting with
 * '#' and empty lines are skipped.
 *
 * Start: java -cp target/classes cddb.CddbServer <port> <data file>   (port 0 picks a free one)
 * It listens on localhost only.
 */
package cddb;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CddbServer
{
  private static class Disc
  {
    String category;
    long id = -1;
    String title = "";
    List<String> lines = new ArrayList<>();
  }

  private final List<Disc> m_discs = new ArrayList<>();

  private CddbServer(Path dataFile) throws IOException
  {
    Disc disc = null;
    for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8))
    {
      if (line.isEmpty() || line.startsWith("#"))
        continue;
      if (line.startsWith("CATEGORY="))
      {
        disc = new Disc();
        disc.category = line.substring("CATEGORY=".length()).trim();
        m_discs.add(disc);
        continue;
      }
      if (disc == null)
        throw new IOException("Data file " + dataFile + ": entry line before any CATEGORY= line: " + line);
      disc.lines.add(line);
      if (line.startsWith("DISCID="))
        disc.id = Long.parseLong(line.substring("DISCID=".length()).trim(), 16);
      else if (line.startsWith("DTITLE="))
        disc.title = line.substring("DTITLE=".length()).trim();
    }
  }

  /** Starts the server on localhost at port (0: a free port); the caller stops it. */
  public static HttpServer start(int port, Path dataFile) throws IOException
  {
    CddbServer cddb = new CddbServer(dataFile);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/~cddb/cddb.cgi", cddb::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.err.println("usage: java cddb.CddbServer <port> <data file>");
      System.exit(2);
    }
    HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
    System.out.println("CDDB stand-in listening on localhost:" + server.getAddress().getPort());
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    Map<String, String> params = new HashMap<>();
    String query = exchange.getRequestURI().getRawQuery();
    if (query != null)
    {
      for (String pair : query.split("&"))
      {
        int eq = pair.indexOf('=');
        if (eq > 0)
          params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    byte[] body = (answer(params) + "\n").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  private String answer(Map<String, String> params)
  {
    if (params.get("hello") == null)
      return "409 No handshake.";
    String cmd = params.get("cmd");
    String[] words = cmd == null ? new String[0] : cmd.trim().split("\\s+");
    if (words.length < 4 || !words[0].equalsIgnoreCase("cddb"))
      return "500 Unrecognized command.";

    String discId = words[1].equalsIgnoreCase("query") ? words[2] : words[3];
    long id;
    try
    {
      id = Long.parseLong(discId, 16);
    }
    catch (NumberFormatException e)
    {
      return "501 Invalid disc ID.";
    }

    if (words[1].equalsIgnoreCase("query"))
    {
      // Discs match on the id alone, and the query's track offsets and length are ignored. A CDDB
      // server also compares those to find inexact matches.
      List<Disc> found = new ArrayList<>();
      for (Disc disc : m_discs)
        if (disc.id == id)
          found.add(disc);
      if (found.isEmpty())
        return "202 No match for disc ID " + discId + ".";
      if (found.size() == 1)
        return "200 " + matchLine(found.get(0));
      StringBuilder sb = new StringBuilder("211 Found inexact matches, list follows (until terminating `.')");
      for (Disc disc : found)
        sb.append('\n').append(matchLine(disc));
      return sb.append("\n.").toString();
    }
    if (words[1].equalsIgnoreCase("read"))
    {
      for (Disc disc : m_discs)
      {
        if (disc.id == id && disc.category.equalsIgnoreCase(words[2]))
        {
          StringBuilder sb = new StringBuilder("210 ").append(disc.category).append(' ')
            .append(String.format("%08x", id)).append(" CD database entry follows (until terminating `.')");
          for (String line : disc.lines)
            sb.append('\n').append(line);
          return sb.append("\n.").toString();
        }
      }
      return "401 " + words[2] + " " + discId + " No such CD entry in database.";
    }
    return "500 Unrecognized command.";
  }

  private static String matchLine(Disc disc)
  {
    return disc.category + " " + String.format("%08x", disc.id) + " " + disc.title;
  }
}
