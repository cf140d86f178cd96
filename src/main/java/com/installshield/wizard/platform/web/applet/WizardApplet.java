package com.installshield.wizard.platform.web.applet;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.ISBranding;
import com.installshield.wizard.awt.ISProgressBar;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet that picks a native launcher for the client platform from the page parameters, downloads
 * it to the user's home directory unless it is a file URL, and runs it once per start().
 */
public abstract class WizardApplet extends Applet implements ActionListener {
	
	//parameter names
	private static String LAUNCHER="launcher";///< name prefix of the native launchers in the applet associated html file.
	private static String APPLICATION_NAME="applicationName";///< name of the application name parameter.
	private static String BGCOLOR="bgcolor";///< background color of this applet.
	private static String FONT="font";///< font of this applet.
	private static String FONTSIZE="fontSize";///< font size of this applet.
	private static String AUTO="auto";///< specify whether the installer will be invoked automatically.
	
	//table stores mapping of os name, version, architecture to native launcher names
	private static String OS_NAME="os.name";///< os name matches system property of the same name
	private static String OS_VERSION="os.version";///< os version matches system property of the same name
	private static String OS_ARCH="os.arch";///< os architecture matches system property of the same name
	private static String OS_CHMOD="os.chmod";///< true means the launcher needs to have the executable permission set.
	private static String LAUNCHER_NAME="launcher.name";///< native launcher names for applet to download in order to invoke the installer.
	public static String USERHOME="user.home"; // Java system property key for user home
	public static String OSNAME="os.name"; // Java system property key for the operating system
	public static String OSARCH="os.arch"; // Java system property key for the operating system architecture
	
	//if auto is true, the installer will be invoked upon page loading
	private boolean auto=false;///< A flag specifies whether installer is invoked upon page loading.
	/**
	 * Volatile because the event thread sets it and the install thread polls it.
	 */
	volatile boolean isCanceled=false;///< A flag.  When it is true, the applet has been canceled.
	
	///the following two variables store the location of the native launcher , local and remote respectively.
	String launcher=null;///< the absolute path / file name of a downloaded native launcher.
	String installer=null;///< the name of the launcher to be downloaded.
	
	//look up table for matching client os and corresponding bundled launcher.
	private Vector platformLookupTable=new Vector();///< the table when it is plugged in with needed info, will give out the name of a native launcher, given the client's os name and os architecture.
	/**
	 * Volatile because the download thread sets it while the install thread polls it.
	 */
	volatile boolean isFinished=false;///<  A flag.  When it is true, the download of a native launcher is completed.
	boolean isLaunched=false;///< a flag. when it is true, the launcher has been launched.
	boolean chmod=false;///< a flag.  When it is true, the native launcher needs to have the executable permission set.
	/**
	 * When true, the launcher is run where it lies, so stop() and cancel() leave it in place.
	 */
	protected boolean isLocal=false;///< a flag.  When it is true, it indicates that this applet does not need to do any copying.
	
	private Button installB;
	Button cancelB;
	private FlowLabel infoL;
	ISProgressBar progressBar;
	private Color bgcolor;
	
	/**
	Delete the native launcher installer
	*/
	public void stop () {
		// Only a copied launcher is removed, so leaving the page deletes the download.
		if (!isLocal) {
			if (launcher != null ) {
				File f = new File(launcher);
				if (exists(f)) {
					delete(f);
				}
			}
		}
	}
	
	/**
	Returns whether the given file exists.
	@param f the specified file.
	@return true if the specified file exists; otherwise, false.
	*/
	public abstract boolean exists(File f);
	
	/**
	Returns the given property or null.
	@param key The property to look for.
	@return The value of the specified property.
	*/
	public abstract String getProperty(String key);
	
	/**
	Executes the specified command in another process.
	@param command The specified command.
	@exception IOException
	*/
	protected abstract void exec(String command) throws IOException;
	
