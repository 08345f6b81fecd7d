// Part of the jsbridge replacement: a Java handler the page can call by name.
package jsbridge;

public interface BridgeHandler {
    void handle(Object data, ResponseCallback callback);
}
