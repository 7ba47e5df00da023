/*
 * Round-trips a glTF JSON model through the Gltf wrapper on a temporary file. The model is parsed
 * from a path, edited through its node and asset objects, saved, and parsed again so the saved
 * text can be checked. A second model is built from a path and a JSON string with no file read,
 * then saved and read back for comparison.
 */
package com.torrerio.ar.areffect.gltfModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class GltfTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readEditAndWriteBack() throws Exception {
        File file = folder.newFile("model.gltf");
        // The mesh attributes and the accessor fields are never edited; they are here only to
        // check that untouched data survives the save.
        Files.write(file.toPath(), ("{\"asset\":{\"generator\":\"g\",\"version\":\"2.0\"},\"scene\":0,"
                + "\"nodes\":[{\"name\":\"root\",\"mesh\":0,\"translation\":[1,2,3]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"NORMAL\":1},\"indices\":2}]}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[1,1,0]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Gltf gltf = new Gltf(file.getPath());
        assertEquals("root", gltf.getNodes().get(0).getName());
        assertEquals(1, gltf.getMeshes().size());

        gltf.getNodes().get(0).setTranslation(Arrays.asList(5f, 6f, 7f));
        gltf.setAsset(new Asset("edited", "2.0"));
        // Reading the text back does not count as saving it.
        gltf.getJsonStr();
        gltf.save();

        // The edit is written, and what was not edited is written back as it was read.
        String json = new Gltf(file.getPath()).getJsonStr();
        // A fresh Gltf reads the saved file, so these checks see what was written to disk and not
        // what was held in memory.
        assertTrue(json.contains("\"generator\":\"edited\""));
        // The translation was set from a float list, so its whole numbers come back with a decimal
        // part.
        assertTrue(json.contains("\"translation\":[5.0,6.0,7.0]"));
        assertTrue(json.contains("\"attributes\":{\"POSITION\":0,\"NORMAL\":1}"));
        // max was read as the integers 1, 1 and 0 and comes back as 1.0, 1.0 and 0.0, so numeric
        // arrays are written in float form even when unedited.
        assertTrue(json.contains("\"max\":[1.0,1.0,0.0]"));

        // A model given as text is written by the next save.
        Gltf given = new Gltf();
        given.setFilePath(folder.getRoot() + "/given.gltf");
        given.setJsonStr(json);
        assertTrue(given.save());
        assertEquals(json, new Gltf(given.getFilePath()).getJsonStr());
    }
}
