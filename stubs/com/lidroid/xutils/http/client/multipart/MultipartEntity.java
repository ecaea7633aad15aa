// Stands in for xUtils 2 (com.lidroid.xutils) MultipartEntity; own code. Callers only pass it as a switch.
package com.lidroid.xutils.http.client.multipart;

/**
 * Empty here; in xUtils it is an HttpEntity that builds multipart bodies.
 */
public class MultipartEntity {
}
