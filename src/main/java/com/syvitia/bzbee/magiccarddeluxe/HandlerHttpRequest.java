/*
 * Fetches a URL requested by the game (message 10087) and reports the body back as a
 * MsgLocHttpLoadingResponse. Each request gets its own thread running HandlerHttpLoadingThread.
 * That thread's blocking queue carries the URL in and marker strings back from the async HTTP
 * callbacks, so the thread keeps retrying until a success marker arrives or ten attempts fail.
 * Code 1 carries the body, 2 reports giving up, 3 an empty URL.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.util.Log;

import com.syvitia.bzbee.magiccarddeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocHttpLoadingRequest;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgLocHttpLoadingResponse;
import com.syvitia.bzbee.magiccarddeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.magiccarddeluxe.utils.RawDataInputStream;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class HandlerHttpRequest extends IMsgHandler {

	public static final String TAG = "HandlerHttpRequest";

	private static HandlerHttpRequest s_Instance = new HandlerHttpRequest();

	public static HandlerHttpRequest getInstance() {
		return s_Instance;
	}

	/**
	 * Registration happens in the constructor, so creating the singleton is enough to route
	 * requests here.
	 */
	public HandlerHttpRequest() {
		MsgMgr.getInstance().registerMessage(
				10087, this,
				"onHttpLoadingRequest");

	}

	public boolean initialize(MagicCardDeluxe activity) {
		return true;
	}

	public void terminate() {
	}

	public void onHttpLoadingRequest(int msgId, RawDataInputStream dataReader) {
		MsgLocHttpLoadingRequest msg = new MsgLocHttpLoadingRequest(dataReader);

		// A null or empty URL is answered at once with code 3, without starting a thread.
		if (msg.url != null && !msg.url.isEmpty()) {
			HandlerHttpLoadingThread runnable = new HandlerHttpLoadingThread();
			runnable.initialize(msg.url);

			Thread myThread = new Thread(runnable);
			myThread.start();
		} else {
			MsgLocHttpLoadingResponse msgResponse = new MsgLocHttpLoadingResponse(
					3, null, null);

			MsgMgr.getInstance().sendMessage(msgResponse);
		}
	}

	/**
	 * One instance per request; its HTTP client and queue are not shared with other requests.
	 */
	public class HandlerHttpLoadingThread implements Runnable {
		public HandlerHttpLoadingThread() {

		}

		public static final String TAG = "HandlerHttpLoadingThread";

		private String m_strAuthURL = null;

		public static final String REQUEST_SUCCEED_EXIT = "REQUEST_SUCCEED_EXIT";
		public static final String REQUEST_FAILED = "REQUEST_FAILED";
		private AsyncHttpClient pHttpClient = new AsyncHttpClient();

		/**
		 * Holds the URL first, then one marker per attempt outcome, consumed in order by run.
		 */
		public final BlockingQueue<String> SafeQueue = new LinkedBlockingQueue<String>();

		public boolean initialize(String url) {
			m_strAuthURL = url;
			SafeQueue.add(m_strAuthURL);

			return true;
		}

		@Override
		public void run() {
			try {
				boolean bRequestSucceed = false;
				// Counts attempts: the first runs at 1, each failure raises the count and retries,
				// so attempts 1 to 10 run and the eleventh failure stops the loop.
				int nRetryCount = 1;
				while (true) {
					String strRequest = SafeQueue.take();
					// Markers are compared by reference, so only the constant objects added by the
					// callbacks match; the initial URL falls to the last branch and starts the
					// first attempt.
					if (strRequest == REQUEST_SUCCEED_EXIT) {
						bRequestSucceed = true;
						break;
					} else if (strRequest == REQUEST_FAILED) {
						nRetryCount++;
						if (nRetryCount > 10) {
							Log.e(TAG,
									"Retry Count=" + String.valueOf(nRetryCount));
							bRequestSucceed = false;
							break;
						}

						ProcessHttpRequest(m_strAuthURL);
					} else
						ProcessHttpRequest(m_strAuthURL);

					// Each attempt is followed by a 500 ms pause before waiting for the next
					// outcome.
					Thread.sleep(500);
				}

				// Success sends code 1 from the callback itself, so only giving up is reported
				// here; an interrupt while waiting ends the thread with no response.
				if (bRequestSucceed == false) {
					Log.e(TAG, "bRequestSucceed = false");
					MsgLocHttpLoadingResponse msgResponse = new MsgLocHttpLoadingResponse(
							2,
							m_strAuthURL, null);

					MsgMgr.getInstance().sendMessage(msgResponse);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void ProcessHttpRequest(final String url) {
			try {
				pHttpClient.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] header,
							byte[] content) {
						super.onSuccess(statusCode, header, content);

						switch (statusCode) {
						case HttpStatus.SC_OK:
							// If decoding throws, the exception is printed and control falls
							// through into default, queuing a failure and a retry.
							try {
								String strContent = new String(content, "UTF-8");
								Log.d(TAG, "Succeed: statusCode=" + statusCode
										+ " content: " + strContent);

								MsgLocHttpLoadingResponse msgResponse = new MsgLocHttpLoadingResponse(
										1,
										url, strContent);

								MsgMgr.getInstance().sendMessage(msgResponse);

								SafeQueue.add(REQUEST_SUCCEED_EXIT);
								break;
							} catch (Exception e) {
								e.printStackTrace();
							}
						default:
							// Any status other than 200 counts as a failed attempt.
							SafeQueue.add(REQUEST_FAILED);
							break;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						try {
							Log.e(TAG, "onFailure =" + error.getMessage());
							error.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Queued in finally so that even an error while logging still yields
							// an outcome for the waiting loop.
							SafeQueue.add(REQUEST_FAILED);
						}
					}
				});
			} catch (Exception e) {
				// If get throws before any callback, a failure is queued so the waiting loop still
				// receives an outcome.
				SafeQueue.add(REQUEST_FAILED);
				e.printStackTrace();
			}
		}
	}
}
