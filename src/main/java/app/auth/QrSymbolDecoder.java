/*
 * Reads the bundled asset at most once per instance and keeps the JSON object for the configured
 * environment. Later calls return that object, or null, without opening the asset again.
 */
package app.auth;

import app.pelbenor.AppComponents;
import app.pelbenor.MultiCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Loads the offline home seed (asset native-home-bootstrap.json) for one environment.
 */
public final class QrSymbolDecoder {
    public Object bootstrap;
    public Object environment;
    public final Object holder;
    /**
     * Marks that loading has already been attempted.
     */
    public boolean loadAttempted;

    public QrSymbolDecoder(String environment, MultiCallback holder) {
        this.environment = environment;
        this.holder = holder;
    }

    /**
     * Synchronized so that two threads cannot both pass the flag check and read the asset.
     */
    public synchronized JSONObject loadBootstrap() {
        // The flag makes sure the bootstrap asset is read only once
        if (!loadAttempted) {
            loadAttempted = true;
            // The asset is opened through the context of the MultiCallback's target, which must be
            // an AppComponents.
            try (InputStream stream = ((AppComponents) ((MultiCallback) holder).target).appContext.getAssets().open("native-home-bootstrap.json")) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    // Reading stops and null is returned once the total would pass 16 MiB. Because
                    // loadAttempted is already set, later calls also return null.
                    if (output.size() + read > 16 * 1024 * 1024) return null;
                    output.write(buffer, 0, read);
                }
                JSONObject root = new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
                // Only schemaVersion 1 with the expected product string is accepted. A mismatch, a
                // parse error or a missing environment key leaves bootstrap null for every later
                // call.
                if (root.getInt("schemaVersion") == 1 && "sealbrowser".equals(root.getString("product"))) {
                    bootstrap = root.getJSONObject("environments").getJSONObject((String) environment);
                }
            } catch (Exception ignored) {
            }
        }
        return (JSONObject) bootstrap;
    }
}
