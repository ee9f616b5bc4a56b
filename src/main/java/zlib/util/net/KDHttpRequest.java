/*
 * Builds an Apache GET or POST from the stored URL, headers and body each time it runs. It sends
 * the request through one client shared by all requests and keeps the response body as text.
 * startSynchronous runs on the caller's thread; startAsynchronous runs on a shared pool of daemon
 * threads and posts the outcome to the main looper. The volatile cancelled flag and current
 * request let cancel, from any thread, reach the running request.
 */
package zlib.util.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 一次 HTTP 请求。所有请求共用一个线程安全的 DefaultHttpClient（连接池），
 * 因此登录时放入其 CookieStore 的 Cookie 会随后续请求发出。
 * 异步请求在后台线程执行，回调在主线程执行；cancel 之后不再回调。
 * 返回 200 → onRequsetSuccess，其他状态码 → onRequsetFailed，异常或超时 → onRequsetError。
 */
@SuppressWarnings("deprecation")
public class KDHttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	public interface KDHttpRequestLinstener {
		void onRequsetSuccess(KDHttpRequest request);

		void onRequsetFailed(KDHttpRequest request);

		void onRequsetError(KDHttpRequest request, Exception e);
	}

	/**
	 * Used for both the connect timeout and the socket read timeout, 20 seconds each.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Created lazily under the class lock and never replaced, so every request uses the same pool.
	 */
	private static DefaultHttpClient httpClient;

	private static ExecutorService executor;

	private final String url;
	private final HttpMethod method;
	private final List<BasicHeader> headers = new ArrayList<BasicHeader>();
	private HttpEntity entity;
	/**
	 * Set and returned for the caller only; this class never reads it.
	 */
	private int flag;
	private KDHttpRequestLinstener linstener;
	private volatile boolean cancelled;
	/**
	 * The request now being executed, so that cancel on another thread can abort it.
	 */
	private volatile HttpRequestBase current;
	private String responseString;

	public KDHttpRequest(String url, HttpMethod method) {
		this.url = url;
		this.method = method;
	}

	/**
	 * 所有请求共用的客户端
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingClientConnectionManager cm = new PoolingClientConnectionManager(
					SchemeRegistryFactory.createDefault());
			// At most 40 open connections overall, and 20 to any one host.
			cm.setMaxTotal(40);
			cm.setDefaultMaxPerRoute(20);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			httpClient = new DefaultHttpClient(cm, params);
		}
		return httpClient;
	}

	private static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "KDHttpRequest");
					// Daemon threads do not keep the VM from exiting.
					t.setDaemon(true);
					return t;
				}
			});
		}
		return executor;
	}

	public void setHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setLinstener(KDHttpRequestLinstener linstener) {
		this.linstener = linstener;
	}

	/**
	 * 返回的内容（UTF-8）
	 */
	public String getResponseString() {
		return responseString;
	}

	/**
	 * 取消请求：中断连接，之后不再回调
	 */
	public void cancel() {
		cancelled = true;
		HttpRequestBase r = current;
		if (r != null) {
			r.abort();
		}
	}

	/**
	 * 在后台线程请求，立即返回；结果在主线程回调
	 */
	public void startAsynchronous() {
		// Bound to the main looper, so callbacks arrive on the UI thread whatever thread calls
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Status stays 0 when execute throws. notifyLinstener checks the error first, so
				// this 0 is never read as a status.
				int status = 0;
				Exception error = null;
				try {
					status = execute();
				} catch (Exception e) {
					error = e;
				}
				final int fStatus = status;
				final Exception fError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyLinstener(fStatus, fError);
					}
				});
			}
		});
	}

	/**
	 * 在当前线程请求，返回 200 之前一直阻塞；其他状态码或连接异常时抛出异常
	 */
	public void startSynchronous() throws IOException {
		int status = execute();
		if (status != 200) {
			throw new HttpResponseException(status, "HTTP " + status);
		}
	}

	private void notifyLinstener(int status, Exception error) {
		// Checked on the main thread just before calling out, so a cancel made before the posted
		// Runnable runs silences every callback.
		if (cancelled || linstener == null) {
			return;
		}
		if (error != null) {
			linstener.onRequsetError(this, error);
		} else if (status == 200) {
			linstener.onRequsetSuccess(this);
		} else {
			linstener.onRequsetFailed(this);
		}
	}

	private int execute() throws IOException {
		HttpRequestBase request;
		if (method == HttpMethod.GET) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			if (entity != null) {
				post.setEntity(entity);
			}
			request = post;
		}
		for (BasicHeader header : headers) {
			request.setHeader(header);
		}
		// current is written before cancelled is read, while cancel writes cancelled before
		// reading current. With both volatile, at least one side sees the other, so a cancel
		// racing this line still aborts the request.
		current = request;
		if (cancelled) {
			request.abort();
		}
		HttpResponse response = getHttpClient().execute(request);
		HttpEntity body = response.getEntity();
		// The body is read as UTF-8 for every status, so failed responses keep their text too.
		// Reading it to the end frees the pooled connection.
		responseString = body != null ? EntityUtils.toString(body, "UTF-8") : "";
		return response.getStatusLine().getStatusCode();
	}
}
