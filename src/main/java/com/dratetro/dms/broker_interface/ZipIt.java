/*
 * Collects zip archive files and a destination, then either logs each archive's entries, logs
 * their names in sorted order, or extracts them. Extraction runs through unzipSources, which for
 * each archive reads the entry names, sorts them so a directory entry such as "a/" comes before
 * "a/b.txt", and hands each name to unzipOneFile. That method builds the output path under the
 * destination directory, refuses entries whose canonical path falls outside it, and either creates
 * the directory or copies the bytes. The first archive or entry that fails stops all later
 * extraction.
 */
package com.dratetro.dms.broker_interface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * Lists and extracts the contents of zip files.
 */
public class ZipIt {
	private Vector<File> iSources = new Vector<File>();
	private File iDestination = null;
	private static final Logger s_logger = 
		Logger.getLogger(ZipIt.class.getPackage().getName());

	
	public ZipIt() {}
	
	public ZipIt(String source, String destination) {
		addSource(source);
		setDestination(destination);
	}

	public ZipIt(File source, File destination) {
		addSource(source);
		setDestination(destination);
	}

	public ZipIt(Vector sources, String destination) {
		addSources(sources);
		setDestination(destination);
	}
	
	public ZipIt(Vector sources, File destination) {
		addSources(sources);
		setDestination(destination);
	}
	

	@SuppressWarnings("unchecked")
	public void addSources(Vector sources) {
		// Elements that are neither String nor File are ignored, and a null or empty vector adds
		// nothing.
		if (sources != null && sources.size() > 0) {
			for (int i = 0; i < sources.size(); i++) {
				Object o = sources.elementAt(i);
				if (o instanceof String) {
					addSource((String)o);
				}
				else if (o instanceof File) {
					addSource((File)o);
				}
			}
		}
	}
	
	public void addSource(String source) {
		addSource(new File(source));
	}

	public void addSource(File source) {
		iSources.addElement(source);
	}
	
	public void setDestination(String destination) {
		setDestination(new File(destination));
	}
	
	public void setDestination(File destination) {
		iDestination = destination;
	}
	
	/**
	 * False when no destination is set or it is not an existing directory, in which case
	 * extraction uses its parent instead.
	 */
	public boolean destinationIsDirectory() {
		boolean result = false;
		if (iDestination != null) {
			result = iDestination.isDirectory();
		}
		return result;
	}
	
