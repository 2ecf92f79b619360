// Stand-in for the host server's description types (the server is not available here).
package egr.eai.basket;

public enum DescrType {
    Short, Long, Features, Extra
}
