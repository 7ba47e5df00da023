/*
 * Checks that a scene loader bound to an EffectView applies a position, a rotation and a scale to
 * its scene element, and that the element's anchor node hangs directly under the view's scene. The
 * rotation is applied but not asserted.
 */
package com.torrerio.ar.areffect.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.EffectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArSceneLoaderTest {
    @Test
    public void posesTheSceneElementUnderTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EffectView view = new EffectView(activity);
        ArSceneLoader loader = new ArSceneLoader(view);
        loader.updateScenePosition(new Point3D(1, 2, 3));
        // Sceneform's axisAngle takes degrees, so this is a 30 degree turn about the up axis.
        loader.updateSceneRotation(Quaternion.axisAngle(Vector3.up(), 30));
        loader.updateSceneScale(2f);

        Point3D position = loader.getSceneElement().getPosition();
        // Only y and z of the position are compared with the values passed in.
        assertEquals(2f, position.y, 1e-5f);
        assertEquals(3f, position.z, 1e-5f);
        // The scale is read as the anchor node's world scale, so the factor of 2 must reach that
        // node as it sits in the scene.
        assertEquals(2f, loader.getSceneElement().getAnchorNode().getWorldScale().x, 1e-5f);
        assertTrue(view.getSceneView().getScene().getChildren().contains(loader.getSceneElement().getAnchorNode()));
        loader.clear();
    }
}
