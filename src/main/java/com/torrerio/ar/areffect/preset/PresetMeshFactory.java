/*
 * Builds three procedural meshes as ModelRenderables: a capped cylinder, a box and a sphere. Each
 * method follows the same path: it checks the API level, fills a vertex list with a position,
 * normal and UV per vertex, and fills a triangle index list that points into that vertex list. It
 * then wraps both in one submesh with the caller's material, builds the renderable and blocks on
 * its future. Positions are shifted by the given center, but normals come from the unshifted
 * geometry, so moving the center never tilts the shading. A build failure or a null result becomes
 * an AssertionError rather than a checked exception.
 */
package com.torrerio.ar.areffect.preset;

import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.rendering.Material;
import com.google.are.sceneform.rendering.ModelRenderable;
import com.google.are.sceneform.rendering.RenderableDefinition;
import com.google.are.sceneform.rendering.Vertex;
import com.google.are.sceneform.utilities.AndroidPreconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Has only static factory methods and no fields, so calls share no state.
 */
final class PresetMeshFactory {

    /**
     * Builds a 16-slice cylinder along the Y axis with both ends capped, centred on
     * centerPosition: 70 vertices and 192 triangle indices.
     */
    static ModelRenderable createCylinder(
            float radius, float height, Vector3 centerPosition, Material material) {
        // Runs before any vertex or renderable object is created.
        AndroidPreconditions.checkMinAndroidApiLevel();

        // Changing this changes every ring size (numSlices + 1) and all the index offsets derived
        // below.
        int numSlices = 16;
        // This is half a slice angle; the loop adds it twice, so each step is 2π/16, or 22.5
        // degrees.
        float angleOffset = (float) Math.PI / (float)numSlices;
        float angle = 0.0f;
        // U step per slice: slice 4 gets u = 0.25 and slice 16 gets u = 1.
        float sliceUOffset = 1.0f / (float)numSlices;
        float halfHeight = height / 2.0f;

        // Starts with the side bottom ring; the other rings are appended after the loop in a fixed
        // order that the index arithmetic relies on.
        ArrayList<Vertex> cylinderVerticies = new ArrayList<>(numSlices * 4 + 4);
        ArrayList<Vertex> cylinderCapBottomVerticies = new ArrayList<>(numSlices + 1);
        ArrayList<Vertex> cylinderCapTopVerticies = new ArrayList<>(numSlices + 1);
        ArrayList<Vertex> cylinderSideTopVerticies = new ArrayList<>(numSlices + 1);

        // The inclusive bound gives 17 vertices per ring. The last one ends at about 2π, repeating
        // the first position, but it has u = 1, so the side texture runs 0 to 1 once around
        // instead of jumping back to 0.
        for (int sliceIdx = 0; sliceIdx <= numSlices; ++sliceIdx) {
            float nextAngle = (float) Math.cos(angle);
            float prevAngle = (float) Math.sin(angle);

            // Point on a circle in the XZ plane at y = -halfHeight; at angle 0 it is (radius,
            // -halfHeight, 0) before the offset.
            Vector3 bottomCenter = new Vector3(radius * nextAngle, -halfHeight, radius * prevAngle);
            // The side normal points straight out from the axis. It is taken before centerPosition
            // is added, so it stays horizontal for any center.
            Vector3 bottomNormal = new Vector3(bottomCenter.x, 0, bottomCenter.z).normalized();
            bottomCenter = Vector3.add(bottomCenter, centerPosition);
            Vertex.UvCoordinate pt1 = new Vertex.UvCoordinate(sliceUOffset * sliceIdx, 0.0f);
            cylinderVerticies.add(
                            Vertex.builder().setPosition(bottomCenter)
                                    .setNormal(bottomNormal).setUvCoordinate(pt1).build());
            // The cap needs its own copy of each ring position with a downward normal, because one
            // vertex cannot carry both the side normal and the cap normal. Its UV maps the circle
            // into the unit square: angle 0 gives ((1+1)/2, (1+0)/2) = (1, 0.5).
            cylinderCapBottomVerticies.add(
                    Vertex.builder().setPosition(bottomCenter)
                            .setNormal(Vector3.down())
                            .setUvCoordinate(new Vertex.UvCoordinate((1+nextAngle)/2, (1+prevAngle)/2)).build());


            // The top ring mirrors the bottom ring at y = +halfHeight with v = 1, so the side
            // texture spans the full height.
            Vector3 topCenter = new Vector3(radius * nextAngle, halfHeight, radius * prevAngle);
            Vector3 topNormal = new Vector3(topCenter.x, 0, topCenter.z).normalized();
            topCenter = Vector3.add(topCenter, centerPosition);
            Vertex.UvCoordinate pt2 = new Vertex.UvCoordinate(sliceUOffset * sliceIdx, 1.0f);
            cylinderSideTopVerticies.add(
                            Vertex.builder().setPosition(topCenter)
                                    .setNormal(topNormal).setUvCoordinate(pt2).build());
            cylinderCapTopVerticies.add(
                            Vertex.builder().setPosition(topCenter)
                                    .setNormal(Vector3.up())
                                    .setUvCoordinate(new Vertex.UvCoordinate((1+nextAngle)/2, (1+prevAngle)/2)).build());

            angle += angleOffset * 2.0f;
        }

        // 顶点顺序：侧面底部、侧面顶部、底面中心、底面、顶面中心、顶面
        cylinderVerticies.addAll(cylinderSideTopVerticies);
        // Read before the center vertex is added, so it equals 34 (17 side bottom plus 17 side top
        // vertices); the bottom cap ring then sits at 35 to 51.
        int downCenterIndex = cylinderVerticies.size();
        cylinderVerticies.add(Vertex.builder().setPosition(Vector3.add(centerPosition, new Vector3(0.0f, -halfHeight, 0.0f)))
                .setNormal(Vector3.down()).setUvCoordinate(new Vertex.UvCoordinate(0.5f, 0.5f)).build());
        cylinderVerticies.addAll(cylinderCapBottomVerticies);
        // Equals 52 (34, plus the bottom center, plus 17 ring vertices); the top cap ring sits at
        // 53 to 69.
        int upCenterIndex = cylinderVerticies.size();
        cylinderVerticies.add(Vertex.builder().setPosition(Vector3.add(centerPosition, new Vector3(0.0f, halfHeight, 0.0f)))
                .setNormal(Vector3.up()).setUvCoordinate(new Vertex.UvCoordinate(0.5f, 0.5f)).build());
        cylinderVerticies.addAll(cylinderCapTopVerticies);

        List<Integer> indices = new ArrayList<Integer>();

        // Each slice emits four triangles, 12 indices in all: two triangles for the side quad and
        // one fan triangle per cap.
        for (int sliceIdx = 0; sliceIdx < numSlices; ++sliceIdx){
                // v_0 and v_1 are neighbours on the side bottom ring, and v_3 and v_4 are the
                // vertices above them on the side top ring, which starts numSlices + 1 = 17
                // entries later; slice 0 gives 0, 1, 17 and 18.
                int v_0 = sliceIdx;
                int v_1 = sliceIdx + 1;
                int v_3 = sliceIdx + numSlices + 1;
                int v_4 = sliceIdx + numSlices + 2;
                // The side quad splits into (v_0, v_4, v_1) and (v_0, v_3, v_4); for slice 0 these
                // are (0, 18, 1) and (0, 17, 18).
                indices.add(v_0 );
                indices.add(v_4 );
                indices.add(v_1 );

                indices.add(v_0 );
                indices.add(v_3 );
                indices.add(v_4 );

                // Bottom fan triangle: the center plus the ring vertices one and two past it, e.g.
                // 34, 35, 36 for slice 0.
                indices.add(downCenterIndex);
                indices.add(downCenterIndex+sliceIdx+1);
                indices.add(downCenterIndex+sliceIdx+2);

                // Lists the two ring vertices in the reverse of the bottom cap's order, which
                // flips the winding, since the two caps face opposite ways.
                indices.add(upCenterIndex);
                indices.add(upCenterIndex+sliceIdx+2);
                indices.add(upCenterIndex+sliceIdx+1);


        }


        // Create the submesh.
        RenderableDefinition.Submesh submesh =
                RenderableDefinition.Submesh.builder()
                        .setTriangleIndices(indices)
                        .setMaterial(material)
                        .build();
        // Build the renderable definition.
        RenderableDefinition definition =
                RenderableDefinition.builder()
                        .setVertices(cylinderVerticies)
                        .setSubmeshes(Arrays.asList(submesh))
                        .build();
        // Build the renderable.
        CompletableFuture<ModelRenderable> val = ModelRenderable.builder().setSource(definition).build();
        ModelRenderable renderable;
        try {
            // get() blocks the calling thread until the build finishes; both ExecutionException
            // and InterruptedException are rethrown as AssertionError with the cause attached.
            renderable = val.get();
        } catch (ExecutionException ex) {
            throw new AssertionError("Error creating renderable.", ex);
        } catch (InterruptedException ex) {
            throw new AssertionError("Error creating renderable.", ex);
        }
        // A null result also becomes an AssertionError, so callers get either a renderable or an
        // unchecked error.
        if (renderable == null) {
            throw new AssertionError("Error creating renderable.");
        }

        return renderable;
    }

