// Stand-in for the host server's address types (the server is not available here).
package egr.eai.project.addr;

public enum AddressType {
    SoldTo, InCharge, ShipTo
}
