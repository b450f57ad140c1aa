/*
 * AppletViewer: a stand-in for the browser's applet host (a browser's Java runtime or appletviewer,
 * neither of which runs on this JDK). It does the host's part and no more: it reads code, width and
 * height from the page's applet tag, creates that class from the page's folder (the code base),
 * hands it a stub and context, puts it in a Frame, calls init() and start(), and calls stop() and
 * destroy() when the window is closed.
 *
 *   java stubs/AppletViewer.java target/classes/nervous.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {

	URL base;

	public static void main(String[] args) throws Exception {

		open(args[0]);

	}


	/**
	 * Starts the applet of the page's applet tag in its own window and returns it. The applet stays
	 * hidden while init() runs, so that no paint reaches it before init() has built its buffers.
	 */
	public static Applet open(String page) throws Exception {

		Matcher tag = Pattern.compile("(?is)<applet\\b[^>]*>").matcher(Files.readString(Path.of(page)));
		tag.find();
		String code = attribute(tag.group(), "code").replaceFirst("\\.class$", "");
		int width = Integer.parseInt(attribute(tag.group(), "width"));
		int height = Integer.parseInt(attribute(tag.group(), "height"));

		AppletViewer host = new AppletViewer();
		host.base = new File(page).getAbsoluteFile().getParentFile().toURI().toURL();
		Applet applet = (Applet) new URLClassLoader(new URL[] { host.base }).loadClass(code)
				.getDeclaredConstructor().newInstance();
		applet.setStub(host);

		Frame frame = new Frame(code);
		applet.setVisible(false);
		frame.add(applet);
		frame.addNotify();
		Insets in = frame.getInsets();
		frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
		applet.setBounds(in.left, in.top, width, height);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});

		applet.init();
		applet.setVisible(true);
		frame.setVisible(true);
		applet.start();
		return applet;

	}


	static String attribute(String tag, String name) {

		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*[\"']?([^\"'\\s>]+)").matcher(tag);
		m.find();
		return m.group(1);

	}


	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }

}
