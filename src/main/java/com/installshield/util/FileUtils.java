package com.installshield.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * File and path utilities, supporting canonical path checking,
 * path comparisons and management of temporary files.
 */
public class FileUtils {
    /**
     * Starts false and is set by the static block from "os.name": true only when the name is
     * neither Windows-like, "OS/2" nor "OS/400".
     */
    private static boolean isFileSystemCaseSensitive = false;

    /**
     * Line feed character(s) for the current system.
     */
    public static String systemLF;
    
    static {
    	String osname = System.getProperty("os.name");
    	// Any name starting with "Windows" matches, while "OS/2" must match exactly; both get CRLF
    	// line endings and case-insensitive name comparison.
    	if(osname.startsWith("Windows") || osname.equals("OS/2")){
    		systemLF = "\r\n";
    		FileUtils.isFileSystemCaseSensitive = false;
    	}else if(osname.equals("OS/400")){
    		FileUtils.systemLF = "\n";
    		FileUtils.isFileSystemCaseSensitive = false;
    	}else{
    		FileUtils.systemLF = "\n";
    		FileUtils.isFileSystemCaseSensitive = true;
    	}
    }

    
	/**
	 * Holds absolute path strings of files and directories to remove in deleteTempFiles; removal
	 * matches by String.equals, so a path must be given exactly as it was added.
	 */
	private static Vector tempFiles = new Vector();
	private static Vector tempFileOwners = new Vector();
	private static final String isjeDirName = "ismp";
	/**
	 * Suffix for the next numbered temp directory; only ever increases, skipping numbers whose
	 * directory already exists.
	 */
	private static  int count = 1;
	private static String curTempDirectory = null;
	private static LockedFilesHandler lockedFilesHandler = null; 
	

	/**
	 * Deletes a file and, if deleted, removes it from the list of
	 * temporary files.
	 */
    public static boolean deleteTempFile(String fileName) {
        boolean deleted = (new File(fileName)).delete();
        if (deleted) {
            tempFiles.removeElement(fileName);
        }
        
        return deleted;
    }
    
	public static void removeTempFileOwner(TempFileOwner owner){
		tempFileOwners.removeElement(owner);
	}
    
    private static String getIsjeTempDirName(){
    	String subStr = "";
    	
    	// Pads to at least three digits, so 7 gives "ismp007" and 42 gives "ismp042"; from 100 on
    	// the number is used as is, e.g. "ismp123".
    	if(count < 10){
    		subStr = "00" + count;
    	}else if(count >= 10 && count < 100){
    		subStr = "0" + count;
    	}else{
    		subStr = "" + count;
    	}
    	
    	return appendSeparator(getTempDir()) + isjeDirName + subStr;
    }
    
	/**
	 * Creates the path specified by <code>target</code>.  This method is similar
	 * to invoking the <code>mkdirs</code> method of File.
	 * @param target The path to create.
	 * @return A String array containing the list of directories created.
	 */
    public static String[] createDirs(File target) throws IOException {
        Stack parents = new Stack();

        // move up the path till we find an existing parent
        File parent = target;
        String parentName = null;

        // Walks up until an existing ancestor or the root, pushing each missing level so the
        // outermost missing directory ends up on top of the stack.
        while (parent != null && !parent.exists()) {
            parents.push(parent);

            parentName = parent.getParent();
            parent = (parentName != null) ? new File(parentName) : null;
        }

        Vector created = new Vector();

        // move back down the tree creating the path
        while (!parents.isEmpty()) {
            parent = (File)parents.pop();

            // Checked again because the directory may have appeared since the walk up; such a
            // directory is skipped and not reported as created.
            if (!parent.exists()) {
                if (!parent.mkdir()) {
                    throw new IOException("Could not create directory " + parent.getAbsolutePath());
                } else {
                    created.addElement(parent.getAbsolutePath());
                }
            }
        }

        // Only directories this call actually made are returned, outermost first; an existing
        // target gives an empty array.
        String[] ret = new String[created.size()];
        created.copyInto(ret);

        return ret;
    }

