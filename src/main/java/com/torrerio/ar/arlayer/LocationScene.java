/*
 * Runs the geo-to-AR placement loop. A Handler-driven runnable sets needsUpdate every
 * refreshInterval milliseconds, and update(frame) feeds processFrame. processFrame refreshes the
 * compass and camera on every frame, but rebuilds anchors only when needsUpdate is set and either
 * the location is not yet ready or forceRefresh is on. A rebuild re-anchors anchored objects
 * within their visible distance, turns each to face its neighbour, and then re-anchors every
 * rendered object through placeObjects. LocationProvider pushes the current location in through
 * setCurrentLocation, and updateObjectVisibility and orientRenderedObjects rely on the camera that
 * processFrame last stored.
 */
package com.torrerio.ar.arlayer;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;

import com.google.ar.core.Anchor;
import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.torrerio.data.Point2D;

import java.util.ArrayList;

/**
 * Places LocationObjects in the ARCore scene from their longitude and latitude relative to the
 * current location, through the compass helper's rotation. anchoredObjects are then aligned to
 * their neighbours. Both lists are rebuilt only when a refresh is due.
 */
class LocationScene {

    public Activity activity;
    /**
     * Placed by processFrame's own loop; updateObjectVisibility also assumes each one has a
     * locationNode.
     */
    public ArrayList<LocationObject> anchoredObjects = new ArrayList<>();
    /**
     * Placed by placeObjects, which also gives each node a tap listener and the objectsEnabled
     * setting.
     */
    public ArrayList<LocationObject> renderedObjects = new ArrayList<>();
    public ArrayList<LocationObject> pendingObjects = new ArrayList<>();
    public ArSceneView sceneView;
    public LocationProvider locationProvider;
    public OrientationProvider orientationProvider;
    /**
     * Milliseconds between refresh requests from refreshRunnable.
     */
    private int refreshInterval = 200;
    private int maxRange = 10000000;
    private boolean pendingReset = false;
    private boolean ready = false;
    /**
     * Upper bound on placement distance; Float.MAX_VALUE leaves distances unclamped.
     */
    private float maxDistance = Float.MAX_VALUE;
    /**
     * Degrees added to every bearing before it is turned into a position.
     */
    private int northOffset = 0;
    private String tag = "LocationScene";
    /**
     * Raised by refreshRunnable, requestUpdate and setNorthOffset, and cleared by processFrame
     * once it gets past the per-frame state updates.
     */
    private boolean needsUpdate = true;
    private boolean debugFlag = false;
    private boolean locationUpdatesEnabled = false;

    /**
     * While this is true, processFrame skips rebuilds unless forceRefresh is set, and
     * LocationProvider stops passing new fixes in.
     */
    public void setLocationReady(boolean locationReady) {
        this.locationReady = locationReady;
    }

    boolean isLocationReady() {
        return locationReady;
    }

    private boolean locationReady = false;
    private Node baseNode = null;
    private TransformableNode transformableNode = null;
    private boolean active = false;
    private Session session;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * scene.
     */
    private Handler handler = new Handler();
    private DisplayRotationHelper displayRotationHelper;
    private CompassHelper compassHelper;

    /**
     * The session read here may still be null; processFrame reads it again on every frame.
     * startRefresh runs first, so needsUpdate is set and the next request is already posted before
     * the providers exist.
     */
    public LocationScene(Activity activity, ArSceneView sceneView) {
        this.activity = activity;
        this.session = sceneView.getSession();
        this.sceneView = sceneView;
        startRefresh();
        this.locationProvider = new LocationProvider(this.activity, this);
        this.orientationProvider = new OrientationProvider(this.activity);
        // Orientation updates start here, while location updates wait for onResume.
        this.orientationProvider.start();
        this.baseNode = createBaseNode();
        this.displayRotationHelper = new DisplayRotationHelper(this.activity);
        this.compassHelper = new CompassHelper(this.activity, displayRotationHelper);
    }

    private Node createBaseNode() {
        baseNode = new Node();
        baseNode.setParent(sceneView.getScene());
        return baseNode;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Restarting also sets needsUpdate at once, because the runnable runs immediately.
     */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        stopRefresh();
        startRefresh();
    }

