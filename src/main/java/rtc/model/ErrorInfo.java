/*
 * Pairs an error message with its numeric code; both fields stay publicly writable.
 */
package rtc.model;

public class ErrorInfo {
    public String message;
    public int code;

    public ErrorInfo(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
