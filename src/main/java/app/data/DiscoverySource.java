package app.data;

/** Where the start page's discovery content comes from (app.auth.JsonContentCache). */
public interface DiscoverySource {
}
