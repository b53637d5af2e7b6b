package org.cocos2dx.lib;

import java.io.FileDescriptor;

/**
 * Where a file stored in a zip lies: the zip's descriptor and name, and the offset and size of its
 * stored bytes.
 */
public class ZipFileInfo {
	public FileDescriptor fileDescriptor = null;
	public String zipFile = null;
	public long offset = 0;
	public long size = 0;
}
