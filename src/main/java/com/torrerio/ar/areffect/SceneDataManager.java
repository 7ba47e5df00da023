/*
 * Keeps the live AR scene elements in six typed lists and converts them to and from a JSON scene
 * file. On save, every element becomes an Element record appended to sceneElement, together with a
 * six-row table of parent ids (parentConIds). The whole object is serialized with Gson and written
 * through SceneFile only when the text differs from the last saved or loaded text; the records are
 * then emptied. On load, the file text is parsed, the old elements are detached, one element is
 * built per record, and children are re-parented using the id table. Save and load lock on the
 * single instance, so they do not interleave.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.util.Log;

import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.gson.Gson;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.gltfModel.Asset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SceneDataManager {

    private static final String TAG = SceneDataManager.class.getSimpleName();
    //存数据，读数据
    private static SceneDataManager instance = null;
    /**
     * The order within each list matters: an element's index in its list is its column in the
     * parent-id table written on save and read on load.
     */
    private List<AREffectElement> effectElements = new ArrayList<AREffectElement>();
    private List<ARParticleElement> particleElements = new ArrayList<ARParticleElement>();
    private List<ARGltfElement> gltfElements = new ArrayList<ARGltfElement>();
    private List<ARViewElement> viewElements = new ArrayList<ARViewElement>();
    private List<ARVideoElement> videoElements = new ArrayList<>();
    private List<ARWebViewElement> webViewElements = new ArrayList<>();
    /**
     * Used as a staging buffer: records are appended only for the duration of a save or load and
     * emptied afterwards, so a later save does not write them twice.
     */
    private SceneElement sceneElement;

    /**
     * Last text written or read; saveData compares against it to skip writing an unchanged scene.
     */
    private String sceneJson;

    /**
     * The serialize methods append to getElements(), so the list must exist before the first save.
     */
    private SceneDataManager() {
        if (this.sceneElement == null) {
            this.sceneElement = new SceneElement();
            sceneElement.setElements(new ArrayList<Element>());
        }
    }

    /**
     * Lazy creation without a lock; concurrent first calls could each build an instance.
     */
    public static SceneDataManager getInstance() {
        if (instance == null) {
            instance = new SceneDataManager();
        }
        return instance;
    }

    final public boolean saveData(EffectView effectView, String fullName) {
        synchronized (this) {
            // Appends one record per element and a fresh id table; each exit path below must empty
            // the records again.
            rebuildSceneElements();

            String version = "version 1.0";
            String generator = "SuperMap iMobile AR Effect";
            Asset asset = new Asset(generator, version);
            this.sceneElement.setAsset(asset);
            try {
                String json = sceneToJson();
                // An unchanged scene is not written again, but this still counts as success.
                if (json.equals(sceneJson)) {
                    sceneElement.getElements().clear();
                    return true;
                } else {
                    // writeSceneFile returns false only when the text is null; write errors arrive
                    // as IOException.
                    boolean result = SceneFile.writeSceneFile(json, fullName);
                    if (result) {
                        // The comparison text is updated only after a successful write, so a
                        // failed save is retried in full next time.
                        sceneJson = json;
                        List<Element> list = sceneElement.getElements();
                        // Stepping i back after each removal keeps the loop at index 0 until every
                        // record has been removed.
                        for (int i = 0; i < list.size(); i++) {
                            list.remove(list.get(i));
                            i--;
                        }
                    } else {
                        sceneElement.getElements().clear();
                        return false;
                    }
                }
            } catch (IOException e) {
                // A failed write also clears the appended Elements, and the text stays unsaved.
                sceneElement.getElements().clear();
                Log.e(TAG, "saveData: ", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Serializes the asset, the id table and the records together; outside of a save the record
     * list is empty.
     */
    String sceneToJson() {
        Gson gson = new Gson();
        return gson.toJson(sceneElement);
    }

    final public boolean loadData(EffectView effectView, String fullName) {
        synchronized (this) {
            // An empty name fails without touching the file, so the current scene and sceneJson
            // stay as they are.
            if (fullName.equals("")) {
                Log.e(TAG, "loadData: filePath is error.");
                return false;
            }
            try {
                // If reading fails, sceneJson keeps its previous value and the current elements
                // are not touched.
                sceneJson = SceneFile.readSceneFile(fullName);
            } catch (IOException e) {
                Log.e(TAG, "loadData: ", e);
                return false;
            }
            // Returns false if the JSON parses to null; the scene is then left empty.
            return restoreScene(effectView);
        }
    }

    private boolean restoreScene(EffectView effectView) {
        Gson gson = new Gson();
        // The parsed object replaces the staging buffer, so its id table and records are the ones
        // used below.
        sceneElement = gson.fromJson(sceneJson, SceneElement.class);

        // The old elements leave the scene, as removeElement takes them out. The lists are
        // replaced, not cleared. Lists obtained from the getters before a load keep the old elements.
        for (List<? extends AREffectElement> elements : Arrays.asList(effectElements, gltfElements,
                particleElements, viewElements, videoElements, webViewElements)) {
            for (AREffectElement element : elements) {
                element.setLocationSet(false);
                element.getAnchorNode().setParent(null);
            }
        }
        effectElements = new ArrayList<AREffectElement>();
        gltfElements = new ArrayList<ARGltfElement>();
        particleElements = new ArrayList<ARParticleElement>();
        viewElements = new ArrayList<ARViewElement>();
        videoElements = new ArrayList<>();
        webViewElements = new ArrayList<>();
        // Each rebuilt element is created with this view's Context.
        Context context = effectView.getContext();
        if (sceneElement == null) {
            Log.e(TAG, "SceneDataManager is null.");
            sceneElement = new SceneElement();
            sceneElement.setElements(new ArrayList<Element>());
            return false;
        } else {
            // Row i and column j of this table refer to the j-th element of kind i, in the order
            // the records below are turned into elements.
            parentConIds = sceneElement.getParentConIds();
            List<Element> elements = sceneElement.getElements();
            // Each record is turned into an element and then removed; stepping j back keeps
            // reading index 0, so the record list ends up empty, as it does after a save.
            for (int j = 0; j < elements.size(); j++) {
                Element element = elements.get(j);
                createElement(element, context, effectView);
                elements.remove(elements.get(j));
                j--;
            }
            // Without a table, every element stays a direct child of the effect view, as set in
            // applyElementProperties.
            if (parentConIds != null) {
                bindParentNodes();
            }

        }
        return true;
    }

    /**
     * Treats every element, of all six kinds, as a possible parent and looks up which table
     * entries name its id.
     */
    private void bindParentNodes() {
        for (AREffectElement arEffectElement : effectElements) {
            bindParentNode(arEffectElement);
        }
        for (ARParticleElement arParticleElement : particleElements) {
            bindParentNode(arParticleElement);
        }
        for (ARGltfElement arGltfElement : gltfElements) {
            bindParentNode(arGltfElement);
        }
        for (ARViewElement arViewElement : viewElements) {
            bindParentNode(arViewElement);
        }
        for (ARVideoElement arVideoElement : videoElements) {
            bindParentNode(arVideoElement);
        }
        for (ARWebViewElement webViewElement : webViewElements) {
            bindParentNode(webViewElement);
        }
    }

    private void bindParentNode(AREffectElement element) {
        long id = element.getId();
        // Returns one {kind row, index} pair for each child that stored this element's id as its
        // parent.
        List<int[]> nodeIds = this.findChildReferences(id);
        for (int[] position : nodeIds) {
            attachToParent(element, position);
        }
    }

    private void attachToParent(AREffectElement element, int[] position) {
        AREffectElement child = null;
        // Row numbers follow the kind order in the comment above parentConIds: 0 effects, 1
        // particles, 2 glTF, 3 views, 4 videos, 5 web views.
        if (position[0] == 0){
            child = effectElements.get(position[1]);
        }else if (position[0] == 1){
            child = particleElements.get(position[1]);
        }else if (position[0] == 2){
            child = gltfElements.get(position[1]);
        }else if (position[0] == 3){
            child = viewElements.get(position[1]);
        }else if (position[0] == 4){
            child = videoElements.get(position[1]);
        }else if (position[0] == 5){
            child = webViewElements.get(position[1]);
        }
        // A row outside 0..5 finds no child, and nothing is changed.
        if (child == null) {
            return;
        }
        // The file holds the world rotation and scale, which re-parenting would turn into local ones.
        Quaternion rotation = child.getAnchorNode().getWorldRotation();
        Vector3 scale = child.getAnchorNode().getWorldScale();
        child.setParentNode(element);
        // Reapplying the saved world values after re-parenting keeps the child's orientation and
        // size as they were before it joined the new parent.
        child.getAnchorNode().setWorldRotation(rotation);
        child.getAnchorNode().setWorldScale(scale);
    }

    private List<int[]> findChildReferences(Long id) {
        List<int[]> list = new ArrayList<int[]>();
        // Null entries belong to elements that had no parent and never match.
        for (int i = 0; i < parentConIds.size(); i++) {
            for (int j = 0; j < parentConIds.get(i).size(); j++) {
                int[] position = new int[2];
                // equals compares the boxed Long values, not references; for id 7 and table
                // [[null, 7], [], [7]], the result is {0,1} and {2,0}.
                if (parentConIds.get(i).get(j) != null && parentConIds.get(i).get(j).equals(id)) {
                    position[0] = i;
                    position[1] = j;
                    list.add(position);
                }
            }
        }
        return list;
    }

    private void createElement(Element element, Context context, EffectView effectView) {
        // Exactly one element is created per matching record; a type with no branch creates
        // nothing and adds no list entry.
        if (ElementType.ARVIEW == element.getType()) {
            ARViewElement viewElement = new ARViewElement(context);
            viewElement.loadModel(element.getResourceId().intValue());
            applyElementProperties(viewElement, element, effectView);
            viewElements.add(viewElement);
        } else if (ElementType.ARGLTF == element.getType()) {
            ARGltfElement model = new ARGltfElement(context);
            // A non-empty resource URI takes priority; otherwise the model is loaded from the
            // numeric resource id.
            if (element.getResourceUri() != null && !element.getResourceUri().equals("")) {
                model.loadModel(element.getResourceUri());
            } else {
                model.loadModel(element.getResourceId().intValue());
            }
            applyElementProperties(model, element, effectView);
            gltfElements.add(model);
        } else if (ElementType.ARWEBVIEW == element.getType()) {
            ARWebViewElement model = new ARWebViewElement(context);
            // Web views load only from the URI.
            model.loadModel(element.getResourceUri());
            applyElementProperties(model, element, effectView);
            webViewElements.add(model);
        } else if (ElementType.ARVIDEO == element.getType()){
            ARVideoElement model = new ARVideoElement(context);
            if (element.getResourceUri() != null && !element.getResourceUri().equals("")) {
                model.loadModel(element.getResourceUri());
            } else {
                model.loadModel(element.getResourceId().intValue());
            }

            applyElementProperties(model, element, effectView);
            videoElements.add(model);
        }else if (ElementType.ARPARTICLE == element.getType()) {
            ARParticleElement model = new ARParticleElement(context);
            // Particle and effect models take the id as a Long, without intValue().
            model.loadModel(element.getResourceId());
            applyElementProperties(model, element, effectView);
            particleElements.add(model);
        }else if (ElementType.AREFFCT == element.getType()) {
            AREffectElement model = new AREffectElement(context);
            model.loadModel(element.getResourceId());
            applyElementProperties(model, element, effectView);
            effectElements.add(model);
        }
    }

    private void applyElementProperties(AREffectElement glNode, Element element, EffectView effectView) {
        glNode.setElementName(element.getName());
        if(element.getId()!=null){
            glNode.setId(element.getId());
        }
        // Every element starts as a child of the effect view; bindParentNodes may re-parent it
        // later.
        glNode.setParentNode(effectView);
        // A stored WGS location takes precedence over the position type; absolute records use the
        // position, and the rest keep their parent id and relative offset.
        if(element.getLocation()!=null){
            glNode.setWGSCoordinates(element.getLocation());
        } else if (AREffectElement.PositionType.ABSOLUTE == element.getPositionType()) {
            glNode.setPosition(element.getPosition());
        } else {
            glNode.setParentId(element.getParentId());
            glNode.setRelativePosition(element.getRelativePosition());
        }
        glNode.setRotationQuaternion(element.getRotationQuaternion());
        float[] scaleFactor = element.getScaleFactor();
        // A copy is passed, so the node does not share the record's array.
        glNode.setScaleFactor(scaleFactor.clone());
        Float[] stdScaleFactor = element.getStandardScaleFactor();
        // Records without a standard scale factor fall back to the scale factor itself.
        if (stdScaleFactor == null){
            // 兼容原本的
            stdScaleFactor = new Float[3];
            stdScaleFactor[0] = scaleFactor[0];
            stdScaleFactor[1] = scaleFactor[1];
            stdScaleFactor[2] = scaleFactor[2];
        }
        scaleFactor[0] = scaleFactor[0] / stdScaleFactor[0];
        scaleFactor[1] = scaleFactor[1] / stdScaleFactor[1];
        scaleFactor[2] = scaleFactor[2] / stdScaleFactor[2];
    }

    /**
     * 添加节点
     */
    public void addEffectElement(AREffectElement node) {
        // Appending puts the node at the end of its list, which fixes its column in the parent
        // table on the next save.
        effectElements.add(node);
    }

    /**
     * Each add method only appends to its list; the element is written on the next saveData.
     */
    public void addParticleElement(ARParticleElement parNode) {
        particleElements.add(parNode);
    }

    public void addGltfElement(ARGltfElement glNode) {
        gltfElements.add(glNode);
    }

    public void addViewElement(ARViewElement glNode) {
        viewElements.add(glNode);
    }

    public void addVideoElement(ARVideoElement videoNode) {
        videoElements.add(videoNode);
    }

    public void addWebViewElement(ARWebViewElement webViewElement) {
        webViewElements.add(webViewElement);
    }

    private Element fillElement(Element element, AREffectElement node) {
        element.setId(node.getId());
        // Elements that are not relative store the origin as their parent point.
        Point3D parent = new Point3D(0f, 0f, 0f);
        if(AREffectElement.PositionType.RELATIVE == node.getPositionType()){
            // The cast requires a relative node's parent to be an AREffectElement; any other
            // parent type throws ClassCastException.
            AREffectElement effectElement = (AREffectElement) node.getParentNode();
            parent = effectElement.getPosition();
            element.setParentId(effectElement.getId());
        }
        element.setParentNode(parent);
        float[] factor = node.getScaleFactor();
        // A missing scale is saved as (1, 1, 1).
        if(factor == null){
            factor = new float[3];
            factor[0] = factor[1] = factor[2] = 1f;
        }
        // The standard scale is saved as a boxed copy of the current scale.
        element.setStandardScaleFactor(new Float[]{factor[0],factor[1],factor[2]});
        element.setName(node.getElementName());
        element.setLocation(node.getWGSCoordinates());
        element.setResourceId(node.getModelResId());
        element.setResourceUri(node.getSourceName());
        element.setPositionType(node.getPositionType());
        element.setScaleFactor(factor);
        element.setPosition(node.getPosition());
        element.setRelativePosition(node.getRelativePosition());
        element.setRotationQuaternion(node.getRotationQuaternion());
        return element;
    }

    /**
     * 获取特效元素
     */
    public List<AREffectElement> getEffectElements() {
        // Returns the live list, so changes made through it appear in the next save.
        return effectElements;
    }

    public List<ARGltfElement> getGltfElements() {
        return gltfElements;
    }

    public List<ARParticleElement> getParticleElements() {
        return particleElements;
    }

    public List<ARViewElement> getViewElements() {
        return viewElements;
    }

    public List<ARVideoElement> getVideoElements() {
        return videoElements;
    }

    public List<ARWebViewElement> getWebViewElements() {
        return webViewElements;
    }

    public List<AREffectElement> findEffectElements(String name) {
        List<AREffectElement> list = new ArrayList<AREffectElement>();
        for (AREffectElement element : this.effectElements) {
            // Case-sensitive substring match on the element name; the result is a new list, so
            // editing it does not change the scene.
            if (element.getElementName().contains(name)) {
                list.add(element);
            }
        }
        return list;
    }

    public List<ARGltfElement> findGltfElements(String name) {
        List<ARGltfElement> list = new ArrayList<ARGltfElement>();
        for (ARGltfElement element : this.gltfElements) {
            // Same substring match as for effect elements, over the glTF list.
            if (element.getElementName().contains(name)) {
                list.add(element);
            }
        }
        return list;
    }

    public List<ARParticleElement> findParticleElements(String name) {
        List<ARParticleElement> list = new ArrayList<ARParticleElement>();
        for (ARParticleElement element : this.particleElements) {
            if (element.getElementName().contains(name)) {
                list.add(element);
            }
        }
        return list;
    }

    public List<ARViewElement> findViewElements(String name) {
        List<ARViewElement> list = new ArrayList<>();
        for (ARViewElement element : this.viewElements) {
            if (element.getElementName().contains(name)) {
                list.add(element);
            }
        }
        return list;
    }

    public List<ARVideoElement> findVideoElements(String name) {
        List<ARVideoElement> list = new ArrayList<>();
        for (ARVideoElement element : this.videoElements){
            if (element.getElementName().contains(name)){
                list.add(element);
            }
        }
        return list;
    }

    public List<ARWebViewElement> findWebViewElements(String name) {
        List<ARWebViewElement> list = new ArrayList<>();
        for (ARWebViewElement element : this.webViewElements) {
            if (element.getElementName().contains(name)) {
                list.add(element);
            }
        }
        return list;
    }


    /*
     *场景结构调整
     *     effectElements  0
     *     particleElements  1
     *     gltfElements  2
     *     viewElements  3
     *     videoElements  4
     *     webViewElements  5
     */
    private List<List<Long>> parentConIds = null;

    private void rebuildSceneElements() {
        // A fresh table of six empty rows is built on each save, so entries from earlier saves
        // never carry over.
        parentConIds = new ArrayList<List<Long>>();
        for (int i = 0; i < 6; i++) {
            List<Long> ids = new ArrayList<Long>();
            parentConIds.add(ids);
        }
        // Records are appended kind by kind in this order, matching rows 0 through 5 of the table.
        this.serializeEffects(effectElements);
        this.serializeParticles(particleElements);
        this.serializeGltfs(gltfElements);
        this.serializeViews(viewElements);
        this.serializeVideos(videoElements);
        this.serializeWebViews(webViewElements);
        this.sceneElement.setParentConIds(parentConIds);
    }

    private void serializeEffects(List<AREffectElement> elements) {
        for (AREffectElement node : elements) {
            Element element = new Element();
            element.setType(ElementType.AREFFCT);
            element = this.fillElement(element, node);
            this.sceneElement.getElements().add(element);
            // The parent id is added even when it is null, so column j stays aligned with the j-th
            // element of this kind.
            parentConIds.get(0).add(node.getParentId());
        }
    }

    private void serializeParticles(List<ARParticleElement> elements) {
        for (ARParticleElement node : elements) {
            Element element = new Element();
            element.setType(ElementType.ARPARTICLE);
            element = this.fillElement(element, node);
            this.sceneElement.getElements().add(element);
            // Row 1 collects particle parent ids, in the same order as the particle records.
            parentConIds.get(1).add(node.getParentId());
        }
    }

    private void serializeGltfs(List<ARGltfElement> elements) {
        for (ARGltfElement node : elements) {
            Element element = new Element();
            element.setType(ElementType.ARGLTF);
            element = this.fillElement(element, node);
            this.sceneElement.getElements().add(element);
            parentConIds.get(2).add(node.getParentId());
        }
    }

    private void serializeViews(List<ARViewElement> elements) {
        for (ARViewElement node : elements) {
            Element element = new Element();
            element.setType(ElementType.ARVIEW);
            element = this.fillElement(element, node);
            this.sceneElement.getElements().add(element);
            parentConIds.get(3).add(node.getParentId());
        }
    }

    private void serializeVideos(List<ARVideoElement> elements) {
        for (ARVideoElement node : elements) {
            Element element = new Element();
            element.setType(ElementType.ARVIDEO);
            element = this.fillElement(element, node);
            this.sceneElement.getElements().add(element);
            parentConIds.get(4).add(node.getParentId());
        }
    }

    private void serializeWebViews(List<ARWebViewElement> elements) {
        for (ARWebViewElement node : elements) {
            Element element = new Element();
            element.setType(ElementType.ARWEBVIEW);
            element = this.fillElement(element, node);
            this.sceneElement.getElements().add(element);
            // Row 5 holds the web view parent ids, matching the last branch in attachToParent.
            parentConIds.get(5).add(node.getParentId());
        }
    }


}
