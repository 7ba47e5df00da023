// Stand-in for the forked scene-graph renderer's RenderableInstance: a renderable on a node, with the Filament asset
// of a glTF model it was read from.
package com.google.are.sceneform.rendering;

import com.google.android.filament.gltfio.FilamentAsset;

public class RenderableInstance {
    private final Renderable renderable;

    public RenderableInstance(Renderable renderable) {
        this.renderable = renderable;
    }

    /** The asset of a model read from a glTF source, or null. */
    public FilamentAsset getFilamentAsset() {
        byte[] data = renderable instanceof ModelRenderable ? ((ModelRenderable) renderable).getData() : null;
        return data == null ? null : FilamentAsset.fromGltf(data);
    }
}
