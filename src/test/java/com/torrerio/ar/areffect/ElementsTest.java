/*
 * Exercises the AR effect elements under Robolectric: parent and child poses with WGS placement,
 * the web-view element, rotation, path and navigation animations stepped frame by frame, glTF
 * loading with model animations, particle spread, and video playback. Each test builds elements
 * and attaches them with setParentNode, either to the shared EffectView or to another element. It
 * then drives them and checks node poses, listener counts and player state. The animation tests
 * move time forward in 20 ms steps of the main looper, so each frame count times 20 ms is how far
 * an animation has run.
 */
package com.torrerio.ar.areffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.are.sceneform.collision.Box;
import com.google.are.sceneform.math.Quaternion;
import com.google.are.sceneform.math.Vector3;
import com.google.are.sceneform.rendering.Color;
import com.torrerio.ar.R;
import com.torrerio.ar.Point3D;
import com.torrerio.ar.areffect.config.ResourceConfig;
import com.torrerio.ar.areffect.gltfModel.Asset;
import com.torrerio.ar.areffect.gltfModel.Gltf;
import com.torrerio.ar.areffect.preset.ExShapeGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElementsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity
     * and EffectView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EffectView view = new EffectView(activity);

    @Test
    public void childPoseFollowsItsParentAndWgsPlacement() {
        AREffectElement parent = new AREffectElement(activity);
        parent.setParentNode(view);
        parent.setPosition(new Point3D(1, 2, 3));
        AREffectElement child = parent.createChildElement();
        // The parent sits at y 2 and the child is offset by 1, so the child's world y is 3.
        child.setRelativePosition(new Point3D(0, 1, 0));
        assertEquals(3f, child.getPosition().y, 1e-5f);
        assertSame(child, parent.getChild(0));
        assertSame(parent, child.getParentNode());
        // A child is removed as itself, not as the first one of its name; clearing detaches all.
        AREffectElement twin = parent.createChildElement();
        // The shared name is what makes the next check mean something: a removal by name would
        // drop the child at index 0 instead of the twin.
        twin.setElementName(child.getElementName());
        parent.removeChild(twin);
        assertSame(child, parent.getChild(0));
        parent.clearAllChilds();
        // After clearAllChilds the child's anchor node has no parent, so clearing detaches the
        // nodes from the scene graph as well as from the list.
        assertTrue(child.getAnchorNode().getParent() == null);

        // The device sits at longitude 116, latitude 40, height 10, with azimuth 0, so the
        // expected offsets below need no rotation.
        view.setDeviceLocation(new Location(116.0, 40.0, 10));
        view.setAzimuth(0);
        AREffectElement placed = new AREffectElement(activity);
        placed.setParentNode(view);
        // 0.01 degree east at latitude 40 is about 852 m, with no north component.
        placed.setWGSCoordinates(new Location(116.01, 40.0, 15));
        assertEquals(852, placed.getPosition().x, 2);
        assertEquals(0, placed.getPosition().y, 1);
        // Height 15 against the device's 10 gives 5 on z, so in this placement x is east, y is
        // north and z is height.
        assertEquals(5, placed.getPosition().z, 1e-4);
        // The WGS coordinates read back within 1e-7 degree of the values that were set.
        assertEquals(116.01, placed.getWGSCoordinates().getLongitude(), 1e-7);
        assertEquals(40.0, placed.getWGSCoordinates().getLatitude(), 1e-7);

        // A removed tap listener stays removed after transform mode is left.
        int[] taps = {0};
        placed.addOnTapListener((result, event) -> taps[0]++);
        placed.removeOnTapListener();
        placed.setTransformable(true);
        placed.setTransformable(false);
        // An ACTION_UP at the origin goes straight to the anchor node with a null hit result; a
        // live tap listener would have raised the counter.
        placed.getAnchorNode().dispatchTouchEvent(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(0, taps[0]);
    }

    @Test
    public void webViewElementShowsItsPageAndButtons() {
        ARWebViewElement web = new ARWebViewElement(activity);
        web.setParentNode(view);
        // The URL is loaded into the WebView found by the default resource id from ResourceConfig,
        // and the shadow records it as the last loaded URL.
        web.loadModel("about:blank");
        WebView page = web.getView().findViewById(ResourceConfig.getInstance(activity).getArEffectWebViewDefault());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        // Clicking the close button found through ResourceConfig hides the whole element, as
        // isVisible shows.
        web.getView().findViewById(ResourceConfig.getInstance(activity).getArEffectWebViewCloseBtn()).performClick();
        assertTrue(!web.isVisible());
    }

    @Test
    public void rotationAnimationTurnsTheElement() {
        // Frames then follow the looper's clock instead of running the animation through at once.
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AREffectElement element = new AREffectElement(host);
        element.setParentNode(new EffectView(host));
        ARAnimationParameter parameter = new ARAnimationParameter();
        parameter.setRotationAxis(new Vector(0, 0, 1));
        // The 50 frames of 20 ms below cover 1000 ms, a quarter of this 4000 ms duration.
        parameter.setDuration(4000L);
        ARAnimationRotation rotation = new ARAnimationRotation(element);
        rotation.creatAnimation(parameter);
        // The rotation runs through a manager group named after this class and is then played by
        // that name.
        ARAnimationManager.getInstance().addAnimationGroup("ElementsTest").addAnimation(rotation);
        ARAnimationManager.getInstance().playAnimationGroup("ElementsTest");
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // About a quarter of a turn about the up axis: cos(45 degrees) to the start.
        Quaternion turned = element.getAnchorNode().getLocalRotation();
        assertEquals(Math.cos(Math.toRadians(45)), Math.abs(turned.w), 0.1);
        // x stays at 0, so the turn is about the given axis alone, with no tilt mixed in.
        assertEquals(0f, turned.x, 1e-5f);
        rotation.stop();

        // A move through a way point reports each frame on its path from start to end.
        ARAnimationParameter path = new ARAnimationParameter();
        path.setStartPosition(new Point3D(0, 0, 0));
        // A start, one way point and an end make three points and two segments, with indices 0 and
        // 1.
        path.addWayPoint(new Point3D(4, 0, 0));
        path.setEndPosition(new Point3D(4, 4, 0));
        path.setDuration(1000L);
        path.setRepeatCount(0);
        ARAnimationTranslation translation = new ARAnimationTranslation(element);
        translation.creatAnimation(path);
        List<Integer> segments = new ArrayList<>();
        translation.setTranslationUpdateListener((position, index, points) -> {
            assertEquals(3, points.size());
            segments.add(index);
        });
        translation.play();
        // 60 frames of 20 ms make 1200 ms, past the 1000 ms duration, so both segments are
        // reported.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(segments.contains(0) && segments.contains(1));
        // Building the animation leaves the parameter with its single way point.
        assertEquals(1, path.getWayPoints().size());

        // A navigation with no way points runs from start to end, turning its element along the way.
        AREffectElement walker = element.createChildElement();
        ARAnimationParameter straight = new ARAnimationParameter();
        straight.setStartPosition(new Point3D(0, 0, 0));
        straight.setEndPosition(new Point3D(5, 0, 0));
        // 40 frames of 20 ms make 800 ms, past this 500 ms duration, so the end listener has fired
        // by the check.
        straight.setDuration(500L);
        straight.setRepeatCount(0);
        NavigationAnimation navigation = new NavigationAnimation(walker);
        boolean[] ended = {false};
        navigation.setAnimationEndListener(() -> ended[0] = true);
        navigation.creatAnimation(straight);
        navigation.play();
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(ended[0]);
        // The end x of 5 shows on the parent element's anchor, while the walker's own rotation
        // carries the heading.
        assertEquals(5f, element.getAnchorNode().getLocalPosition().x, 1e-4f);
        // A w of cos 45 degrees is a 90 degree turn, which the test expects for a run along +x.
        assertEquals(Math.cos(Math.toRadians(45)), Math.abs(walker.getAnchorNode().getLocalRotation().w), 1e-4);

        // Round a corner after a long segment, the navigation goes on to its end, reported once.
        ARAnimationParameter corner = new ARAnimationParameter();
        corner.setStartPosition(new Point3D(0, 0, 0));
        corner.addWayPoint(new Point3D(20, 0, 0));
        corner.setEndPosition(new Point3D(20, 20, 0));
        corner.setDuration(1000L);
        corner.setRepeatCount(0);
        NavigationAnimation turning = new NavigationAnimation(walker);
        int[] ends = {0};
        turning.setAnimationEndListener(() -> ends[0]++);
        turning.creatAnimation(corner);
        turning.play();
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // There is exactly one end callback, although the path has two segments.
        assertEquals(1, ends[0]);
        // The end point's y of 20 shows as z -20 on the node, so the second path coordinate maps
        // to negative z.
        assertEquals(-20f, element.getAnchorNode().getLocalPosition().z, 1e-4f);
        assertEquals(1, corner.getWayPoints().size());
        // Run off its line by a corner taken too fast, it stops and reports its end once.
        corner.setDuration(50L);
        NavigationAnimation hasty = new NavigationAnimation(walker);
        hasty.setAnimationEndListener(() -> ends[0]++);
        hasty.creatAnimation(corner);
        hasty.play();
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The count goes from 1 to 2, so the hasty run adds exactly one end report.
        assertEquals(2, ends[0]);

        // Groups made together keep their own ids.
        assertTrue(ARAnimationManager.getInstance().addAnimationGroup("a").getId()
                != ARAnimationManager.getInstance().addAnimationGroup("b").getId());

        // A path move with no repeats runs once, built twice from one parameter; one without end
        // stops when stopped.
        int[] runs = {0, 0};
        // runs[0] counts start callbacks and runs[1] counts end callbacks, so a double run or a
        // missing end each show separately.
        ARAnimationTranslation2.TranslationUpdateListener counter = new ARAnimationTranslation2.TranslationUpdateListener() {
            public void onTranslationStart(Animator animator) { runs[0]++; }
            public void onUpdateSegment(Animator section, int index, List<Vector3> points) { }
            public void onTranslationEnd(Animator animator) { runs[1]++; }
        };
        ARAnimationTranslation2 once = new ARAnimationTranslation2(element);
        once.setTranslationUpdateListener(counter);
        once.creatAnimation(path);
        // The second build must neither add to the parameter's way points, checked right after,
        // nor make the move run twice.
        once.creatAnimation(path);
        assertEquals(1, path.getWayPoints().size());
        once.play();
        // 80 frames make 1600 ms, well past the 1000 ms path, so a second run would show in the
        // counters.
        for (int frame = 0; frame < 80; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, runs[0]);
        assertEquals(1, runs[1]);
        // Unlike path, this parameter sets no repeat count, so the move keeps going until it is
        // stopped.
        ARAnimationParameter forever = new ARAnimationParameter();
        forever.setStartPosition(new Point3D(0, 0, 0));
        forever.setEndPosition(new Point3D(1, 0, 0));
        forever.setDuration(100L);
        ARAnimationTranslation2 looping = new ARAnimationTranslation2(element);
        looping.setTranslationUpdateListener(counter);
        looping.creatAnimation(forever);
        looping.play();
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        looping.stop();
        // This takes the start count at the moment of the stop; the 20 frames that follow must add
        // none.
        int started = runs[0];
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(started, runs[0]);
    }

    @Test
    public void anEditedGltfLoadsAndOnlyAnAnimatedModelAnimates() throws Exception {
        File file = new File(activity.getFilesDir(), "animated.gltf");
        // A minimal glTF with one animation whose sampler reads accessor 0, which carries a max of
        // 2.5, and output accessor 1.
        Files.write(file.toPath(), ("{\"asset\":{\"version\":\"2.0\"},\"animations\":[{\"channels\":[],"
                + "\"samplers\":[{\"input\":0,\"output\":1}]}],\"accessors\":[{\"max\":[2.5]},{}]}")
                .getBytes(StandardCharsets.UTF_8));
        Gltf gltf = new Gltf(file.getAbsolutePath());
        // The edited asset is saved back to the same file before the model loads it.
        gltf.setAsset(new Asset("edited", "2.0"));
        gltf.save();
        ARGltfElement model = new ARGltfElement(activity);
        model.setParentNode(view);
        model.loadModel(gltf);
        // A renderable instance on the anchor node shows that the model loaded.
        assertNotNull(model.getAnchorNode().getRenderableInstance());
        ARAnimationModel animation = new ARAnimationModel(model);
        // The single animation in the file gives an animation data size of 1.
        assertEquals(1, animation.getAnimationDataSize());
        animation.creatAnimation(0, null);
        ARGltfElement fromResource = new ARGltfElement(activity);
        fromResource.setParentNode(view);
        // A raw resource loads too, and reLoadModel then runs on it without throwing.
        fromResource.loadModel(R.raw.supermap_key_video_material);
        fromResource.reLoadModel();

        // The file is overwritten with only an asset and no animations, then loaded through a file
        // URL.
        Files.write(file.toPath(), "{\"asset\":{\"version\":\"2.0\"}}".getBytes(StandardCharsets.UTF_8));
        ARGltfElement still = new ARGltfElement(activity);
        still.setParentNode(view);
        still.loadModel("file://" + file.getAbsolutePath());
        try {
            new ARAnimationModel(still).creatAnimation(0, null);
            // The NullPointerException handler does not catch this AssertionError, so the test
            // fails if creating animation 0 does not throw.
            throw new AssertionError("no animation to play");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void particlesAreSpreadWithinTheirDiffusivityAndKeepTheViewType() {
        ARParticleElement particles = new ARParticleElement(activity);
        particles.setParentNode(view);
        particles.setDiffusivityX(1);
        particles.setDiffusivityY(2);
        // Each axis has its own bound, 1 on x, 2 on y and 0.5 on z, and Gaussian spreading is off.
        particles.setDiffusivityZ(0.5f);
        particles.setGaussian(false);
        particles.loadView(R.layout.ar_video_key_1920x1080);
        particles.init(10);
        // init(10) must leave nine children under the particle element, each loaded from the same
        // layout.
        assertEquals(9, particles.getChildCount());
        for (AREffectElement particle : particles.getAllChilds()) {
            assertEquals(ElementType.ARVIEW, particle.getElementType());
            assertNotNull(particle.getAnchorNode().getRenderableInstance());
            // Local positions are checked against the bounds, so the spread is measured from the
            // particle element's own origin.
            Point3D local = PointConvertTool.convertToPoint3D(particle.getAnchorNode().getLocalPosition());
            assertTrue(Math.abs(local.x) <= 1 && Math.abs(local.y) <= 2 && Math.abs(local.z) <= 0.5f);
        }
    }

    @Test
    public void videoElementPlaysItsSourceOntoTheNode() {
        String path = "file:///sdcard/clip.mp4";
        // The shadow player is told this source lasts 5000 ms with no preparation delay, so it
        // prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ARVideoElement video = new ARVideoElement(activity);
        video.setParentNode(view);
        video.setScaleFactor(new float[]{2, 2, 2});
        video.loadModel(path);
        // The anchor node's first child carries the video and takes the scale factor of 2.
        assertEquals(2f, video.getAnchorNode().getChildren().get(0).getWorldScale().x, 1e-4f);
        // Loading alone is enough to start playback.
        assertTrue(video.getMediaPlayer().isPlaying());
        video.pause();
        assertTrue(!video.getMediaPlayer().isPlaying());
        video.start();
        assertTrue(video.getMediaPlayer().isPlaying());
        // The video renderable casts no shadow.
        assertEquals(Boolean.FALSE, video.getVideoRenderable().isShadowCaster());
        // EMULATE makes the shadow player treat calls in a wrong state as a device would, so start
        // after stop only plays if the element prepares the player again.
        shadowOf(video.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        video.stop();
        video.start();
        assertTrue(video.getMediaPlayer().isPlaying());
        // Loaded again, the first player is released and its node replaced.
        MediaPlayer first = video.getMediaPlayer();
        video.loadModel(path);
        // END is the released state in the shadow player's state machine.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(1, video.getAnchorNode().getChildren().size());
        // Outlining the video leaves its own collision box as it is.
        float width = ((Box) video.getVideoRenderable().getCollisionShape()).getSize().x;
        ExShapeGenerator.getInstance().generateCircumscribedCube(video, new Color(1, 0, 0));
        // The comparison has zero tolerance, so generating the outline must leave the video's own
        // collision box unchanged.
        assertEquals(width, ((Box) video.getVideoRenderable().getCollisionShape()).getSize().x, 0f);
    }
}
