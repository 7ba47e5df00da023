/*
 * Builds highlight shapes around an AR element: either a wireframe box outline or a solid box,
 * sized from the element's collision Box. For AREffectElement the public methods read the Box from
 * the anchor node. For ARVideoElement they read it from the video renderable and first grow it by
 * 0.05 per axis. createOutline and createCube both enlarge the size by a small per-axis margin
 * scaled against the element's scale factor. They then draw into a transparent Shape attached
 * through a new child AREffectElement of the target.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.collision.Box;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.rendering.Color;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.ARVideoElement;
import com.torrerio.ar.areffect.PointConvertTool;

/**
 * 外包图形生成器
 */
public class ExShapeGenerator {
    /**
     * Created on the first getInstance call and reused afterwards. No locking is done.
     */
    private static ExShapeGenerator instance = null;
    private float marginX = 0.0005f;
    private float marginY = 0.0005f;
    private float marginZ = 0.0005f;

    private ExShapeGenerator(){

    }
    public static ExShapeGenerator getInstance(){
        if(instance == null){
            instance = new ExShapeGenerator();
        }
        return instance;
    }

    /**
     * 生成AREffectElement线条框外包图形
     * @param element 外包目标模型
     * @param lineWidth
     * @param color
     * @return 外包图形
     */
    public BaseShape generateCircumscribedCubeOutLine(AREffectElement element, float lineWidth, Color color){
        // The collision shape is cast to Box, so any other shape type throws ClassCastException.
        Box box = (Box) element.getAnchorNode().getCollisionShape();
        return createOutline(element,box,lineWidth,color);
    }

    /**
     * 生成ARVideoElement线条框外包图形
     * @param element 外包目标视频
     * @param lineWidth
     * @param color
     * @return 外包图形
     */
    public BaseShape generateCircumscribedCubeOutLine(ARVideoElement element, float lineWidth,  Color color){
        Box box = (Box) element.getVideoRenderable().getCollisionShape();
        Vector3 size = box.getSize();
        // The enlarged size goes into a new box, so the video's own collision box stays as it is.
        size.x += 0.05f;
        size.y += 0.05f;
        size.z += 0.05f;
        box = new Box(size, box.getCenter());
        return createOutline(element,box,lineWidth,color);
    }

    /**
     * 生成AREffectElement方框外包图形
     * @param element 外包目标模型
     * @param color
     * @return 外包图形
     */
    public BaseShape generateCircumscribedCube(AREffectElement element,  Color color){
        Box box = (Box) element.getAnchorNode().getCollisionShape();
        return createCube(element,box,color);
    }

    /**
     * 生成ARVideoElement方框外包图形
     * @param element 外包目标视频
     * @param color
     * @return 外包图形
     */
    public BaseShape generateCircumscribedCube(ARVideoElement element, Color color){
        Box box = (Box) element.getVideoRenderable().getCollisionShape();
        Vector3 boxsize = box.getSize();
        boxsize.x += 0.05f;
        boxsize.y += 0.05f;
        boxsize.z += 0.05f;
        box = new Box(boxsize, box.getCenter());
        return createCube(element,box,color);
    }

    private BaseShape createOutline(AREffectElement element, Box box, float lineWidth, Color color){
        if(color == null){
            throw new NullPointerException("Parameter is null.");
        }
        // Negative widths are clamped to 0.
        if(lineWidth<0){
            lineWidth = 0;
        }
        Vector3 center= box.getCenter();
        Vector3 size = computeExpandedSize(element,box);
        float[] scale =element.getScaleFactor();
        // k is the mean of the three scale factors, and the line radius is divided by it. For
        // example, lineWidth 0.01 on scale {2, 2, 2} gives radius 0.005.
        float k = (scale[0]+scale[1]+scale[2])/3;
        Shape shape = createShape(element);
        shape.setColor(color);
        shape.setRadius(((float)lineWidth)/k);
        shape.drawCubeOutline(PointConvertTool.convertToVector(center),PointConvertTool.convertToVector(size));
        return shape;
    }

    private BaseShape createCube(AREffectElement element, Box box, Color color){
        // A null box yields a null shape instead of a drawn cube.
        if(box == null)
        {
            return null;
        }
        Vector3 center= box.getCenter();
        Vector3 size = computeExpandedSize(element,box);
        Shape shape = createShape(element);
        shape.setColor(color);
        shape.drawCube(PointConvertTool.convertToVector(center),PointConvertTool.convertToVector(size));
        return shape;
    }

    /**
     * Each axis gains its margin divided by that axis's scale factor. For example, scale 0.5 on x
     * adds 0.0005 / 0.5 = 0.001 to size.x.
     */
    private Vector3 computeExpandedSize(AREffectElement element, Box box){
        Vector3 size = box.getSize();
        float[] scale =element.getScaleFactor();
        size.x += marginX/scale[0];
        size.y += marginY/scale[1];
        size.z += marginZ/scale[2];
        return size;
    }

    private Shape createShape(AREffectElement element){
        // A new intermediate element, made a child of the target, holds the shape, so the shape
        // hangs under the target element.
        AREffectElement shapeElement = new AREffectElement(element.getContext());
        shapeElement.setParentNode(element);
        Shape shape = new Shape(BaseShape.MatType.TRANSPARENT);
        shape.setParentNode(shapeElement);
        shape.setMetallic(0);
        shape.setRoughness(0);
        shape.setReflectance(0);
        return shape;
    }
}
