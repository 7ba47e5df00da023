/*
 * Covers the AR-engine view and a caller-written subclass of the base effect view under
 * Robolectric. The first test shows the engine view with no session and a toast until the engine's
 * service package is installed. After that, onResume opens one session that the scene view shares.
 * The test then resets the process-wide engine type so other tests keep their default. The second
 * test adds, finds and removes elements and their children through the base view's public calls
 * and checks the scene graph after each step.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.are.sceneform.ARPlatForm;
import com.torrerio.ar.Point3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void arEngineViewNeedsTheServiceThenMakesItsSession() {
        HmsAREffectView view = new HmsAREffectView(activity);
        activity.setContentView(view);
        // With no engine service package installed, setting the view as content leaves it without
        // a session.
        assertNull(view.getArSession());
        assertEquals("Please update HuaweiARService", ShadowToast.getTextOfLatestToast());
        // Building this view switches the process-wide engine type.
        assertEquals(ARPlatForm.EngineType.AR_ENGINE, ARPlatForm.getEngineType());

        PackageInfo service = new PackageInfo();
        service.packageName = "com.huawei.arengine.service";
        shadowOf(activity.getPackageManager()).installPackage(service);
        // Once the package is present, onResume makes the session.
        view.onResume();
        assertNotNull(view.getArSession());
        assertSame(view.getArSession(), view.getArSceneView().getSession());
        view.onPause();
        view.onDestroy();
        // The engine type is process-wide; the other tests run on ARCore's axes.
        ARPlatForm.setEngineType(ARPlatForm.EngineType.NONE);
    }

    /** A caller's view, as the library's users write them. */
    static class CallerView extends AREffectBaseView {
        CallerView(Activity activity) {
            super(activity);
        }

        @Override
        public boolean save() {
            // Both storage hooks just report false; the test only needs a subclass it can
            // construct.
            return false;
        }

        @Override
        public boolean loadData() {
            return false;
        }
    }

    @Test
    public void baseViewSubclassAddsFindsAndRemovesElements() {
        CallerView view = new CallerView(activity);
        activity.setContentView(view);
        AREffectElement element = new AREffectElement(activity);
        element.setElementName("EngineViewsTest-element");
        view.addElement(element);
        assertSame(element, view.getEffectElement("EngineViewsTest-element").get(0));
        assertTrue(view.getArSceneView().getScene().getChildren().contains(element.getAnchorNode()));
        element.setPosition(new Point3D(0, 2, 0));
        // The element is at height 2, and the camera's height plus its distance to the element
        // adds up to that 2.
        assertEquals(2f, view.getCameraPosition().y + view.getElementDistance(element), 1e-4f);

        // A child stays under its parent, and removing it detaches it from there.
        AREffectElement child = new AREffectElement(activity).setParentNode(element);
        view.addElement(child);
        assertSame(element.getAnchorNode(), child.getAnchorNode().getParent());
        view.removeElement(child);
        assertTrue(element.getAnchorNode().getChildren().isEmpty());

        view.removeElement(element);
        assertTrue(view.getEffectElement("EngineViewsTest-element").isEmpty());
        // Removing the last element leaves the scene with no children.
        assertTrue(view.getArSceneView().getScene().getChildren().isEmpty());
    }
}