    /**
     * Anchors are detached and nodes disabled rather than removed from the scene, and locationNode
     * is nulled so a later placement starts from nothing.
     */
    public void clearObjects() {
        for (LocationObject object : anchoredObjects) {
            if (object.locationNode != null) {
                object.locationNode.getAnchor().detach();
                object.locationNode.setEnabled(false);
                object.locationNode = null;
            }
        }
        anchoredObjects.clear();
        for (LocationObject object : renderedObjects) {
            if (object.locationNode != null) {
                object.locationNode.getAnchor().detach();
                object.locationNode.setEnabled(false);
                object.locationNode = null;
            }
        }
        renderedObjects.clear();
    }

    /**
     * Camera and compass state used elsewhere in this class is refreshed through this call.
     */
    public void update(Frame frame) {
        processFrame(frame);

    }

    private boolean objectsEnabled = true;

    /**
     * Every rendered object must already have a locationNode, i.e. placeObjects has run since it
     * was added. The nodes that later refreshes make keep the setting.
     */
    public void setObjectsEnabled(boolean enabled) {
        objectsEnabled = enabled;
        for (int i = 0; i < renderedObjects.size(); i++) {
            renderedObjects.get(i).locationNode.setEnabled(enabled);

        }
    }

    /**
     * Time of the last visibility pass; a pass runs only once strictly more than 1000 ms have gone
     * by since it.
     */
    long lastCheckTime = System.currentTimeMillis();
    long currentTime = System.currentTimeMillis();

    public void updateObjectVisibility() {
        // Does nothing until locationReady is set; it also needs camera from an earlier
        // processFrame and a locationNode on every anchored object.
        if (!this.locationReady)
            return;

        float[] transform = camera.getPose().getTranslation();
        currentTime = System.currentTimeMillis();
        final int size = anchoredObjects.size();
        if (currentTime - lastCheckTime > 1000) {
            for (int i = 0; i < size; i++) {
                // do distance check
                Vector3 objectPosition = anchoredObjects.get(i).locationNode.getWorldPosition();
                // Horizontal distance in world units, ignoring height; an object at x 3, z 4 with
                // the camera at the origin is 5 away.
                double distance = Math.sqrt(Math.pow((objectPosition.x - transform[0]), 2) + Math.pow((objectPosition.z - transform[2]), 2));
                anchoredObjects.get(i).inRange = distance < maxObjectDistance;

                // nearby checks
                anchoredObjects.get(i).nearby = i < size - 1 && distance < 1;
                // set visibility
                if (!anchoredObjects.get(i).nearby && anchoredObjects.get(i).inRange)
                    anchoredObjects.get(i).locationNode.setEnabled(true);
                else
                    anchoredObjects.get(i).locationNode.setEnabled(false);
            }
            lastCheckTime = currentTime;
        }
    }

    /**
     * The next frame passes the needsUpdate check, but a rebuild still needs locationReady false
     * or forceRefresh.
     */
    public void requestUpdate() {
        this.needsUpdate = true;
    }

    /**
     * Y offset of rendered objects in placeObjects, applied before the compass rotation.
     */
    public float groundHeight = -1.2f;
    /**
     * processFrame records the camera's display-oriented height on the first refresh and keeps the
     * later difference in cameraYOffset.
     */
    private float initialCameraY = 0f;
    private float cameraYOffset = 0f;
    private boolean initialHeightSet = false;

    public Point2D origin = new Point2D();
    public Point2D defaultLocation = new Point2D(116.51221, 39.991883);
    private boolean poseInitialized = false;
    private Pose lastPose = null;
    private Camera camera = null;

    /**
     * camera is null until the first processFrame, so earlier calls leave lastPose unchanged.
     */
    public void updatePose() {
        if (camera != null)
            lastPose = camera.getPose();
    }

    /**
     * x holds longitude and y holds latitude, matching what LocationProvider passes in; it stays
     * (0, 0) until a fix arrives.
     */
    private Point2D currentLocation = new Point2D(0, 0);

    public void setCurrentLocation(Point2D currentLocation) {
        this.currentLocation = currentLocation;
        updatePose();
    }

    public Point2D getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Threshold for inRange in updateObjectVisibility, compared with the horizontal world
     * distance.
     */
    private double maxObjectDistance = Integer.MAX_VALUE;

    public void setMaxObjectDistance(double dis) {
        maxObjectDistance = dis;
    }

    private double scaleFactor = 1.0;

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Told the objectId of a tapped rendered object.
     */
    private LocationScene.OnARObjectSelectListener selectListener = null;