    /**
     * 创建一个长方体。
     * <p>
     * size和center的x、y、z轴是以模型放置的坐标系为基准
     *
     * @param size 当前长方体的大小
     * @param center 当前几何体中心点位移
     * @param material 当前几何体的材质
     * @return 生成的几何体
     */
    static ModelRenderable createBox(Vector3 size, Vector3 center, Material material) {
        // Same precondition check as in the other factories, done before any geometry is built.
        AndroidPreconditions.checkMinAndroidApiLevel();
        // Half extents; each corner is center plus or minus these, so size (2, 1, 4) places
        // corners at ±1, ±0.5 and ±2 around center.
        Vector3 halfSize = size.scaled(0.5f);

        // down的四个顶点
        Vector3 downMinYMinZPt = Vector3.add(center, new Vector3(-halfSize.x, -halfSize.y, halfSize.z));
        Vector3 downMaxYMinZPt = Vector3.add(center, new Vector3(halfSize.x, -halfSize.y, halfSize.z));
        Vector3 downMaxYMaxZPt = Vector3.add(center, new Vector3(halfSize.x, -halfSize.y, -halfSize.z));
        Vector3 downMinYMaxZPt = Vector3.add(center, new Vector3(-halfSize.x, -halfSize.y, -halfSize.z));

        // up的四个顶点
        Vector3 upMinYMinZPt = Vector3.add(center, new Vector3(-halfSize.x, halfSize.y, halfSize.z));
        Vector3 upMaxYMinZPt = Vector3.add(center, new Vector3(halfSize.x, halfSize.y, halfSize.z));
        Vector3 upMaxYMaxZPt = Vector3.add(center, new Vector3(halfSize.x, halfSize.y, -halfSize.z));
        Vector3 upMinYMaxZPt = Vector3.add(center, new Vector3(-halfSize.x, halfSize.y, -halfSize.z));

        // 六个面的法线方向
        Vector3 downOne = Vector3.down();
        Vector3 upOne = Vector3.up();
        Vector3 leftOne = Vector3.left();
        Vector3 rightOne = Vector3.right();
        Vector3 frontOne = Vector3.forward();
        Vector3 backOne = Vector3.back();

        // Each face maps its four corners onto the four texture corners, so the whole texture
        // appears once per face.
        Vertex.UvCoordinate uv00 = new Vertex.UvCoordinate(0, 0);
        Vertex.UvCoordinate uv01 = new Vertex.UvCoordinate(0, 1);
        Vertex.UvCoordinate uv10 = new Vertex.UvCoordinate(1, 0);
        Vertex.UvCoordinate uv11 = new Vertex.UvCoordinate(1, 1);

        // 24 vertices, four per face, in the order down, left, front, back, right, up. Corners are
        // repeated for each face so that every face keeps its own flat normal and UVs. Within a
        // face, entries 0 to 3 go round the quad, which the index pattern below assumes.
        ArrayList<Vertex> vertices = new ArrayList<>(Arrays.asList(
                Vertex.builder()
                        .setPosition(downMinYMinZPt)
                        .setNormal(downOne)
                        .setUvCoordinate(uv01)
                        .build(),
                Vertex.builder().setPosition(downMaxYMinZPt)
                        .setNormal(downOne)
                        .setUvCoordinate(uv11)
                        .build(),
                Vertex.builder().setPosition(downMaxYMaxZPt)
                        .setNormal(downOne)
                        .setUvCoordinate(uv10)
                        .build(),
                Vertex.builder().setPosition(downMinYMaxZPt)
                        .setNormal(downOne)
                        .setUvCoordinate(uv00)
                        .build(),

                // left四个点
                Vertex.builder()
                        .setPosition(upMinYMaxZPt)
                        .setNormal(leftOne)
                        .setUvCoordinate(uv01)
                        .build(),
                Vertex.builder().setPosition(upMinYMinZPt)
                        .setNormal(leftOne)
                        .setUvCoordinate(uv11)
                        .build(),
                Vertex.builder().setPosition(downMinYMinZPt)
                        .setNormal(leftOne)
                        .setUvCoordinate(uv10)
                        .build(),
                Vertex.builder().setPosition(downMinYMaxZPt)
                        .setNormal(leftOne)
                        .setUvCoordinate(uv00)
                        .build(),

                //front四个点
                Vertex.builder()
                        .setPosition(upMinYMinZPt)
                        .setNormal(frontOne)
                        .setUvCoordinate(uv01)
                        .build(),
                Vertex.builder().setPosition(upMaxYMinZPt)
                        .setNormal(frontOne)
                        .setUvCoordinate(uv11)
                        .build(),
                Vertex.builder().setPosition(downMaxYMinZPt)
                        .setNormal(frontOne)
                        .setUvCoordinate(uv10)
                        .build(),
                Vertex.builder().setPosition(downMinYMinZPt)
                        .setNormal(frontOne)
                        .setUvCoordinate(uv00)
                        .build(),

                //back四个点
                Vertex.builder()
                        .setPosition(upMaxYMaxZPt)
                        .setNormal(backOne)
                        .setUvCoordinate(uv01)
                        .build(),
                Vertex.builder().setPosition(upMinYMaxZPt)
                        .setNormal(backOne)
                        .setUvCoordinate(uv11)
                        .build(),
                Vertex.builder().setPosition(downMinYMaxZPt)
                        .setNormal(backOne)
                        .setUvCoordinate(uv10)
                        .build(),
                Vertex.builder().setPosition(downMaxYMaxZPt)
                        .setNormal(backOne)
                        .setUvCoordinate(uv00)
                        .build(),

                //right四个点
                Vertex.builder()
                        .setPosition(upMaxYMinZPt)
                        .setNormal(rightOne)
                        .setUvCoordinate(uv01)
                        .build(),
                Vertex.builder().setPosition(upMaxYMaxZPt)
                        .setNormal(rightOne)
                        .setUvCoordinate(uv11)
                        .build(),
                Vertex.builder().setPosition(downMaxYMaxZPt)
                        .setNormal(rightOne)
                        .setUvCoordinate(uv10)
                        .build(),
                Vertex.builder().setPosition(downMaxYMinZPt)
                        .setNormal(rightOne)
                        .setUvCoordinate(uv00)
                        .build(),

                //up四个点
                Vertex.builder()
                        .setPosition(upMinYMaxZPt)
                        .setNormal(upOne)
                        .setUvCoordinate(uv01)
                        .build(),
                Vertex.builder().setPosition(upMaxYMaxZPt)
                        .setNormal(upOne)
                        .setUvCoordinate(uv11)
                        .build(),
                Vertex.builder().setPosition(upMaxYMinZPt)
                        .setNormal(upOne)
                        .setUvCoordinate(uv10)
                        .build(),
                Vertex.builder().setPosition(upMinYMinZPt)
                        .setNormal(upOne)
                        .setUvCoordinate(uv00)
                        .build()));

        // 六个面，每个面4个顶点
        int facesCount = vertices.size() / 4;
        // 每个面的顶点数
        int offsetPerFace = vertices.size() / facesCount;
        // 每个面两个三角形共6个索引
        int offsetPerFacesVertex = 2 * 3;
        // Capacity is 6 faces × 6 indices × 2 = 72, enough for the forward indices and their
        // reversed copy.
        List<Integer> indices = new ArrayList<Integer>(facesCount * offsetPerFacesVertex * 2);

        // Face f owns vertices 4f to 4f+3. For face 2 (front), first = 8, and the triangles are
        // (11, 9, 8) and (11, 10, 9).
        for (int face = 0; face < facesCount; ++face) {
            int first = 0 + (face * offsetPerFace);
            int second = 1 + (face * offsetPerFace);
            int third = 2 + (face * offsetPerFace);
            int forth = 3 + (face * offsetPerFace);

            // 每个面由两个三角形构成：(3,1,0)和(3,2,1)
            indices.add(forth);
            indices.add(second);
            indices.add(first);

            indices.add(forth);
            indices.add(third);
            indices.add(second);
        }

        // 逆序追加一遍索引，使每个面两面可见
        int indexCount = facesCount * offsetPerFacesVertex;
        // Reads only the first 36 entries, from last to first, while appending. Reversing the list
        // reverses the index order inside every triangle, which flips its winding, so each face
        // gets a second copy facing the other way; the list ends with 72 indices.
        for (int i = indexCount - 1; i > -1; --i) {
            indices.add(indices.get(i));
        }

        // Create the submesh.
        RenderableDefinition.Submesh submesh =
                RenderableDefinition.Submesh.builder()
                        .setTriangleIndices(indices)
                        .setMaterial(material)
                        .build();
        // Build the renderable definition.
        RenderableDefinition definition =
                RenderableDefinition.builder()
                        .setVertices(vertices)
                        .setSubmeshes(Arrays.asList(submesh))
                        .build();
        // Build the renderable.
        CompletableFuture<ModelRenderable> val = ModelRenderable.builder().setSource(definition).build();
        ModelRenderable renderable;
        try {
            // Blocks on the build future as createCylinder does; failures and a null result become
            // AssertionError.
            renderable = val.get();
        } catch (ExecutionException ex) {
            throw new AssertionError("Error creating renderable.", ex);
        } catch (InterruptedException ex) {
            throw new AssertionError("Error creating renderable.", ex);
        }
        if (renderable == null) {
            throw new AssertionError("Error creating renderable.");
        }

        return renderable;
    }

