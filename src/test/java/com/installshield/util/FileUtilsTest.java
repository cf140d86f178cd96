/*
 * Tests the static file helpers through the statics that the tests share: the temp.dir property
 * that the temporary-file calls read, the registry of temporary files, the temp-file owners and
 * the locked-files handler. Each test points temp.dir at a JUnit temporary folder first. The
 * @After step then empties all of that shared state, so no registration, owner or handler reaches
 * the next test. One test starts a separate JVM on the class's command-line entry point.
 */
package com.installshield.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before public void useTempFolder() {
		System.setProperty("temp.dir", tmp.getRoot().getAbsolutePath());
	}

	/**
	 * Owners and the handler are removed before deleteTempFiles, so leftovers from a test are
	 * deleted without calling its callbacks; clearTempFiles then forgets whatever still could not
	 * be deleted.
	 */
	@After public void reset() {
		FileUtils.clearTempFileOwners();
		FileUtils.setLockedFilesHandler(null);
		FileUtils.deleteTempFiles();
		FileUtils.clearTempFiles();
		System.clearProperty("temp.dir");
	}

	/**
	 * Runs the FileUtils command in a child JVM with the test's own class path and a fixed
	 * temp.dir, and returns its combined stdout and stderr.
	 */
	private static String run(int expectedExit, String... args) throws Exception {
		Vector command = new Vector();
		command.addElement(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addElement("-cp");
		command.addElement(System.getProperty("java.class.path"));
		command.addElement("-Dtemp.dir=/opt/installer-temp");
		command.addElement(FileUtils.class.getName());
		for (int i = 0; i < args.length; i++) command.addElement(args[i]);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// block while the test waits.
		String out = new String(FileUtils.readFully(p.getInputStream()));
		// The printed output is the assertion message, so a wrong exit status shows what the
		// command said.
		assertEquals(out, expectedExit, p.waitFor());
		return out;
	}

	@Test public void commandPrintsTempDirUsageAndRejectsUnknownOptions() throws Exception {
		assertEquals("/opt/installer-temp", run(0, "-temp").trim());
		assertTrue(run(0).contains("-temp : prints the temporary directory"));
		// An unknown option is expected to end the command with exit status 255, even after a
		// valid option.
		assertTrue(run(255, "-temp", "-bogus").contains("Unknown option: -bogus"));
	}

	/**
	 * With temp.dir unset, getTempDir is expected to return java.io.tmpdir; with that unset too,
	 * user.home. The finally block restores java.io.tmpdir for the other tests.
	 */
	@Test public void tempDirFallsBackToTmpdirThenUserHome() {
		System.clearProperty("temp.dir");
		String tmpdir = System.getProperty("java.io.tmpdir");
		assertEquals(tmpdir, FileUtils.getTempDir());
		System.clearProperty("java.io.tmpdir");
		try {
			assertEquals(System.getProperty("user.home"), FileUtils.getTempDir());
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
	}

	@Test public void pathNames() {
		assertEquals("/opt/app/bin/run", FileUtils.createFileName(" /opt/app ", "bin\\run"));
		assertEquals("/etc/x", FileUtils.createFileName("/opt/", "/etc/x"));
		assertEquals("a/b", FileUtils.createFileName("a\\b", null));
		// Double separators, "." and "c/.." are resolved away and the trailing separator dropped,
		// giving "/a/b/d".
		assertEquals("/a/b/d", FileUtils.canonizePath("/a//b/./c/../d/"));
		assertTrue(FileUtils.comparePaths("/a/b/../c", "/a/c/"));
		// Path and file-name comparison is case-sensitive, and a null path never matches.
		assertFalse(FileUtils.comparePaths("/a/C", "/a/c"));
		assertFalse(FileUtils.comparePaths(null, "/a"));
		assertFalse(FileUtils.compareFileNames("Setup.sh", "setup.sh"));
		assertEquals("a", FileUtils.getParent("a/b/"));
		assertEquals("c.txt", FileUtils.getName("a\\b\\c.txt"));
		assertEquals("a:b:c", FileUtils.normalizeFileName("a\\b/c", ':'));
		assertEquals("/a/", FileUtils.appendSeparator("/a"));
		assertEquals("", FileUtils.appendSeparator(""));
		assertEquals("/a", FileUtils.removeTerminalSeparator("/a///"));
		assertTrue(FileUtils.isAbsolute("\\x"));
		assertFalse(FileUtils.isAbsolute("x/y"));
	}

	/**
	 * The longest partition that is a whole-component prefix of the path wins. "/usr" does not
	 * claim "/usr2/x", so the path itself comes back, or the given default when one is passed.
	 */
	@Test public void partitionsPickTheLongestMatchOrTheDefault() {
		String[] partitions = { "/", "/usr", "/usr/local" };
		assertEquals("/usr/local", FileUtils.getPartitionName("/usr/local/bin", partitions));
		assertEquals("/usr", FileUtils.getPartitionName("/usr", partitions));
		assertEquals("/usr2/x", FileUtils.getPartitionName("/usr2/x", new String[] { "/usr" }));
		assertEquals("/home", FileUtils.getPartitionName("/usr2/x", new String[] { "/usr" }, "/home"));
	}

	@Test public void tempFilesAreCreatedRegisteredAndDeleted() throws Exception {
		File source = tmp.newFile("source.txt");
		FileOutputStream out = new FileOutputStream(source);
		out.write("payload".getBytes());
		out.close();

		// With temp.dir set in @Before, createTempFile makes an empty file inside a directory
		// whose name starts with "ismp", directly under that folder.
		File empty = new File(FileUtils.createTempFile());
		assertTrue(empty.isFile() && empty.length() == 0);
		assertTrue(empty.getParentFile().getName().startsWith("ismp"));
		assertEquals(tmp.getRoot(), empty.getParentFile().getParentFile());
		File copy = new File(FileUtils.createTempFile(source.toURI().toURL()));
		assertEquals("payload", new String(FileUtils.readFully(new FileInputStream(copy))));
		File named = new File(FileUtils.createTempFile(source.toURI().toURL(), "setup.txt"));
		// Asking twice for "setup.txt" gives two distinct files with that same name, so they must
		// lie in different directories.
		File named2 = new File(FileUtils.createTempFile(source.toURI().toURL(), "setup.txt"));
		assertEquals("setup.txt", named2.getName());
		assertFalse(named.equals(named2));
		File dir = new File(FileUtils.createTempDir());
		assertTrue(dir.isDirectory());

		// deleteTempFile removes both the file and its registry entry; clearTempFile only forgets
		// the entry, and addTempFile registers it again so the bulk delete still removes it.
		assertTrue(FileUtils.deleteTempFile(copy.getPath()));
		assertFalse(copy.exists() || contains(copy.getPath()));
		FileUtils.clearTempFile(empty.getPath());
		assertFalse(contains(empty.getPath()));
		FileUtils.addTempFile(empty.getPath());

		// An empty result means every registered file and directory went, the "ismp" directories
		// included.
		assertEquals(0, FileUtils.deleteTempFiles().length);
		assertFalse(empty.exists() || named.exists() || named2.exists() || dir.exists());
		assertFalse(empty.getParentFile().exists());
	}

	private static boolean contains(String path) {
		Enumeration e = FileUtils.tempFiles();
		while (e.hasMoreElements()) if (e.nextElement().equals(path)) return true;
		return false;
	}

	/**
	 * A file that was never registered keeps the temp directory, and so its parent, from being
	 * deleted. Both come back in the result, parent first, after every owner has been asked to
	 * close its file.
	 */
	@Test public void deleteTempFilesClosesOwnersAndHandsOnWhatItCannotDelete() throws Exception {
		final boolean[] closed = { false };
		FileUtils.addTempFileOwner(new TempFileOwner() {
			public void closeTempFile() { closed[0] = true; }
		});
		File dir = new File(FileUtils.createTempDir());
		new File(dir, "unregistered").createNewFile();

		String[] failed = FileUtils.deleteTempFiles();
		assertTrue(closed[0]);
		assertArrayEquals(new String[] { dir.getParent(), dir.getPath() }, failed);

		// Forgets the undeletable paths from the first half, so the second half only sees its own
		// directory.
		FileUtils.clearTempFiles();

		dir = new File(FileUtils.createTempDir());
		new File(dir, "unregistered").createNewFile();
		final String[][] handed = { null };
		FileUtils.setLockedFilesHandler(new LockedFilesHandler() {
			public void deleteLockedFiles(String[] lockedFiles) { handed[0] = lockedFiles; }
		});
		// With a handler set, the paths that could not be deleted are given to the handler
		// instead, and the returned array is empty.
		assertEquals(0, FileUtils.deleteTempFiles().length);
		assertArrayEquals(new String[] { dir.getParent(), dir.getPath() }, handed[0]);
	}

	/**
	 * createDirs returns only the directories it made, outermost first; a second call makes none,
	 * and a directory under a plain file fails with an IOException.
	 */
	@Test public void createDirsReturnsTheDirectoriesItMadeOutermostFirst() throws IOException {
		File target = new File(tmp.getRoot(), "a/b/c");
		String[] made = FileUtils.createDirs(target);
		assertArrayEquals(new String[] { new File(tmp.getRoot(), "a").getPath(), new File(tmp.getRoot(), "a/b").getPath(), target.getPath() }, made);
		assertEquals(0, FileUtils.createDirs(target).length);
		try {
			FileUtils.createDirs(new File(tmp.newFile("plain"), "sub"));
			fail("a directory under a file was made");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().startsWith("Could not create directory"));
		}
	}

	@Test public void streamsAreCopiedReadAndCompared() throws IOException {
		byte[] data = "0123456789".getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The last argument caps the count: 7 of the 10 bytes are copied and returned, and a cap
		// of 0 copies nothing.
		assertEquals(7, FileUtils.copy(3, new ByteArrayInputStream(data), out, 7));
		assertEquals("0123456", out.toString());
		assertEquals(0, FileUtils.copy(3, new ByteArrayInputStream(data), out, 0));
		InputStream in = new ByteArrayInputStream(data);
		assertTrue(FileUtils.compareBytes(data, FileUtils.readFully(in)));
		assertFalse(FileUtils.compareBytes(data, "0123456780".getBytes()));
		// Arrays of different lengths compare unequal.
		assertFalse(FileUtils.compareBytes(data, "012".getBytes()));
	}

	/**
	 * The String and byte[] forms decode the same input alike; both bad inputs must raise
	 * IOException, while a null array raises IllegalArgumentException.
	 */
	@Test public void decodeBytesReadsTheLengthHeaderAndRejectsBadInput() throws IOException {
		assertEquals("Hi!", new String(FileUtils.decodeBytes("     P  2&DA")));
		assertEquals("Hi!", new String(FileUtils.decodeBytes("     P  2&DA".getBytes())));
		String[] bad = { "     P ", "@       " };
		for (int i = 0; i < bad.length; i++) {
			try {
				FileUtils.decodeBytes(bad[i]);
				fail("decoded " + bad[i]);
			} catch (IOException expected) { }
		}
		try {
			FileUtils.decodeBytes((byte[])null);
			fail("decoded null");
		} catch (IllegalArgumentException expected) { }
	}

	/**
	 * Sizes below 1024 bytes still show as "1KB", unless they are zero. 1536 = 1.5 × 1024 gives
	 * "1.5KB", and 3670016 = 3.5 × 1048576 gives "3.5MB".
	 */
	@Test public void sizesAreFormattedInKilobytesAndMegabytes() {
		assertEquals("0KB", FileUtils.formatSizeAsBytes(0));
		assertEquals("1KB", FileUtils.formatSizeAsBytes(100));
		assertEquals("1.5KB", FileUtils.formatSizeAsBytes(1536));
		assertEquals("3.5MB", FileUtils.formatSizeAsBytes(3670016));
	}
}
