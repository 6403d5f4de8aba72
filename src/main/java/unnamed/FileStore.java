/*
 * Gives access to files through the optional file connection API. An instance holds one open
 * FileConnection, which append and close use, so the constructor must succeed first. Static
 * helpers open their own short-lived connections to delete a file, walk folders, list files, or
 * compare free space with a remote size.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileStore {
	public FileStore(String fileName, boolean readOnly, boolean existing, boolean addScheme) throws IOException {
		if (fileName == null) {
			throw new NullPointerException();
		} else {
			StringBuffer sb = new StringBuffer();
			if (addScheme) {
				sb.append("file://");
			}
			sb.append(fileName);

			connection = (FileConnection) Connector.open(sb.toString(), readOnly ? Connector.READ : Connector.READ_WRITE);
			// When existing is false, a missing file is created so that later writes have a
			// target; when true, no file is created.
			if (!existing && !connection.exists()) {
				connection.create();
			}
		}
	}

	public void close() {
		try {
			connection.close();
			connection = null;
		} catch (IOException e) {
			return;
		}
	}

	public void append(byte[] data, int len) throws IOException {
		// Opening the output stream at the current size puts every write after the existing
		// content; only the first len bytes of data are written.
		long size = connection.fileSize();
		OutputStream out = connection.openOutputStream(size);
		out.write(data, 0, len);
		out.close();
	}

	public static void delete(String path) throws IOException {
		FileStore storage = new FileStore(path, false, true, false);
		storage.connection.delete();
		storage.close();
	}

	public static void collectFiles(String path, Vector folders) throws IOException {
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
			// Only writable folders are recorded, but the walk still descends into read-only ones.
			if (connection.canWrite()) {
				folders.addElement(path);
			}

			Enumeration list = connection.list("*", true);
			while (list.hasMoreElements()) {
				String name = (String) list.nextElement();
				// Entries ending in '/' are folders; each is visited depth-first, and the child
				// path is path followed by the listed name.
				if (name.charAt(name.length() - 1) == '/') {
					collectFiles("" + path + name, folders);
				}
			}

		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	public static String[] listFiles(String path) throws IOException {
		if (path == null) {
			return null;
		}

		FileConnection connection = null;
		Vector names = new Vector();
		try {
			connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
			Enumeration list = connection.list("*", true);
			while (list.hasMoreElements()) {
				String name = (String) list.nextElement();
				// Folder entries, which end in '/', are skipped, leaving only files.
				if (name.charAt(name.length() - 1) != '/') {
					names.addElement(name);
				}
			}

			String[] result = new String[names.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) names.elementAt(i);
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
		return null;
	}

	public static boolean canFit(String path, String url) throws IOException {
		FileConnection connection = (FileConnection) Connector.open(path, Connector.READ);
		long available = connection.availableSize();
		long fs = connection.fileSize();
		connection.close();
		int length = FileDownloader.fetchLength(url);

		// A local file that is already the remote size counts as fitting; otherwise the remote
		// length must not exceed the free space, e.g. 500 bytes against 400 available returns
		// false.
		if (fs == (long) length) {
			return true;
		}

		if ((long) length > available) {
			return false;
		}
		return true;
	}

	public FileConnection connection;
}