	/**
	Returns the absolute path of the given file.
	@param f The specified file.
	@return The absolute path of the file.
	*/
	protected abstract String getAbsolutePath(File f);
	
	/**
	Loads the platform lookup table based on applet parameters.
	*/
	private void loadPlatformLookupTable() {
		// Parameters are read as launcher.1, launcher.2, ... and the first missing number ends the
		// scan.
		int i=1;
		String launcherInfo = getParameter(LAUNCHER+"."+i);
		while(launcherInfo != null) {
			// Commas are returned as tokens so that empty fields still advance the field index.
			// For example, "Windows,,x86,true,setup.exe" sets no version, arch "x86", chmod true
			// and launcher "setup.exe". Fields after the fifth are ignored.
			StringTokenizer tok = new StringTokenizer(launcherInfo,",", true);
			Properties prop = new Properties ();
			int j=1;
			while(tok.hasMoreElements()) {
				String val=tok.nextToken();
				if (val.equals(",")) {
					j++;
					continue;
				}
				// looking into one applet parameter, it has 5 fields and this switch assigns the values
				switch (j) {
					case 1:
						prop.put(OS_NAME, val);
						break;
					case 2:
						prop.put(OS_VERSION, val);
						break;
					case 3:
						prop.put(OS_ARCH, val);
						break;
					case 4:
						// Only "true" in any case gives true. Any other text gives false.
						prop.put(OS_CHMOD, new Boolean(val));break;
					case 5:
						prop.put(LAUNCHER_NAME, val);break;
				}
			}
			platformLookupTable.addElement(prop);
			launcherInfo = this.getParameter(LAUNCHER+"."+(++i));
		}
	}
	
	/**
	Determines the file name of the native launcher running on the client machine
	@return the file name of the launcher to be downloaded.
	*/
	private String getInstallerName() {
		System.out.println("Look up the platform table ...");
		// Also sets chmod as a side effect when a row matches.
		installer=null;
		String osname = getProperty(OSNAME).toLowerCase();
		String arch = getProperty(OSARCH).toLowerCase();
		
		System.out.println("system os name = "+osname);
		System.out.println("system arch = "+arch);
		
		// Matching is by case-insensitive substring. For example, the entry "windows|linux"
		// matches os.name "Windows XP".
		for (int i=0;i<platformLookupTable.size();i++) {
			Properties prop = (Properties) platformLookupTable.elementAt(i);
			
			//use lowercase for comparison
			String enabledOsnames = (String) prop.get(OS_NAME);
			String enabledArchs = (String) prop.get(OS_ARCH);
			
			if (enabledOsnames != null && enabledOsnames.length()>0) {
				enabledOsnames = enabledOsnames.toLowerCase();
				
				//allow applet parameters to specify '|' separated names for the operating system name.
				StringTokenizer tok = new StringTokenizer(enabledOsnames,"|");

				osnameLoop:
				while (tok.hasMoreTokens()) {
					String osnameTok = tok.nextToken();
					osnameTok = osnameTok.trim();
					System.out.println("enabled os name = "+osnameTok);
					
					if (osname.indexOf(osnameTok)>=0) {
						// An empty arch field accepts any architecture.
						if (enabledArchs != null && !enabledArchs.trim().equals("")) {
							//allow applet parameter to specify '|' separated names for cpu/platform architecture.
							enabledArchs = enabledArchs.toLowerCase();
							StringTokenizer tok2 = new StringTokenizer(enabledArchs,"|");
							while (tok2.hasMoreTokens()) {
								String archTok = tok2.nextToken();
								archTok = archTok.trim();
								System.out.println("enabled arch = :"+archTok+":");

								if (arch.indexOf(archTok)>=0) {
									installer = (String) prop.get(LAUNCHER_NAME);
									chmod = ((Boolean)prop.get(OS_CHMOD)).booleanValue();
									// An architecture match returns at once, so this row wins over
									// all later rows.
									return installer;
								}
							}
							
							//no architecture matched, try the next os name.
							continue osnameLoop;
						}
						
						//found a match for os name, break out of this inner loop.
						installer = (String) prop.get(LAUNCHER_NAME);
						chmod = ((Boolean)prop.get(OS_CHMOD)).booleanValue();
						// This leaves only the name loop. Later rows are still scanned, and a
						// later match replaces this one.
						break;
					}
				}
			}
		}
		System.out.println("native launcher = "+(installer == null? "null":installer));
		return installer;
	}
	
