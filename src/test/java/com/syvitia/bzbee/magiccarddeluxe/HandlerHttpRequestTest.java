/*
 * Tests HTTP fetches the game asks for: message 10087 with a URL is answered by 10088 with a
 * result int, the URL and the body. A 200 answers 1 with the body. An empty URL answers 3 without
 * any request. A URL that keeps failing answers 2 after ten requests.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import static org.junit.Assert.assertEquals;

import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerHttpRequestTest {

	private static RawDataInputStream fetch(String url) throws InterruptedException {
		Game.send(10087, out -> out.writeString(url));
		return Game.await(10088);
	}

	@Test
	public void fetchAnswersTheBody() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			// The non-ASCII character checks that the body comes back decoded as UTF-8, the
			// encoding LocalServer sends.
			server.answer("/news", 200, "Neuigkeiten: ä");
			Game.start();
			RawDataInputStream answer = fetch(server.url("/news?id=3"));
			assertEquals(1, answer.readInt());
			assertEquals(server.url("/news?id=3"), answer.readString());
			assertEquals("Neuigkeiten: ä", answer.readString());
			assertEquals("GET", server.requests().get(0).method);
			// The query string reaches the server as given.
			assertEquals("/news?id=3", server.requests().get(0).uri);
		}
	}

	@Test
	public void emptyUrlAnswers3() throws Exception {
		Game.start();
		RawDataInputStream answer = fetch("");
		assertEquals(3, answer.readInt());
		assertEquals("", answer.readString());
		assertEquals("", answer.readString());
	}

	@Test
	public void failingUrlAnswers2AfterTenTries() throws Exception {
		try (LocalServer server = new LocalServer(0)) {
			server.answer("/down", 500, "busy");
			Game.start();
			RawDataInputStream answer = fetch(server.url("/down"));
			assertEquals(2, answer.readInt());
			assertEquals(server.url("/down"), answer.readString());
			assertEquals("", answer.readString());
			// Ten requests reach the server for one fetch, so a failing answer is retried before
			// result 2 is sent.
			assertEquals(10, server.requests().size());
		}
	}
}
