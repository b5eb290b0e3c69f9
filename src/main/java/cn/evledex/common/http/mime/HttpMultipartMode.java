/*
 * Chosen per MultipartEntity; a null mode there falls back to STRICT.
 */
package cn.evledex.common.http.mime;

/**
 * STRICT writes every part header (type, transfer encoding); BROWSER_COMPATIBLE writes only the
 * Content-Disposition and, for file parts, the Content-Type, as browsers do.
 */
public enum HttpMultipartMode {
	STRICT, BROWSER_COMPATIBLE
}