	/**
	Show a web page indicating the specified installer is not supported
	*/
	void launchNotSupportPage() {
		String notSupportedPage = this.getParameter("systemNotSupportedPage");
		if (notSupportedPage != null && notSupportedPage.length() > 0) {
			try {
				// The parameter is tried first as an absolute URL, then relative to the document
				// base.
				this.getAppletContext().showDocument(new URL(notSupportedPage));
			} catch (MalformedURLException e) {
				try {
					this.getAppletContext().showDocument(new URL(this.getDocumentBase(), notSupportedPage));
				} catch (MalformedURLException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	Make sure there can be only one native launcher being invoked or running, by toggling the invoke button visibility when one is invoked and the other is hidden.
	@param event the event.
	*/
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == installB) {
			// The button stays hidden while a run is active, so only one install is started at a
			// time.
			installB.setVisible (false);
			isCanceled = false;
			install();
		}
		else if (event.getSource() == cancelB) {
			isCanceled = true;
			// In auto mode the install button is never added to the layout, so it is not shown
			// again.
			if (!auto) {
				installB.setVisible (true);
			}
		}
	}
	
	/**
	Used to download native launcher installer from the code base to a target directory on local machine.
	@param url the URL of the installer.
	@param file the local file to copy the URL contents to.
	@exception IOException
	*/
	protected abstract void netCopy(URL url, File file) throws IOException;
	
	/**
	Determines if the client machine OS is Unix or not. 
	@return true if so; otherwise, false.
	*/
	protected boolean isUnix() {
		String osname=getProperty(OSNAME);
		osname=osname.toLowerCase();
		// Only these four names count as Unix, matched by case-insensitive substring.
		if (osname.indexOf("sunos")>=0 || osname.indexOf("solaris")>=0 || osname.indexOf("aix")>=0 || osname.indexOf("linux")>=0) {
			return true;
		}
		return false;
	}
	
	/**
	Show information to user on the applet status.
	@param msg the text to show in the label component of this applet.
	*/
	public void showInfo(String msg) {
		infoL.setText(msg);
		validate();
		System.out.println(msg);
	}
	
	/**
	Show progress to user on the applet status.
	@param progress the progress value to show.
	*/
	public void showProgress(int progress) {
		progressBar.setProgress(progress);
	}
	
	/**
	Sets a file to executable
	@param file the name of the file to set.
	*/
	protected abstract void setExecutable(String file) throws IOException;
	
	/**
	Resets the applet state and, in auto mode, starts the installation right away.
	*/
	public void start() {
		// The flags are reset so that a revisited page can run the launcher again.
		isCanceled = false;

		isLaunched = false;
		isFinished = false;
		if (auto) {
			progressBar.setVisible(true);
			cancelB.setVisible(true);
			install();
			return;
		}
		progressBar.setVisible(false);
		cancelB.setVisible(false);
	}
	
	/**
	Looks up the native launcher for this platform and installs it in a background thread.
	*/
	protected void install() {
		String installer = getInstallerName();
		if (installer == null) {
			launchNotSupportPage();
			return;
		}
		
		URL url = null;
		try {
			// A relative name resolves against the code base. An absolute URL in the parameter
			// replaces the code base.
			url = new URL(getCodeBase(), installer);
		}
		catch (MalformedURLException e) {
			e.getMessage();
			launchNotSupportPage();
			return;
		}
		
		progressBar.setVisible(true);
		cancelB.setVisible(true);
		Install install = new Install(url);
		Thread installThread = new Thread(install, "Applet.Install");
		installThread.start();
	}
	
	/**
	Given the name of a file, format it, so the applet can copy file properly on local machine.
	@param filename the name of the file to normalize.
	@return the normalized filename.
	*/
	String normalizeURLFileName(String filename) {
		String ret=filename;
		if (ret == null) return null;
		// A leading "/\" is cut to "\" so the path reads as UNC.
		if (ret.startsWith("/\\"))
            ret=ret.substring(1);
        // Old drive form "/C|/temp/a.exe" becomes "/C:/temp/a.exe". The character after '|' is
        // dropped and replaced by the "/" of ":/".
        int idx = ret.indexOf("|");
        if (idx >=0) {
           ret = new StringBuffer().append(ret.substring(0,idx)).append(":/")
                   .append(ret.substring(idx+2,ret.length()))
                   .toString();
        }
        idx=ret.indexOf(":");
        // A drive path loses its leading slash: "/C:/temp/a.exe" becomes "C:/temp/a.exe".
        if (idx >=0 && ret.startsWith("/")) {
            ret=ret.substring(1);
        }
        // All separators are first made '\' and then mapped to the platform separator. So
        // "C:/temp/a.exe" gives "C:\temp\a.exe" on Windows, and "//host/share/a.exe" gives
        // "\\host\share\a.exe".
        ret = ret.replace('/','\\');
        ret = ret.replace('\\', File.separatorChar);
        return ret;
	}
	
	/**
	Delete the specified file.
	@param f the file to delete.
	@return is true if and only if the file is deleted; false otherwise
	*/
	protected abstract boolean delete(File f);
	
	/**
	Called by the browser or applet viewer to inform this applet that it has been loaded into the system. 
	*/
	public void init(){
		// The value is read as hex, so "FFFFFF" is white. A missing or non-hex value throws
		// NumberFormatException.
		bgcolor = new Color(Integer.parseInt(getParameter(BGCOLOR),16));
		setBackground(bgcolor);
		String fnt=getParameter(FONT);
		
		if (fnt != null) {
			String sz= getParameter(FONTSIZE);
			if (sz != null) {
				// The font is set only when both font and fontSize are given. fontSize must be a
				// decimal integer.
				int size=Integer.parseInt(sz);
				Font fn = new Font(fnt, Font.PLAIN, size);
				if (fn != null) {
					setFont(fn);
				}
			}
		}
		// Only the presence of the parameter counts, so auto="false" still turns auto mode on.
		if (getParameter(AUTO) != null) {
			auto=true;
		}
		else {
			auto=false;
		}
		loadPlatformLookupTable();
		setLayout(new ColumnLayout(4));
		String welcomeMsg = new StringBuffer().append(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "WizardApplet.welcomeMessage")).append("\n \n ").toString();
		String installMsg = new StringBuffer().append(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "WizardApplet.clickToBeginInstall")).append("\n ").toString();
		Panel progressP = new Panel(new ColumnLayout(4));
		progressP.setBackground(bgcolor);
		progressP.add(infoL=new FlowLabel("                                  "), ColumnConstraints.createHorizontalFill());
		progressP.add(progressBar = new ISProgressBar(), ColumnConstraints.createHorizontalFill());

		progressP.add(cancelB = new Button(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "Install.cancel")), ColumnConstraints.createCenterAlign());
		cancelB.addActionListener(this);
		installB = new Button(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "WizardApplet.install"));
		if (!auto) {
			add(new FlowLabel(welcomeMsg), ColumnConstraints.createHorizontalFill());
			add(new FlowLabel(installMsg), ColumnConstraints.createHorizontalFill());
			add(new Panel(), ColumnConstraints.createVerticalFill());
			add(progressP, ColumnConstraints.createHorizontalFill());	
			add(new Panel(), ColumnConstraints.createVerticalFill());
			add(new ISBranding("InstallShield"), ColumnConstraints.createHorizontalFill());
			add(installB, ColumnConstraints.createRightAlign());
			installB.addActionListener(this);
			installB.setVisible(true);
		}
		else {
			add (new Panel(), ColumnConstraints.createVerticalFill());
			add(progressP, ColumnConstraints.createHorizontalFill());
			installB.setVisible(false);
			add (new Panel(), ColumnConstraints.createVerticalFill());
		}
	}
	
	class Install implements Runnable {
		URL url = null;
		Install(URL url) {
			this.url = url;
		}
		public void run () {
			isFinished=false;
			progressBar.setVisible(true);
			cancelB.setVisible(true);
			
			Download download = new Download(url);
			// Only non-file URLs are copied. A file URL is run in place.
			if (!url.getProtocol().equals("file")) {
				Thread downloadThread = new Thread(download, "Applet.Download");
				
				isFinished=false;
				downloadThread.start();
				// Polls about once a second. Nothing notifies this monitor, so cancel takes effect
				// within about a second.
				while (!isFinished) {
					if (isCanceled) {
						downloadThread.stop();
						cancel();
						return;
					}
					synchronized(this) {
						try{
							wait(1000);
						}catch (InterruptedException e) {}
					}
				}
			} else {
				progressBar.setVisible(false);
				cancelB.setVisible(false);
				isFinished=true;
				// A host in a file URL means a UNC path, so "//host" is put back in front of the
				// file part.
				if (url.getHost() != null && url.getHost().trim().length() > 0 ) {
					launcher=normalizeURLFileName(new StringBuffer().append("//").append(url.getHost()).append(url.getFile()).toString()); // for unc file
				}
				else
                    launcher = normalizeURLFileName(url.getFile());
				isLocal=true;
			}
			if (isFinished && !download.hasError()) {
				
				try {
					System.out.println("installer has been downloaded to "+launcher);
					if (chmod) {
						setExecutable(launcher);
					}
					// Guards against running the launcher twice in one start().
					if (!isLaunched) { 
						showInfo(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "Install.installingApplication"));
						isLaunched = true;
						exec(launcher);
						showInfo(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "WizardApplet.installCompleted"));
					}
				}catch (IOException e) {
					e.printStackTrace();
					launchNotSupportPage();
					cancel();
					
				}
			} else {
				launchNotSupportPage();
				cancel();
			}
		}
		
		/**
		Deletes the downloaded net installer and reports the installation as terminated.
		*/
		void cancel() {
			progressBar.setVisible(false);
			cancelB.setVisible(false);
			if (launcher != null) {
				File f = new File(launcher);
				if (exists(f)) {
					if (!isLocal) {
						delete (f);
					}
				}
			}
			showInfo (LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "Install.terminatedInstall"));
		}
	}
	
	class Download implements Runnable {
		URL url = null;
		boolean hasError = false;
		
		Download(URL url) {
			this.url = url;
		}
		
		boolean hasError() {
			return hasError;
		}
		public void run () {
			showInfo(LocalizedStringResolver.resolve("com.installshield.wizard.platform.web.i18n.WebResources", "DownloadPhase.downloadApplication"));
			// The file name comes from the installer field set by getInstallerName, not from the
			// URL.
			File out = new File (getProperty(USERHOME), installer);
			try {
				// The launcher path is set before the copy starts, so a cancel or stop during the
				// copy can still delete a partial file.
				launcher = getAbsolutePath(out);
				netCopy(url, out);
			} catch (IOException e ) {
				e.printStackTrace();
				hasError = true;
			} 
			progressBar.setVisible(false);
			cancelB.setVisible(false);
			// This is set on failure too. hasError tells the install thread whether to run the
			// launcher.
			isFinished = true;
		}
	}	
}
