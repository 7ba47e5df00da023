/*
 * Loads a glTF or GLB model into a ModelRenderable and attaches it to the element's anchor node
 * when the asynchronous build completes. A model can come from a path or URI string, from a Gltf
 * whose file path becomes a file URI, or from a raw resource id. The source name or resource id is
 * recorded so reLoadModel can rebuild the model later. Shadow flags live in fields, so they reach
 * both a renderable that is already loaded and one that finishes loading later.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.rendering.ModelRenderable;
import com.google.are.sceneform.rendering.Renderable;
import com.google.are.sceneform.utilities.Preconditions;
import com.torrerio.ar.areffect.gltfModel.Gltf;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * ModelRender一般用来添加.gltf、.glb文件。
 *
 * */

public class ARGltfElement extends AREffectElement {

    private String logTag = ARGltfElement.class.getSimpleName();
    /**
     * Stays null until a build completes and is replaced on each successful load.
     */
    private ModelRenderable renderable;
    private ModelRenderable.Builder renderableBuilder;
    private Context contextGltf;
    private Gltf gltfModel;
    /**
     * 是否接收阴影
     */
    private boolean shadowReceiver = true;
    /**
     * 是否投射阴影
     */
    private boolean shadowCaster = true;

    public ARGltfElement(Context context) {
        super(context);
        this.contextGltf = context;
        this.elementType = ElementType.ARGLTF;
    }

    @Override
    public Renderable getRenderable() {
        return renderable;
    }

    /**
     * local Load the model file
     */
    public void loadModel(String modelPath) {
        // A null path fails here before anything is recorded; the load flag is set right after the
        // load starts, not when it completes.
        Preconditions.checkNotNull(modelPath);
        this.setSourceName(modelPath);
        loadModelFromPath();
        this.setLoadFlag(true);
    }

    /**
     * local Load the model file
     */
    public void loadModel(Gltf gltf) {
        this.gltfModel = gltf;
        this.setSourceName(Uri.fromFile(new File(this.gltfModel.getFilePath())).toString());
        loadModelFromPath();
        this.setLoadFlag(true);
    }

    /**
     * 打开Gltf文件,并加载到Gltf节点
     * @param modelResId
     */
    @Override
    public void loadModel(int modelResId) {
        this.setModelResId(modelResId);
        // Resource id 0 is recorded but treated as no model: nothing loads and the load flag keeps
        // its previous value.
        if (modelResId == 0){
            return;
        }
        this.setLoadFlag(true);
        renderableBuilder =
                ModelRenderable.builder()
                        .setSource(contextGltf, modelResId);
        renderableBuilder.setIsFilamentGltf(true);

        CompletableFuture<ModelRenderable> renderableFuture = renderableBuilder.build();

        // On completion the shadow flags current at that moment are applied, then the renderable
        // is attached to the anchor node.
        renderableFuture.thenAccept(new Consumer<ModelRenderable>() {
            @Override
            public void accept(ModelRenderable renderable) {
                renderable.setShadowCaster(shadowCaster);

                renderable.setShadowReceiver(shadowReceiver);

                ARGltfElement.this.renderable = renderable;
                AnchorNode anchorNode = getAnchorNode();
                anchorNode.setRenderable(ARGltfElement.this.renderable);
                setAnchorNode(anchorNode);
            }
        }).exceptionally(new Function<Throwable, Void>() {
            @Override
            public Void apply(Throwable throwable) {
                Log.e(logTag ,"apply: " , throwable);

                return null;
            }
        } );
    }

    /**
     * ReLoad the current model file
     */
    public void reLoadModel() {
        // Fails unless a load was started earlier, because the load flag must be set.
        Preconditions.checkState(this.getLoadFlag());
        // A non-empty source name takes precedence over the resource id; when neither is set,
        // nothing is reloaded.
        if (this.getSourceName() != null && !this.getSourceName().isEmpty()) {
            loadModelFromPath();
        } else if (this.getModelResId() != 0) {
            loadModel(this.getModelResId());
        }
    }

    /**
     * Reads the recorded source name, so callers set it before calling this method.
     */
    private void loadModelFromPath() {
        renderableBuilder =
                ModelRenderable.builder()
                        .setSource(contextGltf, Uri.parse(this.getSourceName()));
        renderableBuilder.setIsFilamentGltf(true);

        CompletableFuture<ModelRenderable> renderableFuture = renderableBuilder.build();

        renderableFuture.thenAccept(new Consumer<ModelRenderable>() {
            @Override
            public void accept(ModelRenderable renderable) {
                renderable.setShadowCaster(shadowCaster);

                renderable.setShadowReceiver(shadowReceiver);

                ARGltfElement.this.renderable = renderable;
                AnchorNode anchorNode = getAnchorNode();
                anchorNode.setRenderable(ARGltfElement.this.renderable);
                setAnchorNode(anchorNode);
            }
        }).exceptionally(new Function<Throwable, Void>() {
            @Override
            public Void apply(Throwable throwable) {
                Log.e(logTag , "apply: " , throwable);

                return null;
            }
        } );
    }

    /**
     * Get model by loaded
     */
    public Gltf getGltfModel() {
        return gltfModel;
    }

    /**
     * Set the Gltf model
     */
    public void setGltfModel(Gltf gltfModel) {
        this.gltfModel = gltfModel;
    }

    @Override
    public void setShadowCaster(final boolean isCaster){
        // A loaded renderable is updated at once; the field carries the value to a load that is
        // still in flight.
        if(renderable != null){
            renderable.setShadowCaster(isCaster);
        }
        shadowCaster = isCaster;
    }

    @Override
    public void setShadowReceiver(final boolean isReceiver){
        if(renderable != null){
            renderable.setShadowReceiver(isReceiver);
        }
        shadowReceiver = isReceiver;
    }

    @Override
    public boolean isShadowCaster(){
        return shadowCaster;
    }

    @Override
    public boolean isShdowReceiver(){
        return shadowReceiver;
    }

}
