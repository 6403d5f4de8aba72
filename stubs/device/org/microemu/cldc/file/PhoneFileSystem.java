/*
 * Device stand-in: the phone's memory with the folders of a Nokia-style c: drive. It is microemu-jsr-75's
 * own FileSystem extension (the real JSR-75 implementation) with its root set from a system property,
 * since Headless reads no extension config: start MicroEmulator with --impl org.microemu.cldc.file.PhoneFileSystem.
 * fs.root (default target/fs) is the folder whose subfolders are the roots, each root named as its folder:
 * file:///c:/ is the folder fs.root/c:/ (a plain folder name on Linux). c:/DATA/IMAGES/BACKGROUNDS,
 * c:/DATA/SOUNDS and c:/DATA/VIDEOS are made there if missing. Connections are PhoneFileConnection (folder moves, free memory).
 */
package org.microemu.cldc.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class PhoneFileSystem extends FileSystem {

    public static final String ROOT_PROPERTY = "fs.root";
    public static final String ROOT_DEFAULT = "target/fs";

    private static final String[] FOLDERS = { "c:/DATA/IMAGES/BACKGROUNDS", "c:/DATA/SOUNDS", "c:/DATA/VIDEOS" };

    public void registerImplementation(Map parameters) {
        Map p = parameters == null ? new HashMap() : new HashMap(parameters);
        if (p.get(fsRootConfigProperty) == null) {
            p.put(fsRootConfigProperty, new File(System.getProperty(ROOT_PROPERTY, ROOT_DEFAULT)).getAbsolutePath());
        }
        File root = new File((String) p.get(fsRootConfigProperty));
        for (int i = 0; i < FOLDERS.length; i++) {
            File dir = new File(root, FOLDERS[i]);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new RuntimeException("cannot create " + dir.getAbsolutePath());
            }
        }
        super.registerImplementation(p);
        final FileSystemConnectorImpl files = new FileSystemConnectorImpl((String) p.get(fsRootConfigProperty));
        ImplFactory.registerGCF("file", new ConnectorAdapter() { // JSR-75 as the spec has it: PhoneFileConnection
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                return new PhoneFileConnection(files, root, name, mode, timeouts);
            }
        });
    }
}