    /**
     * 根据当前参数和材质来创建一个指定中心点和半径大小的球体
     * @param radius 球体的半径
     * @param centerPoint 球体的中心点
     * @param material 球体的材质
     */
    static ModelRenderable createSphere(float radius, Vector3 centerPoint, Material material) {
        AndroidPreconditions.checkMinAndroidApiLevel();

        // 24 rings of latitude by 24 segments of longitude give 25 × 25 = 625 vertices, because
        // the first and last rings are the poles and the last column repeats the seam.
        final int stacks = 24;
        final int slices = 24;
        final float m_PI = (float)Math.PI;

        ArrayList<Vertex> vertices = new ArrayList<>(602);

        // The full turn, 2π, split into slices steps below.
        float theta = 2 * m_PI;
        for (int i = 0; i <= stacks; ++i) {
            // alpha runs from 0 at the top pole (y = +radius) to π at the bottom pole; at i = 12
            // it is π/2, the equator.
            float alpha = (m_PI * i) / stacks;
            float sinValue = (float) Math.sin(alpha);
            float cornValue = (float) Math.cos(alpha);

            for (int j = 0; j <= slices; ++j) {
                // For j = slices the angle is forced back to 0 instead of 2π. The seam column then
                // has exactly the positions of column 0, while the UV below gives it u = 0 instead
                // of 1.
                float beta = (theta * (j == slices ? 0 : j)) / slices;
                float sinBeta = (float) Math.sin(beta);
                float cornBeta = (float) Math.cos(beta);

                // Point on the unit sphere; at i = 12, j = 6 (alpha = π/2, beta = π/2) it is about
                // (0, 0, 1) before scaling.
                Vector3 pos = new Vector3(sinValue * cornBeta, cornValue, sinValue * sinBeta);
                pos = pos.scaled(radius);
                // Normalised before the center is added, so each normal points away from the
                // sphere's center.
                Vector3 normal = pos.normalized();
                pos = Vector3.add(pos, centerPoint);
                // u falls from 1 at column 0 to 0 at the seam column, and v falls from 1 at the
                // top pole to 0 at the bottom pole.
                Vertex.UvCoordinate uvCoordinate = new Vertex.UvCoordinate(1 - (float)j / slices, 1 - (float)i / stacks);
                vertices.add(Vertex.builder().setPosition(pos).setNormal(normal).setUvCoordinate(uvCoordinate).build());
            }
        }

        // Only an initial capacity; the loops below add 1104 triangles, which is 3312 indices.
        final int trianglesCount = vertices.size() * 2;
        final int indicesCountt = trianglesCount * 3;
        ArrayList<Integer> indices = new ArrayList<>(indicesCountt);
        // Index of the first vertex of ring i in the row-by-row vertex list.
        int currentOffset = 0;
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                boolean isFirstStack = i == 0;
                boolean isLastStack = i == stacks - 1;
                int nextJ = j + 1;
                // On ring 0 all 25 vertices sit at the top pole, so a triangle with two vertices
                // there would have no area and is skipped. At i = 1, j = 0 the offset is 25 and
                // this triangle is (25, 26, 50).
                if(!isFirstStack) {
                    // 第一个三角形
                    indices.add(currentOffset + j);
                    indices.add(currentOffset + nextJ);
                    indices.add(currentOffset + j + slices + 1);
                }

                // On the last band the next ring is the bottom pole, where this triangle's two
                // vertices coincide, so it is skipped. At i = 1, j = 0 it is (26, 51, 50).
                if(!isLastStack) {
                    // 第二个三角形
                    indices.add(currentOffset + nextJ);
                    indices.add(currentOffset + nextJ + slices + 1);
                    indices.add(currentOffset + j + slices + 1);
                }
            }
            // Moves to the next ring's first vertex: 0, 25, 50 and so on.
            currentOffset += stacks + 1;
        }


        // Create the submesh.
        RenderableDefinition.Submesh submesh =
                RenderableDefinition.Submesh.builder()
                        .setTriangleIndices(indices)
                        .setMaterial(material)
                        .build();
        // Build the renderable definition.
        RenderableDefinition definition =
                RenderableDefinition.builder()
                        .setVertices(vertices)
                        .setSubmeshes(Arrays.asList(submesh))
                        .build();
        // Build the renderable.
        CompletableFuture<ModelRenderable> val = ModelRenderable.builder().setSource(definition).build();
        ModelRenderable renderable;
        try {
            // Blocks on the build future; failures and a null result become AssertionError, as in
            // the other factories.
            renderable = val.get();
        } catch (ExecutionException ex) {
            throw new AssertionError("Error creating renderable.", ex);
        } catch (InterruptedException ex) {
            throw new AssertionError("Error creating renderable.", ex);
        }
        if (renderable == null) {
            throw new AssertionError("Error creating renderable.");
        }

        return renderable;
    }
}
