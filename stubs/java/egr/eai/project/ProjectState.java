// Stand-in for the host server's project states (the server is not available here).
package egr.eai.project;

public enum ProjectState {
    Offer
}
