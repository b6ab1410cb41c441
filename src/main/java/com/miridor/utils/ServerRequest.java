/*
 * Sends a form-encoded POST to a script under a configurable server root and delivers the server's
 * JSON reply to an OnRequestCompleteListener. A ServerRequest collects query parameters into its
 * URL and body parameters into a list. execute copies them into a PostRunnable and runs it on a
 * new thread, and that thread posts the result to a PostHandler, which calls the listener on the
 * handler's thread. All requests share one lazily built HTTP client with a thread-safe connection
 * pool, and cancel only sets a flag on the handler, so the request itself still completes.
 */
package com.miridor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
	private static HttpClient sAppHttpClient;

	private static final String TAG = "RequestMgrLog";
	/**
	 * Message codes from PostRunnable to PostHandler: SUCCESS carries the parsed JSONObject or
	 * null, and FAILURE carries nothing.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;

	/**
	 * Ten seconds to get a pooled connection, ten to connect and thirty between reads.
	 */
	private static final long CONN_MANAGER_TIMEOUT = 1000 * 10;
	private static final int HTTP_CONN_TIMEOUT = 1000 * 10;
	private static final int HTTP_SO_TIMEOUT = 1000 * 30;
	private static String SCRIPT_EXT = "php";
	/**
	 * Can be overridden with the push.server.root system property. Action names are appended
	 * directly, with no slash inserted between root and action.
	 */
	private static final String SERVER_ROOT = System.getProperty("push.server.root", "http://moregames.example/andmsg/");
	private static final String CHARSET = "UTF-8";

	private OnRequestCompleteListener mOnCompleteListener = null;
	private String mRequestUrl = null;
	private ArrayList<BasicNameValuePair> mParams = null;
	private PostHandler mPostHandler = null;
	private PostRunnable mPostRunnable = null;

	/**
	 * Runs on a worker thread: it performs the blocking request, turns the reply into a JSONObject
	 * and hands it to the handler as a message, so no listener code runs here.
	 */
	public static class PostRunnable implements Runnable {
		private String mUrl;
		private List<NameValuePair> mRequestParams = new ArrayList<NameValuePair>();
		private PostHandler mHandler;

		public PostRunnable(PostHandler h) {
			mHandler = h;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public void addParam(NameValuePair param) {
			mRequestParams.add(param);
		}

		@Override
		public void run() {
			JSONObject rspObj = null;
			String rspStr = null;
			try {
				rspStr = ServerRequest.request(mUrl, mRequestParams);
			} catch (RuntimeException e) {
				// A request that can't be sent, e.g. an invalid URL, is reported as network
				// unavailable.
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			}
			// A null body from request (a non-200 status or an I/O error) or a non-JSON body is
			// caught by one of these handlers and leaves rspObj null. It is still sent as SUCCESS,
			// and the handler turns a null object into onNetworkUnavailable.
			try {
				rspObj = new JSONObject(rspStr);
			} catch (JSONException e) {
				Log.e(TAG, "[" + mUrl + "]Post response is not in JSON format: " + rspStr);
			} catch (RuntimeException e) {
				Log.e(TAG, "[" + mUrl + "]Post response error: " + rspStr);
			}
			mHandler.obtainMessage(MSG_SUCCESS, rspObj).sendToTarget();
		}
	}

	/**
	 * Created in execute on the calling thread, so it binds to that thread's Looper; execute
	 * therefore has to be called from a thread that has one, such as the UI thread. mIsCanceled is
	 * volatile because cancel may run on a different thread from the one handling messages.
	 */
	public static class PostHandler extends Handler {
		private OnRequestCompleteListener mListener;
		private volatile boolean mIsCanceled = false;

		public PostHandler(OnRequestCompleteListener l) {
			mListener = l;
		}

		public void cancel() {
			mIsCanceled = true;
			Log.d(TAG, "Request has been canceled.");
		}

		public void handleMessage(Message msg) {
			Log.d(TAG, "Handling Response.");
			// A cancel drops the result but does not stop the worker thread or the HTTP request.
			if (mIsCanceled) {
				Log.d(TAG, "Request has been canceled, stop handle response.");
				return;
			}

		     switch (msg.what) {
		     	case MSG_SUCCESS:
		     		if (mListener != null) {
		     			if (msg.obj != null) {
		     				JSONObject obj = (JSONObject) msg.obj;
		     				try {
		     					JSONObject meta = obj.getJSONObject("meta");
		     					// The server reports errors inside the body: meta.code 200 means
		     					// success, anything else carries error_type and error_message. A
		     					// missing key is reported as network unavailable, as a body that is not
		     					// JSON is.
		     					if (meta.getInt("code") == 200) {
		     						mListener.onSuccess(obj.get("data"));
		     					} else {
		     						mListener.onError(meta.getInt("code"), meta.getString("error_type"), meta.getString("error_message"));
		     					}
		     				} catch (JSONException e) {
		     					e.printStackTrace();
		     					mListener.onNetworkUnavailable();
		     				}
		     			} else {
		     				mListener.onNetworkUnavailable();
		     			}
		     		}
		            break;
		     	case MSG_FAILURE:
		     		if (mListener != null) {
		     			mListener.onNetworkUnavailable();
		     		}
		     		break;
		      }
		     super.handleMessage(msg);
		}
	}

	/**
	 * Example: action "list" gives SERVER_ROOT + "list.php".
	 */
	public ServerRequest(String action) {
		mRequestUrl = SERVER_ROOT + action + "." + SCRIPT_EXT;
	}

	/**
	 * Always returns true, and the result comes later through l. Parameters added after this call
	 * are not sent, since they are copied here. A second call replaces mPostHandler, so cancel
	 * then affects only the latest run.
	 */
	public boolean execute(OnRequestCompleteListener l) {
		mOnCompleteListener = l;
		mPostHandler = new PostHandler(mOnCompleteListener);
		mPostRunnable = new PostRunnable(mPostHandler);
		mPostRunnable.setUrl(mRequestUrl);
		if (mParams != null) {
			for (BasicNameValuePair p : mParams) {
				mPostRunnable.addParam(p);
			}
		}
		Thread t = new Thread(mPostRunnable);
		t.start();
		return true;
	}

	/**
	 * Appends key=value to the URL, with ? before the first pair and & before later ones. Example:
	 * addGetParam("page", "2") then addGetParam("q", "a b") gives ...list.php?page=2&q=a+b. A null
	 * value is sent as the text null.
	 */
	public void addGetParam(String key, String value) {
		if (mRequestUrl.contains("?") == false) {
			mRequestUrl += "?";
		} else {
			mRequestUrl += "&";
		}
		try {
			mRequestUrl += URLEncoder.encode(key, CHARSET) + "=" + URLEncoder.encode(String.valueOf(value), CHARSET);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * Form fields for the POST body, kept in insertion order; duplicate keys are all sent.
	 */
	public void addPostParam(String key, String value) {
		if (mParams == null) {
			mParams = new ArrayList<BasicNameValuePair>();
		}
		mParams.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Precondition: execute has been called, since mPostHandler is created there.
	 */
	public void cancel() {
		mPostHandler.cancel();
	}

	/**
	 * Builds the shared client once, and is synchronized so that concurrent first calls create
	 * only one. The thread-safe connection manager lets several PostRunnable threads use it at the
	 * same time.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (sAppHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// With expect-continue, the client sends the headers first and waits for the server's
			// 100 Continue before sending the body.
			HttpProtocolParams.setUseExpectContinue(params, true);
	
			ConnManagerParams.setTimeout(params, CONN_MANAGER_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(params, HTTP_CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_SO_TIMEOUT);
	
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			sAppHttpClient = new DefaultHttpClient(conMgr, params);
		}
		return sAppHttpClient;
	}

	/**
	 * Blocks the calling thread. Returns the body as a UTF-8 string, or null on a non-200 status,
	 * a missing entity, or an I/O or protocol error, which are only logged. Runtime exceptions,
	 * such as HttpPost rejecting an invalid URL, pass to the caller.
	 */
	private static String request(String url, List<NameValuePair> params) {
		Log.d(TAG, "Request Start: " + url);
		HttpResponse httpResponse;
		HttpClient client = null;
		String res = null;
		// Collects the URL, every post parameter and the response into one Log.d call, which is
		// written only after a 200 reply has been read.
		String log = "[Request]\n" + url + "\n[Post Parameters]\n";
		for (int i = 0; i < params.size(); i++) {
			NameValuePair p = params.get(i);
			log += p.getName() + " = " + p.getValue() + "\n";
		}
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, CHARSET);
			HttpPost request = new HttpPost(url);
			request.setEntity(entity);
			client = ServerRequest.getHttpClient();
			httpResponse = client.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 returns null, so the caller treats it as no response; its
			// body is read off first so that the connection goes back to the pool.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(TAG, url + " Wrong status code: " + statusCode);
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				return null;
			}
			HttpEntity resEntity = httpResponse.getEntity();
			res = resEntity == null ? null : EntityUtils.toString(resEntity, CHARSET);

			if (res != null) {
				log += "[Response]\n" + res + "\n";
			} else {
				log += "null\n";
			}
			Log.d(TAG, log);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}

		return res;
	}

	public interface OnRequestCompleteListener {
		public void onSuccess(Object obj);

		public void onError(int code, String error_type, String error_message);

		public void onNetworkUnavailable();
	}

	/**
	 * An Apache SSLSocketFactory subclass whose sockets come from its own TLS context, with
	 * certificate checks delegated through SSLTrustAllManager and host names checked by the
	 * browser-compatible verifier.
	 */
	public static class SSLTrustAllSocketFactory extends SSLSocketFactory {

		private SSLContext mCtx;

		/**
		 * The truststore goes only to the superclass constructor; the createSocket methods below
		 * use mCtx instead.
		 */
		public SSLTrustAllSocketFactory(KeyStore truststore) throws Throwable {
			super(truststore);

			try {
				mCtx = SSLContext.getInstance("TLS");
				mCtx.init(null, new TrustManager[] { new SSLTrustAllManager() }, null);
				setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			} catch (Exception ignore) {
			}
		}

		/**
		 * Layers TLS over an already connected socket and verifies the host name before returning
		 * it; on a mismatch, verify throws and the socket is not returned.
		 */
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) mCtx.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		public Socket createSocket() throws IOException {
			return mCtx.getSocketFactory().createSocket();
		}

		/**
		 * Each check looks up the platform's default X509 trust manager, initialized with a null
		 * KeyStore so that it uses the system trust store, and passes the chain to it; a chain is
		 * accepted only if that manager accepts it.
		 */
		public class SSLTrustAllManager implements X509TrustManager {
			private X509TrustManager defaultTrustManager() throws CertificateException {
				try {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					for (TrustManager tm : tmf.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							return (X509TrustManager) tm;
						}
					}
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e);
				}
				// Reached when the factory offers no X509TrustManager, in which case every check
				// fails with this exception.
				throw new CertificateException("No default X509TrustManager available");
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrustManager().checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrustManager().checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				try {
					return defaultTrustManager().getAcceptedIssuers();
				} catch (CertificateException e) {
					return new X509Certificate[0];
				}
			}

		}

		/**
		 * Builds the factory over an empty keystore of the default type, which load(null, null)
		 * initializes. Any failure is logged and null is returned, so callers must handle null.
		 */
		public static SSLSocketFactory getSocketFactory() {
			SSLSocketFactory factory = null;
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				factory = new SSLTrustAllSocketFactory(trustStore);
			} catch (Throwable e) {
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
			}
			return factory;
		}
	}
}
