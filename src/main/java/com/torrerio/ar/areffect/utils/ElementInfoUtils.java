/*
 * Reads an AR element's scale factor and position into a map keyed "SCALE" and "POSITION", and
 * formats that map as two text lines for display.
 */
package com.torrerio.ar.areffect.utils;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.AREffectElement;

import java.util.HashMap;

public class ElementInfoUtils {
    /**
     * 获取元素的属性
     * @param element 三维元素
     * @return map
     */
    public static HashMap<String,float[]> getElementInfo(AREffectElement element){
        HashMap<String, float[]> map = new HashMap<>();
        float[] scale= new float[]{};
        float[] pose= {0,0,0};
            // The scale array is stored as the element returns it, while the position is copied
            // into a fresh three-element array.
            scale = element.getScaleFactor();
        map.put("SCALE",scale);
                Point3D point3D=element.getPosition();
                pose[0]=point3D.x;
                pose[1]=point3D.y;
                pose[2]=point3D.z;
            map.put("POSITION", pose);
        return map;
    }
    /**
     * Reads the first three entries of each array. For scale 1,1,1 and position 0, 0.5, -1 it
     * returns "scale:(1.0,1.0,1.0)" and "position:(0.0,0.5,-1.0)" separated by a newline.
     */
    public static String getInfoMsg(AREffectElement element){
        HashMap<String, float[]> map=getElementInfo(element);
        StringBuffer stringBuffer = new StringBuffer();
        float[] scales= map.get("SCALE");
        stringBuffer.append("scale:(");
        stringBuffer.append(scales[0]);
        stringBuffer.append(",");
        stringBuffer.append(scales[1]);
        stringBuffer.append(",");
        stringBuffer.append(scales[2]);
        stringBuffer.append(")");

        float[] poses= map.get("POSITION");
        stringBuffer.append("\n");
        stringBuffer.append("position:(");
        stringBuffer.append(poses[0]);
        stringBuffer.append(",");
        stringBuffer.append(poses[1]);
        stringBuffer.append(",");
        stringBuffer.append(poses[2]);
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
