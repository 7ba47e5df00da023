/*
 * Builds an AR scene in code and then reports on it. onCreate makes an AREffectView the whole
 * content and fixes the device location and azimuth by hand. It then adds three elements: a glTF
 * model copied from the classpath into app storage, a TextView label placed by longitude and
 * latitude, and a web panel. The model gets a four-second rotation, kept in a named group of the
 * shared animation manager, and every group is started. report prints positions, distances and
 * geographic locations, then calls save and loadData after the scene data path set at the end of
 * onCreate.
 */
package com.torrerio.ar.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.ARAnimationGroup;
import com.torrerio.ar.areffect.ARAnimationManager;
import com.torrerio.ar.areffect.ARAnimationParameter;
import com.torrerio.ar.areffect.ARAnimationRotation;
import com.torrerio.ar.areffect.AREffectElement;
import com.torrerio.ar.areffect.AREffectView;
import com.torrerio.ar.areffect.ARGltfElement;
import com.torrerio.ar.areffect.ARViewElement;
import com.torrerio.ar.areffect.ARWebViewElement;
import com.torrerio.ar.areffect.ConvertTool;
import com.torrerio.ar.areffect.Location;
import com.torrerio.ar.areffect.Vector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The library's example: an AR view with a glTF model, a label placed by longitude/latitude and a web
 * panel; the model turns; the scene is saved to a file and loaded back.
 */
public class ExampleActivity extends Activity {
    private AREffectView effectView;
    private ARGltfElement model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectView = new AREffectView(this);
        setContentView(effectView);
        // The label below sits 0.0002 degrees east and north of this location and 2 m higher (52
        // against 50).
        effectView.setDeviceLocation(new Location(116.391, 39.907, 50));
        effectView.setAzimuth(0);

        model = new ARGltfElement(this);
        model.setElementName("model");
        model.setParentNode(effectView);
        model.loadModel("file://" + copyModel().getAbsolutePath());
        effectView.addElement(model);
        // By Point3D's axes this is 3 m north (ahead) of the origin, at zero height.
        model.setPosition(new Point3D(0, 3, 0));

        ARViewElement label = new ARViewElement(this);
        label.setElementName("label");
        label.setParentNode(effectView);
        TextView text = new TextView(this);
        text.setText("Here");
        label.loadModel(text);
        effectView.addElement(label);
        label.setWGSCoordinates(new Location(116.3912, 39.9072, 52));

        ARWebViewElement web = new ARWebViewElement(this);
        web.setElementName("web");
        web.setParentNode(effectView);
        web.loadModel("about:blank");
        effectView.addElement(web);
        // By Point3D's axes: 2 m west, 4 m north and 1 m up.
        web.setPosition(new Point3D(-2, 4, 1));

        ARAnimationParameter parameter = new ARAnimationParameter();
        // In Point3D's axes z points up, so the model turns about the vertical.
        parameter.setRotationAxis(new Vector(0, 0, 1));
        parameter.setDuration(4000L);
        ARAnimationRotation rotation = new ARAnimationRotation(model);
        rotation.creatAnimation(parameter);
        // The group is created in the shared manager under the name "turn", and playAll starts
        // every group it holds.
        ARAnimationGroup group = ARAnimationManager.getInstance().addAnimationGroup("turn");
        group.addAnimation(rotation);
        ARAnimationManager.getInstance().playAll();

        // Set last, once all three elements exist; report's save and loadData run after it.
        effectView.setSceneDataPath(new File(getFilesDir(), "example.are").getAbsolutePath());
    }

    /** Saves the scene, loads it back and prints what the library reports. */
    public void report() {
        print("camera at " + effectView.getCameraPosition());
        // The model is held in a field, but the label and web panel are found again by the names
        // set in onCreate, taking the first entry of each returned list.
        for (AREffectElement element : new AREffectElement[]{model,
                effectView.getViewElement("label").get(0), effectView.getWebViewElement("web").get(0)}) {
            // Each line gives the AR position, the distance from the view and that position
            // converted back into a geographic Location.
            print(element.getElementName() + " at " + element.getPosition() + ", "
                    + effectView.getElementDistance(element) + " m away, at "
                    + ConvertTool.convertToLocation(effectView, element.getPosition()));
        }
        print("model turned to " + model.getRotationQuaternion());
        print("saved: " + effectView.save());
        print("loaded: " + effectView.loadData());
        // Runs after loadData, so it lists the glTF elements the view holds once the saved scene
        // has been read back.
        for (AREffectElement element : effectView.getAllGltfElement()) {
            print("loaded glTF element " + element.getElementName() + " at " + element.getPosition());
        }
        print("elements: " + effectView.getAllGltfElement().size() + " glTF, "
                + effectView.getAllViewElement().size() + " view, "
                + effectView.getAllWebViewElement().size() + " web view");
    }

    /**
     * Copies the classpath resource into the files directory, replacing any earlier copy, in 4 KB
     * chunks. An IOException becomes an IllegalStateException, which stops onCreate.
     */
    private File copyModel() {
        File file = new File(getFilesDir(), "triangle.gltf");
        try (InputStream in = getClass().getResourceAsStream("/triangle.gltf");
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop also stops on a read of 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
