// Stand-in for Filament's gltfio FilamentAsset (a renderer that can't be had): the animations of a glTF
// model, each with its duration, the latest input time of its samplers.
package com.google.android.filament.gltfio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

public class FilamentAsset {
    private final Animator animator;

    private FilamentAsset(float[] durations) {
        animator = new Animator(durations);
    }

    public Animator getAnimator() {
        return animator;
    }

    /** The asset of a text glTF file; one without animations where the data is no glTF JSON. */
    public static FilamentAsset fromGltf(byte[] data) {
        try {
            JsonObject gltf = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray animations = gltf.has("animations") ? gltf.getAsJsonArray("animations") : new JsonArray();
            JsonArray accessors = gltf.has("accessors") ? gltf.getAsJsonArray("accessors") : new JsonArray();
            float[] durations = new float[animations.size()];
            for (int i = 0; i < durations.length; i++) {
                for (JsonElement sampler : animations.get(i).getAsJsonObject().getAsJsonArray("samplers")) {
                    JsonObject input = accessors.get(sampler.getAsJsonObject().get("input").getAsInt()).getAsJsonObject();
                    durations[i] = Math.max(durations[i], input.getAsJsonArray("max").get(0).getAsFloat());
                }
            }
            return new FilamentAsset(durations);
        } catch (RuntimeException e) {
            return new FilamentAsset(new float[0]);
        }
    }
}
