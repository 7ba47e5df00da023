package com.torrerio.ar.areffect;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.HitTestResult;
import com.google.are.sceneform.Node;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.rendering.Color;
import com.google.are.sceneform.rendering.ModelRenderable;
import com.google.are.sceneform.rendering.Renderable;
import com.google.are.sceneform.rendering.ViewRenderable;
import com.google.are.sceneform.utilities.Preconditions;
import com.google.are.sceneform.ux.TransformableNode;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.preset.BaseShape;
import com.torrerio.ar.areffect.preset.ExShapeGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.Function;

/**
 * Represents an effect node;
 *
 */
public class AREffectElement {

    private  AnchorNode anchorNode;
    private String elementName;
    private long id;
    private int modelResId;
    private ModelRenderable modelRenderable;
    private String sourceName;
    private Point3D  position;
    private float[] scaleFactor;
    private boolean loadFlag = false;
    private Context context;
    private ArrayList<AREffectElement> childs = new ArrayList<AREffectElement>();
    private PositionType positionType;
    private EffectView arEffectView;
    private AREffectElement parentElement;
    private Long parentId;
    private Quaternion anchorRotation = null;
    private Quaternion rotationQuaternion = null;
    private boolean transformable = false;
    private TransformableNode transformableNode;
    private Vector3 savedPosition;
    private Vector3 savedScale;
    private Quaternion savedRotation;
    private Location wgsLocation;
    private boolean locationSet = false;
    protected ElementType elementType = ElementType.AREFFCT;
    protected boolean selectedStatus = false;
    protected BaseShape selectionVisualizer;
    protected Color selectionVisualizerColor;
    protected VisualizerType visualizerType = VisualizerType.CUBE;
    Vector3 tempScale;
    private Node.OnTapListener tapListenerProxy;
    private Node.OnTouchListener touchListenerProxy;
    private String tag = "AREffectElement";

    public ElementType getElementType() {
        return elementType;
    }

