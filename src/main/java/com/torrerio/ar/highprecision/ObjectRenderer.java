package com.torrerio.ar.highprecision;

/**
 * 未带材质的物体渲染器；视图只创建它，不绘制
 */
class ObjectRenderer {
}
