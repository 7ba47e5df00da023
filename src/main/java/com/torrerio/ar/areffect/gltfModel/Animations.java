/*
 * A glTF animation with its name. Channels and samplers are kept as raw Gson JsonObjects rather
 * than typed classes, so callers read their members themselves.
 */
package com.torrerio.ar.areffect.gltfModel;

import com.google.gson.JsonObject;
import java.util.List;

/**
 * glTF 动画
 */
public class Animations {

    private String name;

    private List<JsonObject> channels;

    private List<JsonObject> samplers;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setChannels(List<JsonObject> channels) {
        this.channels = channels;
    }

    public List<JsonObject> getChannels() {
        return this.channels;
    }

    public void setSamplers(List<JsonObject> samplers) {
        this.samplers = samplers;
    }

    public List<JsonObject> getSamplers() {
        return this.samplers;
    }
}
