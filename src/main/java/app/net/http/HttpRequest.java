/*
 * Mutable set of parameters that HttpConnector reads to open a connection, with chainable setters.
 * Defaults are a 10,000 ms timeout, UTF-8, GET and no byte range.
 */
package app.net.http;

public class HttpRequest {

    private String url;

    private int timeout = 10 * 1000;

    private String charset = "UTF-8";

    /**
     * A negative value means no Range header is sent.
     */
    private long rangeStart = -1;

    /**
     * Used only when it is at least rangeStart; otherwise the range is open-ended.
     */
    private long rangeEnd = -1;

    private String method = "GET";

    public HttpRequest(String url) {
        this.url = url;
    }

    public HttpRequest setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
        return this;
    }
    public int getTimeout() {
        return timeout;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public String getMethod() {
        return method;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public String getCharset() {
        return charset;
    }


    public String getUrl() {
        return url;
    }

    public HttpRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpRequest setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
        return this;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }
}
