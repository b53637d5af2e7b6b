/*
 * Checks that AssetsMgr, given zip paths, reports for an entry name its zip, an open file
 * descriptor, and the offset and length of the entry's raw bytes in that zip. Each test writes
 * archives with ZipOutputStream into a temporary folder and checks offsets against the local
 * header layout: 30 fixed bytes, then the name and extra field, then the data. Entry names carry
 * the archive's file name so no two tests add the same name.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetsMgrTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static final byte[] TEXT = "hello".getBytes(StandardCharsets.UTF_8);
	private static final byte[] DATA = "card card card card card card card card".getBytes(StandardCharsets.UTF_8);

	/**
	 * Setting the size and CRC before putNextEntry lets a STORED entry be written with no data
	 * descriptor, so the next header starts right after its data.
	 */
	private static void stored(ZipOutputStream zip, ZipEntry e, byte[] data) throws Exception {
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(data);
		zip.closeEntry();
	}

	/** Writes a.txt (stored), dir/ (stored, empty) and then each extra name (deflated). */
	private String zip(String file, String... deflated) throws Exception {
		File f = dir.newFile(file);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			stored(zip, new ZipEntry("a" + file + ".txt"), TEXT);
			stored(zip, new ZipEntry("dir" + file + "/"), new byte[0]);
			for (String name : deflated) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(DATA);
				zip.closeEntry();
			}
		}
		return f.getPath();
	}

	private static byte[] read(ZipFileInfo info) throws Exception {
		ByteBuffer buf = ByteBuffer.allocate((int) info.size);
		new FileInputStream(info.fileDescriptor).getChannel().read(buf, info.offset);
		return buf.array();
	}

	@Test
	public void entriesOfAddedZipsAnswerWithDescriptorDataOffsetAndStoredSize() throws Exception {
		AssetsMgr mgr = AssetsMgr.getInstance();
		String path = zip("1", "img/b.bin");
		mgr.addZipPath(path);

		ZipFileInfo a = mgr.getZipFileInfo("a1.txt");
		assertTrue(a.fileDescriptor.valid());
		assertEquals(path, a.zipFile);
		// First entry: 30 header bytes plus 6 for the name a1.txt give 36, and the stored size is
		// 5.
		assertEquals(30 + 6, a.offset);
		assertEquals(TEXT.length, a.size);
		assertArrayEquals(TEXT, read(a));

		ZipFileInfo folder = mgr.getZipFileInfo("dir1/");
		// This header starts at 36 + 5 = 41; adding 30 and 5 name bytes gives 76.
		assertEquals(36 + 5 + 30 + 5, folder.offset);
		assertEquals(0, folder.size);

		ZipFileInfo b = mgr.getZipFileInfo("img/b.bin");
		// The size is the compressed length and the bytes are raw deflate data, hence the no-wrap
		// Inflater.
		assertEquals(76 + 30 + 9, b.offset);
		assertTrue(b.size > 0 && b.size < DATA.length);
		Inflater inflater = new Inflater(true);
		inflater.setInput(read(b));
		byte[] out = new byte[DATA.length];
		assertEquals(DATA.length, inflater.inflate(out));
		assertArrayEquals(DATA, out);
	}

	@Test
	public void missesHoldUntilTheNextZipAndZipsThatCannotOpenAreSkipped() throws Exception {
		AssetsMgr mgr = AssetsMgr.getInstance();
		// A missing file and a non-zip file come first; adding them must neither throw nor stop
		// later zips from being searched.
		mgr.addZipPath(new File(dir.getRoot(), "missing.zip").getPath());
		File junk = dir.newFile("junk.zip");
		Files.write(junk.toPath(), TEXT);
		mgr.addZipPath(junk.getPath());
		mgr.addZipPath(zip("2"));

		assertEquals(36, mgr.getZipFileInfo("a2.txt").offset);
		assertNull(mgr.getZipFileInfo("late.png"));
		// A repeated miss stays null, and once a zip holding late.png is added, the same lookup
		// finds it.
		assertNull(mgr.getZipFileInfo("late.png"));

		String late = zip("3", "late.png");
		mgr.addZipPath(late);
		ZipFileInfo info = mgr.getZipFileInfo("late.png");
		assertEquals(late, info.zipFile);
		assertEquals(76 + 30 + 8, info.offset);
	}

	@Test
	public void offsetsCountNameBytesExtraFieldsAndDataDescriptors() throws Exception {
		File f = dir.newFile("extra.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			zip.putNextEntry(new ZipEntry("d.bin"));
			zip.write(DATA);
			zip.closeEntry();
			// d.bin is deflated with no size known up front, so a data descriptor follows its
			// data. This name is 9 UTF-8 bytes though only 7 chars, and the extra field adds 6
			// more.
			ZipEntry e = new ZipEntry("\u00fc/\u00e4.txt");
			e.setExtra(new byte[] { 0x66, 0x66, 2, 0, 1, 2 });
			stored(zip, e, TEXT);
		}
		AssetsMgr.getInstance().addZipPath(f.getPath());

		assertArrayEquals(TEXT, read(AssetsMgr.getInstance().getZipFileInfo("\u00fc/\u00e4.txt")));
	}
}
