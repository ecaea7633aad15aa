// Stands in for xUtils 2 (com.lidroid.xutils) RequestParams; own code.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/** Query params, headers and one body: a file upload, else an entity, else text form params. */
public class RequestParams {
	private final List<String[]> query = new ArrayList<>(), headers = new ArrayList<>(), form = new ArrayList<>();
	private final List<Object[]> files = new ArrayList<>();
	private HttpEntity entity;
	private String contentType;

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		form.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		files.add(new Object[] { name, file, mimeType });
	}

	public void setBodyEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** The url with the query params appended, URL-encoded as UTF-8. */
	public String buildUrl(String url) {
		StringBuilder sb = new StringBuilder(url);
		for (String[] p : query)
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(enc(p[0])).append('=').append(enc(p[1]));
		return sb.toString();
	}

	/** Sets the headers and, when sendBody and there is one, writes the body. */
	public void writeTo(HttpURLConnection c, boolean sendBody) throws IOException {
		for (String[] h : headers)
			c.addRequestProperty(h[0], h[1]);
		if (!sendBody)
			return;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String type;
		// Files take precedence over an entity set with setBodyEntity in this stub, unlike xUtils,
		// which returns a set body entity ahead of any file or form params.
		if (!files.isEmpty()) {
			String b = "xu" + System.nanoTime();
			type = "multipart/form-data; boundary=" + b;
			for (String[] p : form)
				part(body, b, "name=\"" + p[0] + "\"", null, p[1] == null ? new byte[0] : p[1].getBytes(StandardCharsets.UTF_8));
			for (Object[] f : files) {
				File file = (File) f[1];
				part(body, b, "name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"", (String) f[2], Files.readAllBytes(file.toPath()));
			}
			body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} else if (entity != null) {
			type = contentType != null ? contentType : entity.getContentType() != null ? entity.getContentType().getValue() : null;
			entity.writeTo(body);
		} else if (!form.isEmpty()) {
			type = contentType != null ? contentType : "application/x-www-form-urlencoded; charset=UTF-8";
			StringBuilder sb = new StringBuilder();
			for (String[] p : form)
				sb.append(sb.length() > 0 ? "&" : "").append(enc(p[0])).append('=').append(enc(p[1]));
			body.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			return;
		}
		if (type != null)
			c.setRequestProperty("Content-Type", type);
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(body.size());
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
	}

	private static void part(ByteArrayOutputStream out, String boundary, String disposition, String type, byte[] data) throws IOException {
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
				+ (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
		out.write(head.getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
