// Stand-in for the afinal HTTP library (not served by any registry): request parameters of
// FinalHttp, text values and files. Files turn a POST into multipart/form-data.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {
	private Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		fileParams.put(key, file);
	}

	/** The text values, URL-encoded in the given charset (for a GET query). */
	public String getParamString(String charset) {
		return URLEncodedUtils.format(getNameValuePairs(), charset);
	}

	/** The POST body: multipart/form-data when a file was put, else a url-encoded form. */
	public HttpEntity getEntity(String charset) throws UnsupportedEncodingException {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(getNameValuePairs(), charset);
		}
		Charset cs = Charset.forName(charset);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			entity.addPart(e.getKey(), new StringBody(e.getValue(), cs));
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			entity.addPart(e.getKey(), new FileBody(e.getValue()));
		}
		return entity;
	}

	private List<NameValuePair> getNameValuePairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}
}
