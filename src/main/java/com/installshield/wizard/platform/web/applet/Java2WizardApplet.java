package com.installshield.wizard.platform.web.applet;

import com.installshield.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The web installer applet that a page's applet tag names. It runs signed in a Java 2 plug-in,
 * so it uses java.io, java.net and the process API directly.
 */
public class Java2WizardApplet extends WizardApplet {
	
	public boolean exists(File f) {
		return f.exists();
	}
	
	public String getProperty(String key) {
		return System.getProperty(key);
	}
	
	/**
	Runs the launcher and waits for it to end; its output goes to the plug-in's console.
	*/
	protected void exec(String command) throws IOException {
		// The whole string is the program path; it is not split into arguments.
		Process process = new ProcessBuilder(command).inheritIO().start();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// Interruption is reported as an IOException; the launcher is not stopped here.
			throw new IOException("interrupted while waiting for " + command);
		}
	}
	
	protected String getAbsolutePath(File f) {
		return f.getAbsolutePath();
	}
	
	/**
	Copies the URL's content into the file, showing the progress when the length is known.
	*/
	protected void netCopy(URL url, File file) throws IOException {
		URLConnection connection = url.openConnection();
		// The length is -1 when the server sends none; then only the first 0 is shown.
		int length = connection.getContentLength();
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			int total = 0;
			int read;
			showProgress(0);
			// Each call copies at most 8 KB and returns the count; 0 ends the loop.
			while ((read = FileUtils.copy(8*1024, in, out, 8*1024)) > 0) {
				total += read;
				if (length > 0) {
					// The long product avoids int overflow, which would start past about 21 MB
					// (2^31/100 bytes).
					showProgress((int)(total * 100L / length));
				}
			}
		}
	}
	
	protected void setExecutable(String file) throws IOException {
		// setExecutable returns false when the permission cannot be changed.
		if (!new File(file).setExecutable(true)) {
			throw new IOException("could not make " + file + " executable");
		}
	}
	
	protected boolean delete(File f) {
		return f.delete();
	}
}
