package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.rendering.Color;
import com.torrerio.ar.Point3D;
import com.torrerio.data.Point2Ds;

import java.util.ArrayList;
import java.util.List;

/**
 * Each part has one entry in parts, partPoints3D and partPoints2D at the same index.
 * BaseCatchManager reads partPoints3D and parts with the same index j, so the three lists must
 * stay aligned.
 */
public abstract class ARGeometry extends BaseShape {
    /**
     * <p>
     * 当前几何对象的类型。
     */
    protected ARGeometryType type;
    /**
     * <p>
     * 如果该几何对象是复合几何对象，将由多个基础形状的子对象组合而成。
     * 需单独管理各对象，以实现对各子对象颜色的单独设置和赋值管理。
     */
    List<BaseShape> parts = new ArrayList<>();// 组成当前几何对象的每部分对象的基础形状对象列表
    List<List<Point3D>> partPoints3D = new ArrayList<>();// 每个子对象的三维点位对象列表，可支持获得每部分点位对象并进一步处理
    List<Point2Ds> partPoints2D = new ArrayList<>();// 每个子对象的二维点位对象列表，可支持获得每部分点位对象并进一步处理

    public ARGeometry(BaseShape.MatType type) {
        super(type);
    }
    /**
     * 无参构造方法，带透明度类型
     */
    public ARGeometry() {
        super(BaseShape.MatType.TRANSPARENT);
    }
    /**
     * <p>
     * 用于创建几何对象的点、线、面每部分的对象BaseShape基础对象，可设置对象的类型进而实现对象的渲染材质、父节点
     * 属性的设置工作。
     * @return 返回一个BaseShape对象
     */
    protected Shape createPartShape() {
        // The new part takes this geometry's material settings as they are at call time. It is not
        // added to parts here, so the caller must add it and its points at matching indexes.
        Shape shape = new Shape(getMatType());
        shape.setParentNode(getParentElement());
        // 设置用于实现渲染效果的父节点Node对象，此处将Element对象作为Node的父对象，进而得到Element对象的变换信息，作用到子节点Node对象上
        shape.setMetallic(getMetallic());
        //设置材质颜色的金属质感，介于0(电介质)到1(金属)之间。材质金属质感值可介于0到1之间
        shape.setColor(getColor());
        //设置网格材质的颜色
        shape.setReflectance(getReflectance());
        //设置材质的反射强度，介于0(无反射)到1(最大反射)之间。推荐的工业非金属材料的反射强度值为0.5
        shape.setRoughness(getRoughness());
        //设置材质的粗糙度，介于0(光滑)到1(完全粗糙)之间
        shape.setTextureMap(getTextureMap());
        // 设置纹理贴图，引用资源中的设置
        shape.setShadowCaster(isShadowCaster());
        // 设置是否为阴影投射者
        shape.setShadowReceiver(isShadowReceiver());
        // 设置是否为阴影接受者
        shape.setRadius(getRadius());
        return shape;
    }
    /**
     * <p>
     * 获取当前几何对象的类型。
     *
     * @return 返回当前几何对象的类型。
     */
    public ARGeometryType getType() {
        return type;
    }
    /**
     * <p>
     * 获取当前几何对象的部分基础形状对象的其中一部分。
     * 例如，如果当前几何对象是点类型几何对象，则返回的将是其中一个点的对象。
     *
     * @param index 要返回的部分基础形状对象的索引。
     * @return 返回指定索引的基础形状对象。
     */
    public BaseShape getPartShape(int index) {
        return parts.get(index);
    }
    /**
     * <p>
     * 获取当前几何对象具体表现形式对象的基础 {@link Point2Ds} 形式点位对象。
     * 如果当前几何对象拥有多个部分形式（例如多点形式），则索引值指定获取哪个部分形式的点位对象。
     *
     * @param index 部分点位对象索引。
     * @return 返回当前几何对象指定部分的基础 {@link Point2Ds} 形式点位对象。
     */
    protected Point2Ds getPartPoint2Ds(int index) {
        return partPoints2D.get(index);
    }
    /**
     * <p>
     * 获取当前几何对象具体表现形式对象的三维 {@link Point3D} 点位列表。
     * 如果当前几何对象拥有多个部分形式（例如多点形式），则索引值指定获取哪个部分形式的点位对象。
     *
     * @param index 部分点位对象索引。
     * @return 返回当前几何对象指定部分的三维点位列表。
     */
    public List<Point3D> getPartPoint3Ds(int index) {
        return partPoints3D.get(index);
    }
    /**
     * <p>
     * 获取当前几何对象的部分基础形状对象的数量。
     * 例如，如果当前几何对象是点类型几何对象，则返回的值为其中的点对象的数量值。
     *
     * @return 返回当前几何对象的部分基础形状对象的数量。
     */
    public int getPartCount() {
        return parts.size();
    }
    @Override
    public void clear() {
        // All three lists are emptied together, so the part indexes stay aligned.
        parts.clear();
        partPoints3D.clear();
        partPoints2D.clear();
    }
    /**
     * <p>
     * 设置几何对象的选中颜色。
     *
     * @param color
     *
     */
    @Override
    public void setSelectionColor(Color color) {
        // The geometry's own color is set first, then the color goes to every part present now.
        // Parts added later do not get this color from here.
        super.setSelectionColor(color);
        for (BaseShape shape : parts) {
            shape.setSelectionColor(color);
        }
    }
    /**
     * <p>
     * 设置当前几何对象为“选择”状态。
     */
    @Override
    public void select() {
        // Selection is only flagged here and passed to each part. With no parts, nothing is drawn
        // differently.
        selectedStatus = true;
        // 调用基础形状对象的选择方法
        for (BaseShape shape : parts) {
            shape.select();
        }
    }
    /**
     * <p>
     * 设置当前几何对象为“非选择”状态。
     */
    @Override
    public void unSelect() {
        selectedStatus = false;
        // 调用基础形状对象的 {@link #unSelect()} 方法。
        for (BaseShape shape : parts) {
            shape.unSelect();
        }
    }
    /**
     * <p>
     * AR几何对象类型的枚举值。
     * <p>
     * 主要包括“点”、“线”、“面”。
     *
     */
    public enum ARGeometryType {
        /**
         * 点类型的AR几何对象，包括多点。
         */
        POINT,
        /**
         * 线类型的AR几何对象，包括多边形面对象的虚拟“线”对象，例如，曲面对象的边界只能由线对象组成，由曲线构成的复杂形状对象边界。
         * 只适用于现实场景中的点、线、面对象。
         */
        LINE,
        /**
         * 面类型的AR几何对象。如贴在地面上的区域对象，单个“面”对象之间本身没有真实的厚度，在渲染时给出一定厚度实现贴在地面的视觉效果。
         * 只适用于现实场景中的点、线、面对象。
         */
        REGION,
        /**
         * 面类型的对象。由多面体的多个面组成，需由多个基础形状对象组合一起构成一个整体，
         * 需要单独管理每个对象，以实现对每个对象的单独设置和赋值管理。
         */
        REGION2,
        /**
         * 几何体对象，如拉伸、管道、长方体等3D对象属于几何体类型的。
         */
        PRISM,
        /**
         * 垂直于地面的GIS面对象的AR效果表现，由于AR应用中的面对象一般都是平行于地面的，为了与AR场景中的面对象相区别，
         * 特地将GIS面的AR效果归为“垂直于地面的面对象”。
         * 在AR应用中，此类几何体只能由四边形类型基础形状对象拼接而成，也就是四边形的拉长形状和组合形状
         */
        VERTICAL_REGION,
        /**
         * 虚线类型的AR几何对象，用作二维图形中的虚线对象。
         */
        DOTTED_LINE
    }
}
