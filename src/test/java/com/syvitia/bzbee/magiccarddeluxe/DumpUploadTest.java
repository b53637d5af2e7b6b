/*
 * Drives the crash-dump upload that the push service runs. The test reads the dump folder from the
 * start intent the game requested, writes two .dmp files and one other file, then runs the service
 * twice against a local server. A 500 answer must leave the dumps in place. A 200 answer must
 * delete both while the other file stays, with each dump posted as multipart form data to the
 * address given as game data 2.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvitia.bzbee.magiccarddeluxe.utils.DumpFileUploader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DumpUploadTest {

	@Test
	public void minuteTimerUploadsDumpsToTheGameAddressAndDeletesThemAfterA200() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			server.answer("/dump", 500, "");
			Game.data(2, server.url("/dump"));
			Game.start();
			Intent intent = PushServiceStart.requested(PushService.DUMP_FILE_DIR);
			File dir = new File(intent.getStringExtra(PushService.DUMP_FILE_DIR));
			File dump1 = Files.writeString(new File(dir, "1.dmp").toPath(), "crash one").toFile();
			File dump2 = Files.writeString(new File(dir, "2.dmp").toPath(), "crash two").toFile();
			File other = Files.writeString(new File(dir, "note.txt").toPath(), "note").toFile();

			PushServiceStart.run(intent).destroy();
			// Two dumps make one request each per run, so the failed first run brings the count to
			// 2 and the second run to 4.
			awaitUploads(server, 2);
			assertTrue(dump1.exists() && dump2.exists());

			server.answer("/dump", 200, "");
			PushServiceStart.run(intent).destroy();
			awaitUploads(server, 4);
			assertFalse(dump1.exists() || dump2.exists());
			assertTrue(other.exists());

			List<LocalServer.Request> requests = server.requests();
			assertEquals(4, requests.size());
			assertEquals("POST", requests.get(3).method);
			assertTrue(requests.get(3).contentType.startsWith("multipart/form-data"));
			String bodies = requests.get(2).body + requests.get(3).body;
			assertTrue(bodies.contains("filename=\"1.dmp\"") && bodies.contains("crash one") && bodies.contains("crash two"));
		}
	}

	/** Waits for the requests, then for the upload in progress to finish (uploadDumpFiles is synchronized). */
	private static void awaitUploads(LocalServer server, int count) throws InterruptedException {
		// Polls for up to 15 seconds; on timeout the assertion below fails and shows the count
		// actually seen.
		long end = System.currentTimeMillis() + 15000;
		while (server.requests().size() < count && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Holding the uploader's lock waits out any run still in progress, so the caller's checks
		// on the files come only after the deletions that follow a 200.
		synchronized (DumpFileUploader.getInstance()) {
			assertEquals(count, server.requests().size());
		}
	}
}
