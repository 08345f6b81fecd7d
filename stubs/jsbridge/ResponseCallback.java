// Part of the jsbridge replacement: receives the answer of a bridge call.
package jsbridge;

public interface ResponseCallback {
    void onResult(Object data);
}
