// Stand-in for the forked scene-graph renderer's ARPlatForm: which AR engine the scene views run on.
// NONE until a scene view sets it.
package com.google.are.sceneform;

public class ARPlatForm {
    public enum EngineType {
        NONE, AR_CORE, AR_ENGINE
    }

    private static EngineType engineType = EngineType.NONE;

    public static EngineType getEngineType() {
        return engineType;
    }

    public static void setEngineType(EngineType type) {
        engineType = type;
    }
}
