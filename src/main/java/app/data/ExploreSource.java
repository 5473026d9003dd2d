package app.data;

/** Where the explore sections come from (app.auth.ExploreCache). */
public interface ExploreSource {
}
