package com.torrerio.ar.areffect.gltfModel;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GltfTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readEditAndWriteBack() throws Exception {
        File file = folder.newFile("model.gltf");
        Files.write(file.toPath(), ("{\"asset\":{\"generator\":\"g\",\"version\":\"2.0\"},\"scene\":0,"
                + "\"nodes\":[{\"name\":\"root\",\"mesh\":0,\"translation\":[1,2,3]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"NORMAL\":1},\"indices\":2}]}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[1,1,0]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Gltf gltf = new Gltf(file.getPath());
        assertEquals("2.0", gltf.getAsset().getVersion());
        assertEquals(Integer.valueOf(1), gltf.getMeshes().get(0).getPrimitives().get(0).getAttributes().getNORMAL());
        assertEquals(3f, gltf.getNodes().get(0).getTranslation().get(2), 0f);

        gltf.getNodes().get(0).setName("renamed");
        gltf.setAsset(new Asset("edited", "2.0"));
        gltf.save();

        Gltf reread = new Gltf(file.getPath());
        assertEquals("renamed", reread.getNodes().get(0).getName());
        assertEquals("edited", reread.getAsset().getGenerator());
        assertEquals(Integer.valueOf(2), reread.getMeshes().get(0).getPrimitives().get(0).getIndices());
        assertEquals(1f, reread.getAccessors().get(0).getMax().get(0), 0f);
    }
}
