package com.hd.http;

import org.apache.http.annotation.Contract;
import org.apache.http.ProtocolVersion;
import org.apache.http.annotation.ThreadingBehavior;

@Contract(threading = ThreadingBehavior.IMMUTABLE)
public final class HttpVersion extends ProtocolVersion {

    private static final long serialVersionUID = -5856653513894415344L;

    /** The protocol name. */
    public static final String HTTP = "HTTP";

    /**
     * HTTP protocol version 0.9
     *
     */
    public final static HttpVersion HTTP_0_9 = new HttpVersion(0, 9);

    /**
     * HTTP protocol version 1.0
     *
     */
    public final static HttpVersion HTTP_1_0 = new HttpVersion(1, 0);

    /**
     * HTTP protocol version 1.1
     *
     */
    public final static HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

    @Override
    public ProtocolVersion forVersion(final int major, final int minor) {

        if (major == this.major && minor == this.minor) {
            return this;
        }

        if (major == 1) {
            if (minor == 0) {
                return HTTP_1_0;
            } else if (minor == 1) {
                return HTTP_1_1;
            }
        } else if (major == 0 && minor == 9) {
            return HTTP_0_9;
        }

        // Unknown
        return new HttpVersion(major, minor);
    }

    /**
     * Create an HTTP protocol version designator.
     *
     * @param major
     *            the major version number of the HTTP protocol
     * @param minor
     *            the minor version number of the HTTP protocol
     *
     */
    public HttpVersion(final int major, final int minor) {
        super(HTTP, major, minor);
    }

}
