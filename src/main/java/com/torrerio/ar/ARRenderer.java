/*
 * Renders augmented-reality objects with OpenGL ES 1.x on a GLSurfaceView, turning the
 * accelerometer and magnetometer vectors stored by onSensorChanged into a rotation matrix in
 * onDrawFrame. Each frame walks the World's object lists, places geo objects relative to the
 * world's position in scene units, draws them, and records their projected screen centres sorted
 * by screen Y. When the scene is flagged ready and more than 200 ms have passed, a Handler message
 * rebuilds Android button labels from those positions, pushing overlapping ones upward. Textures
 * are created on the GL thread and kept in a static cache keyed by image URI, with copies handed
 * to objects. Bitmaps that arrive later are queued and applied at the start of the next frame, and
 * plugins get setup, pause, radius, texture and per-object draw callbacks.
 */
package com.torrerio.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrerio.data.Point2D;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapControl;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as the GL renderer, the filtered sensor listener and the bitmap-cache listener at once, so
 * sensor input, late bitmaps and frame drawing all meet in the fields below.
 */
class ARRenderer implements GLSurfaceView.Renderer, ArSensorListener, BitmapCache.OnExternalBitmapLoadedCacheListener {
    /**
     * Together with a non-null map, gates the camera update and map sync in onDrawFrame.
     */
    private boolean renderEnabled;
    Handler uiHandler;

    public static boolean debugEnabled = false;
    public static float defaultRange = 400.0f;
    public static boolean labelsEnabled = false;
    public static int drawCount = 0;

    /**
     * Static, so it is shared by every renderer instance. It is cleared in onSurfaceCreated
     * because texture names from a previous GL context are no longer valid.
     */
    private static HashMap<String, GLTexture> textureCache = new HashMap<>();
    /**
     * Objects whose texture could not be built because their bitmap was absent, grouped by image
     * URI until applyTextureToObjects gives them one.
     */
    private static PendingObjectMap<ArObject> pendingObjects = new PendingObjectMap<>();
    /**
     * Filled by onExternalBitmapLoaded and drained, then cleared, at the start of onDrawFrame,
     * where a GL context is current.
     */
    private static ArrayList<PendingBitmap> pendingBitmaps = new ArrayList<>();
    private static final float[] inclinationMatrix = new float[16];
    private static Point2D referencePoint = null;

    private boolean sensorPaused;
    private GLSurfaceView glSurfaceView = null;
    /**
     * Replaced by reference with the listener's filtered array on each accelerometer event, not
     * copied.
     */
    private float[] gravityVector = new float[3];
    private float[] magneticVector = new float[3];
    /**
     * 4x4 so it can be multiplied straight onto the modelview with glMultMatrixf after remapping.
     */
    private float[] rotationMatrix = new float[16];
    private float[] remappedMatrix = new float[16];
    /**
     * Its modelMatrix and projectionMatrix feed screen projection, touch unprojection and the map.
     */
    public Camera2 camera = new Camera2();
    private int viewWidth;
    private int viewHeight;
    /**
     * Objects closer than this many meters are drawn even when their GL object declines to draw.
     */
    private float visibleDistance;
    /**
     * Divisor from meters to scene units in updateGeoObjectPosition and the diagonal of the
     * per-frame scale matrix. setScale rejects values at or below zero, so the division never sees
     * zero.
     */
    private float scale;
    private float cameraZ;
    private World world;
    /**
     * Lifecycle loops iterate under pluginLock; the per-frame loops iterate without it and catch
     * ConcurrentModificationException instead.
     */
    protected List<ArPlugin> plugins;
    protected Object pluginLock = new Object();
    /**
     * When set, onDrawFrame clears it and hands a capture of the finished frame to
     * snapshotCallback, if one is set.
     */
    private boolean snapshotRequested;
    private GLSnapshotCallback snapshotCallback;
    private int screenRotation;
    /**
     * Stays at the origin; it is the point faceToCamera turns objects toward and is subtracted
     * from unprojected touch points.
     */
    private Point3D cameraPosition;
    /**
     * Set by setWorld so the next frame uploads every list and object texture once.
     */
    private boolean textureReloadNeeded;
    private boolean sensorEnabled;
    private boolean fpsEnabled = false;
    private long fpsStartTime = System.currentTimeMillis();
    private float frameCount = 0.0f;
    private FpsUpdatable fpsListener;
    /**
     * Both radii hold half of the meters passed to their setters; the getters double them back, so
     * setMaxRadius(400) stores 200 and getMaxRadius returns 400. Zero turns that clamp off.
     */
    private float maxRadius;
    private float minRadius;
    /**
     * Pool of float[4] scratch arrays reused by projection and unprojection to avoid allocating
     * per call.
     */
    private Queue<float[]> unprojectedPoints;
    private OnArObjectRenderedListener renderedListener;
    /**
     * Objects actually drawn in the current frame; cleared before each draw pass and handed to the
     * rendered listener.
     */
    private List<ArObject> renderedObjects;
    private boolean screenPositionEnabled;
    private boolean npotSupported;
    private Context context;
    /**
     * These three are parallel lists, ordered by descending screen Y, that drawObjectList refills
     * and updateLabels reads on the Handler's thread.
     */
    private ArrayList<Float> screenXs;
    private ArrayList<Float> screenYs;
    private ArrayList<String> objectNames;
    /**
     * Every non-null object passed to drawObject this frame, whether or not it passed the range
     * test.
     */
    private ArrayList<ArObject> drawnObjects;
    RelativeLayout labelContainer;
    public ArrayList<String> extraLabels;
    public ArrayList<Double> distances;
    public ArrayList<Double> altitudes;
    /**
     * Rectangles that hasOverlappingLabel tests against; replaced wholesale by setLabelRects.
     */
    ArrayList<Rect> labelRects;
    private Point2D userLocation;
    boolean sceneReady;
    boolean previewReady;
    private float[] projectedX;
    private float[] projectedY;
    private ArrayList<Float> gridXs;
    private ArrayList<Float> gridYs;
    private float[] cornerX;
    private float[] cornerY;
    private float[] cornerZ;
    private float[] matrixA;
    private float[] matrixB;
    private float[] matrixC;
    private float[] matrixD;
    private float[] matrixE;
    private ArrayList<Float> depthsA;
    private ArrayList<Float> depthsB;
    private ArrayList<Float> depthsC;
    private float[] matrixF;
    private float[] matrixG;
    private ArrayList<Float> depthsD;
    private float[] matrixH;
    private float[] matrixI;
    private float[] matrixJ;
    private float[] matrixK;
    private float[] cubeVertices;
    private byte[] cubeIndices;
    private float[] boxVertices;
    private byte[] boxIndices;
    private FrustumHelper frustumHelper;
    private BitmapHelper bitmapHelper;
    private BufferHelper bufferHelper;

