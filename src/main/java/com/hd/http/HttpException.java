package com.hd.http;

public class HttpException extends Exception {


    private static final long serialVersionUID = -5437299376222011036L;
    private static final int FIRST_VALID_CHAR = 32;

    public static String clean(final String aString) {
        final char[] chars = aString.toCharArray();

        int i = 0;

        while (i < chars.length) {
            if (chars[i] < FIRST_VALID_CHAR) {
                break;
            }
            i++;
        }

        if (i == chars.length) {
            return aString;
        }

        final StringBuilder builder = new StringBuilder(chars.length * 2);
        for (i = 0; i < chars.length; i++) {
            final char curChar = chars[i];
            if (curChar < FIRST_VALID_CHAR) {
                builder.append("");

                final String hex = Integer.toHexString(i);
                if (hex.length() == 1) {
                    builder.append("0");
                }

                builder.append(hex);
                builder.append("]");
            } else {
                builder.append(curChar);
            }
        }

        return builder.toString();
    }

    /**
     * Creates a new exception with specified formatting and detail message.
     *
     * @param message
     *            the exception detail message
     */
    public HttpException(final String message) {
        super(clean(message));
    }

    /**
     * Creates a new exception without a detail message.
     */
    public HttpException() {
        super();
    }

    /**
     * Creates a new exception with specified formatting and detail message.
     *
     * @param message
     *            the exception detail message
     * @param cause
     *            the {@code Throwable} that caused this exception, or {@code
     *            null} if the cause is
     *            unavailable, unknown, or does not exist
     */
    public HttpException(final String message, final Throwable cause) {
        super(clean(message));
        initCause(cause);
    }

}