    private String createTimestampName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat df;
        // The name has one-second resolution, so elements created within the same second share a
        // name. Lookups and removals by name then hit whichever match comes first in the list.
        df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String showTime = df.format(date);
        return "AREffectElement" + showTime;
    }

    public AREffectElement(Context context) {
        position = new Point3D(0, 0, 0);
        scaleFactor = new float[]{1F, 1F, 1F};
        long time = System.currentTimeMillis();
        long random = (long) (Math.random() * 10000);
        // The id is the current epoch milliseconds plus a random 0..9999 scaled by 1000, minus a
        // fixed offset. For example, 1,600,000,005,000 ms with random 7 gives 5,000 + 7,000 =
        // 12,000. Uniqueness is not checked anywhere in this class.
        this.id = time + random * 1000 - 1600000000000L;
        this.context = context;
        this.elementName = createTimestampName();
        anchorNode =new AnchorNode();
    }

    /**
     * Creates a child element. If you create a child element, remember to set its parent element using the {@link AREffectElement#setParentNode(AREffectElement)}.
     *
     * @return A child element.
     */
    public AREffectElement createChildElement() {
        AREffectElement subNode = new AREffectElement(getContext());
        subNode.setParentNode(this);
        this.addChild(subNode);
        return subNode;
    }

    /**
     * Gets the {@link Context} object.
     *
     * @return A context object.
     * @see Context
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Gets the ID of the element.
     *
     * @return The ID when the element is created.
     */
    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    Long getParentId() {
        return parentId;
    }

    void setParentId(Long parentId){
        this.parentId = parentId;
    }

    /**
     * Gets the name of an element. The text is generated automatically during element creation (in the format of AREffectElement + Year_Month_Day_Hour_Minute_second. For example, AREffectElement 2018_02_09_16_09_10).
     *
     * @return The name of the element.
     */
    public String getElementName() {
        return this.elementName;
    }

    /**
     * Sets the name of the element.
     *
     * @param elementName The name of the element.
     */
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    /**
     * Adds a child element. The child element must have an independent parent element. If you do not add a child element, the preset parent element of the child element will not take effect.
     *
     * @param childElement The child element to be added.
     * @return Whether the value is added successfully.
     */
    public boolean addChild(AREffectElement childElement){
        // Duplicates are accepted; false is returned only if the list add throws. The child's
        // parent is not set here.
        try{
            childs.add(childElement);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Gets the child element with the specified index.
     *
     * @param index The index of the child element.
     * @return The child element.
     */
    public AREffectElement getChild(int index){
        return childs.get(index);
    }

    /**
     * Removes the child element with the specified index. If the child element has its own child element, its child element cannot be removed.
     *
     * @param index The index of the specified child element.
     */
    public void removeChild(int index){
        // An empty list is ignored. A non-empty list with an out-of-range index throws.
        if(childs.size() == 0){
            return;
        }else {
            removeAnchorChild(childs.get(index).getAnchorNode());
            childs.remove(index);
        }
    }

    /**
     * Removes the child element with the specified ID. If a child element has its own child element, its child element cannot be removed.
     *
     * @param id The ID of the child element.
     */
    public void removeChild(long id){
        if(childs.size() == 0){
            return;
        }else {
            // Only the first child with the matching id is removed.
            for(int i=0 ;i<childs.size();i++){
                if(childs.get(i).getId() == id){
                    removeAnchorChild(childs.get(i).getAnchorNode());
                    childs.remove(i);
                     return;
                }
            }
        }
    }

    /**
     * Removes the child element with the specified name. If the child element has its own child element, its child element cannot be removed.
     *
     * @param elementName The name of the child element.
     */
    public void removeChild(String elementName){
        if(childs.size() == 0){
            return;
        }else {
            for(int i=0 ;i<childs.size();i++){
                // Only the first child with the matching name is removed; elementName must not be
                // null.
                if(elementName.equals(childs.get(i).getElementName())){
                    removeAnchorChild(childs.get(i).getAnchorNode());
                    childs.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes a specified child element. If the child element has its own child element, its child element cannot be removed.
     *
     * @param node The child element to be removed.
     */
    public void removeChild(AREffectElement node){
        // The anchor is detached from this element's anchor even when the element is not in the
        // list. The list entry removed is the given child itself.
        removeAnchorChild(node.getAnchorNode());
        if(childs.size() == 0){
            return;
        }else {
            for(int i=0 ;i<childs.size();i++){
                if(node == childs.get(i)){
                    childs.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * A null anchor is ignored through the caught exception.
     */
    private void removeAnchorChild(AnchorNode childAnchor){
        try{
            getAnchorNode().removeChild(childAnchor);
        }catch (NullPointerException e){
        }
    }

    /**
     * Removes all child  elements.
     */
    public void clearAllChilds(){
        // The child anchors are detached from the scene as the list is emptied.
        for (AREffectElement child : childs) {
            removeAnchorChild(child.getAnchorNode());
        }
        childs.clear();
    }

    /**
     * Gets all child  elements.
     *
     * @return The child  element list.
     */
    public ArrayList<AREffectElement> getAllChilds(){
        // This returns the live list, so changes through it affect this element.
        return  childs;
    }

    /**
     * Adds a child element list. The parent element must be one and the same.
     *
     * @param nodes The child element list.
     */
    public void addChilds(ArrayList<AREffectElement> nodes){
        // The nodes are appended as they are, without setting their parents or attaching their
        // anchors.
        for (int i=0;i<nodes.size();i++){
            childs.add(nodes.get(i));
        }
    }

    /**
     * Gets the number of child elements.
     *
     * @return  The number of child elements.
     */
    public int getChildCount(){
        return childs.size();
    }

    /**
     * Gets a child element with the specified name. Each node has a default name. However, if you manually add a child element to a node, its list is expanded to prevent coverage of any child element.
     *
     * @param elementName The name of the child element.
     * @return The child element list.
     */
    public ArrayList<AREffectElement> getChild(String elementName){
        // This returns every child whose name equals the given one, in list order. The result is
        // empty when none match.
        ArrayList<AREffectElement> nodes = new ArrayList<AREffectElement>();
        for(int i=0 ;i<childs.size();i++){
            if(childs.get(i).getElementName().equals(elementName)){
                nodes.add(childs.get(i));
            }
        }
        return nodes;
    }

    /**
     * Gets a child element with the specified ID.
     * @param id The ID of the child element.
     * @return The child element, or null if none has this ID.
     */
    public AREffectElement getChild(long id){
        for(int i=0 ;i<childs.size();i++){
            if(childs.get(i).getId() == id){
                return childs.get(i);
            }
        }
        return null;
    }
    
    
    

    /**
     * Gets the three-dimensional coordinates of an effect node. You can set the ENU coordinates of the node node directly by using the {@link AREffectElement#setPosition(Point3D)} method; then, this method returns the ENU coordinates set by you. If the effect node uses WGS84 coordinates to record its position information, the coordinates are mapped to SceneView of ARLayer using the mapping relationship between the ENU coordinate system and the screen coordinate system, and the coordinates obtained by this method are the ENU coordinates converted from these WGS84 coordinates.
     *
     * @return The coordinates of an effect node.
     */
    public Point3D getPosition() {
        // Pending gesture changes are copied into the position and scaleFactor fields first. The
        // returned value is still the anchor's current world position.
        if (transformableNode != null) {
            syncFromTransformable(transformableNode);
        }
        return PointConvertTool.convertToPoint3D( anchorNode.getWorldPosition());
    }

    /**
     * Sets the three-dimensional coordinates of a node. Before using this method, make sure the {@link AREffectElement#setArEffectView(EffectView)} or {@link AREffectElement#setParentNode(EffectView)} or {@link AREffectElement#setParentNode(AREffectElement)} methods have been called. The ENU coordinate systems of different AREffectElement nodes are the same. When you use this method to set the coordinates of a node, the position of the node in the ENU coordinate system is set. For example, the origin of the left screen coordinates is the centre point of the screen, corresponding to the origin point of the ENU coordinate system. When the initial heading of the screen corresponds to the positive north direction of the ENU coordinate system,  the positive east direction of the ENU coordinate system corresponds to the positive right direction on the screen, the coordinates (0, 2, 0) are set for a node, and the node is located in the positive north direction by two units of distance from the origin of the ENU coordinate system.
     *
     * @param position The coordinates of the node. The coordinates of the node. The parameters include x, y, and z. All parameters cannot be under OpenGL ES, and x, y, and z in the ENU coordinate system correspond to X, Y, and Z in OpenGL ES, respectively.
     */
    public void setPosition(Point3D position) {
        // A null position is ignored. The world position is set whatever the parent is.
        if (position == null) {
            return;
        }
        this.position = position;
        anchorNode.setWorldPosition(PointConvertTool.convertToVector3(position));
    }

    /**
     * Sets the three-dimensional coordinates of an node. Before using this method, make sure the {@link AREffectElement#setArEffectView(EffectView)}, {@link AREffectElement#setParentNode(EffectView)}, or {@link AREffectElement#setParentNode(AREffectElement)} methods have been called. The ENU coordinate systems of different AREffectElement nodes are the same. When you use this method to set the coordinates of a node, the position of the node in the ENU coordinate system is set. For example, the origin of the scene coordinates is the foot coordinates of the camera, corresponding to the origin point of the ENU coordinate system. When the heading of the camera corresponds to the positive north direction of the ENU coordinate system, the positive east direction of the ENU coordinate system corresponds to the positive east direction of the scene coordinate system, the coordinates (0, 2, 0) are set for the node, and the node is located in the positive north direction by two units of distance from the origin of the ENU coordinate system.
     *
     * @param position The coordinates of the node. All of its parameters cannot be under OpenGL ES, and x, y, and z in the ENU coordinate system correspond to X, Y, and Z in OpenGL ES, respectively.
     */
    public void setPosition(Vector3 position) {
        setPosition(PointConvertTool.convertToPoint3D(position));
    }

    /**
     * Gets the WGS84 coordinates of an effect node. If you use this method to set the WGS84 coordinates ({@link AREffectElement#setWGSCoordinates(Location)}) for an effect node and use the {@link AREffectElement#setPosition(Point3D)} method to set the ENU coordinates for an effect set, i.e. use the {@link AREffectElement#getPosition()} method, this method will convert the current ENU coordinates of the effect node to the corresponding WGS84 coordinates according to the mapping relationship between the ENU coordinate system and the WGS84 coordinate system; if the coordinates of the effect node are not initialized, it returns null.
     *
     * @return The Location coordinates (WGS84 coordinates) of the node.
     */
    public Location getWGSCoordinates(){
        // This returns null until setWGSCoordinates has stored a location. After that it is
        // recomputed from the current ENU position on every call, so it follows later moves.
        if (wgsLocation != null) {
            Point3D pos = getPosition();
            wgsLocation = ConvertTool.convertToLocation(arEffectView, pos);
        }
        return wgsLocation;
    }

    /**
     * Sets the WGS84 coordinates of an node. Before using this method, make sure {@link AREffectElement#setArEffectView(EffectView)} or {@link AREffectElement#setParentNode(EffectView)}or the {@link AREffectElement#setParentNode(AREffectElement)} method has been called. In the ENU coordinate system, the origin point of the ENU coordinate system corresponds to the position of the camera in the real world in the AR scenario. One node has only one origin point for its ENU coordinates. It is immutable. In the ENU coordinate system, the same origin point is used by different AREffectElement nodes. After the Location coordinates of a node is set, the mapping relationship between the WGS84 coordinate system and the ENU coordinate system is used to calculate the position of the node on the horizontal plane of the ENU and the final ENU coordinates of the node, and it is consistent with the actual angle of a real scenario.
     *
     * @param location The WGS84 coordinates of the node.
     */
    @Deprecated
    public void setWGSCoordinates(Location location){
        if(location == null){
            return;
        }
        // The location is stored before the checks below. Preconditions throws if the view or the
        // device location is missing.
        wgsLocation = location;
        Preconditions.checkNotNull(arEffectView, "arEffectView is null.");
        Location deviceLocation  = arEffectView.getDeviceLocation();
        Preconditions.checkNotNull(deviceLocation, "deviceLocation is null.");
        double bearing = GeoCoordTransform.calculateBearing(deviceLocation.getLongitude(), deviceLocation.getLatitude(), wgsLocation.getLongitude(), wgsLocation.getLatitude());
        applyGeoPosition(ConvertTool.convertToArPosition(arEffectView, wgsLocation), bearing - arEffectView.getAzimuth());
    }

    /**
     * The position comes from ConvertTool's conversion, which getWGSCoordinates inverts; angle is
     * the bearing relative to the device azimuth.
     */
    private void applyGeoPosition(Point3D pos, double angle) {
        position = pos;
        anchorNode.setWorldPosition(PointConvertTool.convertToVector3(position));
        // The anchor rotation is only set while a saved rotation exists, that is, while transform
        // mode is active. The rotation turns by the negated relative bearing about the vertical
        // axis.
        if (savedRotation != null) {
            anchorRotation = new Quaternion(new Vector3(0, 1, 0), (float) -angle);
            anchorNode.setWorldRotation(anchorRotation);
        }
    }

    /**
     * Gets the three-dimensional coordinates of a child node relative to its parent node.
     *
     * @return The three-dimensional coordinates of a child node relative to its parent node.
     */
    public Point3D getRelativePosition() {
        return PointConvertTool.convertToPoint3D(anchorNode.getLocalPosition());
    }

    /**
     * Sets the three-dimensional coordinates of a node. The coordinates are relative to the parent node of the node.
     *
     * @param position The three-dimensional coordinates of the node relative to its parent node.
     */
    public void setRelativePosition(Point3D position) {
        // A null position is ignored. The position is interpreted in the parent's local space.
        if (position == null) {
            return;
        }
        this.position = position;
        anchorNode.setLocalPosition(PointConvertTool.convertToVector3(position));
    }

    /**
     * Sets the rotation angle and axis of a node. The rotation axis of the node is based on its previous position. Before using this method, make sure that the {@link AREffectElement#setArEffectView(EffectView)} or {@link AREffectElement#setParentNode(EffectView)} or {@link AREffectElement#setParentNode(AREffectElement)} method is called.
     *
     * @param vector The rotational axis vector defined in the OpenGL ES coordinate system. The parameters include x, y, and z.
     * @param angle  The rotation angle.
     */
    public void setRotationAngle(Vector vector, float angle){
        if(vector == null){
            return;
        }
        Vector3 axis = PointConvertTool.convertToVector3(vector.getX(),vector.getY(),vector.getZ());
        Quaternion r = new Quaternion(axis, angle);//axis:Vector3   angle:float
        // The result is rotationQuaternion × anchorRotation × new rotation. Each call therefore
        // adds onto the rotation built by earlier calls instead of replacing it.
        if (anchorRotation != null) {
            r = Quaternion.multiply(anchorRotation, r);
        }
        if (rotationQuaternion != null) {
            r = Quaternion.multiply(rotationQuaternion, r);
        }
        anchorNode.setWorldRotation(r);
        rotationQuaternion = r;
    }

    public void setRotationAngle(Quaternion side) {
        if (anchorRotation != null) {
            side = Quaternion.multiply(anchorRotation, side);
        }
        if (rotationQuaternion != null) {
            side = Quaternion.multiply(rotationQuaternion, side);
        }
        anchorNode.setWorldRotation(side);
        rotationQuaternion = side;
    }

    /**
     * Unlike setRotationAngle, any rotation from earlier calls is left out; only anchorRotation is
     * composed with the given quaternion.
     */
    public void setRotationAngleNoRepeat(Quaternion side) {
        if (anchorRotation != null) {
            side = Quaternion.multiply(anchorRotation, side);
        }
        anchorNode.setWorldRotation(side);
        rotationQuaternion = side;
    }

    /**
     * This replaces the stored rotation and applies it in the parent's local space, without
     * composing it with anything.
     */
    public void setRotationAngleRelative(Quaternion side) {
        rotationQuaternion = side;
        anchorNode.setLocalRotation(side);
    }

    /**
     * Gets the scaling of an element node.
     *
     * @return The scaling.
     */
    public float[] getScaleFactor() {
        // This syncs from an active TransformableNode so the returned array reflects pinch
        // scaling.
        if (transformableNode != null) {
            syncFromTransformable(transformableNode);
        }
        return scaleFactor;
    }

    /**
     * Sets the scaling of an element node.
     *
     * @param scaleFactor The percentage of a collaboration visual effect. The parameters include x, y, and z. All parameters cannot be under OpenGL ES, and x, y, and z in the ENU coordinate system correspond to X, Y, and Z in OpenGL ES, respectively.
     */
    public void setScaleFactor(float[] scaleFactor) {
        // A null array is ignored. The array is stored by reference and must have at least three
        // entries.
        if (scaleFactor == null) {
            return;
        }
        this.scaleFactor = scaleFactor;
        anchorNode.setWorldScale(new Vector3(scaleFactor[0], scaleFactor[2], scaleFactor[1]));
    }

    /**
     * Gets the effect view the element is attached to.
     *
     * @return The effect view, or null if none is set.
     */
    public EffectView getArEffectView() {
        return arEffectView;
    }

    void setArEffectView(EffectView arEffectView) {
        this.arEffectView = arEffectView;
    }

    /**
     * Gets the type of an element.
     *
     * @return The type of an element.
     */
    public PositionType getPositionType() {
        return positionType;
    }

    /**
     * Sets a collaboration visual effect node as the first-layer node of the scenario root node.
     *
     * @param element The instance of a collaboration visual effect node to be added.
     * @return An instance of a collaboration visual effect node.
     */
    public AREffectElement setParentNode(EffectView element) {
        // If the view exposes a TransformableNode, it is selected and becomes the anchor's parent.
        // Otherwise the view's parent node is used.
        TransformableNode node = element.getTransformableNode();
        if(node != null){
            node.select();
            anchorNode.setParent(node);
        }else {
            anchorNode.setParent(element.getParentNode());
        }
        this.positionType = PositionType.ABSOLUTE;
        this.arEffectView = element;
        return this;
    }

    public void changeBindNode(AnchorNode anchorNode){
        // Requires arEffectView to be set. The given anchor is hung under the view's parent node,
        // and this element's anchor is placed beneath it.
        anchorNode.setParent(arEffectView.getParentNode());
        this.anchorNode.setParent(anchorNode);
    }

    /**
     * Sets an element as the child node of a specified parent node.
     *
     * @param parentNode The specified parent node.
     * @return An instance of an effect node.
     */
    public AREffectElement setParentNode(AREffectElement parentNode) {
        // This does not add the element to the parent's child list; createChildElement does both.
        // The view is inherited so later world-space calls and setTransformable work.
        anchorNode.setParent(parentNode.getAnchorNode());
        this.positionType = PositionType.RELATIVE;
        this.parentElement = parentNode;
        this.parentId = parentNode.getId();
        this.arEffectView = parentNode.getArEffectView();
        return this;
    }

    /**
     * Gets the parent node of a node.
     *
     * @return The parent node of the node.
     */
    public Object getParentNode() {
        // This returns null before either setParentNode has been called.
        if (positionType == PositionType.RELATIVE) {
            return  parentElement;
        } else if (positionType == PositionType.ABSOLUTE) {
            return  arEffectView;
        }
        return null;
    }

    /**
     * Gets the anchor node in Sceneform.
     *
     * @return The anchor node in Sceneform.
     */
    public AnchorNode getAnchorNode() {
        return anchorNode;
    }

    protected void setAnchorNode(AnchorNode anchorNode) {
        this.anchorNode = anchorNode;
    }

    /**
     * Sets whether a collaboration visual effect node is visible. The method is used to set whether a node and its child node is visible. By default, the node is visible.
     *
     * @param visiblity true  indicates that the collaboration visual effect node and its child node are visible; false indicates that the collaboration visual effect node and its child node are invisible.
     */
    public void setVisiblity(boolean visiblity) {
        // Visibility is pushed down through every listed child, recursively.
        anchorNode.setEnabled(visiblity);
        if (childs.size() != 0) {
            for (AREffectElement element : childs) {
                element.setVisiblity(visiblity);
            }
        }
    }

    public boolean isVisible() {
        return anchorNode.isEnabled();
    }

    /**
     * Loads a 3D model file as the effect node. The file needs to be prepared in advance in the resources folder. This method is applicable to any 3D model of the GLTF2.0 version.
     *
     * @param id The file ID of a 3D model.
     */
    void loadModel(int id) {
        // The resource id is stored even when it is 0. In that case nothing is loaded and loadFlag
        // stays false.
        this.modelResId = id;
        if (id == 0) {
            return;
        }
        // View elements build a ViewRenderable; all others build a glTF model. Loading is
        // asynchronous, and loadFlag turns true only when the build completes.
        if (elementType == ElementType.ARVIEW) {
            ViewRenderable
                    .builder()
                    .setView(context, id).build()
                    .thenApply((Function<ViewRenderable, ViewRenderable>) this::setViewRenderable);
        } else {
            ModelRenderable.Builder builder = ModelRenderable
                    .builder()
                    .setSource(context, id);
            builder.setIsFilamentGltf(true);
            builder
                    .build()
                    .thenApply((Function<ModelRenderable, ModelRenderable>) this::setRenderable);
        }
    }

    /**
     * A view renderable is attached but not stored in modelRenderable, so getRenderable and the
     * shadow methods do not see it.
     */
    private ViewRenderable setViewRenderable(ViewRenderable renderable) {

        anchorNode.setRenderable(renderable);
        loadFlag = true;

        return renderable;
    }

    protected ModelRenderable getModelRenderable() {
        return this.modelRenderable;
    }

    protected ModelRenderable setRenderable(ModelRenderable modelRenderable) {

        this.modelRenderable = modelRenderable;
        anchorNode.setRenderable(modelRenderable);
        loadFlag = true;
        return modelRenderable;
    }

    int getModelResId() {
        return modelResId;
    }

    void setModelResId(int modelResId) {
        this.modelResId = modelResId;
    }

    String getSourceName() {
        return sourceName;
    }

    void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    protected void setLoadFlag(boolean loadFlag) {
        this.loadFlag = loadFlag;
    }

    protected boolean getLoadFlag() {
        return this.loadFlag;
    }

    /**
     * Returns whether the node is transformable, that is, whether it can be rotated, scaled or dragged.
     *
     * @return true  indicates the node can be transformed.
     */
    public boolean isTransformable() {
        return transformable;
    }

    public void setTransformable(boolean transformable, boolean isselect) {
        this.setTransformable(transformable);
        if (isselect) {
            // Selection only happens if transform mode was actually entered.
            if (transformableNode != null) {
                transformableNode.select();
            }
        }
    }

    /**
     * Sets whether the node is transformable, that is, whether it can be rotated, scaled or dragged. Before using this method, make sure that the {@link AREffectElement#setParentNode(EffectView)} method is called. When the node is transformable, tap the screen rather than the node. The node can be selected by rotating it. The node also be scaled by pinching it or dragged by sliding it. When you finish the this operation, the onTapListener () and onTouchListener () methods become invalid. If you need to use these two methods, call the setTransformable () method to disable the transformed property.
     *
     * @param transformable true indicates the node can be transformed, and the selected node can be transformed.
     */
    public void setTransformable(boolean transformable) {
        // This throws if no parent view has been set through setParentNode.
        Preconditions.checkNotNull(arEffectView, "does not setParentNode.");
        //有父节点了 可以使用下面方法
        this.transformable = transformable;
        // Leaving transform mode only happens when a TransformableNode and all three saved values
        // exist. Entering only happens when all of them are null. Any other call just changes the
        // flag.
        if (!transformable && transformableNode != null && savedScale != null && savedRotation != null && savedPosition != null) {
            arEffectView.disableGesture();
            //重挂一次
            arEffectView.attachToScene();
            //恢复原来的父亲节点
            if(positionType == PositionType.ABSOLUTE){
                // The anchor is re-parented first, then the gesture pose is read from the
                // still-alive TransformableNode. Only then is that pose written back, so the
                // visible pose survives the switch.
                setParentNode(arEffectView);
                syncFromTransformable(transformableNode);
                anchorNode.setWorldPosition(PointConvertTool.convertToVector3(position));
                anchorNode.setWorldScale(new Vector3(scaleFactor[0] , scaleFactor[2] , scaleFactor[1]));
            }else{
                setParentNode(parentElement);
                syncFromTransformable(transformableNode);
                anchorNode.setLocalPosition(PointConvertTool.convertToVector3(position));
                anchorNode.setLocalScale(new Vector3(scaleFactor[0] , scaleFactor[2] , scaleFactor[1]));
            }
            // The anchor's local rotation under the TransformableNode was savedRotation. Composing
            // the node's world rotation with it gives the same world rotation the anchor had while
            // being transformed.
            anchorNode.setWorldRotation(Quaternion.multiply(transformableNode.getWorldRotation() , savedRotation));

            // Clearing these fields re-arms the entry branch, so transform mode can be entered
            // again later.
            transformableNode = null;
            savedPosition = null;
            savedRotation = null;
            savedScale = null;
            // Listeners were detached on entry but their proxies were kept. Here they are
            // reattached to the anchor.
            if (tapListenerProxy != null) {
                anchorNode.setOnTapListener(tapListenerProxy);
            }
            if (touchListenerProxy != null) {
                anchorNode.setOnTouchListener(touchListenerProxy);
            }
        } else if (transformable && transformableNode == null && savedScale == null && savedRotation == null && savedPosition == null) {
            // Tap and touch listeners are removed from the anchor while it is transformable.
            // Otherwise they would compete with the gestures.
            anchorNode.setOnTapListener(null);
            anchorNode.setOnTouchListener(null);
            // The pose is saved in world space for ABSOLUTE elements and in local space for
            // RELATIVE ones. The restore branch reads it back in the same space.
            if(positionType == PositionType.ABSOLUTE){
                savedScale = anchorNode.getWorldScale();
                savedPosition =  anchorNode.getWorldPosition();
                savedRotation = anchorNode.getWorldRotation();
            }else{
                savedScale = anchorNode.getLocalScale();
                savedPosition =  anchorNode.getLocalPosition();
                savedRotation = anchorNode.getLocalRotation();
            }
            TransformableNode node = new TransformableNode(arEffectView.getTransformationSystem());
            arEffectView.enableGesture();
            if(positionType == PositionType.ABSOLUTE){
                node.setParent(arEffectView.getParentNode());
                node.setWorldPosition(savedPosition);
            }else{
                node.setParent(parentElement.getAnchorNode());
                node.setLocalPosition(savedPosition);
            }
            // The anchor becomes a child at the origin of the new TransformableNode, carrying the
            // saved rotation and scale. The node takes the saved position, so nothing visibly
            // moves.
            anchorNode.setParent(node);
            anchorNode.setLocalPosition(new Vector3(0f,0f,0f));
            anchorNode.setLocalRotation(savedRotation);
            anchorNode.setLocalScale(savedScale);
            GestureDetector mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Dragging only moves the node while it is selected. The new position comes
                    // from the view's drag calculation applied to the current world position.
                    if (node.isSelected()) {
                        node.setWorldPosition(PointConvertTool.convertToVector3(arEffectView.applyDrag(
                                e1, e2, distanceX, distanceY
                                , PointConvertTool.convertToPoint3D( node.getWorldPosition() ))));
                    }
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            });

            arEffectView.addGestureDetector(mGestureDetector);

            this.transformableNode = node;
        }
    }

    private void syncFromTransformable(TransformableNode node) {

        if (tempScale == null) {
            tempScale = savedScale;
        }
        if(positionType == PositionType.ABSOLUTE){
            tempScale = node.getWorldScale();
        }else {
            tempScale = node.getLocalScale();
        }
        // The node's scale is multiplied by the scale saved when transform mode began. Indices 1
        // and 2 are swapped against the Vector3 y/z. For example, a node scale of (2,3,4) with a
        // saved scale of (1,1,1) gives scaleFactor {2,4,3}. The restore in setTransformable swaps
        // them back.
        scaleFactor[0] = tempScale.x * savedScale.x;
        scaleFactor[1] = tempScale.z * savedScale.z;
        scaleFactor[2] = tempScale.y * savedScale.y;
        // The position is read in world space for ABSOLUTE and in the parent's local space
        // otherwise. This must match the space setTransformable used when it placed the
        // TransformableNode.
        if(positionType == PositionType.ABSOLUTE){
            position =  PointConvertTool.convertToPoint3D(node.getWorldPosition());
        }else{
            position = PointConvertTool.convertToPoint3D( node.getLocalPosition());
        }
    }


    public interface OnTapListener {
        /**
         * The callback method for tapping a graph node.
         *
         * @param touchResult The rotation information of the intersection points.
         * @param event       A MotionEvent object.
         * @see TouchResult
         */
        void onTap(TouchResult touchResult, MotionEvent event);
    }

    public interface OnTouchListener {
        /**
         * The callback event for the touch of a drawing node. This method must be used together with the {@link AREffectElement#setTransformable(boolean)} method. The value of the {@link EffectView#isClickToSelect()} method of arEffectView generally is true, and then you need to select the node and then apply this method. This method must be used together with the getDeviceLocation() and getWorldRayPoint() methods. The parameters of getDeviceLocation() include x1, y1, and z1. The parameters of getWorldRayPoint include x2, y2, and z2. These coordinates are in the OpenGL ES coordinate system. You can calculate a displacement using getDeviceLocation and getWorldRayPoint based on the touch event start point, end point, and the movement distance using this method, and then set a new position for a node.
         *
         * @param touchResult The rotation information of the intersection points.
         * @param event       A MotionEvent object.
         * @return true indicates that the listener consumes the event.
         * @see TouchResult
         */
        boolean onTouch(TouchResult touchResult, MotionEvent event);
    }

    /**
     * Adds a tap listener to a graph node. The listener calls back the touch points on Mesh (collider) of a node. If no renderable is loaded for a node from the file, but only Mesh is added, the callback point can be obtained too.
     *
     * @param listener The callback method of a tap listener.
     */
    public void addOnTapListener(final OnTapListener listener) {
        // If the element is transformable, transform mode is left so the listener can sit on the
        // anchor. The flag is then set back so isTransformable still reports true.
        if (transformable) {
            setTransformable(false);
            transformable = true;
        }
        tapListenerProxy = new Node.OnTapListener() {//点击
            @Override
            public void onTap(HitTestResult hitTestResult, MotionEvent motionEvent) {
                listener.onTap(new TouchResult(hitTestResult), motionEvent);
            }
        };
        anchorNode.setOnTapListener(tapListenerProxy);
    }

    /**
     * Removes the tap listener set for a node. This method must be used together with the {@link AREffectElement#addOnTapListener(OnTapListener)} method. When you do not need the event listener separately, you need to deregister the listener. Otherwise, the listener still takes effect.
     */
    public void removeOnTapListener() {
        // This returns early if no tap listener is set. Otherwise it re-enters transform
        // mode when the flag says the element is transformable.
        if (tapListenerProxy == null) {
            return;
        }
        anchorNode.setOnTapListener(null);
        tapListenerProxy = null;
        if (transformable) {
            setTransformable(true);
        }
    }

    /**
     * Adds a touch listener to a graph node. The listener calls back the touch event on this Mesh (collider) of a node. If no renderable is loaded for a node from the file, but only Mesh is added, the callback of a touch event can be obtained too.
     *
     * @param listener The callback method for the touch listener.
     */
    public void addOnTouchListener(final OnTouchListener listener) {
        // This follows the same handling as addOnTapListener: leave transform mode but keep the
        // flag.
        if (transformable) {
            setTransformable(false);
            transformable = true;
        }
        touchListenerProxy = new Node.OnTouchListener() {
            @Override
            public boolean onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                return listener.onTouch(new TouchResult(hitTestResult), motionEvent);
            }
        };
        anchorNode.setOnTouchListener(touchListenerProxy);
    }

    /**
     * Removes the touch listener of a node. This method must be used together with the {@link AREffectElement#addOnTouchListener(OnTouchListener)} method. When you do not need the event listener separately, you need to deregister the listener. Otherwise, the listener still takes effect.
     */
    public void removeOnTouchListener() {
        // This returns early if no touch listener is set.
        if (touchListenerProxy == null) {
            return;
        }
        anchorNode.setOnTouchListener(null);
        touchListenerProxy = null;
        if (transformable) {
            setTransformable(true);
        }
    }

    /**
     * Returns whether the node has overlapped with other nodes.
     *
     * @return True indicates the node overlaps with another node.
     */
    public boolean isOverlap() {

        // This requires arEffectView and its scene. The test is against the anchor node's
        // collision shape.
        if (arEffectView.getSceneView().getScene().overlapTest(getAnchorNode()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the rotation angle of a node.
     *
     * @return The rotation angle of a quaternion.
     */
    public Quaternion getRotationQuaternion() {
        return anchorNode.getWorldRotation();
    }

    /**
     * Sets the rotation angle of a node using a quaternion.
     *
     * @param r r The quaternion instance of the rotation angle.
     */
    public void setRotationQuaternion(Quaternion r) {
        // This does nothing while positionType is still null, that is, before setParentNode.
        if (positionType == PositionType.ABSOLUTE) {
            anchorNode.setWorldRotation(r);
        } else if (positionType == PositionType.RELATIVE) {
            anchorNode.setLocalRotation(r);
        }
    }

    /**
     * Gets the color of a selection box.
     *
     * @return The color of a selection box.
     */
    public Color getSelectionColor() {
        return selectionVisualizerColor;
    }

    /**
     * Sets the color of a selection box.
     *
     * @param selectionVisualizerColor The color of a selection box.
     */
    public void setSelectionColor(Color selectionVisualizerColor) {
        this.selectionVisualizerColor = selectionVisualizerColor;
    }

    /**
     * Gets the shape of a selection box.
     *
     * @return "CUBE" indicates a bounding box. "OUTLINE" indicates a bounding box with an edge.
     */
    public VisualizerType getVisualizerType() {
        return visualizerType;
    }

    /**
     * Sets the shape of a selection box.
     *
     * @param visualizerType "CUBE" indicates a bounding box. "OUTLINE" indicates a bounding box with an edge.
     */
    public void setVisualizerType(VisualizerType visualizerType) {
        this.visualizerType = visualizerType;
    }

    /**
     * Selects an element node and displays the selection box.
     */
    public void select() {

        selectedStatus = true;
        // The visualizer is built once and then reused. Changing the color or type after the first
        // select has no effect on the existing box.
        if (selectionVisualizer == null) {
            if (selectionVisualizerColor == null) {
                // The default is a half-transparent blue-cyan.
                selectionVisualizerColor = new Color(0f, 0.66f, 0.85f, 0.5f);
            }
            switch (visualizerType) {
                case CUBE:
                    selectionVisualizer = ExShapeGenerator.getInstance().generateCircumscribedCube(this, selectionVisualizerColor);
                    break;
                case OUTLINE:
                    selectionVisualizer = ExShapeGenerator.getInstance().generateCircumscribedCubeOutLine(this, 0.0025f, selectionVisualizerColor);
                    break;
                // For the NULL type no visualizer is built, and selection only sets the flag.
                default:

                    break;
            }

        }
        if (selectionVisualizer != null) {
            selectionVisualizer.getParentElement().setVisiblity(true);
        }
    }

    /**
     * Deselects the selected element node and hides the selection box.
     */
    public void unSelect() {

        selectedStatus = false;
        if (selectionVisualizer != null) {
            selectionVisualizer.getParentElement().setVisiblity(false);
        }
    }

    /**
     * Returns whether the selection box is displayed. True indicates the selection box is displayed.
     *
     * @return True indicates the selection box is displayed.
     */
    public boolean isSelected() {
        return selectedStatus;
    }

    void setLocationSet(boolean value) {
        locationSet = value;
    }

    Renderable getRenderable(){
        return modelRenderable;
    }

    /**
     * This requires a loaded model renderable. It is null before loading completes and for view
     * elements.
     */
    public void setShadowCaster(boolean enabled){
        modelRenderable.setShadowCaster(enabled);
    }

    public void setShadowReceiver(boolean enabled){
        modelRenderable.setShadowReceiver(enabled);
    }

    public boolean isShadowCaster(){
        return getModelRenderable().isShadowCaster();
    }

    public boolean isShdowReceiver(){
        return getModelRenderable().isShadowReceiver();
    }

    public enum VisualizerType {OUTLINE, CUBE, NULL}

    /**
     * Position type：RELATIVE and ABSOLUTE（if you use {@link EffectView}, the position type is the latter one.）
     */
    public enum PositionType {RELATIVE, ABSOLUTE}


}
