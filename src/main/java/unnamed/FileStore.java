package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileStore {
	public FileStore(String fileName, boolean create, boolean exists, boolean scheme) throws IOException {
		if (fileName == null) {
			throw new NullPointerException();
		} else {
			StringBuffer sb = new StringBuffer();
			if (scheme) {
				sb.append("file://");
			}
			sb.append(fileName);
			sb.toString();

			connection = (FileConnection) Connector.open(sb.toString(), create ? Connector.READ : Connector.READ_WRITE);
			if (!exists && !connection.exists()) {
				connection.create();
			}
			return;
		}
	}

	public void close() {
		try {
			connection.close();
			connection = null;
		} catch (IOException e) {
			return;
		}
		return;
	}

	public void append2(byte[] data, int len) throws IOException {
		long size = connection.fileSize();
		OutputStream out = connection.openOutputStream(size);
		out.write(data, 0, len);
		out.close();
		return;
	}

	public static void delete(String rights) throws IOException {
		FileStore storage = new FileStore(rights, false, true, false);
		storage.connection.delete();
		storage.close();
		return;
	}

	public static void collectFiles(String path, Vector callback) throws IOException {
		FileConnection connection = (FileConnection) null;
		try {
			connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
			if (connection.canWrite()) {
				callback.addElement(path);
			}

			Enumeration list = connection.list("*", true);
			while (list.hasMoreElements()) {
				String name = (String) list.nextElement();
				if (name.charAt(name.length() - 1) == '/') {
					collectFiles("" + path + name, callback);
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

		FileConnection connection = (FileConnection) null;
		Vector callback = new Vector();
		try {
			connection = (FileConnection) Connector.open("file://" + path, Connector.READ);
			Enumeration list = connection.list("*", true);
			while (list.hasMoreElements()) {
				String name = (String) list.nextElement();
				if (name.charAt(name.length() - 1) != '/') {
					callback.addElement(name);
				}
			}

			String[] result = new String[callback.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) callback.elementAt(i);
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

	public static boolean canFit(String path, String name) throws IOException {
		FileConnection connection = (FileConnection) Connector.open(path, Connector.READ);
		long available = connection.availableSize();
		long fs = connection.fileSize();
		connection.close();
		int length = FileDownloader.fetchLength(name);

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
