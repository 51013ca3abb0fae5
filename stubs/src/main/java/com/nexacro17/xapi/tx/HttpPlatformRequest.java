/*
 * Stand-in for the vendor's Nexacro X-API (not its code): the XPlatform stand-in's class under
 * this package's name, reading into this package's PlatformData. A real app uses the vendor's
 * jar in place of stubs/.
 */
package com.nexacro17.xapi.tx;

import com.nexacro17.xapi.data.PlatformData;

import javax.servlet.http.HttpServletRequest;

public class HttpPlatformRequest extends com.tobesoft.xplatform.tx.HttpPlatformRequest {

    public HttpPlatformRequest(HttpServletRequest request, String contentType, String charset) {
        super(request, contentType, charset);
        data = new PlatformData();
    }

    @Override
    public PlatformData getData() {
        return (PlatformData) data;
    }
}
