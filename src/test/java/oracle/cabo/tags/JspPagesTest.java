/*
 * Starts an embedded Jetty once for the class on a temporary web application directory and checks
 * that JSP pages using the cabo tag library render the expected HTML. startContainer packs the
 * library's TLD into a jar under WEB-INF/lib, wires Jasper into the context and records the bound
 * port. Each test copies its page from the test resources into the directory, fetches it over HTTP
 * and looks for each expected fragment as a substring. The directory, server and port are static
 * state shared by every test, so they rely on startContainer having run; stopContainer shuts the
 * server down.
 */
package oracle.cabo.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs JSP pages of the tag library in the host's container (Jetty 9.4 with its JSP engine),
 * embedded on 127.0.0.1. The web application gets the library's TLD the way a deployment does:
 * in the META-INF of a jar in WEB-INF/lib; the tag classes come from the test class path.
 */
class JspPagesTest
{
  /**
   * Being static, it gets one directory for the whole class, used by startContainer and by every
   * get call as the web application's root.
   */
  @TempDir
  static Path webapp;

  static Server server;
  static int port;

  @BeforeAll
  static void startContainer() throws Exception
  {
    Path lib = Files.createDirectories(webapp.resolve("WEB-INF/lib"));
    // If /META-INF/cabo.tld is not on the test class path, tld is null and transferTo throws, so
    // setup fails before any test runs.
    try (InputStream tld = JspPagesTest.class.getResourceAsStream("/META-INF/cabo.tld");
         JarOutputStream jar = new JarOutputStream(Files.newOutputStream(lib.resolve("cabo-tags.jar"))))
    {
      // The entry is opened before the TLD bytes are copied; closing the jar in try-with-resources
      // finishes the entry and writes the jar's directory.
      jar.putNextEntry(new JarEntry("META-INF/cabo.tld"));
      tld.transferTo(jar);
    }

    server = new Server();
    // No port is set, so the connector binds a free port when the server starts, and the port is
    // read back after start.
    ServerConnector connector = new ServerConnector(server);
    // Binding to the loopback address keeps the container reachable only from this machine.
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    // The resource base is the temporary directory itself, so a page copied to webapp/x.jsp is
    // served at /x.jsp.
    WebAppContext context = new WebAppContext(webapp.toString(), "/");
    // Jasper writes compiled pages under WEB-INF/work, which the servlet container never serves to
    // clients.
    context.setTempDirectory(Files.createDirectories(webapp.resolve("WEB-INF/work")).toFile());
    // These steps set up Jetty's JSP support: the attribute lists the initializers to run, with
    // JettyJasperInitializer starting Jasper, and Jasper takes the InstanceManager attribute to
    // create tag handler instances.
    context.setAttribute("org.eclipse.jetty.containerInitializers",
        Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
    context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    // Added as a managed bean, the starter runs the listed initializers while the context starts.
    context.addBean(new ServletContainerInitializersStarter(context), true);
    server.setHandler(context);
    server.start();
    // The bound port is known only after start has opened the connector.
    port = connector.getLocalPort();
  }

  @AfterAll
  static void stopContainer() throws Exception
  {
    server.stop();
  }

  /**
   * The expected strings show how the tags render: each component is a div of class cabo-Name with
   * its attributes as data- attributes, and a child placed in a named slot is wrapped in a
   * data-cabo-slot div.
   */
  @Test
  void pageLayoutPutsEachChildInItsNamedSlot() throws Exception
  {
    String html = render("layout.jsp");
    assertShows(html,
        "<div class=\"cabo-Document\"><div class=\"cabo-PageLayout\" data-title=\"Orders\" data-quickLinksShown=\"true\">",
        "<div data-cabo-slot=\"corporateBranding\"><div class=\"cabo-Image\" data-borderWidth=\"0\" data-source=\"corp.gif\"",
        "<div data-cabo-slot=\"copyright\"><div class=\"cabo-StyledText\" data-text=\"(c) Example\">",
        "<div data-cabo-slot=\"start\"><div class=\"cabo-FlowLayout\"><div class=\"cabo-Link\" data-text=\"Home\"",
        "<div data-cabo-slot=\"contentFooter\"><div class=\"cabo-ContentFooter\" data-width=\"100%\">",
        // contents hands its children to the page layout
        "<div class=\"cabo-Header\" data-text=\"Summary\" data-size=\"1\">Summary<div class=\"cabo-BorderLayout\">",
        "<div data-cabo-slot=\"left\"><div class=\"cabo-StyledText\" data-text=\"west\">",
        "<div data-cabo-slot=\"right\"><i>east</i></div>",
        "<div data-cabo-slot=\"innerTop\"><div class=\"cabo-StyledText\" data-text=\"north\">",
        "<div class=\"cabo-TableLayout\" data-borderWidth=\"1\" data-HAlign=\"center\"><div class=\"cabo-RowLayout\" data-HAlign=\"left\">"
            + "<div class=\"cabo-CellFormat\" data-wrappingDisabled=\"true\" data-columnSpan=\"2\"><div class=\"cabo-Separator\">",
        "<div class=\"cabo-HideShow\" data-id=\"more\" data-disclosed=\"false\" data-undisclosedText=\"Show\">");
  }

  @Test
  void formElementsCarryNamesValuesAndValidaters() throws Exception
  {
    String html = render("form.jsp");
    // Validaters render as attributes with their arguments in parentheses, for example
    // regExp([0-9]+) and date(yyyy-MM-dd).
    assertShows(html,
        "<div class=\"cabo-Form\" data-name=\"order\" data-onSubmit=\"return check()\" data-destination=\"save.jsp\" data-method=\"post\">",
        "<div class=\"cabo-TextInput\" data-onBlurValidater=\"decimal\" data-onSubmitValidater=\"regExp([0-9]+)\" data-name=\"qty\" data-columns=\"4\"",
        "<div class=\"cabo-DateField\" data-onBlurValidater=\"date(yyyy-MM-dd)\" data-name=\"due\"",
        "<div class=\"cabo-LovField\" data-name=\"customer\" data-destination=\"customers.jsp\">",
        "<div class=\"cabo-CheckBox\" data-name=\"gift\" data-text=\"Gift wrap\" data-value=\"y\" data-checked=\"true\">",
        "<div class=\"cabo-RadioGroup\" data-name=\"ship\" data-selectedValue=\"air\"><div class=\"cabo-RadioButton\" data-text=\"Air\" data-value=\"air\">Air</div>"
            + "<div class=\"cabo-RadioButton\" data-text=\"Sea\"",
        "<div class=\"cabo-Choice\" data-name=\"color\" data-selectedIndex=\"1\">",
        "<div class=\"cabo-List\" data-name=\"sizes\" data-multiple=\"true\" data-size=\"3\">",
        "<div class=\"cabo-Shuttle\" data-name=\"items\" data-reorderable=\"true\"><div class=\"cabo-StyledText\" data-text=\"apple\">",
        "<div class=\"cabo-SubmitButton\" data-text=\"Save\" data-name=\"go\" data-value=\"save\">Save</div>",
        "<div class=\"cabo-ResetButton\" data-text=\"Clear\">Clear</div>");
  }

  @Test
  void tableTakesSelectionHeaderDetailTotalAndAddRow() throws Exception
  {
    String html = render("table.jsp");
    assertShows(html,
        "<div class=\"cabo-Table\" data-width=\"80%\" data-blockSize=\"10\" data-name=\"lines\" data-text=\"Order lines\">",
        "<div data-cabo-slot=\"tableSelection\"><div class=\"cabo-SingleSelection\" data-text=\"Pick one\" data-selectedIndex=\"0\">",
        "<div data-cabo-slot=\"columnHeader\"><div class=\"cabo-SortableHeader\" data-prompt=\"Quantity\" data-sortable=\"ascending\" data-value=\"qty\">",
        "<div data-cabo-slot=\"detail\"><div class=\"cabo-FlowLayout\"><div class=\"cabo-StyledText\" data-text=\"line detail\">",
        "<div data-cabo-slot=\"columnFooter\"><div class=\"cabo-TotalRow\" data-readOnly=\"true\" data-text=\"Total\">",
        "<div class=\"cabo-Column\"></div><div class=\"cabo-AddTableRow\" data-rows=\"2\" data-text=\"Add line\">");
  }

  @Test
  void navigationComponentsShowTheirLinks() throws Exception
  {
    String html = render("nav.jsp");
    assertShows(html,
        "<div data-cabo-slot=\"tabs\"><div class=\"cabo-SideNav\" data-selectedIndex=\"1\"><div class=\"cabo-Link\" data-text=\"Open\">",
        "<div data-cabo-slot=\"globalButtons\"><div class=\"cabo-GlobalButtonBar\"><div class=\"cabo-Button\" data-text=\"Logout\">",
        "<div class=\"cabo-Link\" data-targetFrame=\"_blank\" data-text=\"Help\" data-destination=\"help.html\">Help</div>",
        "<div class=\"cabo-Button\" data-text=\"Print\" data-onClick=\"print()\">",
        "<div class=\"cabo-BreadCrumbs\" data-orientation=\"horizontal\"><div class=\"cabo-Link\" data-text=\"Shop\">Shop</div><div class=\"cabo-Link\" data-text=\"Orders\">",
        "<div class=\"cabo-Train\" data-selectedIndex=\"0\"><div class=\"cabo-Link\" data-text=\"Step 1\">",
        "<div class=\"cabo-NavigationBar\" data-blockSize=\"10\" data-minValue=\"1\" data-maxValue=\"50\" data-destination=\"next.jsp\" data-name=\"pager\" data-value=\"11\">",
        "<div class=\"cabo-PageButtonBar\"><div class=\"cabo-SubmitButton\" data-text=\"Next\">",
        "<div class=\"cabo-GlobalHeader\" data-text=\"Shop\" data-selectedIndex=\"0\">Shop<div class=\"cabo-Link\" data-text=\"Cart\">",
        "<div class=\"cabo-Footer\"><div class=\"cabo-Link\" data-text=\"Contact\">",
        "<div class=\"cabo-QuickLinks\"></div>");
  }

  @Test
  void messagesPromptsBoundTextAndRawText() throws Exception
  {
    String html = render("message.jsp");
    assertShows(html,
        "<div class=\"cabo-MessageBox\" data-message=\"Save failed\" data-messageType=\"error\"><div class=\"cabo-Link\" data-text=\"Retry\">",
        "<div class=\"cabo-InlineMessage\" data-message=\"Too high\" data-messageType=\"warning\" data-prompt=\"Amount\" data-tip=\"max 10\">",
        // messagePrompt sets its keys through UIConstants, messageStyledText through setters: both show alike
        "<div class=\"cabo-MessagePrompt\" data-messageType=\"info\" data-prompt=\"Name\" data-required=\"yes\">",
        "<div class=\"cabo-MessageStyledText\" data-messageType=\"info\" data-prompt=\"Status\" data-VAlign=\"top\">",
        // the binding is looked up in the page's scopes at render time
        "<div class=\"cabo-StyledText\" data-styleClass=\"strong\" data-textBinding=\"Ada Lovelace\">Ada Lovelace</div>",
        // raw text from the body or the text attribute comes out as it is, inside the stack layout
        "<b>raw & bold</b><i>raw text</i></div>");
  }

  @Test
  void dataScopeRenderingContextAndStyleSheet() throws Exception
  {
    String html = render("scope.jsp");
    // The style sheet tag is expected to render an empty style element inside head.
    assertShows(html,
        "<head><style></style></head>",
        "<div class=\"cabo-DataScope\"><div class=\"cabo-StyledText\" data-text=\"scoped\">scoped</div></div>",
        "<p>context: true, scope: true</p>");
  }

  @Test
  void pageMissingARequiredAttributeGetsTheContainersError() throws Exception
  {
    // The missing attribute is caught when Jasper translates the page against the TLD, so the
    // container answers 500 and get reads its error page from the error stream.
    Response response = get("missing.jsp");
    assertEquals(500, response.status);
    assertShows(response.html, "attribute [id] is mandatory for tag [dataScope]");
  }

  /** Puts the page (a test resource) into the web application and fetches it. */
  private static Response get(String page) throws Exception
  {
    // The page name is resolved relative to this class's package. Files.copy without a replace
    // option throws if the file already exists, so each page can be fetched only once per run.
    try (InputStream in = JspPagesTest.class.getResourceAsStream(page))
    {
      Files.copy(in, webapp.resolve(page));
    }
    HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + page).openConnection();
    int status = http.getResponseCode();
    // For statuses of 400 and above the body is in the error stream, and getInputStream would
    // throw IOException instead.
    try (InputStream body = status < 400 ? http.getInputStream() : http.getErrorStream())
    {
      // The body is decoded as UTF-8 whatever charset the response declares.
      return new Response(status, new String(body.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /**
   * Holds the HTTP status and the body text of one fetched page.
   */
  static final class Response
  {
    final int status;
    final String html;

    Response(int status, String html)
    {
      this.status = status;
      this.html = html;
    }
  }

  private static String render(String page) throws Exception
  {
    Response response = get(page);
    // The body is the failure message, so a compile error from the container shows in the test
    // report.
    assertEquals(200, response.status, response.html);
    return response.html;
  }

  private static void assertShows(String html, String... fragments)
  {
    // Each fragment only has to appear somewhere in the page: their order is not checked, and a
    // failure prints the whole page.
    for (String fragment : fragments)
      assertTrue(html.contains(fragment), "missing " + fragment + " in\n" + html);
  }
}