    /**
     * titleButtons, subTextButtons and labelLayouts are parallel lists, one entry per label,
     * removed and rebuilt on each updateLabels call.
     */
    private ArrayList<Button> cachedTitleButtons = new ArrayList<>();
    private ArrayList<Button> cachedSubTextButtons = new ArrayList<>();
    private ArrayList<Float> labelWidths = new ArrayList<>();
    private ArrayList<Integer> labelXs = new ArrayList<>();
    private ArrayList<Integer> labelYs = new ArrayList<>();
    private ArrayList<Button> titleButtons = new ArrayList<>();
    private ArrayList<Button> subTextButtons = new ArrayList<>();
    private ArrayList<LinearLayout> labelLayouts = new ArrayList<>();

    /**
     * Time of the last posted label update; onDrawFrame posts again only when more than 200 ms
     * have passed.
     */
    long lastFrameTime = System.currentTimeMillis();
    long currentFrameTime = System.currentTimeMillis();
    private Point2D northEastPoint = new Point2D(116.512355, 39.991882);
    private Point2D southEastPoint = new Point2D(116.51235, 39.991758);
    private Point2D southWestPoint = new Point2D(116.512252, 39.991754);
    private Point2D westPoint = new Point2D(116.512251, 39.991804);

    private Map map = null;

    public interface FpsUpdatable {
        void onFpsUpdate(float fps);
    }

    /**
     * Called from onDrawFrame, so it runs on the GL thread with the freshly captured bitmap.
     */
    public interface GLSnapshotCallback {
        void onSnapshotTaken(Bitmap bitmap);
    }

    /**
     * Receives the renderer's own renderedObjects list, not a copy, which is cleared again on the
     * next frame.
     */
    public interface ObjectDrawedListener {
        void objectDrawed(List<ArObject> list);
    }

    /**
     * Pairs a late-loaded bitmap with its URI until the GL thread can upload it.
     */
    class PendingBitmap {
        String imageUri;
        Bitmap bitmap;

        private PendingBitmap() {
        }
    }

    /**
     * Expects a Surface.ROTATION_* constant; onDrawFrame turns it into a roll angle.
     */
    public void setScreenRotation(int rotation) {
        this.screenRotation = rotation;
    }

    /**
     * Holds pluginLock so the plugin list cannot change while each plugin is paused.
     */
    public void pausePlugins() {
        synchronized (this.pluginLock) {
            for (ArPlugin plugin : this.plugins) {
                plugin.onPause();
            }
        }
    }

    public void resumePlugins() {
        synchronized (this.pluginLock) {
            for (ArPlugin plugin : this.plugins) {
                plugin.onResume();
            }
        }
    }

    public void setPaused(boolean paused) {
        this.sensorPaused = paused;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        this.glSurfaceView = view;
    }

    public boolean isPreviewReady() {
        return this.previewReady;
    }

    public boolean isSceneReady() {
        return this.sceneReady;
    }

