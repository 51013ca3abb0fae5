/*
 * Stand-in for the vendor's Nexacro X-API (not its code): the XPlatform stand-in's class under
 * this package's name. A real app uses the vendor's jar in place of stubs/.
 */
package com.nexacro17.xapi.tx;

import javax.servlet.http.HttpServletResponse;

public class HttpPlatformResponse extends com.tobesoft.xplatform.tx.HttpPlatformResponse {

    public HttpPlatformResponse(HttpServletResponse response, String contentType, String charset) {
        super(response, contentType, charset);
    }
}
