package app.data;

/** Where today's recommendations come from (app.auth.TodayCache). */
public interface RecommendationSource {
}
