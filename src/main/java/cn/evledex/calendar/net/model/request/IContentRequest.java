/*
 * Declares the single operation each request implements: format its fields as an XML string.
 */
package cn.evledex.calendar.net.model.request;

import java.io.IOException;

public interface IContentRequest {

	public String fmtRequestToXmlString() throws IllegalArgumentException, IllegalStateException, IOException;

}
