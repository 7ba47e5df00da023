/*
 * Builds AR geometry (polygons, lines, cylinders, spheres and cubes) under the parent element's
 * anchor node, and keeps its look in step with one shared material. Each make* method creates a
 * Node under the anchor and records it in the parallel nodes and renderables lists with a null
 * renderable placeholder. It then builds a material, from the texture resource or from the color,
 * and hands it to a callback that applies the style, builds the renderable and attaches it. Style
 * changes reach existing geometry through updateMaterial, select or unSelect, which rewrite the
 * current material and re-attach it everywhere. The lists are guarded by synchronized(this)
 * because these callbacks run when the futures complete.
 */
package com.torrerio.ar.areffect.preset;

import android.content.Context;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.Node;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.rendering.Color;
import com.google.are.sceneform.rendering.Material;
import com.google.are.sceneform.rendering.MaterialFactory;
import com.google.are.sceneform.rendering.ModelRenderable;
import com.google.are.sceneform.rendering.RenderableDefinition;
import com.google.are.sceneform.rendering.Texture;
import com.google.are.sceneform.rendering.Vertex;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.PointConvertTool;
import com.torrerio.ar.areffect.Vector;
import com.torrerio.ar.areffect.exception.ShapeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class BaseShape extends EffectPresetBase {

    /**
     * 绘制模式
     */
    public enum Mode {
        /**
         * Index layout used by makePolygon: FAN shares vertex 0 across all triangles, STRIP takes
         * each run of three consecutive points, and TRIANGLES reads the list as ready-made
         * triples.
         */
        TRIANGLE_FAN, TRIANGLE_STRIP, TRIANGLES
    }

    /**
     * 材质类型
     */
    public enum MatType {
        /**
         * Only affects color-based materials in createMaterial; textured materials are always
         * built opaque.
         */
        OPAQUE, TRANSPARENT
    }

    /**
     * The shadow flags are copied onto each renderable by attachRenderable, so a change reaches
     * drawn geometry only on the next attach (updateMaterial, select or unSelect).
     */
    private boolean shadowReceiver = false;
    private boolean shadowCaster = false;
    /**
     * Written into the material's metallic, roughness and reflectance parameters by applyMaterial;
     * all three start at 0.
     */
    private float metallic = 0.0f;
    private float roughness = 0.0f;
    private float reflectance = 0.0f;

    /**
     * The most recently applied material. Every attach sets it on the renderable, so after select,
     * unSelect or updateMaterial all parts share this one material.
     */
    private Material material;
    /**
     * Parallel to nodes: entry i is the renderable for node i, or null while its material is still
     * being built. attachRenderable skips nulls.
     */
    private List<ModelRenderable> renderables = new ArrayList<>();
    /**
     * Nodes created by the make* methods, each parented to the parent element's anchor node;
     * clear() removes them from that same anchor.
     */
    private List<Node> nodes = new ArrayList<>();

    private MatType matType;
    private Color color;
    private float radius;
    /**
     * Drawable resource id for a texture. 0 means none; any other value makes the make* methods
     * build an opaque textured material instead of a color one.
     */
    private int textureMap;

    /**
     * Default highlight is RGB (0, 0.66, 0.85) at alpha 0.5. A null value makes select and
     * unSelect change only selectedStatus.
     */
    private Color selectionColor = new Color(0.0f, 0.66f, 0.85f, 0.5f);

    protected boolean selectedStatus = false;

    /**
     * initDefaults runs first, so color and radius are set before a subclass draws anything.
     */
    public BaseShape(MatType matType) {
        initDefaults();
        this.matType = matType;
    }

    protected MatType getMatType() {
        return matType;
    }

    /**
     * Copies all nine style values but not matType. Geometry already drawn keeps its old look
     * until updateMaterial re-applies them.
     */
    public void setShapeStyle(ShapeStyle shapeStyle) {
        this.radius = shapeStyle.getRadius();
        this.color = shapeStyle.getColor();
        this.shadowReceiver = shapeStyle.isShadowReceiver();
        this.shadowCaster = shapeStyle.isShadowCaster();
        this.metallic = shapeStyle.getMetallic();
        this.roughness = shapeStyle.getRoughness();
        this.reflectance = shapeStyle.getReflectance();
        this.selectionColor = shapeStyle.getSelectedColor();
        this.textureMap = shapeStyle.getTextureMap();
    }

    /**
     * Returns a new snapshot of the same nine values, so changing its fields does not affect this
     * shape until it is passed back to setShapeStyle.
     */
    public ShapeStyle getShapeStyle() {
        ShapeStyle shapeStyle = new ShapeStyle();
        shapeStyle.setRadius(this.radius);
        shapeStyle.setColor(this.color);
        shapeStyle.setShadowReceiver(shadowReceiver);
        shapeStyle.setShadowCaster(this.shadowCaster);
        shapeStyle.setMetallic(this.metallic);
        shapeStyle.setRoughness(this.roughness);
        shapeStyle.setReflectance(this.reflectance);
        shapeStyle.setSelectedColor(this.selectionColor);
        shapeStyle.setTextureMap(textureMap);
        return shapeStyle;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    public boolean isSelected() {
        return selectedStatus;
    }

    /**
     * selectedStatus is set before any early return, so it holds even when nothing is drawn yet.
     * Geometry built later still gets the normal color, because applyMaterial writes this.color.
     */
    public void select() {
        this.selectedStatus = true;
        if(this.selectionColor != null){
            synchronized (this) {
                int modelCount = this.renderables.size();

                //防止对象渲染失败或未渲染, 或材质尚未创建
                if (modelCount == 0 || modelCount != this.nodes.size() || this.material == null) return;

                //将材质属性中的颜色修改为选中颜色
                this.material.setFloat4("color", this.selectionColor);

                //设置渲染
                for(int i = 0; i < modelCount; i++){
                    // Re-attaching also sets the shared material and the current shadow flags on
                    // every renderable, skipping null placeholders.
                    this.attachRenderable(this.renderables.get(i), this.nodes.get(i));
                }
            }
        }
    }

    /**
     * Mirrors select, but writes this.color back into the shared material instead of the
     * highlight.
     */
    public void unSelect() {
        this.selectedStatus = false;
        if(this.selectionColor != null){
            synchronized (this) {
                int modelCount = this.renderables.size();

                //防止对象渲染失败或未渲染, 或材质尚未创建
                if (modelCount == 0 || modelCount != this.nodes.size() || this.material == null) return;

                //将材质属性中的颜色修改为原颜色
                this.material.setFloat4("color", this.color);

                //设置渲染
                for(int i = 0; i < modelCount; i++){
                    this.attachRenderable(this.renderables.get(i), this.nodes.get(i));
                }
            }
        }
    }

    /**
     * 获取半径
     */
    public float getRadius() {
        return radius;
    }

    /**
     * 设置半径
     */
    public void setRadius(float radius) {
        // Only read by later line drawing (drawLine2, drawLineByParameter); lines already drawn
        // keep their thickness.
        this.radius = radius;
    }

    public int getTextureMap() {
        return textureMap;
    }

    /**
     * Takes effect only for shapes drawn afterwards, because each make* call decides between
     * texture and color when it runs.
     */
    public BaseShape setTextureMap(int textureMap) {
        this.textureMap = textureMap;
        return this;
    }

    /**
     * 获取是否接受阴影
     */
    public boolean isShadowReceiver() {
        return this.shadowReceiver;
    }

    /**
     * 设置接受阴影
     */
    public BaseShape setShadowReceiver(boolean shadowReceiver) {
        this.shadowReceiver = shadowReceiver;
        return this;
    }

    /**
     * 获取投射阴影
     */
    public boolean isShadowCaster() {
        return shadowCaster;
    }

    /**
     * 设置投射阴影
     */
    public BaseShape setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
        return this;
    }

    public float getMetallic() {
        return metallic;
    }

    public BaseShape setMetallic(float metallic) {
        this.metallic = metallic;
        return this;
    }

    public float getRoughness() {
        return roughness;
    }

    public BaseShape setRoughness(float roughness) {
        this.roughness = roughness;
        return this;
    }

    public float getReflectance() {
        return reflectance;
    }

    public BaseShape setReflectance(float reflectance) {
        this.reflectance = reflectance;
        return this;
    }

    /**
     * 获取颜色RGBA数组
     */
    public float[] getColorRGBA() {
        // Builds a new array on each call from the current color. A null color set through
        // setColor(Color) makes this throw NullPointerException.
        return new float[]{color.r, color.g, color.b, color.a};
    }

    /**
     * 获取颜色实体
     */
    public Color getColor() {
        return this.color;
    }

    /**
     * 设置颜色
     */
    public BaseShape setColor(String color) {
        // android.graphics.Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for strings it does not recognize. The resulting ARGB int
        // becomes a Sceneform Color.
        this.color = new Color(android.graphics.Color.parseColor(color));
        return this;
    }

    /**
     * Unlike the other setColor overloads, this one returns nothing, so it cannot be chained.
     */
    public void setColor(Color color){
        this.color = color;
    }

    /**
     * 设置颜色
     */
    public BaseShape setColor(float r, float g, float b, float a) {
        this.color = new Color(r, g, b, a);
        return this;
    }

    /**
     * Pushes the current metallic, roughness, reflectance, color and shadow flags onto geometry
     * already drawn. It writes the normal color, so a selected shape loses its highlight until
     * select is called again.
     */
    public void updateMaterial(){
        synchronized (this) {
            int modelCount = this.renderables.size();
            //防止对象渲染失败或未渲染, 或材质尚未创建
            if (modelCount == 0 || modelCount != this.nodes.size() || this.material == null) return;
            this.applyMaterial(material);
            for(int i = 0; i < modelCount; i++){
                this.attachRenderable(this.renderables.get(i), this.nodes.get(i));
            }
        }
    }

    /**
     * 清除绘制物体
     */
    public void clear() {
        // Removes every recorded node from the anchor node and empties both lists. The shared
        // material and the style fields are kept, so later draws reuse them.
        int modelCount = renderables.size();

        //防止对象渲染失败或未渲染
        if (modelCount == 0 || modelCount != nodes.size()) return;

        synchronized (this) {
            //从锚点节点移除子节点
            AnchorNode parentNode = this.getParentElement().getAnchorNode();
            for (Node node : this.nodes) {
                parentNode.removeChild(node);
            }

            //清空变量
            renderables.clear();
            nodes.clear();
        }
    }

    /**
     * 绘制多边形
     * @param pointList 三维点列表
     */
    protected void drawPolygon(BaseShape.Mode mode, List<Point3D> pointList){
        // Three points is the minimum for one triangle; with fewer, ShapeException is thrown
        // before anything is created.
        if (pointList.size() < 3) {
            throw new ShapeException("Less than 3 points.");
        }

        this.makePolygon(mode, pointList);
    }

    protected void drawHorizontalPolygon(List<Point3D> pointList){
        if (pointList.size() < 3) {
            throw new ShapeException("Less than 3 points.");
        }

        // The outline is replaced by the list genTrianglePoints returns, which makePolygon reads
        // as consecutive triples in TRIANGLES mode.
        this.makePolygon(BaseShape.Mode.TRIANGLES, PolygonUtils.genTrianglePoints(pointList));
    }

    /**
     * 创建圆点列表
     */
    protected List<Point3D> genCirclePoints(float radius, int value) {
        // Places value points evenly on a circle of the given radius in the z = 0 plane. It starts
        // at (0, radius) and steps 360/value degrees with x = r·sin and y = r·cos; for example,
        // radius 1 and value 4 give about (0,1), (1,0), (0,-1), (-1,0). A value of 0 or below
        // returns an empty list.
        List<Point3D> pointList = new ArrayList<>();

        float total = 360;
        float perUnit = total / value;
        float offset_angle = 0f;
        for (int i = 0; i < value; i++) {
            double rad = Math.toRadians(offset_angle);
            float x = (float) (radius * Math.sin(rad));
            float y = (float) (radius * Math.cos(rad));
            pointList.add(new Point3D(x, y, 0f));
            offset_angle += perUnit;
        }

        return pointList;
    }

    protected void drawLine2(List<Vector3> vector3List){
        // Entries are read as pairs (0,1), (2,3), and so on, each drawn as one cylinder of
        // this.radius; this matches the 24-entry edge list from getCubeOutLinePointList. An odd
        // count makes the last get(i + 1) throw IndexOutOfBoundsException.
        if (vector3List.size() < 2) {
            throw new ShapeException("Less than 2 points.");
        }
        for(int i = 0; i < vector3List.size(); i+=2){
            Vector3 startPoint = vector3List.get(i);
            Vector3 endPoint = vector3List.get(i+1);

            this.makeLine(getContext(), this.radius, startPoint, endPoint);
        }
    }

    /**
     * 绘制线
     */
    protected void drawLineByVector(Vector targetPoint) {
        // Draws a line between the element's node point and that point shifted by targetPoint. The
        // node point is the absolute or the relative position, depending on the element's
        // PositionType; a null one throws NullPointerException.
        Vector3 targetPointVector = PointConvertTool.convertToVector3(targetPoint);
        AREffectElement element = this.getParentElement();
        Point3D nodePoint;
        //判断元素内部记录的节点模式
        if(AREffectElement.PositionType.ABSOLUTE == element.getPositionType()){
            nodePoint = element.getPosition();
        }else{
            nodePoint = element.getRelativePosition();
        }
        if(nodePoint == null){
            throw new NullPointerException();
        }
        Vector3 nodePointVector = PointConvertTool.convertToVector3(nodePoint);
        Vector3 targetNodePointVector = Vector3.add(PointConvertTool.convertToVector3(nodePoint),
                                                               targetPointVector);

        // When only y and z of the offset are nonzero, for example (0, 1, 2), the ends are swapped
        // so the line runs from the offset point back to the node point. Every other offset,
        // including (0, 0, 0), draws from the node point to the offset point.
        if(targetPoint.getY()!=0 && targetPoint.getZ()!=0
           && targetPoint.getX()==0){
            drawLineByParameter(targetNodePointVector, nodePointVector);
        }else{
            drawLineByParameter(nodePointVector, targetNodePointVector);
        }
    }

    protected void drawLineByTwoPoints(Point3D firstPoint, Point3D secondPoint){
        drawLineByParameter(PointConvertTool.convertToVector3(firstPoint),
                PointConvertTool.convertToVector3(secondPoint));
    }

    protected void drawLineByParameter(Vector3 startPoint, Vector3 endPoint){
        this.makeLine(getContext(), this.radius, startPoint, endPoint);
    }

    private void initDefaults() {
        // parseColor of #ffffff gives opaque white (alpha 255). The 0.005 radius is the line
        // thickness used until setRadius or setShapeStyle changes it.
        this.color = new Color(android.graphics.Color.parseColor("#ffffff"));
        this.radius = 0.005f;
    }

    /**
     * 创建多边形
     */
    protected void makePolygon(BaseShape.Mode mode, List<Point3D> pointList) {
        // Every triangle is emitted twice: once as listed, and once with reversed winding in the
        // mirrored back half of the array, so the face shows from both sides.
        Integer[] indexArray;

        if (BaseShape.Mode.TRIANGLES == mode) {
            // TRIANGLES lists the forward indices 0..n-1 followed by the same indices reversed; n
            // = 3 gives [0,1,2,2,1,0]. n should be a multiple of three for whole triangles.
            indexArray = new Integer[pointList.size() * 2];
            for (int i = 0; i < pointList.size(); i++) {
                indexArray[i] = i;
                indexArray[indexArray.length - i - 1] = i;
            }
        } else {
            // FAN and STRIP make n − 2 triangles of three indices each, doubled for the reversed
            // copies, so n = 4 gives 12 indices.
            int faceCount = pointList.size() - 2;
            indexArray = new Integer[faceCount * 6];
            if(BaseShape.Mode.TRIANGLE_FAN == mode){
                for (int i = 0; i < faceCount; i++) {
                    // FAN with n = 4 fills the front as [0,1,2, 0,2,3] and the back, written from
                    // the end, as [3,2,0, 2,1,0].
                    indexArray[i * 3] = 0;
                    indexArray[i * 3 + 1] = i + 1;
                    indexArray[i * 3 + 2] = i + 2;

                    indexArray[indexArray.length-i * 3 - 1] = 0;
                    indexArray[indexArray.length-i * 3 - 2] = i + 1;
                    indexArray[indexArray.length-i * 3 - 3] = i + 2;
                }
            }else if (BaseShape.Mode.TRIANGLE_STRIP == mode) {
                for (int i = 0; i < faceCount; i++) {
                    // STRIP takes consecutive triples without alternating their order; n = 4 gives
                    // the front [0,1,2, 1,2,3] and the back [3,2,1, 2,1,0].
                    indexArray[i * 3] = i;
                    indexArray[i * 3 + 1] = i + 1;
                    indexArray[i * 3 + 2] = i + 2;

                    indexArray[indexArray.length-i * 3 - 1] = i;
                    indexArray[indexArray.length-i * 3 - 2] = i + 1;
                    indexArray[indexArray.length-i * 3 - 3] = i + 2;
                }
            }
        }

        // Arrays.asList wraps the Integer array as the index list, and the point list is used as
        // the vertices in the same order.
        this.makeSubmesh(pointList, Arrays.asList(indexArray));
    }

    /**
     * 创建球体
     * @param context Context
     * @param size    尺寸
     * @param localPosition    坐标
     */
    protected void makeSphere(Context context, float size, Vector3 localPosition) {
        // The node joins the anchor and both lists at once with a null placeholder, so clear() can
        // remove it even while the material is still being built.
        ModelRenderable modelRenderable = null;
        Node node = new Node();
        node.setParent(getParentElement().getAnchorNode());
        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }

        //判断是否设置纹理
        if(this.textureMap != 0){
            Texture.builder()
                    .setSource(getContext(), this.textureMap)
                    .build()
                    .thenAccept(new Consumer<Texture>() {
                        @Override
                        public void accept(Texture texture) {
                            //由纹理创建材质
                            MaterialFactory
                                    .makeOpaqueWithTexture(context, texture)
                                    .thenAccept(new Consumer<Material>() {
                                        @Override
                                        public void accept(Material material) {
                                            // Runs when the material future completes, which can
                                            // happen on another thread; this is why the list
                                            // updates in the add* methods take the lock.
                                            addSphereNode(material, size, localPosition, modelRenderable, node);
                                        }
                                    });
                        }
                    });
        }else{
            //根据颜色创建材质
            this.createMaterial(context).thenAccept(new Consumer<Material>() {
                @Override
                public void accept(Material material) {
                    addSphereNode(material, size, localPosition, modelRenderable, node);
                }
            });
        }
    }

    /**
     * 创建立方体
     *
     * @param localPosition 位置
     * @param size    长宽高
     * @param context Context
     */
    protected void makeCube(Context context, Vector3 localPosition, Vector3 size) {
        ModelRenderable modelRenderable = null;
        // Same flow as makeSphere, ending in addCubeNode, which places the box by localPosition
        // and size.
        Node node = new Node();
        node.setParent(getParentElement().getAnchorNode());
        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }

        //判断是否设置纹理
        if(this.textureMap != 0){
            Texture.builder()
                    .setSource(getContext(), this.textureMap)
                    .build()
                    .thenAccept(new Consumer<Texture>() {
                        @Override
                        public void accept(Texture texture) {
                            //由纹理创建材质
                            MaterialFactory
                                    .makeOpaqueWithTexture(context, texture)
                                    .thenAccept(new Consumer<Material>() {
                                        @Override
                                        public void accept(Material material) {
                                            addCubeNode(material, localPosition, size, modelRenderable, node);
                                        }
                                    });
                        }
                    });
        }else{
            //根据颜色创建材质
            this.createMaterial(context).thenAccept(new Consumer<Material>() {
                @Override
                public void accept(Material material) {
                    addCubeNode(material, localPosition, size, modelRenderable, node);
                }
            });
        }
    }

    /**
     * 创建圆柱体
     * @param context    Context
     * @param radius     半径
     * @param startPoint 起始点
     * @param endPoint   终止点
     */
    protected void makeCylinder(Context context, float radius, Vector3 startPoint, Vector3 endPoint) {
        //计算几何中心点
        Vector3 endPoints = Vector3.add(startPoint, endPoint);
        // Midpoint of the segment, used as the node position so the mesh built around the origin
        // sits between the two ends. For example, (0,0,0) and (0,2,0) give a centre of (0,1,0) and
        // a length of 2.
        Vector3 centerPoint = new Vector3(endPoints.x / 2, endPoints.y / 2, endPoints.z / 2);
        //计算线段长度
        float length = Vector3.subtract(startPoint, endPoint).length();

        ModelRenderable modelRenderable = null;
        Node node = new Node();
        node.setParent(getParentElement().getAnchorNode());
        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }

        //判断是否设置纹理
        if(this.textureMap != 0){
            Texture.builder()
                    .setSource(getContext(), this.textureMap)
                    .build()
                    .thenAccept(new Consumer<Texture>() {
                        @Override
                        public void accept(Texture texture) {
                            //由纹理创建材质
                            MaterialFactory
                                    .makeOpaqueWithTexture(context, texture)
                                    .thenAccept(new Consumer<Material>() {
                                        @Override
                                        public void accept(Material material) {
                                            addCylinderNode(material, radius, length, centerPoint, startPoint, endPoint, modelRenderable, node);
                                        }
                                    });
                        }
                    });
        }else{
            //根据颜色创建材质
            this.createMaterial(context).thenAccept(new Consumer<Material>() {
                @Override
                public void accept(Material material) {
                    addCylinderNode(material, radius, length, centerPoint, startPoint, endPoint, modelRenderable, node);
                }
            });
        }
    }

    /**
     * 利用圆柱体绘制线条
     */
    protected void makeLine(Context context, float radius, Vector3 startPoint, Vector3 endPoint) {
        //计算线段长度
        float length = Vector3.subtract(startPoint, endPoint).length();

        // Unlike makeCylinder, no midpoint is computed here, because addLineNode pivots the node
        // at startPoint instead.
        ModelRenderable modelRenderable = null;
        Node node = new Node();
        node.setParent(getParentElement().getAnchorNode());
        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }

        //判断是否设置纹理
        if(this.textureMap != 0){
            Texture.builder()
                    .setSource(getContext(), this.textureMap)
                    .build()
                    .thenAccept(new Consumer<Texture>() {
                        @Override
                        public void accept(Texture texture) {
                            //由纹理创建材质
                            MaterialFactory
                                    .makeOpaqueWithTexture(context, texture)
                                    .thenAccept(new Consumer<Material>() {
                                        @Override
                                        public void accept(Material material) {
                                            addLineNode(material, radius, length, startPoint, endPoint, modelRenderable, node);
                                        }
                                    });
                        }
                    });
        }else{
            //根据颜色创建材质
            this.createMaterial(context).thenAccept(new Consumer<Material>() {
                @Override
                public void accept(Material material) {
                    addLineNode(material, radius, length, startPoint, endPoint, modelRenderable, node);
                }
            });
        }
    }

    //构建子网格
    protected void makeSubmesh(List<Point3D> pointList, List<Integer> vertexIndices) {
        //创建顶点列表
        List<Vertex> vertexList = new ArrayList<>();

        // Every vertex gets the same upward normal, so lighting treats the whole polygon as facing
        // +Y whatever its real orientation.
        Vector3 faceUp = Vector3.up();

        for(Point3D point3D : pointList){
            vertexList.add(Vertex.builder()
                                 .setPosition(PointConvertTool.convertToVector3(point3D))
                                 .setNormal(faceUp)
                                 .build());
        }

        //创建模型对象
        ModelRenderable modelRenderable = null;
        Node node = new Node();
        node.setParent(getParentElement().getAnchorNode());
        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }

        //判断是否设置纹理
        if(this.textureMap != 0){
            // Both the texture and the fallback color material use getContext() rather than a
            // context passed in.
            Texture.builder()
                    .setSource(getContext(), this.textureMap)
                    .build()
                    .thenAccept(new Consumer<Texture>() {
                        @Override
                        public void accept(Texture texture) {
                            //由纹理创建材质
                            MaterialFactory
                                    .makeOpaqueWithTexture(getContext(), texture)
                                    .thenAccept(new Consumer<Material>() {
                                        @Override
                                        public void accept(Material material) {
                                            makeSubMeshByMat(material, vertexIndices, vertexList, modelRenderable, node);
                                        }
                                    });
                        }
                    });
        }else{
            //根据颜色创建材质
            this.createMaterial(getContext()).thenAccept(new Consumer<Material>() {
                @Override
                public void accept(Material material) {
                    makeSubMeshByMat(material, vertexIndices, vertexList, modelRenderable, node);
                }
            });
        }
    }

    /**
     * Builds the renderable from the vertex and index lists with the material just applied, waits
     * for it, swaps it in for this node's null placeholder and attaches it.
     */
    protected void makeSubMeshByMat(Material material, List<Integer> vertexIndices, List<Vertex> vertexList, ModelRenderable modelRenderable, Node node) {
        //更新材质内容
        this.applyMaterial(material);
        //根据索引创建子网格
        RenderableDefinition.Submesh submesh =
                RenderableDefinition.Submesh.builder()
                        .setTriangleIndices(vertexIndices)
                        .setMaterial(this.material)
                        .build();
        //构建模型定义对象
        RenderableDefinition renderableDefinition =
                RenderableDefinition.builder()
                        .setVertices(vertexList)
                        .setSubmeshes(Arrays.asList(submesh))
                        .build();
        //创建模型对象
        CompletableFuture<ModelRenderable> futureRenderable =
                ModelRenderable.builder()
                        .setSource(renderableDefinition)
                        .build();
        try {
            // get() blocks the thread running this callback until the renderable is built; any
            // failure, including interruption, becomes a ShapeException.
            modelRenderable = futureRenderable.get();
        } catch (Exception e) {
            throw new ShapeException("create model error.");
        }
        synchronized (this) {
            // lastIndexOf finds the slot holding this node's placeholder, so the renderable pairs
            // with the right node.
            this.renderables.set(this.nodes.lastIndexOf(node), modelRenderable);
        }

        //设置渲染
        this.attachRenderable(modelRenderable, node);
    }

    /**
     * 根据颜色创建材质
     */
    private CompletableFuture<Material> createMaterial(Context context) {
        // A NullPointerException from the factory is rethrown as a ShapeException whose message
        // points to setting the parent node.
        try {
            if(BaseShape.MatType.OPAQUE == this.matType){
                return MaterialFactory.makeOpaqueWithColor(context, color);
            }else {
                return MaterialFactory.makeTransparentWithColor(context, color);
            }
        } catch (NullPointerException e) {
            throw new ShapeException("do not setParentNode()\n" + e);
        }
    }

    /**
     * 绑定渲染对象
     *
     * @param modelRenderable 模型对象
     * @param node            节点对象
     */
    private void attachRenderable(ModelRenderable modelRenderable, Node node) {
        // Skipping null placeholders lets select, unSelect and updateMaterial loop over every
        // entry while materials are still pending.
        if (modelRenderable == null) {
            return;
        }

        modelRenderable.setShadowCaster(shadowCaster);
        modelRenderable.setShadowReceiver(shadowReceiver);
        // Sets the shared material field, not the one the renderable was built with, so all parts
        // end up with whichever material was applied last.
        modelRenderable.setMaterial(material);
        node.setRenderable(modelRenderable);
    }

    /**
     * 应用材质
     *
     * @param oMaterial 材质对象
     */
    private void applyMaterial(Material oMaterial) {
        // Replaces the shared material and writes the current style into it. Every build callback
        // passes through here, so the field holds the latest material built.
        this.material = oMaterial;

        this.material.setFloat("metallic", metallic);
        this.material.setFloat("roughness", roughness);
        this.material.setFloat("reflectance", reflectance);
        this.material.setFloat4("color", color);
    }

    private void addSphereNode(Material material, float size, Vector3 localPosition, ModelRenderable modelRenderable, Node node) {
        //更新材质内容
        this.applyMaterial(material);

        // PresetMeshFactory places the sphere at localPosition relative to the node, and the node
        // itself stays at the anchor's origin.
        modelRenderable =
                PresetMeshFactory.createSphere(size, localPosition, this.material);
        this.attachRenderable(modelRenderable, node);
        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }
    }

    private void addCubeNode(Material material, Vector3 localPosition, Vector3 size,
                             ModelRenderable modelRenderable, Node node) {
        //更新材质内容
        this.applyMaterial(material);
        modelRenderable =
                PresetMeshFactory.createBox(localPosition, size,
                        this.material);
        this.attachRenderable(modelRenderable, node);

        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }
    }

    private void addCylinderNode(Material material, float radius, float length,
                                 Vector3 centerPoint, Vector3 startPoint, Vector3 endPoint,
                                 ModelRenderable modelRenderable, Node node) {
        //更新材质内容
        this.applyMaterial(material);
        // The cylinder is built around the origin, so the node alone carries its position and
        // rotation.
        modelRenderable =
                PresetMeshFactory.createCylinder(radius, length,
                        Vector3.zero(), this.material);
        this.attachRenderable(modelRenderable, node);
        // The mesh is centred on the node, which is placed at centerPoint, so the rotation turns
        // the cylinder about its own midpoint.
        node.setLocalPosition(centerPoint);
        // A look rotation toward dir, combined with a 90° turn about X, lines the mesh's length
        // axis up with the segment from start to end.
        Vector3 dir = Vector3.subtract(startPoint, endPoint).normalized();
        Quaternion rot = Quaternion.multiply(Quaternion.lookRotation(dir, Vector3.up()),
                Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 90f));
        //计算旋转角度
        node.setWorldRotation(rot);

        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }
    }

    private void addLineNode(Material material, float radius, float length,
                             Vector3 startPoint, Vector3 endPoint, ModelRenderable modelRenderable,
                             Node node) {
        //更新材质内容
        this.applyMaterial(material);
        // Offsetting the mesh by half its length along Y puts one end of the cylinder at the node
        // origin, so the node placed at startPoint becomes the pivot for the rotation below.
        modelRenderable =
                PresetMeshFactory.createCylinder(radius, length,
                        new Vector3(0f, length / 2f, 0f), this.material);
        this.attachRenderable(modelRenderable, node);
        node.setLocalPosition(startPoint);

        // Same orientation as in addCylinderNode, but applied as a rotation local to the anchor
        // node rather than a world rotation.
        Vector3 dir = Vector3.subtract(startPoint, endPoint).normalized();
        Quaternion rot = Quaternion.multiply(Quaternion.lookRotation(dir, Vector3.up()),
                Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 90f));
        //设置旋转角度
        node.setLocalRotation(rot);

        synchronized (this) {
            this.nodes.add(node);
            this.renderables.add(modelRenderable);
        }
    }

    /**
     *  获取六面体的线条顶点数组
     */
    protected List<Vector3> getCubeOutLinePointList(Vector3 cubeCenterPoint, Vector3 cubeSize){
        // Returns the 12 edges of an axis-aligned box as 24 consecutive start/end entries, ready
        // for drawLine2. p1–p4 are the bottom corners (y minus half the size) and p5–p8 are the
        // top corners directly above them.
        List<Vector3> vertexList = new ArrayList<>();
        // Half extents; a centre of (0,0,0) and size (2,2,2) give p1 = (-1,-1,1) and p7 =
        // (1,1,-1).
        Vector3 perCubeSize = cubeSize.scaled(0.5f);
        Vector3 p1 = Vector3.add(cubeCenterPoint, new Vector3(-perCubeSize.x, -perCubeSize.y, perCubeSize.z));
        Vector3 p2 = Vector3.add(cubeCenterPoint, new Vector3(perCubeSize.x, -perCubeSize.y, perCubeSize.z));
        Vector3 p3 = Vector3.add(cubeCenterPoint, new Vector3(perCubeSize.x, -perCubeSize.y, -perCubeSize.z));
        Vector3 p4 = Vector3.add(cubeCenterPoint, new Vector3(-perCubeSize.x, -perCubeSize.y, -perCubeSize.z));
        Vector3 p5 = Vector3.add(cubeCenterPoint, new Vector3(-perCubeSize.x, perCubeSize.y, perCubeSize.z));
        Vector3 p6 = Vector3.add(cubeCenterPoint, new Vector3(perCubeSize.x, perCubeSize.y, perCubeSize.z));
        Vector3 p7 = Vector3.add(cubeCenterPoint, new Vector3(perCubeSize.x, perCubeSize.y, -perCubeSize.z));
        Vector3 p8 = Vector3.add(cubeCenterPoint, new Vector3(-perCubeSize.x, perCubeSize.y, -perCubeSize.z));

        //底面
        vertexList.add(p1);
        vertexList.add(p2);

        vertexList.add(p2);
        vertexList.add(p3);

        vertexList.add(p3);
        vertexList.add(p4);

        vertexList.add(p4);
        vertexList.add(p1);

        //中间
        vertexList.add(p1);
        vertexList.add(p5);

        vertexList.add(p2);
        vertexList.add(p6);

        vertexList.add(p3);
        vertexList.add(p7);

        vertexList.add(p4);
        vertexList.add(p8);

        //顶面
        vertexList.add(p5);
        vertexList.add(p6);

        vertexList.add(p6);
        vertexList.add(p7);

        vertexList.add(p7);
        vertexList.add(p8);

        vertexList.add(p8);
        vertexList.add(p5);

        return vertexList;
    }
}
