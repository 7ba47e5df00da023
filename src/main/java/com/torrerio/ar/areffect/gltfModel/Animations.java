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
}
