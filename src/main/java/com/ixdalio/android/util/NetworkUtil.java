/*
 * HTTP and network helpers: fetching a URL as an InputStream through either Apache HttpClient or
 * HttpURLConnection, reading the external IP from a text endpoint, checking Wi-Fi connectivity and
 * finding a non-loopback IPv4 address. getInputStreamForUrl is the entry point used by
 * getExternalIp, and it routes to the HttpClient variant. Both variants apply CONNEC_TIMEOUT_MILLS
 * to connecting and to reading. The HttpURLConnection variant buffers the whole body in memory and
 * disconnects, while the HttpClient variant returns the entity stream directly.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtil {

	/**
	 * 60 seconds, in milliseconds.
	 */
	public static final int CONNEC_TIMEOUT_MILLS = 60000;
	
	
	/**
	 * Only the first line of the response body is returned.
	 */
	public static String getExternalIp() {
		String externalIp = null;
		BufferedReader in = null;
		try {
			InputStream is = getInputStreamForUrl("http://www.sample-host.example/info/ip", false);
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        // An empty response gives the string "null", while an IOException leaves it null.
	        externalIp = "" + in.readLine();
	    } catch (IOException e) {
	    } finally {
	    	// Closing the reader also closes the stream it wraps.
	    	if (in != null) {
	    		try {
	    			in.close();
	    		} catch (IOException e) {
	    		}
	    	}
	    }	
	    return externalIp;
	}
	
	
	public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	return wifi.isConnected();		
	}
	
	
	public static InputStream getInputStreamForUrl(String url, boolean zipped) throws IOException {
		return getInputStreamForUrlUsingHttpClient(url, zipped);
	}
	
	
	
	
	public static InputStream getInputStreamForUrlUsingHttpURLConnection(String url, boolean zipped) throws IOException {
		// Below API 8 (Froyo), this sets a process-wide system property that turns off HTTP
		// keep-alive for all later connections.
		if( Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO ) {
	        System.setProperty("http.keepAlive", "false");
	    }
		URL urlObj = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
		try {		
				
			urlConnection.setConnectTimeout(CONNEC_TIMEOUT_MILLS);
			urlConnection.setReadTimeout(CONNEC_TIMEOUT_MILLS);

			InputStream in;
			// When zipped is set, the body is read through a gzip decoder, so the caller receives
			// decompressed bytes.
			if ( zipped ) {
				in = new GZIPInputStream(urlConnection.getInputStream());
			} else {
				in = urlConnection.getInputStream();
			}
			
			// copy the whole response so the connection can be released
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
	        int len;
	        // read returns -1 at the end of the stream; a zero-length read just loops again.
	        while ((len = in.read(buffer)) > -1 ) {
	            baos.write(buffer, 0, len);
	        }
	        baos.flush();
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (IOException e) {
			throw  e;
		} finally {
			// Runs on both success and failure, which is why the body is copied into memory first.
			urlConnection.disconnect();
		}
	}
	
	
	
	public static InputStream getInputStreamForUrlUsingHttpClient(String url, boolean zipped) throws IOException {
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, CONNEC_TIMEOUT_MILLS);
		HttpConnectionParams.setSoTimeout(my_httpParams, CONNEC_TIMEOUT_MILLS);
		HttpClient httpClient = new DefaultHttpClient(my_httpParams);
		
		HttpGet get = new HttpGet(url);
		HttpResponse response = httpClient.execute(get);
		int statusCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 shuts the client down and throws, so callers see a non-200
        // response as an IOException.
        if ( statusCode != HttpURLConnection.HTTP_OK ) {
        	httpClient.getConnectionManager().shutdown();
        	throw new IOException("statusCode=" + statusCode);
        }
		HttpEntity entity = response.getEntity();
		// The returned stream reads from the open connection, and closing it is left to the
		// caller.
		return zipped?new GZIPInputStream(entity.getContent()):entity.getContent();
	}	
 

	
	 public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // IPv6 addresses are skipped, and null means none was found or the enumeration
                    // failed.
                    if (!inetAddress.isLoopbackAddress()) { 
                    	if ( inetAddress instanceof Inet4Address )
                    		return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        	Log.e("SAMPLEAPPS", "NetworkUtil.getLocalIpAddress: SocketException getting network interfaces", ex);
        }
        return null;
    }
}
