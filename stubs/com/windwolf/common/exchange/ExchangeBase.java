// Stand-in for the outside helper library com.windwolf.common (served by no registry):
// runs an ExchangeBean's HTTP request on a worker thread and reports to the screen that started it.
package com.windwolf.common.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.windwolf.common.WWBaseActivity;
import com.windwolf.common.WWBaseFragment;
import com.windwolf.common.broadcast.NetworkBroadcastReceiver;
import com.windwolf.common.utils.NetWorkUtils;
import com.windwolf.common.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Request types: "1" GET of the URL (query in the URL), "2" POST of the raw post content with the
 * headers of the map (e.g. a JSON Content-Type), "3" form POST of the post content.
 * Per start: beforeThreadRun(), the request and onParseDataRun(bean) on a worker thread, then
 * onAfterUIRun(bean) on the main thread; requests of one ExchangeBase run one after another.
 * The reply body goes to bean.setCallBackContent; it stays null on an I/O error or an HTTP
 * status of 400 and above. Without a network the net prompt is shown, ACTION_NO_NETWORK is
 * broadcast and the callbacks run without a request (null reply). stop() drops what is pending.
 */
public class ExchangeBase {

	/** What WWBaseActivity and WWBaseFragment implement. */
	public interface Callback {
		void beforeThreadRun();

		void onParseDataRun(ExchangeBean bean);

		void onAfterUIRun(ExchangeBean bean);
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private HashMap<String, String> otherParameterMap = new HashMap<String, String>();
	private String netPrompt;
	private String requestType = "1";
	/** Raised by stop(); work started under an older value reports nothing. */
	private volatile int generation;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ExchangeBase");
					t.setDaemon(true);
					return t;
				}
			});

	public void setOtherParameterMap(HashMap<String, String> map) {
		otherParameterMap = map == null ? new HashMap<String, String>() : map;
	}

	public void setNetPrompt(String netPrompt) {
		this.netPrompt = netPrompt;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void start(WWBaseActivity activity, ExchangeBean bean) {
		start(activity, activity, bean);
	}

	public void start(WWBaseFragment fragment, ExchangeBean bean) {
		start(fragment.getActivity(), fragment, bean);
	}

	public void stop() {
		generation++;
	}

	private void start(Context context, final Callback callback, final ExchangeBean bean) {
		final int gen = generation;
		final String type = requestType;
		final HashMap<String, String> headers = new HashMap<String, String>(otherParameterMap);
		final boolean online = context == null || NetWorkUtils.isNetworkConnected(context);
		if (!online) {
			if (netPrompt != null) {
				ToastUtils.showTextToast(context, netPrompt);
			}
			context.sendBroadcast(new Intent(NetworkBroadcastReceiver.ACTION_NO_NETWORK));
		}
		bean.setCallBackContent(null);
		// Handed to the worker from the main looper, so that nothing runs before the caller's code
		// after start() (callers set their request kind after it) has run.
		final Runnable work = new Runnable() {
			public void run() {
				if (gen != generation) {
					return;
				}
				callback.beforeThreadRun();
				if (online) {
					bean.setCallBackContent(request(type, headers, bean.getUrl(), bean.getPostContent()));
				}
				if (gen != generation) {
					return;
				}
				callback.onParseDataRun(bean);
				mainHandler.post(new Runnable() {
					public void run() {
						if (gen == generation) {
							callback.onAfterUIRun(bean);
						}
					}
				});
			}
		};
		mainHandler.post(new Runnable() {
			public void run() {
				worker.execute(work);
			}
		});
	}

	/** Returns the reply body, or null when the request fails. */
	private static String request(String type, Map<String, String> headers, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			boolean hasContentType = false;
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
				hasContentType |= "Content-Type".equalsIgnoreCase(e.getKey());
			}
			if ("2".equals(type) || "3".equals(type)) {
				conn.setRequestMethod("POST");
				if ("3".equals(type) && !hasContentType) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				}
				byte[] data = (body == null ? "" : body).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			if (conn.getResponseCode() >= 400) {
				System.out.println("ExchangeBase: HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} catch (IOException e) {
			System.out.println("ExchangeBase: " + e + " for " + url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
