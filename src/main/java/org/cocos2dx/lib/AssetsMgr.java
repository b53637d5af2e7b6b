package org.cocos2dx.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Maps a path inside registered zip files to the zip's file descriptor plus that entry's byte
 * offset and size.
 */
public class AssetsMgr {
	private static AssetsMgr s_instance = null;

	private Vector<String> m_vZipPaths;	
	
	private Vector<File> m_vFiles;
	private Vector<ZipFile> m_vZipFiles;
	private Vector<FileInputStream> m_vFileInputStream;
	private Map<String, ZipFileInfo> m_mZipFileInfos;
	private Map<String, Object>      m_mExcludeFiles;

	/**
	 * The instance is created on the first call.
	 */
	public static AssetsMgr getInstance()
	{
		if (s_instance == null) 
			s_instance = new AssetsMgr();
		return s_instance;
	}
	
	private AssetsMgr()
	{
		m_vZipPaths = new Vector<String>();
		m_vFiles = new Vector<File>();
		m_vZipFiles = new Vector<ZipFile>();
		m_vFileInputStream = new Vector<FileInputStream>();
		m_mZipFileInfos = new HashMap<String, ZipFileInfo>();
		m_mExcludeFiles = new HashMap<String, Object>();
	}
	
	/**
	 * The four vectors stay aligned by index. A zip that fails to open still adds null entries, so
	 * the indices do not shift.
	 */
	public void addZipPath(String path)
	{
		File f = new File(path);	
		FileInputStream fi = null;
		ZipFile zipfile = null;
		try {
			fi = new FileInputStream(f);
			zipfile = new ZipFile(f);
		} catch (IOException e) {
			e.printStackTrace();
			// without its zip the stream is never read
			if (fi != null) {
				try { fi.close(); } catch (IOException ignored) { }
				fi = null;
			}
		}
		m_vZipPaths.add(path);
		m_vFiles.add(f);
		m_vZipFiles.add(zipfile);
		m_vFileInputStream.add(fi);
		// A new zip may hold names cached as missing, so the negative cache is reset. Found
		// entries stay cached.
		m_mExcludeFiles.clear();
	}
	public void removeZipPath(String zipPath)
	{
	}
	
	/**
	 * Zips are searched in the order they were added, and the first match wins. Misses are cached
	 * until the next addZipPath.
	 */
	public ZipFileInfo getZipFileInfo(String filePathInZip)
	{
		if (m_mExcludeFiles.containsKey(filePathInZip)) {
			return null;
		}
		ZipFileInfo fileInfo = m_mZipFileInfos.get(filePathInZip);
		if (fileInfo == null) {
			for(int i=0; i<m_vFiles.size(); i++) {
				fileInfo = getZipFileInfo(i, filePathInZip);
				if (fileInfo != null)
					break;
			}
			if (fileInfo != null) {
				m_mZipFileInfos.put(filePathInZip, fileInfo);
			} else {
				m_mExcludeFiles.put(filePathInZip, new Object());	
			}			
		}
		return fileInfo;
	}
	
	private ZipFileInfo getZipFileInfo(int index, String filePathInZip) {
		
		ZipFileInfo zipFileInfo = null;
	    
	    ZipFile zp = m_vZipFiles.get(index);
	    FileInputStream stream = m_vFileInputStream.get(index);
	    // the zip could not be opened in addZipPath
	    if (zp == null) return zipFileInfo;
	    // Offset counts each entry's local header (30 bytes, its name and extra field), then the
	    // data of each earlier entry and the data descriptor that follows it where the header's
	    // flags say so. For example, "a.png" with no extra field starts data at 35; with 100
	    // compressed bytes, a following "b" starts at 35+100+30+1=166.
	    long offset = 0; 
	    ByteBuffer header = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
		Enumeration<? extends ZipEntry> enu = zp.entries();
		while(enu.hasMoreElements()){
			ZipEntry entry = enu.nextElement();            
			long size = 0;
			// local file header: 30 fixed bytes followed by the file name and the extra field,
			// whose lengths in bytes it holds at 26 and 28
			header.clear();
			try {
				stream.getChannel().read(header, offset);
			} catch (IOException e) {
				e.printStackTrace();
				return zipFileInfo;
			}
			offset += 30 + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
			if(!entry.isDirectory()){                
			    // Directories add no data bytes.
			    size = entry.getCompressedSize();
			}
			if (entry.getName().equals(filePathInZip)) {
				ZipFileInfo fileInfo = new ZipFileInfo();
				try {
					// This descriptor is for the whole zip and is shared by all its entries, so
					// readers must seek to offset.
					fileInfo.fileDescriptor = stream.getFD();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileInfo.zipFile = zp.getName();
				fileInfo.offset  = offset;
				// This is the compressed size, which is the number of bytes stored at the offset.
				fileInfo.size    = size;
				zipFileInfo = fileInfo;
				break;
			} else {
				offset += size;
				// flag bit 3: a data descriptor (crc and both sizes, after an optional signature)
				if ((header.getShort(6) & 8) != 0) {
					ByteBuffer signature = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
					try {
						stream.getChannel().read(signature, offset);
					} catch (IOException e) {
						e.printStackTrace();
						return zipFileInfo;
					}
					offset += signature.getInt(0) == 0x08074b50 ? 16 : 12;
				}
			}   
		}  	
		return zipFileInfo;
	}
}
