/*
 * Wraps a glTF file as an editable model. The path constructor reads the file's text, keeps it as
 * jsonStr and parses it with Gson into a GltfModel, and the getters and setters read or change
 * that model. save re-serialises the model and writes the file only when the text differs from the
 * last loaded or saved jsonStr. Loading, replacing, exporting and saving lock on the instance, but
 * the delegating accessors do not.
 */
package com.torrerio.ar.areffect.gltfModel;

import android.util.Log;

import java.io.IOException;
import java.util.List;

public class Gltf {
    private String filePath;
    private String jsonStr;
    private GltfModel gltfModel;

    /**
     * The model stays null here, so the delegating accessors throw NullPointerException until
     * setJsonStr supplies a model.
     */
    public Gltf() {
    }

    public Gltf(String filePath) {
        synchronized (this) {
            this.filePath = filePath;
            // If the file cannot be read, this is whatever text was read before the error,
            // possibly empty, and that text is what gets parsed.
            this.jsonStr = GltfUtils.getJsonStrFromGltf(filePath);
            importData(this.jsonStr);
        }
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Re-serialises the model. The cached text that save compares against stays the last loaded
     * or saved one.
     */
    public String getJsonStr() {
        synchronized (this) {
            return exportData();
        }
    }

    /**
     * Replaces the model without writing to the file; the next save writes it.
     */
    public void setJsonStr(String jsonStr) {
        synchronized (this) {
            gltfModel = GltfUtils.toJavaBean(jsonStr);
        }
    }

    /**
     * The accessors from here on forward straight to gltfModel without locking, and any change
     * they make reaches the disk only through save.
     */
    public void setAsset(Asset asset) {
        this.gltfModel.setAsset(asset);
    }

    public Asset getAsset() {
        return this.gltfModel.getAsset();
    }

    public void setScene(Integer scene) {
        this.gltfModel.setScene(scene);
    }

    public Integer getScene() {
        return this.gltfModel.getScene();
    }

    public void setScenes(List<Scenes> Scenes) {
        this.gltfModel.setScenes(Scenes);
    }

    public List<Scenes> getScenes() {
        return this.gltfModel.getScenes();
    }

    public void setNodes(List<Nodes> Nodes) {
        this.gltfModel.setNodes(Nodes);
    }

    public List<Nodes> getNodes() {
        return this.gltfModel.getNodes();
    }

    public void setMeshes(List<Meshes> Meshes) {
        this.gltfModel.setMeshes(Meshes);
    }

    public List<Meshes> getMeshes() {
        return this.gltfModel.getMeshes();
    }

    public void setAccessors(List<Accessors> Accessors) {
        this.gltfModel.setAccessors(Accessors);
    }

    public List<Accessors> getAccessors() {
        return this.gltfModel.getAccessors();
    }

    public void setBufferViews(List<BufferViews> BufferViews) {
        this.gltfModel.setBufferViews(BufferViews);
    }

    public List<BufferViews> getBufferViews() {
        return this.gltfModel.getBufferViews();
    }

    public void setBuffers(List<Buffers> Buffers) {
        this.gltfModel.setBuffers(Buffers);
    }

    public List<Buffers> getBuffers() {
        return this.gltfModel.getBuffers();
    }

    public void setMaterials(List<Materials> Materials) {
        this.gltfModel.setMaterials(Materials);
    }

    public List<Materials> getMaterials() {
        return this.gltfModel.getMaterials();
    }

    public void setAnimations(List<Animations> Animations) {
        this.gltfModel.setAnimations(Animations);
    }

    public List<Animations> getAnimations() {
        return this.gltfModel.getAnimations();
    }

    public void setTextures(List<Textures> Textures) {
        this.gltfModel.setTextures(Textures);
    }

    public List<Textures> getTextures() {
        return this.gltfModel.getTextures();
    }

    public void setImages(List<Images> Images) {
        this.gltfModel.setImages(Images);
    }

    public List<Images> getImages() {
        return this.gltfModel.getImages();
    }

    public void setSamplers(List<Samplers> Samplers) {
        this.gltfModel.setSamplers(Samplers);
    }

    public List<Samplers> getSamplers() {
        return this.gltfModel.getSamplers();
    }

    private void importData(String jsonStr) {
        // Keeping the loaded text lets save detect an unchanged model and skip the write.
        this.jsonStr = jsonStr;
        gltfModel = GltfUtils.toJavaBean(jsonStr);
    }

    public boolean save() {
        synchronized (this) {
            String newJsonStr = exportData();
            // The comparison is on exact text, so the first save after loading writes unless
            // Gson's output matches the file text as read. After a successful save, saving an
            // unchanged model returns true without a write.
            if (newJsonStr.equals(this.jsonStr)) {
                return true;
            }
            try {
                GltfUtils.setGltfFromJsonStr(newJsonStr, this.filePath);
            } catch (IOException e) {
                Log.e("GLTF", "save: ", e);
                return false;
            }
            // The cache advances only after a successful write; after an IOException it keeps the
            // old text, so the next save tries the write again.
            this.jsonStr = newJsonStr;
            return true;
        }
    }

    private String exportData() {
        return GltfUtils.toJsonStr(this.gltfModel);
    }
}
