/*
 * Runs the applet in a real Frame against a local HTTP server serving a shell launcher. A proxy
 * stands in for the stub and the applet context; the subclass and the proxy record info messages,
 * progress values and requested documents into vectors that the tests poll. user.home is
 * redirected to a temporary folder because downloaded launchers land there. The tests cover
 * layout, install, auto mode, a local code base, cancel and retry, and the unsupported-platform
 * page.
 */
package com.installshield.wizard.platform.web.applet;

import static org.junit.Assert.*;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.ISBranding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Java2WizardAppletTest {
	/**
	 * The launcher sleeps, then creates "<its path>.ran", which the tests look for to know it ran
	 * to the end.
	 */
	private static final String SCRIPT = "#!/bin/sh\nsleep 1\ntouch \"$0.ran\"\n";
	private static final String OS = System.getProperty("os.name");
	private static final String ARCH = System.getProperty("os.arch");

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private String userHome;
	private HttpServer server;
	private int requests;
	private Frame frame;
	private Java2WizardApplet applet;
	private Vector infos = new Vector();
	private Vector progress = new Vector();
	private Vector documents = new Vector();

	@Before public void setUp() throws IOException {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Only the server's very first request, and only for /slow/setup.sh, is throttled
				// to 1000 bytes every 50 ms, leaving time to cancel; requests++ also makes any
				// later retry fast.
				boolean slow = requests++ == 0 && exchange.getRequestURI().getPath().equals("/slow/setup.sh");
				// Any other file, such as missing.sh, gets a 404, so that download fails.
				if (!exchange.getRequestURI().getPath().endsWith("/setup.sh")) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				// A single 200000-character comment line the shell ignores is added after the
				// script, making the download long enough to report several progress values.
				byte[] body = (SCRIPT + new String(new char[200000]).replace('\0', '#')).getBytes();
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				try {
					for (int i = 0; i < body.length; i += 1000) {
						out.write(body, i, Math.min(1000, body.length - i));
						out.flush();
						if (slow) Thread.sleep(50);
					}
				} catch (Exception clientGone) {
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	@After public void tearDown() {
		if (frame != null) frame.dispose();
		server.stop(0);
		System.setProperty("user.home", userHome);
	}

	private URL served(String path) throws IOException {
		return new URL("http", "127.0.0.1", server.getAddress().getPort(), path);
	}

	/**
	 * parameters holds name/value pairs. The proxy answers getParameter, the two bases, isActive
	 * as true and getAppletContext with itself, so showDocument calls are recorded too; every
	 * other call returns null.
	 */
	private void open(final URL codeBase, String[] parameters) {
		final Hashtable params = new Hashtable();
		for (int i = 0; i < parameters.length; i += 2) params.put(parameters[i], parameters[i + 1]);
		applet = new Java2WizardApplet() {
			public void showInfo(String msg) { super.showInfo(msg); infos.addElement(msg); }
			public void showProgress(int value) { super.showProgress(value); progress.addElement(new Integer(value)); }
		};
		applet.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AppletStub.class, AppletContext.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getParameter")) return params.get(args[0]);
				if (name.equals("getCodeBase") || name.equals("getDocumentBase")) return codeBase;
				if (name.equals("getAppletContext")) return proxy;
				if (name.equals("showDocument")) documents.addElement(args[0]);
				return name.equals("isActive") ? Boolean.TRUE : null;
			}
		}));
		frame = new Frame();
		frame.add(applet);
		applet.init();
		applet.start();
		frame.setSize(680, 480);
		frame.setVisible(true);
	}

	private static String text(String key) {
		return LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", key);
	}

	/**
	 * Returns the first Button among the applet's components, or null when there is none, as in
	 * auto mode.
	 */
	private Button installButton() {
		Component[] comps = applet.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof Button) return (Button)comps[i];
		}
		return null;
	}

	private static void click(Button button) {
		// Delivers the action event straight to the button, without a mouse press.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
	}

	private void waitFor(String key) throws InterruptedException {
		// Polls for up to 200 × 50 ms = 10 seconds for the localized message, then asserts it was
		// shown.
		for (int i = 0; i < 200 && !infos.contains(text(key)); i++) Thread.sleep(50);
		assertTrue("not shown: " + key + " in " + infos, infos.contains(text(key)));
	}

	/**
	 * The parameters set colour and font. init must build seven components in a non-overlapping
	 * column, with the install button flush right, and the progress bar and cancel button hidden.
	 */
	@Test public void initShowsTheScreenInAColumn() {
		open(null, new String[] { "bgcolor", "336699", "font", "Serif", "fontSize", "15" });
		frame.validate();
		assertEquals(new Color(0x336699), applet.getBackground());
		assertEquals(15, applet.getFont().getSize());
		Component[] comps = applet.getComponents();
		assertEquals(7, comps.length);
		assertEquals(text("WizardApplet.welcomeMessage") + "\n \n ", ((FlowLabel)comps[0]).getText());
		assertTrue(comps[5] instanceof ISBranding);
		assertEquals(text("WizardApplet.install"), installButton().getLabel());
		assertTrue(installButton().isVisible());
		assertFalse(applet.progressBar.isVisible() || applet.cancelB.isVisible());
		for (int i = 1; i < comps.length; i++) {
			assertTrue(comps[i].getY() >= comps[i - 1].getY() + comps[i - 1].getHeight());
		}
		assertEquals(applet.getWidth() - installButton().getWidth(), installButton().getX());
	}

	/**
	 * launcher.1 names an architecture that never matches, so launcher.2, whose |-separated lists
	 * include the current OS and architecture, picks setup.sh. The test then expects the launcher
	 * to be executable and to have run, progress to end at 100, and stop to delete the download.
	 */
	@Test public void installDownloadsRunsTheLauncherAndStopDeletesIt() throws Exception {
		open(served("/"), new String[] { "bgcolor", "ffffff",
			"launcher.1", OS + ",,nosucharch,false,wrong.sh",
			"launcher.2", "Windows|" + OS + ",,x|" + ARCH + ",true,setup.sh" });
		click(installButton());
		waitFor("WizardApplet.installCompleted");
		File launcher = new File(System.getProperty("user.home"), "setup.sh");
		assertTrue(new File(launcher.getPath() + ".ran").exists());
		assertTrue(launcher.canExecute());
		assertEquals(new Integer(100), progress.lastElement());
		assertTrue(progress.size() > 2);
		assertEquals(text("DownloadPhase.downloadApplication"), infos.elementAt(0));
		assertEquals(text("Install.installingApplication"), infos.elementAt(1));
		applet.stop();
		assertFalse(launcher.exists());
	}

	/**
	 * With auto set there is no install button; start itself installs.
	 */
	@Test public void autoModeInstallsOnStart() throws Exception {
		open(served("/"), new String[] { "bgcolor", "ffffff", "auto", "true", "launcher.1", OS + ",,,true,setup.sh" });
		assertNull(installButton());
		waitFor("WizardApplet.installCompleted");
		assertTrue(new File(System.getProperty("user.home"), "setup.sh.ran").exists());
	}

	/**
	 * A file: code base runs the launcher in place without copying it to user.home, and stop
	 * leaves it there.
	 */
	@Test public void localCodeBaseRunsTheLauncherWhereItIsAndStopKeepsIt() throws Exception {
		File launcher = tmp.newFile("setup.sh");
		FileOutputStream out = new FileOutputStream(launcher);
		out.write(SCRIPT.getBytes());
		out.close();
		open(tmp.getRoot().toURI().toURL(), new String[] { "bgcolor", "ffffff", "launcher.1", OS + ",,,true,setup.sh" });
		click(installButton());
		waitFor("WizardApplet.installCompleted");
		assertTrue(new File(launcher.getPath() + ".ran").exists());
		assertFalse(new File(System.getProperty("user.home"), "setup.sh").exists());
		applet.stop();
		assertTrue(launcher.exists());
	}

	/**
	 * After five progress reports the partial file exists. Cancel must delete it, show the
	 * terminated message and restore the button; the retry is not the server's first request, so
	 * it runs unthrottled.
	 */
	@Test public void cancelDeletesThePartialDownloadAndInstallWorksAgain() throws Exception {
		open(served("/slow/"), new String[] { "bgcolor", "ffffff", "launcher.1", OS + ",,,true,setup.sh" });
		click(installButton());
		File launcher = new File(System.getProperty("user.home"), "setup.sh");
		for (int i = 0; i < 100 && progress.size() < 5; i++) Thread.sleep(50);
		assertTrue(launcher.exists());
		click(applet.cancelB);
		waitFor("Install.terminatedInstall");
		assertFalse(launcher.exists());
		assertTrue(installButton().isVisible());

		infos.removeAllElements();
		click(installButton());
		waitFor("WizardApplet.installCompleted");
		assertTrue(new File(launcher.getPath() + ".ran").exists());
	}

	/**
	 * When no launcher matches, the relative page is resolved against the code base and shown
	 * before click returns. When the download gets a 404, the absolute page URL is shown as is and
	 * no partial file stays in user.home.
	 */
	@Test public void unsupportedPlatformOrFailedDownloadShowsTheNotSupportedPage() throws Exception {
		open(served("/page/"), new String[] { "bgcolor", "ffffff", "systemNotSupportedPage", "unsupported.html",
			"launcher.1", "NoSuchOS,,,true,setup.sh", "launcher.2", OS + ",,nosucharch,true,setup.sh" });
		click(installButton());
		assertEquals(served("/page/unsupported.html"), documents.elementAt(0));
		frame.dispose();

		open(served("/"), new String[] { "bgcolor", "ffffff", "systemNotSupportedPage", "http://127.0.0.1/unsupported.html",
			"launcher.1", OS + ",,,true,missing.sh" });
		click(installButton());
		waitFor("Install.terminatedInstall");
		assertEquals(new URL("http://127.0.0.1/unsupported.html"), documents.elementAt(1));
		assertFalse(new File(System.getProperty("user.home"), "missing.sh").exists());
	}
}
