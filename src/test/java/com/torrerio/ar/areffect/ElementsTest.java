package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.config.ResourceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElementsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EffectView view = new EffectView(activity);

    @Test
    public void childPoseFollowsItsParentAndWgsPlacement() {
        AREffectElement parent = new AREffectElement(activity);
        parent.setParentNode(view);
        parent.setPosition(new Point3D(1, 2, 3));
        AREffectElement child = parent.createChildElement();
        child.setRelativePosition(new Point3D(0, 1, 0));
        assertEquals(3f, child.getPosition().y, 1e-5f);
        assertSame(child, parent.getChild(0));
        assertSame(parent, child.getParentNode());

        view.setDeviceLocation(new Location(116.0, 40.0, 10));
        view.setAzimuth(0);
        AREffectElement placed = new AREffectElement(activity);
        placed.setParentNode(view);
        // 0.01 degree east at latitude 40 is about 852 m, with no north component.
        placed.setWGSCoordinates(new Location(116.01, 40.0, 15));
        assertEquals(852, placed.getPosition().x, 2);
        assertEquals(0, placed.getPosition().y, 1);
        assertEquals(5, placed.getPosition().z, 1e-4);
    }

    @Test
    public void webViewElementShowsItsPageAndButtons() {
        ARWebViewElement web = new ARWebViewElement(activity);
        web.setParentNode(view);
        web.loadModel("about:blank");
        WebView page = web.getView().findViewById(ResourceConfig.getInstance(activity).getArEffectWebViewDefault());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        web.getView().findViewById(ResourceConfig.getInstance(activity).getArEffectWebViewCloseBtn()).performClick();
        assertTrue(!web.isVisible());
    }
}
