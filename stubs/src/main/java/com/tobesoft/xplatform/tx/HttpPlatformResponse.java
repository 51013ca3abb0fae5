/*
 * Stand-in for the vendor's X-API (not its code): writes a PlatformData to an HTTP response, with
 * just the members this project calls. A real app uses the vendor's jar in place of stubs/.
 */
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.WireFormat;

import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletResponse;

public class HttpPlatformResponse {

    private final HttpServletResponse response;
    private final String contentType;
    private final String charset;
    private PlatformData data;

    /**
     * contentType is "PlatformXml" or "PlatformSsv".
     */
    public HttpPlatformResponse(HttpServletResponse response, String contentType, String charset) {
        this.response = response;
        this.contentType = contentType;
        this.charset = charset;
    }

    public void setData(PlatformData data) {
        this.data = data;
    }

    public void sendData() throws Exception {
        response.setContentType(WireFormat.mimeType(contentType) + ";charset=" + charset);
        WireFormat.write(data, contentType, charset, new OutputStreamWriter(response.getOutputStream(), charset));
    }
}
