/*
 * Stand-in for the JDK's applet viewer (gone from the JDK since Java 11), which the JavX applet
 * launch configuration names as its viewer class: shows the applet of the page it is given.
 */
package sun.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Reads the first applet tag of the page named by the last argument (code, width, height and its
 * param tags), then makes the applet with the parameters, shows it in a frame, and inits and
 * starts it.
 */
public class AppletViewer {
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|[^\\s>]+)");

	public static void main(String[] args) throws Exception {
		File page = new File(args[args.length - 1]).getAbsoluteFile();
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
		Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
		if (!tag.find()) {
			System.err.println("No applet tag in " + page);
			System.exit(1);
		}
		Map<String, String> applet = attributes(tag.group(1));
		Map<String, String> params = new HashMap<>();
		Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			params.put(String.valueOf(p.get("name")).toLowerCase(), p.get("value"));
		}
		String code = applet.get("code").replaceAll("\\.class$", "");
		Applet a = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		URL base = page.getParentFile().toURI().toURL();
		a.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				return params.get(name.toLowerCase());
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame(applet.getOrDefault("name", code));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(a);
			frame.setSize(Integer.parseInt(applet.getOrDefault("width", "600")),
					Integer.parseInt(applet.getOrDefault("height", "400")));
			frame.setVisible(true);
			a.init();
		});
		a.start();
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> map = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			map.put(m.group(1).toLowerCase(), m.group(2).replaceAll("^\"|\"$", "").replace("&quot;", "\"")
					.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return map;
	}
}
