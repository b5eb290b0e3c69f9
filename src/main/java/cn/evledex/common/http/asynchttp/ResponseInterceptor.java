/*
 * Runs on each response of the client it is registered with. When the entity's Content-Encoding
 * lists gzip, it swaps in a wrapper so readers get decompressed bytes; other encodings and
 * bodiless responses pass unchanged.
 */
package cn.evledex.common.http.asynchttp;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Replaces a gzip-encoded body by its decompressed content.
 */
public class ResponseInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null) {
			for (HeaderElement element : encoding.getElements()) {
				// Matching ignores case and stops at the first gzip element, so "GZIP" also
				// triggers the wrap.
				if ("gzip".equalsIgnoreCase(element.getName())) {
					response.setEntity(new GzipDecompressingEntity(entity));
					return;
				}
			}
		}
	}
}
