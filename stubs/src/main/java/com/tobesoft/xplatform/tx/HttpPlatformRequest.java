/*
 * Stand-in for the vendor's X-API (not its code): reads the PlatformData that a client sent in an
 * HTTP request's body, with just the members this project calls. A real app uses the vendor's jar
 * in place of stubs/.
 */
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.WireFormat;

import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

public class HttpPlatformRequest {

    private final HttpServletRequest request;
    private final String contentType;
    private final String charset;
    protected PlatformData data = new PlatformData();

    /**
     * contentType is "PlatformXml" or "PlatformSsv".
     */
    public HttpPlatformRequest(HttpServletRequest request, String contentType, String charset) {
        this.request = request;
        this.contentType = contentType;
        this.charset = charset;
    }

    public void receiveData() throws Exception {
        WireFormat.read(data, contentType, new InputStreamReader(request.getInputStream(), charset));
    }

    public PlatformData getData() {
        return data;
    }
}