    /**
     * A null context is ignored and the previous one is kept; updateLabels needs a non-null
     * context.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Leaves the world, map and GL surface view unset; setWorld and setGLSurfaceView must be
     * called before frames and sensor events do useful work.
     */
    public ARRenderer() {
        this.npotSupported = false;
        this.sensorPaused = false;
        this.renderEnabled = false;
        this.context = null;
        this.screenXs = new ArrayList<>();
        this.screenYs = new ArrayList<>();
        this.objectNames = new ArrayList<>();
        this.drawnObjects = new ArrayList<>();
        this.labelContainer = null;
        this.extraLabels = new ArrayList<>();
        this.distances = new ArrayList<>();
        this.altitudes = new ArrayList<>();
        this.labelRects = new ArrayList<>();
        this.userLocation = null;
        this.sceneReady = false;
        this.previewReady = false;
        this.projectedX = null;
        this.projectedY = null;
        this.gridXs = new ArrayList<>();
        this.gridYs = new ArrayList<>();
        this.cornerX = null;
        this.cornerY = null;
        this.cornerZ = null;
        this.matrixA = null;
        this.matrixB = null;
        this.matrixC = null;
        this.matrixD = null;
        this.matrixE = null;
        this.depthsA = new ArrayList<>();
        this.depthsB = new ArrayList<>();
        this.depthsC = new ArrayList<>();
        this.matrixF = null;
        this.matrixG = null;
        this.depthsD = new ArrayList<>();
        this.matrixH = null;
        this.matrixI = null;
        this.matrixJ = null;
        this.matrixK = null;
        // Eight xyz vertices with 36 byte indices, three per triangle, giving twelve triangles
        // over six faces; boxVertices and boxIndices follow the same layout.
        this.cubeVertices = new float[]{116.51213f, 39.991802f, -1.0f, 116.51213f, 39.99182f, -1.0f, 116.512146f, 39.99182f, -1.0f, 116.512146f, 39.991802f, -1.0f, 116.51213f, 39.991802f, -1.0f, 116.51213f, 39.99182f, -1.0f, 116.512146f, 39.99182f, -1.0f, 116.512146f, 39.991802f, -1.0f};
        this.cubeIndices = new byte[]{0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 4, 3, 4, 0, 4, 7, 6, 4, 6, 5, 3, 0, 1, 3, 1, 2};
        this.boxVertices = new float[]{116.511925f, 39.99175f, -1.0f, 116.51201f, 39.99175f, -1.0f, 116.51201f, 39.99167f, -1.0f, 116.511925f, 39.99167f, -1.0f, 116.511925f, 39.99175f, -1.0f, 116.51201f, 39.99175f, -1.0f, 116.51201f, 39.99167f, -1.0f, 116.511925f, 39.99167f, -1.0f};
        this.boxIndices = new byte[]{0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 4, 3, 4, 0, 4, 7, 6, 4, 6, 5, 3, 0, 1, 3, 1, 2};
        this.frustumHelper = new FrustumHelper();
        this.bitmapHelper = new BitmapHelper();
        this.bufferHelper = new BufferHelper();
        // A Handler built without a Looper binds to the looper of the constructing thread, so that
        // thread must have one, and updateLabels with its view changes runs there rather than on
        // the GL thread.
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Same code that scheduleLabelUpdate posts; any other code is ignored.
                    case 65285:
                        ARRenderer.this.updateLabels(ARRenderer.this.userLocation);
                        return;
                    default:
                        return;
                }
            }
        };
        this.visibleDistance = 100.0f;
        this.scale = 2.0f;
        this.textureReloadNeeded = false;
        // Sensors start enabled, so onDrawFrame draws as soon as a surface exists.
        setSensorEnabled(true);
        this.cameraPosition = new Point3D(0.0f, 0.0f, 0.0f);
        this.unprojectedPoints = new ConcurrentLinkedQueue<>();
        this.renderedObjects = new ArrayList<>();
        this.screenPositionEnabled = false;
        this.plugins = new ArrayList<>();
        this.userLocation = new Point2D(116.512255196021d, 39.9918067479341d);
        // The static field is overwritten by every new instance.
        referencePoint = new Point2D(116.512255196021d, 39.9918067479341d);
        this.mapControl = null;
    }

    public void setLabelContainer(RelativeLayout container) {
        this.labelContainer = container;
    }

    // Rebuilds the label views from the last drawn objects, moving overlapping labels upward.
    public void updateLabels(Point2D location) {
        // An empty frame returns before the old views are removed, so the previous labels stay on
        // screen.
        if (this.screenXs.size() == 0 || this.screenYs.size() == 0 || this.objectNames.size() == 0) {
            System.out.println("arControl2 param errr.");
            return;
        }
        // Screen positions are in pixels; dividing by density gives the units layoutLabel
        // multiplies back by the truncated density. With density 2.75 a pixel x of 550 becomes 200
        // here and a left margin of 2 * 200 = 400 there.
        double density = this.context.getResources().getDisplayMetrics().density;
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> xs = new ArrayList<>();
        ArrayList<Integer> ys = new ArrayList<>();
        // Copies the shared lists so the upward shifts below change only the local ys.
        for (int i = 0; i < this.objectNames.size(); i++) {
            names.add(this.objectNames.get(i));
        }
        for (int i = 0; i < this.screenXs.size(); i++) {
            xs.add((int) (this.screenXs.get(i) / density));
        }
        for (int i = 0; i < this.screenYs.size(); i++) {
            ys.add((int) (this.screenYs.get(i) / density));
        }
        System.out.println("------------------------------------");
        System.out.println("PrintScreenY begin.");
        // Each label is an 80 by 50 box at its position; these rects are installed before the
        // overlap pass so it tests unmoved positions.
        ArrayList<Rect> rects = new ArrayList<>();
        for (int i = 0; i < xs.size(); i++) {
            int x = xs.get(i);
            int y = ys.get(i);
            Rect rect = new Rect();
            rect.set(x, y, x + 80, y + 50);
            rects.add(rect);
            System.out.print(" " + y);
        }
        System.out.println("PrintScreenY end.");
        setLabelRects(rects);
        // Labels arrive lowest on screen first, so each later, higher label that overlaps label i
        // is moved up by the gap between its bottom and i's top. With i at y 100 and j at y 120,
        // j's bottom is 170, so it moves up 70 to y 50. labelRects is not updated inside the loop,
        // while rect i uses i's possibly already shifted y.
        for (int i = 0; i < names.size() - 1; i++) {
            Rect rect = createLabelRect(xs.get(i), ys.get(i));
            for (int j = i + 1; j < names.size(); j++) {
                // The range [j, j + 1) checks only label j's original rect.
                if (hasOverlappingLabel(rect, j, j + 1)) {
                    ys.set(j, ys.get(j) - Math.abs(rects.get(j).bottom - rects.get(i).top));
                }
            }
        }
        // Rebuilds rects from the shifted positions so later overlap queries see the moved labels.
        ArrayList<Rect> movedRects = new ArrayList<>();
        for (int i = 0; i < xs.size(); i++) {
            int x = xs.get(i);
            int y = ys.get(i);
            Rect rect = new Rect();
            rect.set(x, y, x + 80, y + 50);
            movedRects.add(rect);
        }
        setLabelRects(movedRects);
        // Removes every view added by the previous call before adding the new set.
        for (int i = 0; i < this.titleButtons.size(); i++) {
            this.labelContainer.removeView(this.titleButtons.get(i));
            this.labelContainer.removeView(this.subTextButtons.get(i));
            this.labelContainer.removeView(this.labelLayouts.get(i));
        }
        this.titleButtons.clear();
        this.subTextButtons.clear();
        this.labelLayouts.clear();
        System.out.println("count222222: " + names.size());
        // Each label gets fresh views; the sub text is the fixed string "257", the title button is
        // tagged with an empty list and no geo position is passed.
        for (int i = 0; i < names.size(); i++) {
            int x = xs.get(i);
            int y = ys.get(i);
            String name = names.get(i);
            Button titleButton = new Button(this.context);
            Button subTextButton = new Button(this.context);
            LinearLayout layout = new LinearLayout(this.context);
            this.titleButtons.add(titleButton);
            this.subTextButtons.add(subTextButton);
            this.labelLayouts.add(layout);
            titleButton.setTag(new ArrayList<>());
            layoutLabel(x, y, (float) density, name, "257", titleButton, subTextButton, layout, null);
        }
    }

    /**
     * A null list is ignored. The previous list object is cleared before being replaced, so any
     * caller still holding it sees it emptied.
     */
    public void setLabelRects(ArrayList<Rect> rects) {
        if (rects == null) {
            return;
        }
        this.labelRects.clear();
        this.labelRects = rects;
    }

    /**
     * Comparisons are inclusive, so rects that only touch count as overlapping: r1.right 80 with
     * r2.left 80 returns true.
     */
    public boolean rectsOverlap(Rect r1, Rect r2) {
        boolean overlap = false;
        if (r1.right >= r2.left && r1.left <= r2.right && r1.bottom >= r2.top && r1.top <= r2.bottom) {
            overlap = true;
        }
        return overlap;
    }

    // True if a label rect in [start, end) other than an identical one overlaps the given rect.
    public boolean hasOverlappingLabel(Rect rect, int start, int end) {
        // Out-of-range bounds return false instead of throwing. With three rects, start 2 and end
        // 3 checks index 2, while start 3 and end 4 returns false.
        if (start > this.labelRects.size() || end > this.labelRects.size()) {
            return false;
        }
        boolean overlaps = false;
        for (int i = start; i < end; i++) {
            Rect currentRect = this.labelRects.get(i);
            boolean sameRect = rect.left == currentRect.left && rect.top == currentRect.top
                    && rect.right == currentRect.right && rect.bottom == currentRect.bottom;
            if (!sameRect && rectsOverlap(currentRect, rect)) {
                overlaps = true;
                break;
            }
        }
        return overlaps;
    }

    /**
     * Posts rather than calls, so the label rebuild runs on the Handler's thread instead of the GL
     * thread that calls this.
     */
    public void scheduleLabelUpdate() {
        Message msg = this.uiHandler.obtainMessage();
        msg.what = 65285;
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Same 80 by 50 box that updateLabels builds inline.
     */
    public Rect createLabelRect(int x, int y) {
        Rect rect = new Rect();
        rect.set(x, y, x + 80, y + 50);
        return rect;
    }

    /**
     * Sizes and margins are the given units times the truncated scale: with scale 3 the title is
     * 240 by 90 px, the sub text 240 by 60 px and the margins 3 * posX and 3 * posY. The sub text
     * is added first, so it sits above the title. Missing views return early; a null container
     * leaves the layout built but not attached.
     */
    public void layoutLabel(final int posX, final int posY, float scale, final String titleText, String subText, Button titleButton, Button subTextButton, LinearLayout layout, Point2D position) {
        if (titleButton == null || subTextButton == null || layout == null) {
            return;
        }
        titleButton.setLayoutParams(new LinearLayout.LayoutParams(((int) scale) * 80, ((int) scale) * 30, 1.0f));
        titleButton.setGravity(Gravity.CENTER_VERTICAL);
        titleButton.setSingleLine(true);
        titleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        titleButton.setGravity(Gravity.CENTER);
        titleButton.setBackgroundColor(Color.parseColor("#d1fdfdfd"));
        titleButton.setTextColor(Color.parseColor("#2ea5e1"));
        titleButton.setText(titleText);
        subTextButton.setLayoutParams(new LinearLayout.LayoutParams(((int) scale) * 80, ((int) scale) * 20, 1.0f));
        subTextButton.setGravity(Gravity.CENTER_VERTICAL);
        subTextButton.setSingleLine(true);
        subTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6.0f);
        subTextButton.setGravity(Gravity.CENTER);
        subTextButton.setBackgroundColor(Color.parseColor("#4F2ea5e1"));
        subTextButton.setTextColor(Color.parseColor("#ffffff"));
        subTextButton.setText(subText);
        RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ll2);
        lp.leftMargin = ((int) scale) * posX;
        lp.topMargin = ((int) scale) * posY;
        layout.setLayoutParams(new RelativeLayout.LayoutParams(lp));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(subTextButton);
        layout.addView(titleButton);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast uses the world's context, so a world must be set by the time a label
                // is tapped.
                Toast.makeText(ARRenderer.this.world.getContext(), "??????: " + titleText + ", ????X: " + posX + " ????Y: " + posY, Toast.LENGTH_LONG).show();
            }
        });
        if (this.labelContainer != null) {
            this.labelContainer.addView(layout);
        }
    }

    /**
     * The world must be non-null. Registering as the bitmap listener routes late bitmaps to
     * onExternalBitmapLoaded, and the reload flag makes the next frame upload every texture for
     * the new world.
     */
    public void setWorld(World world) {
        this.world = world;
        this.world.getBitmapCache().setOnExternalBitmapLoadedCacheListener(this);
        this.textureReloadNeeded = true;
        synchronized (this.pluginLock) {
            for (ArPlugin plugin : this.plugins) {
                plugin.setup(this.world, this);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Must run before any texture upload, since createTexture reads npotSupported to decide
        // whether to rescale.
        checkNpotSupport(gl);
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        // Together with blending, the alpha test discards fully transparent fragments so they do
        // not write depth over objects behind them.
        gl.glAlphaFunc(GL10.GL_NOTEQUAL, 0.0f);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        // Back faces are culled; onDrawFrame sets clockwise winding as front each frame.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // The cache is emptied before reloading so the lookups below do not return names from a
        // lost context; plugin textures load after the world's.
        textureCache.clear();
        Logger.info("ARRenderer", "Loading textures...");
        reloadAllTextures(gl);
        loadPluginTextures(gl);
        Logger.info("ARRenderer", "TEXTURES LOADED");
    }

    // Passes the current camera matrices to the map and refreshes it at most every 500 ms.
    public void syncMap() {
        // The matrices are pushed to the map on every call; only refresh is throttled. With the
        // last refresh at 1000 ms, a call at 1400 ms returns early and one at 1501 ms refreshes
        // and records 1501. The first call refreshes at once because lastRefreshTime starts at 0.
        this.nowTime = System.currentTimeMillis();
        Camera2 camera = this.camera;
        if (this.map != null) {
            this.map.setProjectMatrix(camera.projectionMatrix);
            this.map.setTransformMatrix(camera.modelMatrix);
        }
        if (this.nowTime - this.lastRefreshTime <= 500) {
            return;
        }
        if (this.map != null) {
            this.map.refresh();
        }
        this.lastRefreshTime = this.nowTime;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // With sensors disabled, nothing is drawn for this frame.
        if (!this.sensorEnabled) {
            return;
        }
        gl.glEnable(GL10.GL_DEPTH_TEST);
        SensorManager.getInclination(inclinationMatrix);
        // The boolean result is ignored; when getRotationMatrix cannot build a matrix it leaves
        // rotationMatrix unchanged, so the previous orientation is reused.
        SensorManager.getRotationMatrix(this.rotationMatrix, inclinationMatrix, this.gravityVector, this.magneticVector);
        float roll = 0.0f;
        // Maps the display rotation to a roll about Z. ROTATION_90 and any other value leave the roll at 0.
        switch (this.screenRotation) {
            case Surface.ROTATION_0:
                roll = 270.0f;
                break;
            case Surface.ROTATION_180:
                roll = 90.0f;
                break;
            case Surface.ROTATION_270:
                roll = 180.0f;
                break;
        }
        gl.glRotatef(roll, 0.0f, 0.0f, 1.0f);
        // Remaps so the device's Y axis becomes the new X axis and minus X the new Y axis before
        // the matrix is applied.
        SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, this.remappedMatrix);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glFrontFace(GL10.GL_CW);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The eye sits at (0, 0, cameraZ) looking down minus Z with Y up; multiplying by the
        // remapped rotation then turns the whole scene with the device.
        GLU.gluLookAt(gl, 0.0f, 0.0f, this.cameraZ, 0.0f, 0.0f, -100.0f, 0.0f, 1.0f, 0.0f);
        gl.glMultMatrixf(this.remappedMatrix, 0);
        // A diagonal matrix equal to scaling by scale on all three axes; with scale 2 every scene
        // coordinate is doubled.
        float[] viewMatrix = new float[16];
        viewMatrix[0] = this.scale;
        viewMatrix[5] = this.scale;
        viewMatrix[10] = this.scale;
        viewMatrix[15] = 1.0f;
        if (this.map != null && this.renderEnabled) {
            // Push and pop confine this glScalef to the camera update and map sync, so the scale
            // matrix below is not applied twice.
            gl.glPushMatrix();
            gl.glScalef(this.scale, this.scale, this.scale);
            this.camera.update(gl);
            syncMap();
            gl.glPopMatrix();
        }
        gl.glMultMatrixf(viewMatrix, 0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        // Late bitmaps are turned into textures here because that needs the GL context that is
        // current only on this thread.
        if (pendingBitmaps.size() > 0) {
            for (int i = 0; i < pendingBitmaps.size(); i++) {
                applyTextureToObjects(gl, pendingBitmaps.get(i).imageUri, pendingBitmaps.get(i).bitmap, pendingObjects);
            }
            pendingBitmaps.clear();
        }
        if (this.world != null) {
            if (this.textureReloadNeeded) {
                reloadAllTextures(gl);
                this.textureReloadNeeded = false;
            }
            // Cleared before drawing so the listener sees only this frame's objects.
            this.renderedObjects.clear();
            drawArObjectLists(gl, System.currentTimeMillis());
            OnArObjectRenderedListener listener = this.renderedListener;
            if (listener != null) {
                listener.onArObjectsRendered(this.renderedObjects);
            }
        }
        try {
            // Iterated without pluginLock; a concurrent change aborts the remaining plugin draws
            // for this frame.
            for (ArPlugin plugin : this.plugins) {
                plugin.onDrawFrame(gl);
            }
        } catch (ConcurrentModificationException e) {
            Logger.info("Some plugins where changed while drawing a frame");
        }
        // Checked after all drawing so the capture holds this frame's complete image.
        if (this.snapshotRequested) {
            this.snapshotRequested = false;
            if (this.snapshotCallback != null) {
                this.snapshotCallback.onSnapshotTaken(captureSnapshot(gl));
            }
        }
        // Throttles label rebuilds: with the last update at 1000 ms, a frame at 1150 ms posts
        // nothing and one at 1208 ms posts and records 1208.
        if (isSceneReady()) {
            this.currentFrameTime = System.currentTimeMillis();
            if (this.currentFrameTime - this.lastFrameTime > 200) {
                scheduleLabelUpdate();
                this.lastFrameTime = this.currentFrameTime;
            }
        }
    }

    /**
     * Requires onSurfaceChanged to have set a nonzero size. The two intermediate bitmaps are
     * recycled, and the caller owns the returned one.
     */
    protected Bitmap captureSnapshot(GL10 glUnused) {
        int[] bitmapBuffer = new int[this.viewWidth * this.viewHeight];
        IntBuffer ib = IntBuffer.wrap(bitmapBuffer);
        ib.position(0);
        glUnused.glReadPixels(0, 0, this.viewWidth, this.viewHeight, 6408, 5121, ib);
        Bitmap srcBitmap = Bitmap.createBitmap(bitmapBuffer, this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_4444);
        // Swaps the red and blue channels of the RGBA pixels read from GL.
        float[] colormatrix = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(colormatrix)));
        Bitmap pngBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(pngBitmap);
        canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
        srcBitmap.recycle();
        // GL rows start at the bottom, so the image is flipped vertically.
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap pngBitmap2 = Bitmap.createBitmap(pngBitmap, 0, 0, pngBitmap.getWidth(), pngBitmap.getHeight(), matrix, true);
        pngBitmap.recycle();
        System.gc();
        return pngBitmap2;
    }

    /**
     * Plugins receive the halved value: setMaxRadius(400) passes 200.
     */
    public void setMaxRadius(float maxDistanceMeters) {
        this.maxRadius = maxDistanceMeters / 2.0f;
        synchronized (this.pluginLock) {
            for (ArPlugin plugin : this.plugins) {
                plugin.onRadiusChanged(this.maxRadius);
            }
        }
    }

    public float getMaxRadius() {
        return this.maxRadius * 2.0f;
    }

    /**
     * Plugins are notified with the halved value through onRadiusChanged.
     */
    public void setMinRadius(float minDistanceMeters) {
        this.minRadius = minDistanceMeters / 2.0f;
        synchronized (this.pluginLock) {
            for (ArPlugin plugin : this.plugins) {
                plugin.onRadiusChanged(this.minRadius);
            }
        }
    }

    public float getMinRadius() {
        return this.minRadius * 2.0f;
    }

    /**
     * Restarts the measuring window; passing null stops frame counting.
     */
    public void setFpsListener(FpsUpdatable listener) {
        this.fpsStartTime = System.currentTimeMillis();
        this.fpsListener = listener;
        this.fpsEnabled = this.fpsListener != null;
    }

    public void setRenderedListener(OnArObjectRenderedListener listener) {
        this.renderedListener = listener;
    }

    /**
     * elapsedTime is the current wall-clock time in ms, passed down for draw and texture-retry
     * checks. A concurrent change to the list of lists silently ends drawing for this frame.
     */
    protected void drawArObjectLists(GL10 gl, long elapsedTime) {
        ArObjectList arList = null;
        this.drawnObjects.clear();
        try {
            for (int i = 0; i < this.world.getArObjectLists().size(); i++) {
                arList = (ArObjectList) this.world.getArObjectLists().get(i);
                if (arList != null) {
                    drawObjectList(gl, arList, elapsedTime);
                }
            }
        } catch (ConcurrentModificationException e) {
        }
        // Processed after the walk so removals queued in the world while drawing take effect
        // between passes.
        this.world.forceProcessRemoveQueue();
        if (this.fpsEnabled) {
            this.frameCount += 1.0f;
            // Frames divided by seconds elapsed: 45 frames over 1500 ms reports 30.
            long delta = System.currentTimeMillis() - this.fpsStartTime;
            if (delta > 1000) {
                if (Logger.enabled) {
                    Logger.debug("Frames/second:  " + (this.frameCount / (((float) delta) / 1000.0f)));
                }
                if (this.fpsListener != null) {
                    this.fpsListener.onFpsUpdate(this.frameCount / (((float) delta) / 1000.0f));
                }
                this.frameCount = 0.0f;
                this.fpsStartTime = System.currentTimeMillis();
            }
        }
    }

    private ObjectDrawedListener objectDrawnListener = null;

    protected void notifyObjectsDrawn(List<ArObject> drawnobjects) {
        if (this.objectDrawnListener != null) {
            this.objectDrawnListener.objectDrawed(drawnobjects);
        }
    }

    protected void drawObjectList(GL10 gl, ArObjectList list, long currentTime) {
        // An unloaded default texture is looked up in the cache, then built from the bitmap cache;
        // the list receives a copy or null, while objects in this call still get the texture read
        // here.
        GLTexture defaultTexture = list.getDefaultTexture();
        if (!defaultTexture.isLoaded()) {
            GLTexture texture = textureCache.get(list.getDefaultImageUri());
            if (texture == null || !texture.isLoaded()) {
                Logger.info("Warning!! The default texture for the list \"" + list.getType() + "\" has not been loaded. Trying to load it now...");
                texture = createTexture(gl, this.world.getBitmapCache().getBitmap(list.getDefaultImageUri()));
            }
            list.setDefaultTexture(texture == null ? null : texture.copy());
        }
        for (int i = 0; i < list.size(); i++) {
            ArObject obj = list.get(i);
            if (null != obj) {
                drawObject(gl, obj, defaultTexture, currentTime);
                this.drawnObjects.add(obj);
            }
        }
        // renderedObjects accumulates across lists within a frame, so after the last list these
        // screen lists cover every object drawn in the frame.
        this.screenXs.clear();
        this.screenYs.clear();
        this.objectNames.clear();
        ArrayList<ArObject> drawnObjs = new ArrayList<>();
        for (int i = 0; i < this.renderedObjects.size(); i++) {
            drawnObjs.add(this.renderedObjects.get(i));
        }
        sortByScreenY(drawnObjs);
        for (int i = 0; i < drawnObjs.size(); i++) {
            ArObject obj = drawnObjs.get(i);
            if (null != obj) {
                this.screenXs.add(obj.getScreenPositionCenter().x);
                this.screenYs.add(obj.getScreenPositionCenter().y);
                this.objectNames.add(obj.getName());
            }
        }
        // Listeners are notified only after the preview is flagged ready.
        if (isPreviewReady()) {
            notifyObjectsDrawn(this.renderedObjects);
        }
    }

    // Bubble sort, largest screen Y first.
    private void sortByScreenY(ArrayList<ArObject> objs) {
        // Passes repeat until one makes no swap, and equal Y values are never swapped. For Y
        // values [10, 30, 20], the first pass gives [30, 10, 20] and then [30, 20, 10], and the
        // second pass confirms the order.
        boolean sortFinished = false;
        while (!sortFinished) {
            sortFinished = true;
            for (int j = 0; j < objs.size() - 1; j++) {
                ArObject obj0 = objs.get(j);
                ArObject obj1 = objs.get(j + 1);
                if (obj1.getScreenPositionCenter().y > obj0.getScreenPositionCenter().y) {
                    sortFinished = false;
                    objs.set(j, obj1);
                    objs.set(j + 1, obj0);
                }
            }
        }
    }

    private long nowTime = 0;
    private long lastRefreshTime = 0;
    /**
     * Scratch output for projecting object centres in drawObject, reused each call on the GL
     * thread.
     */
    private float[] screenCoords = new float[4];
    private MapControl mapControl = null;

    /**
     * Geo objects measure distance from the world's longitude and latitude and have their scene
     * position rewritten; other objects convert their distance from the origin. With
     * visibleDistance 100, an object at 80 m is drawn regardless of shouldDraw, while one at 150 m
     * is drawn only if shouldDraw accepts it.
     */
    protected void drawObject(GL10 gl, ArObject object, GLTexture defaultTexture, long currentTime) {
        boolean isShow = false;
        GLObject drawableObject = object.getOpenGLObject();
        if (null == drawableObject || !object.isVisible()) {
            return;
        }
        double distance;
        if (object instanceof GeoObject) {
            distance = ((GeoObject) object).calculateDistanceMeters(this.world.getLongitude(), this.world.getLatitude());
            updateGeoObjectPosition((GeoObject) object, object.getPosition());
        } else {
            Point3D objPos = object.getPosition();
            distance = MathUtils.toMeters((float) Distance.calculateDistanceCoordinates(0.0d, 0.0d, 0.0d, objPos.x, objPos.y, objPos.z));
        }
        object.setDistanceFromUser(distance);
        if (distance < this.visibleDistance) {
            isShow = true;
        }
        if (!drawableObject.shouldDraw(currentTime, (float) distance, object) && !isShow) {
            drawableObject.onOutOfRange(distance);
            object.setIsShow(false);
            return;
        }
        if (object.isFacingToCamera()) {
            MathUtils.faceToCamera(object.getPosition(), this.cameraPosition, object.getAngle());
        }
        // Retries a missing texture with a delay that grows with each failed attempt.
        if (!object.getTexture().isLoaded() && object.getImageUri() != null) {
            int retries = object.getTexture().getLoadAttempts();
            // A last load time of 0 means no attempt yet. After two failed attempts the next try
            // waits until more than (2 + 1) * 1500 = 4500 ms have passed.
            if (object.getTexture().getLastLoadTime() == 0.0d || currentTime - object.getTexture().getLastLoadTime() > (retries + 1) * 1500.0d) {
                Logger.debug("Loading new textures...");
                loadObjectTexture(gl, object);
                if (!object.getTexture().isLoaded()) {
                    object.getTexture().setLastLoadTime(currentTime);
                    object.getTexture().setLoadAttempts(retries + 1);
                }
            }
        }
        // Uses the camera's stored matrices rather than GL's current ones, so it matches what the
        // camera captured this frame.
        projectPoint(object.getPosition(), object.getScreenPositionCenter(), this.screenCoords);
        object.setIsShow(true);
        try {
            // Plugins see each object before its own draw call.
            for (ArPlugin plugin : this.plugins) {
                plugin.onDrawArObject(gl, object, defaultTexture);
            }
        } catch (ConcurrentModificationException e) {
            Logger.info("Some plugins where changed while drawing a frame");
        }
        drawableObject.draw(gl, defaultTexture);
        // Corner projection costs four extra projections per object, so it runs only when enabled.
        if (this.screenPositionEnabled) {
            updateScreenPositions(object);
        }
        this.renderedObjects.add(object);
    }

    public void updateScreenPositions(ArObject object) {
        projectPointPair(object.getBottomLeft(), object.getScreenPositionBottomLeft());
        projectPointPair(object.getBottomRight(), object.getScreenPositionBottomRight());
        projectPointPair(object.getTopLeft(), object.getScreenPositionTopLeft());
        projectPointPair(object.getTopRight(), object.getScreenPositionTopRight());
    }

    private float aspectRatio = 0.0f;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The projection is set only here, with a 45 degree vertical field of view and depth from
        // 1 to 10000; the viewport array is refreshed for projection and unprojection.
        gl.glViewport(0, 0, width, height);
        this.aspectRatio = (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, this.aspectRatio, 1.0f, 10000.0f);
        this.viewWidth = width;
        this.viewHeight = height;
        updateViewport();
    }

    /**
     * Static scratch output for pointAtDistance, used only from the GL-thread drawing path.
     */
    private static final double[] scratchPoint = new double[3];

    // Converts the object's geo offset from the user into scene units, clamped between the min and max radius.
    protected void updateGeoObjectPosition(GeoObject geoObject, Point3D position) {
        // Meters are divided by scale, so with scale 2 an object 100 m east lands 50 units along
        // X.
        float eastOffset = (float) (Distance.fastConversionGeopointsToMeters(geoObject.getLongitude() - this.world.getLongitude()) / this.scale);
        float upOffset = (float) (Distance.fastConversionGeopointsToMeters(geoObject.getAltitude() - this.world.getAltitude()) / this.scale);
        float northOffset = (float) (Distance.fastConversionGeopointsToMeters(geoObject.getLatitude() - this.world.getLatitude()) / this.scale);
        // The clamp uses horizontal distance only; altitude is untouched. With default scale 2 and
        // setMaxRadius(400), the limit is 200 units, which is 400 m, so an object 600 m away (300
        // units) takes the x and y pointAtDistance gives for 200.
        if (this.maxRadius > 0.0f || this.minRadius > 0.0f) {
            double distance = Distance.calculateDistance(eastOffset, northOffset, 0.0d, 0.0d);
            if (this.maxRadius > 0.0f && distance > this.maxRadius) {
                MathUtils.pointAtDistance(0.0d, 0.0d, 0.0d, eastOffset, northOffset, 0.0d, this.maxRadius, distance, scratchPoint);
                eastOffset = (float) scratchPoint[0];
                northOffset = (float) scratchPoint[1];
                // Distance is recomputed only when a minimum is set, so the minimum test sees the
                // already clamped point.
                if (this.minRadius > 0.0f) {
                    distance = Distance.calculateDistance(eastOffset, northOffset, 0.0d, 0.0d);
                }
            }
            if (this.minRadius > 0.0f && distance < this.minRadius) {
                MathUtils.pointAtDistance(0.0d, 0.0d, 0.0d, eastOffset, northOffset, 0.0d, this.minRadius, distance, scratchPoint);
                eastOffset = (float) scratchPoint[0];
                northOffset = (float) scratchPoint[1];
            }
        }
        position.x = eastOffset;
        position.y = northOffset;
        // The altitude difference is lowered by a fixed 0.7 units.
        position.z = upOffset - 0.7f;
    }

    private void checkNpotSupport(GL10 gl) {
        // Without this extension, createTexture rescales non-power-of-two bitmaps before upload.
        String ext = gl.glGetString(GL10.GL_EXTENSIONS);
        if (ext.contains("GL_OES_texture_npot")) {
            this.npotSupported = true;
        }
    }

    protected void loadPluginTextures(GL10 gl) {
        synchronized (this.pluginLock) {
            for (ArPlugin plugin : this.plugins) {
                plugin.loadTextures(gl);
            }
        }
    }

    /**
     * Uploads each list's default texture and each object's texture. A concurrent change restarts
     * the whole reload, and the bitmap cache is emptied once everything is uploaded.
     */
    private void reloadAllTextures(GL10 gl) {
        if (null != this.world) {
            try {
                ArObjectList arList = null;
                for (int i = 0; i < this.world.getArObjectLists().size(); i++) {
                    arList = (ArObjectList) this.world.getArObjectLists().get(i);
                    if (null != arList) {
                        GLTexture texture = createTexture(gl, this.world.getBitmapCache().getBitmap(arList.getDefaultImageUri()));
                        arList.setDefaultTexture(texture);
                        for (int n = 0; n < arList.size(); n++) {
                            loadObjectTexture(gl, arList.get(n));
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                reloadAllTextures(gl);
            }
            this.world.getBitmapCache().clear();
        }
    }

    /**
     * A cache hit gives the object a copy. Otherwise the texture is built from the bitmap cache,
     * and if that fails the object waits in pendingObjects under its URI while holding a null or
     * unloaded texture until the bitmap arrives.
     */
    public void loadObjectTexture(GL10 gl, ArObject object) {
        GLTexture texture = getCachedTexture(object.getImageUri());
        if (texture == null) {
            Bitmap bitmap = this.world.getBitmapCache().getBitmap(object.getImageUri());
            texture = getOrCreateTexture(gl, bitmap, object.getImageUri());
            if (texture == null || !texture.isLoaded()) {
                pendingObjects.put(object.getImageUri(), object);
            }
            if (bitmap == null && Logger.enabled) {
                Logger.debug("ARRenderer", "ERROR: the resource " + object.getImageUri() + " has not been loaded. Object Name: " + object.getName());
            }
        }
        object.setTexture(texture);
    }

    /**
     * A null bitmap yields null and caches nothing. Only the first bitmap for a URI is uploaded;
     * later ones for the same URI reuse the cached texture, and callers get texture.copy() rather
     * than the cached instance.
     */
    public GLTexture getOrCreateTexture(GL10 gl, Bitmap bitmap, String imageUri) {
        if (null == bitmap) {
            return null;
        }
        GLTexture texture = textureCache.get(imageUri);
        if (texture == null) {
            texture = createTexture(gl, bitmap);
            textureCache.put(imageUri, texture);
        }
        return texture.copy();
    }

    public GLTexture getCachedTexture(String imageUri) {
        if (imageUri == null) {
            return null;
        }
        GLTexture texture = textureCache.get(imageUri);
        if (texture != null) {
            texture = texture.copy();
        }
        return texture;
    }

    /**
     * Width and height are read before any rescale, so the texture records the source bitmap's
     * size. The bitmap, and any rescaled one, is recycled, so callers must not use it afterwards.
     */
    public GLTexture createTexture(GL10 gl, Bitmap bitmap) {
        int[] textures = new int[1];
        if (null == bitmap) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!this.npotSupported && !BitmapUtils.isPowerOfTwo(bitmap)) {
            Bitmap reebitmap = BitmapUtils.scaleToPowerOfTwo(bitmap);
            bitmap.recycle();
            bitmap = reebitmap;
        }
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // Nearest filtering when minified, linear when magnified, and repeat wrapping on both
        // axes.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return new GLTexture(textures[0]).setSize(width, height);
    }

    @Override
    public void onSensorChanged(float[] filteredValues, SensorEvent event) {
        if (!this.sensorEnabled) {
            return;
        }
        // The filtered array is kept by reference, not copied.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                this.gravityVector = filteredValues;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.magneticVector = filteredValues;
                break;
        }
        this.glSurfaceView.requestRender();
    }

    private final int[] viewport = new int[4];

    /**
     * Only width and height change; the viewport origin stays at 0, 0.
     */
    private void updateViewport() {
        this.viewport[2] = this.viewWidth;
        this.viewport[3] = this.viewHeight;
    }

    /**
     * Touch Y grows downward while GL window Y grows upward, hence viewHeight - y. Window depth
     * 0.9 picks a point deep in the frustum, the result is divided by w when w is nonzero, and it
     * is reported relative to cameraPosition before the array returns to the pool.
     */
    public void unprojectTouch(float x, float y, TouchCallback callback) {
        float[] unprojected = this.unprojectedPoints.poll();
        if (unprojected == null) {
            unprojected = new float[4];
        } else {
            unprojected[3] = 0.0f;
            unprojected[2] = 0.0f;
            unprojected[1] = 0.0f;
            unprojected[0] = 0.0f;
        }
        GLU.gluUnProject(x, this.viewHeight - y, 0.9f, this.camera.modelMatrix, 0, this.camera.projectionMatrix, 0, this.viewport, 0, unprojected, 0);
        if (unprojected[3] != 0.0f) {
            unprojected[0] = unprojected[0] / unprojected[3];
            unprojected[1] = unprojected[1] / unprojected[3];
            unprojected[2] = unprojected[2] / unprojected[3];
        }
        callback.onUnprojected(unprojected[0] - this.cameraPosition.x, unprojected[1] - this.cameraPosition.y, unprojected[2] - this.cameraPosition.z);
        this.unprojectedPoints.add(unprojected);
    }

    /**
     * Projects one corner for updateScreenPositions, taking scratch arrays from the pool; when the
     * pool yields null, projectToScreen allocates its own.
     */
    public void projectPointPair(Point3D objectPoint, Point3D screenPoint) {
        float[] tmp = this.unprojectedPoints.poll();
        if (tmp == null) {
            tmp = new float[4];
        }
        projectToScreen(objectPoint.x, objectPoint.y, objectPoint.z, screenPoint, this.unprojectedPoints.poll());
        this.unprojectedPoints.add(tmp);
    }

    public void projectPoint(Point3D objectPoint, Point3D screenPoint, float[] tmp) {
        projectToScreen(objectPoint.x, objectPoint.y, objectPoint.z, screenPoint, tmp);
    }

    /**
     * tmp, when given, is zeroed and reused; otherwise a new array is made. Output Y is flipped to
     * a top-left origin: with viewHeight 1000 and window Y 300 the output y is 700, and z is the
     * window depth.
     */
    public void projectToScreen(float x, float y, float z, Point3D output, float[] tmp) {
        float[] unprojected = null;
        if (tmp == null) {
            unprojected = new float[4];
        } else {
            unprojected = tmp;
            tmp[3] = 0.0f;
            tmp[2] = 0.0f;
            tmp[1] = 0.0f;
            tmp[0] = 0.0f;
        }
        GLU.gluProject(x, y, z, this.camera.modelMatrix, 0, this.camera.projectionMatrix, 0, this.viewport, 0, unprojected, 0);
        if (unprojected[3] != 0.0f) {
            unprojected[0] = unprojected[0] / unprojected[3];
            unprojected[1] = unprojected[1] / unprojected[3];
            unprojected[2] = unprojected[2] / unprojected[3];
        }
        output.x = unprojected[0];
        output.y = this.viewHeight - unprojected[1];
        output.z = unprojected[2];
        if (output.x > 0.0f && output.x < 2000.0f && output.y > 0.0f && output.y < 1000.0f) {
            System.out.println("come in getScreenCoordinates222222: " + output.x + ", " + output.y);
        }
    }

    public void setSensorEnabled(boolean enabled) {
        this.sensorEnabled = enabled;
    }

    /**
     * Only queues the pair; the upload waits for the next onDrawFrame, where the GL context is
     * current.
     */
    @Override
    public void onExternalBitmapLoaded(BitmapCache cache, String imageUri, Bitmap bmp) {
        PendingBitmap newPending = new PendingBitmap();
        newPending.imageUri = imageUri;
        newPending.bitmap = bmp;
        pendingBitmaps.add(newPending);
    }

    /**
     * Does nothing when the URI is null or no object waits for it. Waiting objects share one
     * texture copy, assigned only if it loaded, and the URI's entry is removed either way.
     */
    private synchronized void applyTextureToObjects(GL10 gl, String imageUri, Bitmap bmp, PendingObjectMap<ArObject> pendingObjects2) {
        if (imageUri == null) {
            return;
        }
        ArrayList<ArObject> objects = pendingObjects2.get(imageUri);
        if (objects == null) {
            return;
        }
        GLTexture texture = getOrCreateTexture(gl, bmp, imageUri);
        for (int i = 0; i < objects.size() && texture.isLoaded(); i++) {
            objects.get(i).setTexture(texture);
        }
        pendingObjects2.remove(imageUri);
    }

    public void setScreenPositionEnabled(boolean enabled) {
        this.screenPositionEnabled = enabled;
    }

    /**
     * Compared against distances in meters in drawObject.
     */
    public void setVisibleDistance(float distance) {
        this.visibleDistance = distance;
    }

    public float getVisibleDistance() {
        return this.visibleDistance;
    }

    /**
     * Non-positive values are ignored, keeping the previous scale.
     */
    public void setScale(float scale) {
        if (scale <= 0.0f) {
            return;
        }
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Sets the eye's Z in gluLookAt; it starts at 0.
     */
    public void setCameraZ(float z) {
        this.cameraZ = z;
    }

    public float getCameraZ() {
        return this.cameraZ;
    }
}