	public void listContents () {
		if (iSources != null && iSources.size() != 0) {
			for (int i = 0; i < iSources.size(); i++) {
				File source = iSources.elementAt(i);
				listContents(source);
			}
		}
		else {
			s_logger.info("No source files");
		}
	}
	
	
	private void listContents(File source) {
		ZipFile zipFile = null;
		Enumeration contents = null;
		try {
			zipFile = new ZipFile(source);
			contents = zipFile.entries();
			if (contents != null) {
				while (contents.hasMoreElements()) {
					ZipEntry anEntry = (ZipEntry)contents.nextElement();
					// ZipEntry.getSize gives -1 when the archive does not record an entry's size.
					s_logger.info(
							"    " 
						+ anEntry.getName() 
						+ " " 
						+ (anEntry.isDirectory()?"[DIR]":(""+anEntry.getSize()+ " bytes"))
						);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception ee) {
					s_logger.log(Level.INFO, "failed to close zipFile", ee);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Vector<String> suckContents(File source) {
		Vector<String> results = new Vector<String>();
		ZipFile zipFile = null;
		Enumeration contents = null;
		
		try {
			zipFile = new ZipFile(source);
			contents = zipFile.entries();
			if (contents != null) {
				while (contents.hasMoreElements()) {
					ZipEntry anEntry = (ZipEntry)contents.nextElement();
					results.addElement(anEntry.getName());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}
	
	/**
	 * Exchange sort into ascending String.compareTo order, which compares UTF-16 code units, so
	 * "B.txt" sorts before "a.txt"; because a prefix sorts first, a folder entry "x/" lands ahead
	 * of "x/y".
	 */
	private void sortStringVector(Vector<String> v) {
		int vSize = v.size();

		for (int i = 0; i < vSize - 1; ++i ) {
			for (int j = i + 1; j < vSize; ++j) {
				String a = v.elementAt(i);
				String b = v.elementAt(j);
				if (a.compareTo(b) > 0) {
					v.setElementAt(b, i);
					v.setElementAt(a, j);
				}
			}
		}
	}
	
	private void sortFileVector(Vector<File> v) {
		int vSize = v.size();

		for (int i = 0; i < vSize - 1; ++i ) {
			for (int j = i + 1; j < vSize; ++j ) {
				File a = v.elementAt(i);
				File b = v.elementAt(j);
				if (a.toString().compareTo(b.toString())  > 0 ) {
					v.setElementAt(b, i);
					v.setElementAt(a, j);
				}
			}
		}
	}

	public void printSortedContents () {
		if (iSources != null && iSources.size() != 0) {
			for (int i = 0; i < iSources.size(); i++) {
				File source = iSources.elementAt(i);
				printSortedContents(source);
			}
		}
		else {
			s_logger.info("No source files");
		}
	}
	
	private void printSortedContents(File source) {
		Vector<String> v = suckContents(source);
		sortStringVector(v);
		for (int i = 0; i < v.size(); i++) {
			s_logger.info(v.elementAt(i));
		}
	}
	
	/**
	 * A destination that is not an existing directory is taken as a file path, and its parent is
	 * used; with no parent, the empty string means the current directory.
	 */
	private String getDestinationDirectory() {
		String result = "";
		if (iDestination != null) {
			if (iDestination.isDirectory()) {
				result = iDestination.getPath();
			}
			else {
				result = iDestination.getParent();
				if (result == null) {
					result = "";
				}
			}
		}
		return result;
	}
	
	public boolean unzipSources () {
		boolean success = true;
		if (iSources != null && iSources.size() != 0) {
			// Stops at the first archive that fails; with no sources it returns true after
			// logging.
			for (int i = 0; success && i < iSources.size(); i++) {
				File source = iSources.elementAt(i);
				success = unzipSources(source);
			}
		}
		else {
			s_logger.info("No source files");
		}
		return success;
	}
	
	private boolean unzipOneFile(ZipFile sourceZip, String pathStart, String pathElement) {
		boolean result = true;
		byte[] data = new byte[4096];
		
		
		String pathEnd = pathElement;
		// Joins with exactly one slash; for example "d:/test" and "/lib/a.jar" become
		// "d:/test/lib/a.jar".
		if (pathStart.length() > 0 && !pathStart.endsWith("/")) {
			pathStart = pathStart + "/";
		}
		if (pathEnd.startsWith("/")) {
			pathEnd = pathEnd.substring(1);
		}
		String fullPath =  pathStart + pathEnd;
		File destFile = new File(fullPath);
		try {
			// With an empty pathStart the base is the current working directory; an entry such as
			// "../x" resolves outside the base and is refused, which returns false and halts the
			// rest of the archive.
			if (!isWithinDirectory(new File(pathStart), destFile)) {
				s_logger.info("Entry lies outside the output directory: " + pathElement);
				return false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Zip directory entries end in "/"; an existing directory is only logged and still counts
		// as success.
		if (fullPath.endsWith("/")) {
			if (destFile.exists()) {
				s_logger.info("Output directory: " + destFile.getPath() + " already exists.");
			}
			else {
				if (!makeDeepDirectory(destFile)) {
					s_logger.info("Failed to create the directory: " + destFile.getPath());
					result = false;
				}
				else {
					s_logger.info("Create new output directory: " + destFile.getPath());
				}
			}
		}
		else {
			try {
				// The lookup uses the entry's exact original name, since the leading slash was
				// stripped only for the output path.
				ZipEntry entry = sourceZip.getEntry(pathElement);
				if (entry != null) {
					InputStream iStream = sourceZip.getInputStream(entry);
					if (iStream != null) {
						// Archives often hold no entries for folders, so the file's folders are made here.
						if (destFile.getParentFile() != null) {
							// The result of creating the folders is not checked here; if they are
							// missing, opening the output stream throws and the entry fails.
							makeDeepDirectory(destFile.getParentFile());
						}
						try (BufferedInputStream biStream = new BufferedInputStream(iStream);
								FileOutputStream oStream = new FileOutputStream(destFile)) {
							boolean loop = true;
							while (loop) {
								int bytesRead = biStream.read(data, 0, data.length);
								if (bytesRead == -1) {
									loop = false;
								}
								else {
									oStream.write(data, 0, bytesRead);
								}
							}
						}
						// A missing entry or null stream writes nothing yet still returns true.
						s_logger.info("Extracted file: " + destFile.getPath());
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	
	private static boolean isWithinDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The base itself counts as inside; the separator added below keeps "/out" from matching
		// "/outside/x".
		if (targetPath.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}
	
	private boolean makeDeepDirectory(File directory) {
		boolean success = true;
		
		// Creates ancestors first, root downward; an existing directory succeeds at once, and a
		// failed mkdir at any level returns false without trying the deeper ones.
		if (!directory.exists()) {
			String parentDir = directory.getParent();
			if (parentDir != null) {
				success = makeDeepDirectory(new File(parentDir));
			}
			if (success) {
				success = directory.mkdir();
			}
		}
		return success;
	}
	
	private boolean unzipSources(File source) {
		boolean success = true;
		String pathStart = getDestinationDirectory();
		// Backslashes become forward slashes so the "/" checks in unzipOneFile also work on
		// Windows paths, which File accepts with either separator.
		pathStart = pathStart.replace('\\', '/');
				
		Vector<String> v = suckContents(source);
		sortStringVector(v);
		
		// The archive is opened even with no entries listed, so a missing or unreadable archive
		// fails here instead of counting as extracted.
		if (v != null) {
			ZipFile sourceZip = null;

			try {
				sourceZip = new ZipFile(source);

				// Entries are extracted in sorted order and the loop ends at the first one that
				// fails.
				for (int i = 0; success && i < v.size(); i++) {
					success = unzipOneFile(sourceZip, pathStart, v.elementAt(i));
				}
	
			}
			catch (IOException e) {
				e.printStackTrace();
				success = false;
			}
			finally {
				if (sourceZip != null) {
					try {
						sourceZip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}
	
	public static void main(String[] args) {
		String sourceFile = "c:/DMS Broker.jar";
		String destDirectory = "d:/test/";
		
		// The first argument replaces the default archive and the second the default destination;
		// a destination that is not an existing directory makes extraction use its parent.
		if (args != null) {
			if (args.length >= 1) {
				sourceFile = args[0];
			}
			if (args.length >= 2) {
				destDirectory = args[1];
			}
		}
		ZipIt zipIt = new ZipIt(sourceFile, destDirectory);
		
		zipIt.unzipSources();
	} //End of main()
	
	/*
	 * Extracts a zip file, using default paths for missing arguments.
	 */
	public static void test(String sourceFile, String destinationDir) {
		// local substitution for main arguments
		if (sourceFile == null || sourceFile.length() == 0) {
			sourceFile = "c:/jars.zip";
		}
		if (destinationDir == null || destinationDir.length() == 0) {
			destinationDir = "d:/";
		}
		
		// The result of unzipSources is discarded, so failures show only in the log and printed
		// stack traces.
		ZipIt iZip = new ZipIt(sourceFile, destinationDir);
		iZip.unzipSources();
	}
} 	//End of ZipIt class