	/**
	 * Reads all the bytes from an input stream into a byte array.
	 * @param in The InputStream used to read the data
	 */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        out.flush();

        return out.toByteArray();
    }

	/**
	 * Create an absolute or relative file name.
	 * @param context The context of the file name, which can be any
	 * length (absolute or relative).
	 * @param fileName The name of the file.
	 * @return The file name, resolved against the context unless it is absolute.
	 */
    public static String createFileName(String context, String fileName) {
        // A null fileName yields the normalized context alone; a null context is treated as empty.
        if (fileName != null) {
            fileName = fileName.trim();
        }

        if (context == null) {
            context = "";
        }
        context = context.trim();

        if (fileName == null) {
            return normalizeFileName(context);
        } else {
            fileName = normalizeFileName(fileName.trim());
            // An absolute fileName ignores the context entirely.
            if (isAbsolute(fileName)) {
                return fileName;
            }
        }

        context = normalizeFileName(context);

        // An empty context gives a path starting with the separator, e.g. "" and "a" give "/a" on
        // UNIX.
        if (context.endsWith(File.separator)) {
            return context + fileName;
        } else {
            return context + File.separator + fileName;
        }
    }

    /**
     * Appends the index of every partition that prefixes path, so an index can be added twice when
     * called once with and once without a trailing separator.
     */
    private static void getPartitionMatches(String path, String[] partitions, Vector matches) {
		boolean evaluateCase = isFileSystemCaseSensitive;
		for (int i = 0; i < partitions.length; i++) {
			if (
			(evaluateCase && path.startsWith(partitions[i])) ||
			(!evaluateCase && path.toUpperCase().startsWith(partitions[i].toUpperCase())))
			{
				matches.addElement(new Integer(i));
			}
		}
    }

	/**
	 * Retrieves utility information.
	 * <code>java com.installshield.util.FileUtils [options]</code>
	 */
	public static void main(String[] args) {
		if (args.length != 0) {
			for(int i = 0; i < args.length; i++) {
				if (args[i].equals("-temp")) {
					System.out.println(getTempDir());
				} else {
					System.err.println("Unknown option: " + args[i]);
					// Any unknown option stops the JVM with a nonzero exit status, even after
					// earlier options were handled.
					System.exit(-1);
				}
			}
		} else {
			System.err.println("use: FileUtils [options]");
			System.err.println("\noptions:\n");
			System.err.println("   -temp : prints the temporary directory for the current JVM");
		}
	}
	
	/**
	 * Append the system separator to the end of a path, if possible.
	 * @param path The path in which to append the separator.
	 * @return Returns the same path with a separator appended, if the path 
	 * doesn't end with a slash or separator character.
	 */
    public static String appendSeparator(String path) {
        return appendSeparator(path, File.separator);
    }
    
	/**
	 * Append a separator character to the end of a path, if possible.
	 * @param path The path in which to append the separator.
	 * @param separator The separator to be appended to the path.
	 * @return Returns the same path with a separator appended, if the path 
	 * doesn't end with a slash or separator character.
	 */
    public static String appendSeparator(String path, String separator) {
        // Empty paths are returned unchanged, and '/' counts as a separator on every platform, so
        // "C:/dir/" gets nothing appended on Windows.
        if (path.length() > 0 && !path.endsWith("/") && !path.endsWith(File.separator)) {
            return path + separator;
        } else {
            return path;
        }
    }
    
	/**
	 * Canonize a directory path.
	 * @param path The path to canonize.
	 * @return The canonical path.
	 */
    public static String canonizePath(String path) {
        //Make sure '/' and '\' are same separator
        String formattedPath = normalizeFileName(path);

        /*
         * Get rid of "/" or "\" if two directories are adjacent.
         */
        String doubleSeparator = File.separator + File.separator;
        int pos = formattedPath.lastIndexOf(doubleSeparator);
        // Scans from the right and stops at position 0, so a leading double separator, as in a UNC
        // path "\\server", is kept.
        while(pos != -1 && pos != 0) {
            formattedPath = formattedPath.substring(0, pos+1) + formattedPath.substring(pos+2);
            pos = formattedPath.lastIndexOf(doubleSeparator);
        }  

        // Now, get rid of /./, /../, or remove the trailing "." or "..":
        boolean checkPath = true;
        // Repeats the pass while any ".." was collapsed, because one collapse can expose another.
        while(checkPath) {
            checkPath = false;
            StringBuffer buf = new StringBuffer();
            for(int i=0; i<formattedPath.length(); i++) {
                if(formattedPath.charAt(i) != File.separatorChar) {
                    buf.append(formattedPath.charAt(i));
                } else if(formattedPath.length() != i+1 && formattedPath.charAt(i+1) == '.') {
                    if(formattedPath.length() != i+2 && formattedPath.charAt(i+2) != File.separatorChar) {
                        String partialPath = buf.toString();
                        // A ".." after "." or after a ".." that was kept has no name to remove: it is copied.
                        String lastName = getName(partialPath);
                        if(formattedPath.charAt(i+2) == '.' && !lastName.equals(".") && !lastName.equals("..")) {
                            // ".." replaces the text built so far with its parent. A relative name
                            // with no parent goes too, with the separator after it, so "a/../b"
                            // gives "b"; the root or a drive is kept.
                            String parentPath = getParent(partialPath);
                            if(parentPath == null && partialPath.length() > 0 && partialPath.indexOf(':') < 0) {
                                parentPath = "";
                                if(formattedPath.length() > i+3 && formattedPath.charAt(i+3) == File.separatorChar) {
                                    i++;
                                }
                            } else if(parentPath == null) {
                                parentPath = partialPath;
                            }
                            if(parentPath.endsWith(File.separator)) {
                                parentPath = parentPath.substring(0, parentPath.length()-1);
                            }
                            buf = new StringBuffer(parentPath);
                            // Skips the two dots; the following separator, if any, is copied on
                            // the next iteration.
                            i += 2;
                            checkPath = true;
                        } else {
                            buf.append(formattedPath.charAt(i));
                        }
                    } else {
                        i++;
                    }
                } else {
                    buf.append(formattedPath.charAt(i));
                }
            }                
            formattedPath = buf.toString();
        }
        
        //get rid of "/" added at the end if there is one
        if(formattedPath.endsWith(File.separator)) {
            formattedPath = formattedPath.substring(0, formattedPath.length()-1);
        }

        return formattedPath;
    }

	/**
     * Creates a new empty file in the installer's temp directory.
	 * @return Returns the full path name for the file created.
	 * @exception java.io.IOException Thrown when a temp file cannot
	 * be created.
	 */	
	public static String createTempFile() throws IOException {
		String tempDir = getIsjeTempDir();
		
        // create unique file in temp directory
        File f = null;
        // Retries with random names until one is unused; the check and the creation are separate
        // steps, so another process could take the name in between.
        do {
            f = new File(tempDir, createTempFileName());
        } while (f.exists());
		
        // Opening and closing a stream creates the file empty before it is registered for
        // deletion.
        FileOutputStream out = new FileOutputStream(f);
        out.close();
		
        String fileName = f.getAbsolutePath();
        tempFiles.addElement(fileName);
        return fileName;
	}

	/**
	 * Creates a temporary file and copies the given stream to the file.
	 * @param source A URL from which to open a stream and copy the contents 
	 * into the temporary file.
     * @return Returns the full path name for the file created.
	 * @exception java.io.IOException Thrown when a temp file cannot
	 * be created.
	 */	
	public static String createTempFile(URL source) throws IOException {
		// create unique file in temp directory
		String tempFileName = createTempFile();
		
        // copy stream into file
		// The streams are closed even when the copy fails; the file stays registered for deletion.
		try (InputStream in = source.openStream(); FileOutputStream out = new FileOutputStream(tempFileName)) {
			copy(in, out);
		}
		
		return tempFileName;
	}
    
	public static void setLockedFilesHandler(LockedFilesHandler handler){
		lockedFilesHandler = handler; 
	}

	public static LockedFilesHandler getLockedFilesHandler(){
		return lockedFilesHandler; 
	}

	/*
	 * Creates the next numbered temp directory that does not exist yet.
	 */
	private static void createIsjeTempDir(){
		boolean done = false;
		
		// Loops until a numbered directory that does not exist is found; the result of mkdir is
		// not checked, so curTempDirectory may name a directory that was never created.
		while(!done){
			String dir = getIsjeTempDirName();
			
			File f = new File(dir);
		
			if(!f.exists()){
				f.mkdir();
				curTempDirectory = f.getAbsolutePath();
				
				if(!tempFiles.contains(curTempDirectory)){
					tempFiles.addElement(curTempDirectory);
				}
				
				done = true;
			}else{
				count ++;
			}
		}
	}
	
	
	/**
	 * Creates a temporary file and copies the given stream to the file.
	 * @param source A URL from which to open a stream and copy the contents 
	 * into the temporary file.
	 * @exception java.io.IOException Thrown when a temp file cannot
	 * be created.
	 */	
	public static String createTempFile(URL source, 
										  String fileName) throws IOException {
		// create temp directory if one doesn't exist
		File f = new File(getIsjeTempDir(), fileName);
		
		// When the requested name is taken, a new random subdirectory is made and the file goes
		// inside it, so the returned file keeps the requested name.
		if (f.exists()) {
			// create unique path in temp directory
			do {
				f = new File(getIsjeTempDir(), createTempFileName());
			} while (f.exists());
			
			if (!f.mkdirs()) {
				throw new IOException("could not create temp directory " + f.getAbsolutePath());
			}
			tempFiles.addElement(f.getAbsolutePath());
			
			f = new File(f, fileName);
			
		}

		// Registered before the copy, so a file left behind by a failed copy is still removed by
		// deleteTempFiles.
		tempFiles.addElement(f.getAbsolutePath());
		
        // copy stream into file
		try (InputStream in = source.openStream(); FileOutputStream out = new FileOutputStream(f)) {
			copy(in, out);
		}
		
		return f.getAbsolutePath();
	}

	/**
	 * Creates a name for a temporary file.
	 * @return Returns an arbitrary name for a temp file. 
	 */	
	public static String createTempFileName() {

		// Gives "0.tmp" through "9999999.tmp"; uniqueness is left to the exists check done by
		// callers.
		return (int)(Math.random() * 10000000) + ".tmp";
	}
	
	/**
	 * Creates a temporary directory.
	 * @exception java.io.IOException Thrown when a temp file cannot
	 * be created.
     * @return A string containing the name of the temporary directory.
	 */	
	public static String createTempDir() throws IOException {
		String tempDir = getIsjeTempDir();
		
        File f = null;
        do {
            f = new File(tempDir, createTempDirName());
        }while (f.exists());
        
        // createDirs also reports any missing parents, including the ismp directory if it was
        // removed, and each is registered once.
        String[] createdDirs = createDirs( f );
        for (int i=0; i < createdDirs.length; i++) {
            if (!tempFiles.contains(createdDirs[i])) {
                tempFiles.addElement(createdDirs[i]);
            }
        }
        
		return f.getAbsolutePath();
	}

	/**
	 * Retrieves the path to the <b>temp</b> directory of the file system.
	 * <p>
	 * This method looks up the following System properties:
	 * <ol>
	 *   <li>temp.dir</li>
	 *   <li>java.io.tmpdir</li>
	 *   <li>user.home</li>
	 * </ol>
	 * @return Returns the value of the first of these properties that is set.
	 */
	public static String getTempDir() {
        // Each property is used only when the one before is unset; an empty value is returned as
        // is, and the result is null if all three are unset.
        String temp = System.getProperty("temp.dir");
        if (temp == null) {
            temp = System.getProperty("java.io.tmpdir");
        }
        if (temp == null) {
            temp = System.getProperty("user.home");
        }
        return temp;
    }

	/**
	 * Compares two file names.
	 * @param name1 A file name to compare.
	 * @param name2 A file name to compare.
	 * @return Returns <b>true</b> if the file names are the same.
	 * Case-sensitivity is determined by the implementing OS.
	 */
	public static boolean compareFileNames(String name1, String name2) {
		if (name1 == null || name2 == null) {
			return false;
		}
		else if (isFileSystemCaseSensitive) {
			if (name1.equals(name2)) {
				return true;
			}
		} else {
			if (name1.equalsIgnoreCase(name2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists all temporary files.
	 * @return Returns all of the registered temporary files.
	 */
	public static Enumeration tempFiles() {
		return tempFiles.elements();
	}

	/**
	 * Clears the list of temporary files. This method does not delete the files
	 * from the file system.
	 */
	public static void clearTempFiles() {
		tempFiles.removeAllElements();
	}
	
	/**
	 * Deletes all temporary files.
	 * @return Returns a list of all files that were
	 * not deleted and were not passed to the locked files handler.
	 */
	public static String[] deleteTempFiles() {
		// Owners are told to close their files first, because an open file might not be deletable.
		Enumeration e = tempFileOwners();
		while(e.hasMoreElements()){
			TempFileOwner to = (TempFileOwner)e.nextElement();
			to.closeTempFile();
		}

		Vector directories = new Vector();
		Vector locked = new Vector();
	
		
		Enumeration e1 = tempFiles();
		while(e1.hasMoreElements()) {
			//first delete files
			File f = new File((String)e1.nextElement());
			// Paths that no longer exist are neither files nor directories and are dropped without
			// being reported.
			if (f.isFile()){
				if(!f.delete()){
					locked.addElement(f.getAbsolutePath());
				}
			}else if (f.isDirectory()){
				directories.addElement(f);
			}
		}

		// keep deleting directories until none can be deleted, so inner directories go first;
		// File.delete() of a non-empty directory returns false and does nothing
		boolean deletedOne;
		do {
			deletedOne = false;
			// Restarts the scan after every successful delete because removeElementAt shifts the
			// later entries.
			for (int i = 0; !deletedOne && i < directories.size(); i++) {
				File f = (File)directories.elementAt(i);
				if(f.delete()){
					directories.removeElementAt(i);
					deletedOne = true;
				}
			}
		} while (deletedOne);

		// add any directories that could not be deleted to locked files
		for (int i = 0; i < directories.size(); i++) {
			locked.addElement(((File)directories.elementAt(i)).getAbsolutePath());
		}
 		
 		// pass locked files to the handler if there is one
		Vector failed = new Vector();
		// Without a handler the locked paths are returned to the caller; with one, they are handed
		// over and an empty array is returned.
		if(lockedFilesHandler == null){
			// then send list of all failed file to caller
			for(int i = 0; i < locked.size(); i++){
				failed.addElement(locked.elementAt(i));
			}
		}else{
			String[] lockedFiles = new String[locked.size()];
			locked.copyInto(lockedFiles);
			lockedFilesHandler.deleteLockedFiles(lockedFiles);
		} 

		// a new temp directory will be created next time
		curTempDirectory = null;
		
		String ret[] = new String[failed.size()];
		failed.copyInto(ret);

		return ret;
	}

    /**
     * Given a set of partition names, return the best matching partition.
     * @param absolutePath File to compare against partition list
     * @param partitionNames list of partitions
     * @return the best matching partition
     */
	public static String getPartitionName(String absolutePath, String[] partitionNames) {
		// An empty default means no fallback: with no match the absolute path itself is returned.
		return getPartitionName(absolutePath, partitionNames, "");
	}


	public static String getPartitionName(String absolutePath, String[] partitionNames, String defaultPartition) {
		String[] partitions = partitionNames.clone();
		for (int j = 0; j < partitions.length; j++) {
			// A trailing separator keeps "/usr" from matching "/usr2/x"; '/' is used on both sides
			// so the separator style does not affect the match.
			partitions[j] = appendSeparator(partitions[j]).replace(File.separatorChar, '/');
		}
		
		String path = absolutePath.replace(File.separatorChar, '/');
		Vector matches = new Vector();

		getPartitionMatches(path, partitions, matches);

		// Matching again with a trailing separator lets a path equal to a partition, like "/usr",
		// match "/usr/".
		path = appendSeparator(path).replace(File.separatorChar, '/');

		getPartitionMatches(path, partitions, matches);

		if (matches.size() == 0 && !defaultPartition.equals("")) {
			return defaultPartition;
		}

		String mapped = absolutePath;
		int maxLength = 0;
		// The longest matching partition wins, compared by its original name; on ties the first
		// one found wins.
		for (int i = 0; i < matches.size(); i++) {
			String vol = partitionNames[((Integer)matches.elementAt(i)).intValue()];
			if (vol.length() > maxLength) {
				mapped = vol;
				maxLength = vol.length();
			}
		}
		
		return mapped;
	}
	
	public static String formatSizeAsBytes(long bytes) {
		String UNIT_MB = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","MB");
		String UNIT_KB = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","KB");
		double sizeDouble  = bytes;		
		double MB = 1048576.0;
		double base = 0;
		String unitString = null;
				
		/* 
		 * Determine the base value 
		 * in Kilo or Mega bytes
		 */
		if(bytes > MB) {
			base = sizeDouble/MB;
			unitString = UNIT_MB;
		} else {
			base = sizeDouble/1024;
			// Rounds any non-zero size under 1 KB up to 1 KB, e.g. 100 bytes gives "1KB", while
			// zero stays "0KB".
			if(base < 1.0 && base > 0) {
				base = 1.0;
			}
			unitString = UNIT_KB;
		}
		
		/* 
		 * Format the result based on the locale
		 */		
		String pattern = "{0,number,#0.#}{1}";
		
		Object [] args = new Object[2];
		args[0] = new Double(base);
		args[1] = unitString;
		
		return MessageFormat.format(pattern, args);		
	}	
	

	/**
	 * Normalizes the separators in a file or directory name using
	 * the specified separator character.  
     * @param fileName File name to normalize
     * @param normalSeparator Separator character to use
	 * @return The same file name with the backslashes and/or slashes 
	 * replaced by the specified separator.
	 */
	public static String normalizeFileName(String fileName, char normalSeparator) {
		if (fileName == null)
			throw new NullPointerException("fileName cannot be null");
		
		// Both '/' and '\' are replaced, so a literal backslash in a UNIX file name is also turned
		// into a separator.
		return fileName.replace('/', normalSeparator).replace('\\', normalSeparator);
	}

	/**
	 * Normalizes the separators in a file or directory name using
	 * the system's default separator character.
	 * @param fileName File name to normalize
	 * @return The same file name with the backslashes and/or slashes
	 * replaced by the default system character separator.
	 */
    public static String normalizeFileName(String fileName) {
        return normalizeFileName(fileName, File.separatorChar);
    }

	/**
	 * Returns the file name of a file.
	 * @param fileName File name
	 * @return File name with path information stripped.
	 */
	public static String getName(String fileName) {
        return (new File(normalizeFileName(fileName))).getName();
    }

	/**
	 * Compares two byte arrays.
	 * @param b1 A byte array.
	 * @param b2 A byte array.
	 * @return Returns <b>true</b> if the byte arrays are both the same length
	 * and have the same bytes.
	 */
    public static boolean compareBytes(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }

        for (int i=0; i<b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }

        return true;
    }																												  

	/**
	 * Indicates whether the file system is case-sensitive. File names
	 * are case-sensitive on UNIX systems and case-insensitive on Windows.
	 * @return <b>true</b> if the file system is case-sensitive.
	 */
	public static boolean isFileSystemCaseSensitive() {
		return isFileSystemCaseSensitive;
	}

	public static void addTempFile(String fileName){
		if(!tempFiles.contains(fileName)){
			tempFiles.addElement(fileName);	
		}
	}
	
	/**
	 * Retrieves the parent directory of a file or directory name string.
	 * @param fileName A file or directory name string.
	 * @return The parent name of the file or directory.
	 */
    public static String getParent(String fileName) {
        String normalizedFileName = normalizeFileName(fileName);
        // Drops one trailing separator first so "a/b/" gives "a" rather than "a/b".
        if(normalizedFileName.endsWith(File.separator)) {
            int len = normalizedFileName.length();
            normalizedFileName = normalizedFileName.substring(0, len-1);
        }
        return (new File(normalizedFileName)).getParent();
    }

	/**
	 * Compares two paths.  Case-sensitivity is determined by whether
	 * the file system is case-sensitive.
	 * @param path1 A path to compare.
	 * @param path2 A path to compare.
	 * @return Returns <b>true</b> if the two paths are the same, taking into
	 * consideration case-sensitivity.
	 */
	public static boolean comparePaths(String path1, String path2) {
		if (path1 == null || path2 == null) {
			return false;
		}

		String reformattedPath1 = canonizePath(path1);
		String reformattedPath2 = canonizePath(path2);

		// ignore case on case-insensitive file systems
		if (!isFileSystemCaseSensitive) {
			return reformattedPath1.equalsIgnoreCase(reformattedPath2);
		}

		return reformattedPath1.equals(reformattedPath2);
	    
	}

	private static String getIsjeTempDir(){
		if(curTempDirectory == null){
			createIsjeTempDir();
		}
	
		return curTempDirectory;
	}
	

	public static void addTempFileOwner(TempFileOwner owner){
		tempFileOwners.addElement(owner);
	}
	
	public static String createTempDirName(){
		return new Integer((int)(Math.random() * 10000000)).toString();
	}
    
    public static String removeTerminalSeparator(String path) {
        String tempPath = path;
        // Removes every trailing separator, so "///" becomes empty.
        while ((tempPath.length() > 0) && (tempPath.endsWith("/") || tempPath.endsWith(File.separator))) {
            tempPath=tempPath.substring(0,tempPath.length()-1);
        }
       
        return tempPath;
    }

	public static Enumeration tempFileOwners(){
		return tempFileOwners.elements();
	}
	
	public static void clearTempFileOwners(){
		tempFileOwners.removeAllElements();
	}

	/**
	 * Copies data from an input stream to an output stream.
	 * @param in The InputStream from which data is read.
	 * @param out The OutputStream to which data is written.
	 * @return The number of bytes copied.
	 */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        return copy(5*1024, in, out);
    }

	/**
	 * Copies data from an input stream to an output stream.
	 * @param bufferSize The size to use for the buffer.
	 * @param in The InputStream from which data is read.
	 * @param out The OutputStream to which data is written.
	 * @return The number of bytes copied.
	 */
    public static int copy(int bufferSize, InputStream in, OutputStream out) throws IOException {
        return copy(bufferSize, in, out, Integer.MAX_VALUE);
    }

	/**
	 * Copies data from an input stream to an output stream.
	 * @param bufferSize The size to use for the buffer.
	 * @param in The InputStream from which data is read.
	 * @param out The OutputStream to which data is written.
	 * @param length The number of bytes to copy.
	 * @return The number of bytes copied.
	 */
    public static int copy(int bufferSize, InputStream in, OutputStream out, int length) throws IOException {
        int totalRead = 0;
        int sizeRemaining;
		int read = 0;
		
		// A length of zero or less copies nothing and returns 0 without reading.
		if (length > 0) {
			if (bufferSize > length) {
				bufferSize = length;
			}
			
			byte[] buf = new byte[bufferSize];
			
			boolean finished = false;
			while (!finished && (read = in.read(buf)) != -1) {
				out.write(buf, 0, read);
				
				totalRead += read;
				sizeRemaining = length - totalRead;
				if (sizeRemaining <= 0) {
					finished = true;
				} else if (sizeRemaining < bufferSize) {
					bufferSize = sizeRemaining;
					buf = new byte[bufferSize];
				}
			}
		}
		
        return totalRead;
    }

	/**
	 * Decodes a byte array in which each printable character carries
	 * 6 bits, offset by 32; the first 8 characters hold the decoded length.
	 * @param in The data to decode.
	 * @return The decoded data.
	 */
    public static synchronized byte[] decodeBytes(byte[] in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in cannot be null");
        } 
        
        // The first 8 characters are the length header; only the first six are decoded, and the
        // last two are ignored.
        if (in.length < 8) {
            throw new IOException("bytes cannot be decoded");
        }
        
        byte[] sizeBytes = new byte[6];
        int i = 0;
        
        // Each character holds 6 bits after subtracting 32; four characters give three bytes, and
        // the fourth length byte uses only characters 4 and 5.
        sizeBytes[i++] = (byte)(((in[0] - 32) & 0x3f) << 2 | (((in[1] - 32) & 0x3f) >> 4));
        sizeBytes[i++] = (byte)(((in[1] - 32) & 0x3f) << 4 | (((in[2] - 32) & 0x3f) >> 2));
        sizeBytes[i++] = (byte)(((in[2] - 32) & 0x3f) << 6 | ((in[3] - 32) & 0x3f));
        sizeBytes[i++] = (byte)(((in[4] - 32) & 0x3f) << 2 | (((in[5] - 32) & 0x3f) >> 4));
        
        int outSize = (0xff & sizeBytes[0]) << 24 | (0xff & sizeBytes[1]) << 16 | (0xff & sizeBytes[2]) << 8 | (0xff & sizeBytes[3]);
        
        // A decoded length with its top bit set is rejected; a negative size would make the array
        // allocation fail.
        if (outSize < 0) {
            throw new IOException("bytes cannot be decoded");
        }
        
        byte[] out = new byte[outSize];
        
        i = 8;
        int pos = 0;
		byte[] inBlock;
        
        while (pos < outSize) {
            inBlock = new byte[4];
            for (int j=0; j<inBlock.length; j++) {
                // Input shorter than the stated length is padded with zero bytes, so missing data
                // decodes to filler values instead of failing.
                inBlock[j] = (i < in.length) ? in[i++] : 0;
            }
            
            out[pos++] = (byte)(((inBlock[0] - 32) & 0x3f) << 2 | (((inBlock[1] - 32) & 0x3f) >> 4));
            
            if (pos < outSize) {
                out[pos++] = (byte)(((inBlock[1] - 32) & 0x3f) << 4 | (((inBlock[2] - 32) & 0x3f) >> 2));                    
                
                if (pos < outSize) {
                    out[pos++] = (byte)(((inBlock[2] - 32) & 0x3f) << 6 | ((inBlock[3] - 32) & 0x3f));
                }
            }
        }
        
        return out;
    }

	/**
	 * Decodes a string of characters in the format accepted by
	 * <code>decodeBytes(byte[])</code>.
	 * @param s The String to be decoded.
	 * @return The decoded bytes.
	 */
    public static synchronized byte[] decodeBytes(String s) throws IOException {
		byte[] bytes = new byte[s.length()];

        for (int i = 0; i < bytes.length; i++) {
			// Each char is cut to its low 8 bits, so only characters up to 0xFF survive.
			bytes[i] = (byte)s.charAt(i);
		}
        
        return decodeBytes(bytes);
    }

	public static boolean isAbsolute(String fileName) {
		fileName = normalizeFileName(fileName);

		File f = new File(fileName);
		// A leading separator counts as absolute even on Windows, where File.isAbsolute needs a
		// drive letter.
		return fileName.startsWith(File.separator) || f.isAbsolute();
	}

	public static void clearTempFile(String fileName) {
		tempFiles.removeElement(fileName);
	}

}
