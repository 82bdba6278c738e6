/*
 * Serves remote media over HTTP as a resumable proxy: handle parses the request's query and Range
 * header, opens a RemoteSource and ChunkReader at the requested offset, copies their headers into
 * the response and defers the body to a ContentProducer. When that body copy fails with an
 * I/O-type error, streamContent reconnects from the reader's current position and keeps writing to
 * the same client stream. The fields are mutable state shared by handle, the producer callback and
 * the retry path, so one instance serves one stream at a time. Calling close sets a flag that
 * stops retries, and reset or markOpen clears it.
 */
package streaming;

import com.bokecc.sdk.mobile.exception.DRMException;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class VideoStreamHandler implements HttpRequestHandler {

	public ChunkReader reader;
	public HttpResponse response;
	public Map<String, String> params;
	public HttpRequest request;

	public long rangeStart;

	/**
	 * \u4e0b\u8f7d\u51fa\u73b0\u8fde\u63a5\u5f02\u5e38\uff08\u6bd4\u5982\uff1aSocketTimeoutException\u7b49\uff09\u6210\u529f\u7684\u8fde\u63a5\u6b21\u6570\uff0c
	 * -1\u8868\u793a\u4e0d\u9650\u5236\u8fde\u63a5\u6b21\u6570\uff0c\u662f\u9ed8\u8ba4\u503c
	 */
	public int maxRetries = -1;
	/**
	 * Counts retry attempts for the current body write and is set back to 0 each time the producer
	 * starts writing.
	 */
	public int retryCount;

	public boolean closed = false;

	public OutputStream outputStream;

	public VideoStreamHandler() {
	}

	/**
	 * The flag is set before the stream is closed, so any write failure this causes finds closed
	 * true in a catch block and returns without retrying.
	 */
	public void close() {
		closed = true;
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
		}
	}

	// Splits a query string into URL-decoded key/value pairs
	public final Map<String, String> parseQuery(String query) {
		String[] keyValueStrings = query.split("&");
		Map<String, String> keyValues = new HashMap<String, String>();
		for (String keyValue : keyValueStrings) {
			String[] keyAndValue = keyValue.split("=", 2);
			if (keyAndValue.length == 1) {
				keyValues.put(keyAndValue[0], "");
			} else {
				keyValues.put(keyAndValue[0], urlDecode(keyAndValue[1].trim()));
			}
		}
		return keyValues;
	}

	public final void streamContent() {
		// With maxRetries 2, the first two calls bring the count to 1 and 2 and proceed, and the
		// third brings it to 3 and closes the handler.
		if (maxRetries != -1) {
			retryCount++;
			if (retryCount > maxRetries) {
				close();
				return;
			}
		}
		if (closed) {
			return;
		}
		try {
			// The new connection resumes from where the previous reader stopped, not from the
			// original Range offset.
			rangeStart = reader.getCurrentPosition();
			RemoteSource mSlideSource = new RemoteSource();
			if (!mSlideSource.connect(params.get("url"), rangeStart)) {
				response.setStatusCode(400);
				return;
			}
			reader = new ChunkReader(mSlideSource);
			reader.open(rangeStart, 0);
			reader.writeTo(outputStream);
		} catch (Exception e) {
			if (closed) {
				return;
			}
			// Exceptions of any other type end the stream without a retry.
			if (e instanceof IOException || e instanceof DRMException) {
				// A null message or "input read error" skips the client-disconnect check and
				// always leads to a retry.
				if (e.getMessage() != null
						&& !"input read error".equals(e.getMessage())) {
					if (e instanceof SocketException && e.getMessage().contains("sendto fail")
							|| e.getLocalizedMessage().contains("Broken pipe")
							|| e.getLocalizedMessage().contains("Connection reset")) {
						// \u5ba2\u6237\u7aef\u4e3b\u52a8\u5173\u95ed\u8fde\u63a5
						return;
					}
				}
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					return;
				}
				// Each retry is a recursive call made after a five-second pause, bounded only by
				// maxRetries or by close.
				streamContent();
			}
		}
	}

	public final void reset() {
		close();
		rangeStart = 0;
		reader = null;
		closed = false;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		try {
			RequestLine requestLine = request.getRequestLine();
			String uri = requestLine.getUri();
			// Requests without "url" anywhere in the URI, or made while the handler is closed, get
			// a text body and keep the default status.
			if (!uri.contains("url") || closed) {
				response.setEntity(new StringEntity(
						"url\u6d93\u5d85\u74e8\u9366\ufffd", "UTF-8"));
				return;
			}
			// Closes any stream from a previous request before this request replaces the shared
			// fields.
			reset();
			this.response = response;
			this.request = request;
			if (request.containsHeader("Range")) {
				// The header's string form includes the name, so "Range: bytes=100-200" yields
				// "100" from between '=' and '-'. A value with no '-' throws, and the outer catch
				// answers 400.
				String rangeStr = request.getFirstHeader("Range").toString();
				if (rangeStr != null && rangeStr.indexOf("=") > 0) {
					String rangeOffset = rangeStr.substring(rangeStr.indexOf("=") + 1,
							rangeStr.indexOf("-"));
					try {
						rangeStart = Long.parseLong(rangeOffset);
					} catch (NumberFormatException e) {
						response.setStatusCode(400);
						return;
					}
				}
			}
			try {
				String queryString = uri.substring(uri.indexOf("?") + 1, uri.length());
				params = parseQuery(queryString);
			} catch (NullPointerException e) {
				response.setStatusCode(400);
				return;
			}
			RemoteSource mSlideSource = new RemoteSource();
			if (!mSlideSource.connect(params.get("url"), rangeStart)) {
				response.setStatusCode(400);
				return;
			}
			reader = new ChunkReader(mSlideSource);
			try {
				reader.open(rangeStart, 0);
			} catch (Exception e) {
				response.setStatusCode(400);
				return;
			}
			// A request for "bytes=0-" still gets 200, because only a positive offset counts as
			// partial.
			response.setStatusCode(rangeStart > 0 ? 206
					: 200);
			for (Map.Entry<String, String> entry : reader.getHeaders().entrySet()) {
				response.addHeader(entry.getKey(), entry.getValue());
			}
			SimpleDateFormat sdf = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'",
					Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			if (mSlideSource.getLastModified() > 0) {
				response.addHeader("Last-Modified",
						sdf.format(new Date(mSlideSource.getLastModified())));
			}
			// The body is written lazily when the server sends the entity. Storing outstream here
			// lets close and streamContent reach it.
			response.setEntity(new EntityTemplate(new ContentProducer() {

				@Override
				public void writeTo(final OutputStream outstream) throws IOException {
					retryCount = 0;
					outputStream = outstream;
					if (closed) {
						return;
					}
					try {
						reader.writeTo(outstream);
					} catch (Exception e) {
						if (closed) {
							return;
						}
						// SocketTimeoutException is already an IOException, so this test matches
						// the same exceptions as an IOException check alone.
						if (e instanceof IOException || e instanceof SocketTimeoutException) {
							if (e.getMessage() != null
									&& !"input read error".equals(e
											.getMessage())) {
								if (e instanceof SocketException
										&& e.getMessage().contains("sendto fail")
										|| e.getLocalizedMessage().contains("Broken pipe")
										|| e.getLocalizedMessage().contains(
												"Connection reset")) {
									// \u5ba2\u6237\u7aef\u4e3b\u52a8\u5173\u95ed\u8fde\u63a5
									return;
								}
							}
							streamContent();
						}
					}
				}
			}

			));
		} catch (Exception e) {
			// Any other failure during setup, such as a missing '-' in the Range value or
			// malformed percent escapes, ends as 400.
			response.setStatusCode(400);
		}
	}

	public final String urlDecode(String arg) {
		String result = "";
		try {
			// URLDecoder also turns '+' into a space.
			result = URLDecoder.decode(arg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// \u4e0d\u53ef\u80fd
		}
		return result;
	}

	/**
	 * Lets handle and streamContent proceed again after close without clearing the reader or
	 * offset as reset does.
	 */
	public void markOpen() {
		closed = false;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
}
