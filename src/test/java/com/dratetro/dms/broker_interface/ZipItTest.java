/*
 * Tests ZipIt on archives built in a TemporaryFolder, where each file holds its own entry name so
 * a test can tell which entry landed where. It covers extraction into a directory, what the
 * listing methods log, and refusal of an entry that would land outside the destination. It also
 * checks failure on a missing or corrupt archive, and the fallback when the destination is missing
 * and has no parent.
 */
package com.dratetro.dms.broker_interface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipItTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Makes a zip of the given entries; a name ending in "/" is a folder, others hold their name. */
	private File makeZip(String... names) throws Exception {
		File zip = tmp.newFile();
		// Closing the stream writes the archive's central directory; without it, ZipIt would find
		// the file unreadable.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					out.write(name.getBytes("UTF-8"));
				}
				out.closeEntry();
			}
		}
		return zip;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Runs the job and gives back what ZipIt logged. */
	private Vector<String> logged(Runnable job) {
		Vector<String> lines = new Vector<String>();
		Handler h = new Handler() {
			public void publish(LogRecord r) { lines.addElement(r.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		// The handler sits on the package's logger, so records logged under that package's name
		// reach it through the default parent-handler chain. It is removed in finally so that it
		// never collects records from later tests.
		Logger logger = Logger.getLogger(ZipIt.class.getPackage().getName());
		logger.addHandler(h);
		try {
			job.run();
		} finally {
			logger.removeHandler(h);
		}
		return lines;
	}

	@Test
	public void extractsFoldersAndFilesIntoAnExistingDirectory() throws Exception {
		File zip = makeZip("top.txt", "dir/", "dir/inner.txt");
		File dest = tmp.newFolder("out");
		assertTrue(new ZipIt(zip, dest).unzipSources());
		assertEquals("top.txt", read(new File(dest, "top.txt")));
		assertEquals("dir/inner.txt", read(new File(dest, "dir/inner.txt")));
		// no entries for the folders
		assertTrue(new ZipIt(makeZip("a/b/deep.txt"), dest).unzipSources());
		assertEquals("a/b/deep.txt", read(new File(dest, "a/b/deep.txt")));
	}

	@Test
	public void listsEntriesAsStoredAndSorted() throws Exception {
		ZipIt zipIt = new ZipIt();
		zipIt.addSource(makeZip("b.txt", "a/"));
		// Entries are listed in archive order, with four leading spaces. The file is 5 bytes
		// because it holds its own name, "b.txt", and a folder is marked "[DIR]". The sorted
		// listing puts "a/" before "b.txt".
		assertEquals(new Vector<String>(java.util.Arrays.asList("    b.txt 5 bytes", "    a/ [DIR]")),
				logged(zipIt::listContents));
		assertArrayEquals(new Object[] {"a/", "b.txt"}, logged(zipIt::printSortedContents).toArray());
	}

	@Test
	public void refusesAnEntryOutsideTheDestination() throws Exception {
		// This entry resolves to the temporary root, one level above the destination, so the
		// extraction must fail and leave no file there.
		File zip = makeZip("../x");
		File dest = tmp.newFolder("out");
		assertFalse(new ZipIt(zip, dest).unzipSources());
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	@Test
	public void aMissingOrUnreadableArchiveFails() throws Exception {
		File dest = tmp.newFolder("out");
		assertFalse(new ZipIt(new File(tmp.getRoot(), "missing.zip"), dest).unzipSources());
		File corrupt = tmp.newFile();
		Files.write(corrupt.toPath(), "not a zip".getBytes("UTF-8"));
		assertFalse(new ZipIt(corrupt, dest).unzipSources());
	}

	@Test
	public void missingDestinationWithoutParentExtractsIntoTheCurrentFolder() throws Exception {
		// The nanoTime suffix keeps the name unique, because the file lands in the working
		// directory. The finally block deletes it, along with any copy at the filesystem root.
		String name = "zipit-test-" + System.nanoTime() + ".txt";
		File here = new File(name);
		File root = new File("/" + name);
		try {
			// The relative destination does not exist and has no parent, so extraction is expected
			// to go to the current folder rather than to the root.
			assertTrue(new ZipIt(makeZip(name).getPath(), "out-" + name).unzipSources());
			assertEquals(name, read(here));
			assertFalse(root.exists());
		} finally {
			here.delete();
			root.delete();
		}
	}
}