    public void setOnARObjectSelectListener(LocationScene.OnARObjectSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnARObjectSelectListener {
        void OnARObjectSelect(long objectId);
    }

    /**
     * Forces one rebuild even when locationReady is set; processFrame clears it at the end of that
     * rebuild.
     */
    public boolean forceRefresh = false;
    public boolean showDebug = false;
    /**
     * Applies only to anchored objects, choosing distance3D over planarDistance.
     */
    private boolean useHaversine = false;

    public void setUseHaversine(boolean value) {
        this.useHaversine = value;
    }

    float headingOffset = 0f;

    private void processFrame(Frame frame) {
        // The view may have been given its session only after this scene was made.
        session = sceneView.getSession();
        // The compass helper is updated before its rotation is read during placement in this same
        // frame.
        compassHelper.onUpdate(frame);
        // camera is refreshed on every frame, even when no rebuild follows, so visibility and
        // orientation passes see the current pose.
        camera = frame.getCamera();
        if (!poseInitialized) {
            lastPose = camera.getPose();
            poseInitialized = true;
        }


        if (!needsUpdate)
            return;

        // The first refresh fixes the reference height; later refreshes store the change from it.
        if (!initialHeightSet) {
            initialCameraY = frame.getCamera().getDisplayOrientedPose().ty();
            initialHeightSet = true;
        } else {
            cameraYOffset = frame.getCamera().getDisplayOrientedPose().ty() - initialCameraY;
        }


        // Cleared before the locationReady check, so a request that finds the location ready is
        // used up without a rebuild.
        needsUpdate = false;
        if (this.locationReady && !forceRefresh)
            return;

        // anchored objects
        for (int i = 0; i < anchoredObjects.size(); i++) {
            try {
                LocationObject locationObject = anchoredObjects.get(i);
                double distance = 0;
                if (useHaversine) {
                    // With both elevations set to 0, this is the ground distance in meters.
                    distance = GeoMath.distance3D(locationObject.latitude, getCurrentLocation().getY(), locationObject.longitude, getCurrentLocation().getX(), 0, 0);
                } else {
                    // planarDistance works here on the raw latitude and longitude differences, in
                    // the units of those inputs.
                    distance = GeoMath.planarDistance(locationObject.latitude, getCurrentLocation().getY(), locationObject.longitude, getCurrentLocation().getX(), 0, 0);
                }
                // Objects beyond their visible distance keep whatever anchor they had, since
                // detaching happens only further down.
                if (distance > locationObject.getMaxVisibleDistance()) {
                    continue;
                }
                float bearing = GeoMath.bearing(getCurrentLocation().getY(), getCurrentLocation().getX(), locationObject.latitude, locationObject.longitude);
                // The heading is from north, as in placeObjects; the compass helper's rotation below
                // turns it into the session. Adding 360 before the modulo keeps results in [0, 360).
                // For example, bearing -30 and offset 0 give 330.
                double heading = Math.floor((bearing + northOffset + 360.0f) % 360.0f);

                double clampedDistance = Math.min(distance, maxDistance);
                // The distance is negated so heading 0 lands north. With distance 10: heading 0
                // gives x = -10, z = 0, which becomes Z -10 below, before the compass rotation.
                // Heading 90 gives X +10.
                clampedDistance = -clampedDistance;
                // rotate around the y axis by heading
                double sin = Math.sin(Math.toRadians(heading));
                double cos = Math.cos(Math.toRadians(heading));
                float x = (float) (clampedDistance * cos);
                float z = (float) -(clampedDistance * sin);
                // Detaching the old anchor first leaves each object with at most one anchor.
                if (locationObject.locationNode != null && locationObject.locationNode.getAnchor() != null) {
                    locationObject.locationNode.getAnchor().detach();
                    locationObject.locationNode.setAnchor(null);
                    locationObject.locationNode.setEnabled(false);
                    locationObject.locationNode = null;
                }
                // Pose X takes z and Pose Z takes x; y is fixed at -2 relative to the object's
                // height.
                Pose pose = Pose.makeTranslation(z, -2f, x);
                // Uses the camera's x and z, but the object's height instead of the camera's y.
                Pose phoneTrans = Pose.makeTranslation(frame.getCamera().getPose().getTranslation()[0], (float) locationObject.height, frame.getCamera().getPose().getTranslation()[2]);
                // As in placeObjects, the anchor gets only the composed position, with no
                // rotation.
                Anchor anchor = session.createAnchor(phoneTrans.compose(compassHelper.rotateXToEastPose()).compose(pose).extractTranslation());
                locationObject.locationNode = new LocationAnchorNode(anchor, locationObject, this);
                locationObject.locationNode.setParent(sceneView.getScene());
                // The object's render node moves under the new anchor node.
                locationObject.locationNode.addChild(anchoredObjects.get(i).renderNode);
                if (locationObject.getListener() != null) {
                    locationObject.locationNode.setListener(locationObject.getListener());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs after every anchored node is rebuilt, so each one faces its neighbour's new
        // position.
        alignAnchoredObjects();
        // draw objects
        placeObjects(frame);
        forceRefresh = false;
        System.gc();
    }

    /**
     * Needs camera from an earlier processFrame. Each render node is turned about the vertical so
     * its forward axis points along the horizontal line from the camera to the node. Errors for
     * one object are printed and that object is skipped.
     */
    public void orientRenderedObjects() {
        for (int i = 0; i < renderedObjects.size(); i++) {
            try {
                Vector3 nodePosition = renderedObjects.get(i).locationNode.getWorldPosition();
                Vector3 cameraPosition = new Vector3(camera.getPose().getTranslation()[0], camera.getPose().getTranslation()[1], camera.getPose().getTranslation()[2]);
                nodePosition.y = 0;
                cameraPosition.y = 0;
                Vector3 direction = Vector3.subtract(nodePosition, cameraPosition).normalized();
                Quaternion lookRotation = Quaternion.lookRotation(direction, Vector3.up());
                renderedObjects.get(i).renderNode.setWorldRotation(lookRotation);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean initialized = true;

    /**
     * Unlike anchored objects, this ignores useHaversine. It always uses distance3D, with
     * groundHeight as y.
     */
    private void placeObjects(Frame frame) {
        for (int i = 0; i < renderedObjects.size(); i++) {
            try {
                LocationObject locationObject = renderedObjects.get(i);
                double distance = GeoMath.distance3D(locationObject.latitude, getCurrentLocation().getY(), locationObject.longitude, getCurrentLocation().getX(), 0, 0);
                float bearing = GeoMath.bearing(getCurrentLocation().getY(), getCurrentLocation().getX(), locationObject.latitude, locationObject.longitude);
                // quiet is false by default, so this prints on each placement until
                // setVerbose(false) is called.
                if (!quiet) {
                    System.out.println("sansteve::come in magnifield");
                }
                // Unlike the anchored path, the heading is not floored; a bearing of -45.5 with
                // offset 0 gives 314.5.
                double heading = bearing + northOffset + 360.0f;
                heading = heading % 360.0f;

                // Clamped and negated in one step, as in processFrame.
                double clampedDistance = -Math.min(distance, maxDistance);
                // rotate around the y axis by heading
                double sin = Math.sin(Math.toRadians(heading));
                double cos = Math.cos(Math.toRadians(heading));
                float x = (float) (clampedDistance * cos);
                float z = (float) -(clampedDistance * sin);
                if (locationObject.locationNode != null && locationObject.locationNode.getAnchor() != null) {
                    locationObject.locationNode.getAnchor().detach();
                    locationObject.locationNode.setAnchor(null);
                    locationObject.locationNode.setEnabled(false);
                    locationObject.locationNode = null;
                }

                Pose objectPose = Pose.makeTranslation(z, groundHeight, x);
                // Camera x and z with the object's height, so the camera's own y is not used.
                Pose phoneAtOrigin = Pose.makeTranslation(frame.getCamera().getPose().tx(), (float) locationObject.height, frame.getCamera().getPose().tz());


                // Read after compassHelper.onUpdate in this frame's processFrame.
                Pose rotatePose = compassHelper.rotateXToEastPose();


                // rotatePose turns the object offset, which is then added to the camera position.
                // extractTranslation keeps only the resulting position, so the anchor itself
                // carries no rotation.
                Anchor anchor = session.createAnchor(phoneAtOrigin.extractTranslation().compose(rotatePose).compose(objectPose).extractTranslation());

                locationObject.locationNode = new LocationAnchorNode(anchor, locationObject, this);
                locationObject.locationNode.setParent(this.sceneView.getScene());
                // New nodes follow the last setObjectsEnabled call.
                locationObject.locationNode.setEnabled(objectsEnabled);
                locationObject.locationNode.addChild(renderedObjects.get(i).renderNode);

                // The parent's render node is moved under this anchor node, with the parent's
                // latitude, height and longitude used as local x, y and z, and it starts hidden
                // until a tap.
                if (locationObject.hasParent) {
                    locationObject.getParent().renderNode.setParent(locationObject.locationNode);
                    locationObject.getParent().renderNode.setLocalPosition(new Vector3((float) locationObject.getParent().latitude, (float) locationObject.getParent().height, (float) locationObject.getParent().longitude));
                    locationObject.getParent().renderNode.setEnabled(false);
                }


                // Each tap reports this object's id and flips the parent's visibility, if it has a
                // parent.
                locationObject.locationNode.setOnTapListener(new Node.OnTapListener() {
                    @Override
                    public void onTap(HitTestResult hitTestResult, MotionEvent motionEvent) {
                        System.out.println("come in onTap:");
                        if (selectListener != null) {
                            selectListener.OnARObjectSelect(locationObject.getObjectId());
                        }
                        if (locationObject.hasParent) {
                            if (locationObject.getParent().renderNode.isEnabled()) {
                                locationObject.getParent().renderNode.setEnabled(false);
                            } else {
                                locationObject.getParent().renderNode.setEnabled(true);
                            }
                        }
                    }
                });
                if (locationObject.getListener() != null) {
                    locationObject.locationNode.setListener(locationObject.getListener());
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Set only through setVerbose; false means placeObjects prints.
     */
    private boolean quiet = false;

    private boolean placed = false;

    /**
     * Turns each anchored render node to face along the horizontal line from the next object to
     * it, then yaws it by -90 degrees; the last object is left as it was. With fewer than two
     * objects the loop does nothing, and an object without a locationNode makes that step fail and
     * be skipped.
     */
    private void alignAnchoredObjects() {
        for (int i = 0; i < anchoredObjects.size() - 1; i++) {
            try {
                Vector3 nodePosition = anchoredObjects.get(i).locationNode.getWorldPosition();
                Vector3 nextNodePosition = anchoredObjects.get(i + 1).locationNode.getWorldPosition();
                nodePosition.y = 0;
                nextNodePosition.y = 0;
                Vector3 direction = Vector3.subtract(nodePosition, nextNodePosition).normalized();
                Quaternion lookRotation = Quaternion.lookRotation(direction, Vector3.up());
                Quaternion yaw = Quaternion.eulerAngles(new Vector3(0, -90, 0));
                lookRotation = Quaternion.multiply(lookRotation, yaw);
                anchoredObjects.get(i).renderNode.setWorldRotation(lookRotation);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    private boolean paused = false;

    private Renderable renderable = null;

    private Node cameraNode = null;

    public float eyeHeight = -1.6f;

    Node rootNode = null;


    public int getNorthOffset() {
        return northOffset;
    }

    /**
     * Also raises needsUpdate, though a rebuild still needs locationReady false or forceRefresh.
     */
    public void setNorthOffset(int northOffset) {
        this.northOffset = northOffset;
        needsUpdate = true;
    }

    public void setMagneticAdjustment(float value) {
        compassHelper.setMagneticAdjustMent(value);
    }

    /**
     * quiet is the inverse, so passing true enables the prints in placeObjects.
     */
    void setVerbose(boolean on) {
        quiet = !on;
    }

    /**
     * LocationProvider.start returns at once when it has already started, so repeated resumes do
     * not register twice.
     */
    public void onResume() {
        displayRotationHelper.onResume();
        compassHelper.onResume();
        orientationProvider.start();
        locationProvider.start();
    }

    /**
     * Stops the helpers and removes location updates; the refresh runnable keeps posting until
     * stopRefresh is called.
     */
    public void onPause() {
        compassHelper.onPause();
        displayRotationHelper.onPause();
        orientationProvider.stop();
        locationProvider.stop();

    }

    /**
     * Each run raises needsUpdate and posts itself again, so the chain repeats every
     * refreshInterval ms until stopRefresh removes the pending post.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            needsUpdate = true;
            handler.postDelayed(refreshRunnable, refreshInterval);
        }
    };

    /**
     * The first run happens right away on the calling thread; later runs come through handler.
     */
    void startRefresh() {
        refreshRunnable.run();
    }

    /**
     * Removes the pending post, which ends the chain.
     */
    void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }
}
