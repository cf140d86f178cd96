/*
 * Does a browser's part for an applet, for machines without a Java plug-in:
 *   java -cp target/classes examples/AppletHost.java <applet class> <code base URL> name=value ...
 * The applet gets the name=value pairs as its parameters and the URL as its code and document
 * base; showDocument prints the URL it is asked to show. Closing the window stops the applet.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * removal covers the deprecated applet API; unchecked covers the raw Hashtable and Vector.
 */
@SuppressWarnings({"removal", "unchecked"})
public class AppletHost implements AppletStub, AppletContext {
	private URL base;
	private Hashtable parameters = new Hashtable();
	private Hashtable streams = new Hashtable();
	private Applet applet;

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("use: AppletHost <applet class> <code base URL> name=value ...");
			System.exit(1);
		}
		AppletHost host = new AppletHost();
		host.base = new URL(args[1]);
		for (int i = 2; i < args.length; i++) {
			// Each extra argument must contain '='. Only the first '=' splits, so a=b=c gives the
			// name a and the value b=c.
			int eq = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		// The applet class needs a public no-argument constructor.
		final Applet applet = host.applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		// The stub is set before init so that getParameter and the bases work during init.
		applet.setStub(host);
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				System.exit(0);
			}
		});
		// init and start run before the frame is shown, so the applet's components exist at the
		// first layout.
		applet.init();
		applet.start();
		frame.setSize(680, 480);
		frame.setVisible(true);
	}

	// The applet is always reported active, even after stop.
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return (String)parameters.get(name); }
	public AppletContext getAppletContext() { return this; }
	// Resize requests are ignored; the frame keeps the 680x480 set in main.
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	// No applet is found by name; getApplets lists only this one.
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() {
		Vector applets = new Vector();
		applets.addElement(applet);
		return applets.elements();
	}
	public void showDocument(URL url) { System.out.println("showDocument: " + url); }
	// The target frame is ignored.
	public void showDocument(URL url, String target) { showDocument(url); }
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { streams.put(key, stream); }
	public InputStream getStream(String key) { return (InputStream)streams.get(key); }
	public Iterator getStreamKeys() { return streams.keySet().iterator(); }
}
