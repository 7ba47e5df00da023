/*
 * Plays a video through a MediaPlayer onto an ExternalTexture and shows it on a ViewRenderable in
 * the scene. Each loadModel variant releases the previous player, points the new one at the
 * texture surface and starts building the renderable from the background layout id or View. The
 * material loads asynchronously; once it arrives, its videoTexture and keyColor parameters are set
 * and the renderable is hung on a new child node of the anchor. That step starts playback and
 * shows the renderable when the first frame arrives. Until then videoRenderable is null, so the
 * shadow and renderable accessors need a finished load.
 */
package com.torrerio.ar.areffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.rendering.Color;
import com.google.are.sceneform.rendering.ExternalTexture;
import com.google.are.sceneform.rendering.Material;
import com.google.are.sceneform.rendering.Renderable;
import com.google.are.sceneform.rendering.ViewRenderable;
import com.torrerio.ar.areffect.config.ResourceConfig;
import com.torrerio.ar.areffect.preset.ExShapeGenerator;

public class ARVideoElement extends AREffectElement {
    private Context context;
    /**
     * Applied to the player only inside loadModel; changing it later does not affect a player
     * already loaded.
     */
    private boolean loopFlag = true;
    private MediaPlayer mediaPlayer;
    private ViewRenderable.Builder renderableBuilder;
    /**
     * Child node that carries the video renderable; replaced on each finished load.
     */
    private AnchorNode videoAnchorNode;
    private ExternalTexture externalTexture;
    /**
     * Layout id used when no backGroundView is set; defaults to the id from ResourceConfig.
     */
    private int backGroundViewId;
    private ViewRenderable videoRenderable;
    /**
     * Takes precedence over backGroundViewId, and must be set before loadModel to have an effect.
     */
    private View backGroundView;
    /**
     * Passed unchanged to the material's keyColor parameter.
     */
    private Color keyColor = new Color(0.1843f, 1.0f, 0.098f);

    public ARVideoElement(Context context) {
        super(context);
        this.elementType = ElementType.ARVIDEO;
        this.context = context;
        backGroundViewId = ResourceConfig.getInstance(context).getVideoBackGroundView();
    }

    public boolean isLoopFlag() {
        return loopFlag;
    }

    /**
     * 设置是否循环播放，默认为true，自动循环播放
     */
    public void setLoopFlag(boolean loopFlag) {
        this.loopFlag = loopFlag;
    }

    @Override
    Renderable getRenderable() {
        // Null until the material callback has run.
        return videoRenderable;
    }

    @Override
    public void loadModel(int ResId) {
        // Records the resource id; the path variant records a source name instead, and the
        // MediaPlayer variant records neither.
        setModelResId(ResId);
        externalTexture = new ExternalTexture();
        // MediaPlayer.create returns null when the media cannot be prepared, and the next line
        // then throws NullPointerException. A player loaded before is released.
        releasePlayer(null);
        mediaPlayer = MediaPlayer.create(context, ResId);
        mediaPlayer.setSurface(externalTexture.getSurface());
        mediaPlayer.setLooping(loopFlag);
        buildViewRenderable(this.backGroundViewId);
    }

    public void loadModel(String path) {
        setSourceName(path);
        externalTexture = new ExternalTexture();
        releasePlayer(null);
        // The string is parsed as a Uri; a null result from create throws on the next line, as in
        // the resource variant.
        mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
        mediaPlayer.setSurface(externalTexture.getSurface());
        mediaPlayer.setLooping(loopFlag);
        buildViewRenderable(this.backGroundViewId);
    }

    /**
     * 以传入的MediaPlayer加载视频
     */
    public void loadModel(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null)
            throw new NullPointerException();
        // Passing the player that is already loaded keeps it alive instead of releasing it before
        // reuse.
        releasePlayer(mediaPlayer);
        this.mediaPlayer = mediaPlayer;
        externalTexture = new ExternalTexture();
        mediaPlayer.setSurface(externalTexture.getSurface());
        mediaPlayer.setLooping(loopFlag);
        buildViewRenderable(this.backGroundViewId);
    }

    private void releasePlayer(MediaPlayer next) {
        // Releasing a player that is then reused would leave this element holding a released
        // player, hence the identity check.
        if (mediaPlayer != null && mediaPlayer != next)
            mediaPlayer.release();
    }

    /**
     * 设置view的resID
     */
    public void setBackGroundViewId(int resId) {
        this.backGroundViewId = resId;
    }

    /**
     * 设置创建视频的backGroundView
     */
    public void setBackGroundView(View view) {
        this.backGroundView = view;
    }

    /**
     * 获取viewElement的backGroundView的ResId
     */
    public int getBackGroundViewId() {
        return this.backGroundViewId;
    }

    /**
     * 获取viewElement的背景view
     */
    public View getBackGroundView() {
        return this.backGroundView;
    }

    /**
     * 根据背景view创建渲染对象
     */
    private void buildViewRenderable(int viewResId) {
        // A View set through setBackGroundView wins over the layout id given as the argument.
        if (backGroundView == null)
            this.renderableBuilder =
                    ViewRenderable.builder().setView(context, viewResId);
        else
            this.renderableBuilder =
                    ViewRenderable.builder().setView(context, backGroundView);
        loadVideoMaterial();
    }

    /**
     * 加载videoTexture的Material
     */
    private void loadVideoMaterial() {
        // Runs asynchronously: both builds complete later, so nothing here is ready when loadModel
        // returns.
        renderableBuilder
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .build()
                .thenAccept(
                        viewRenderable -> {
                            Material.builder()
                                    .setSource(context, ResourceConfig.getInstance(this.context).getVideoMaterialKey())
                                    .build()
                                    .thenAccept(
                                            material -> {
                                                // The view's own material is replaced by the video
                                                // material, whose videoTexture parameter receives
                                                // the texture the player draws into.
                                                viewRenderable.setMaterial(material);
                                                viewRenderable
                                                        .getMaterial()
                                                        .setExternalTexture("videoTexture", externalTexture);
                                                viewRenderable.getMaterial().setFloat4("keyColor", keyColor);
                                                viewRenderable.setShadowCaster(false);
                                                viewRenderable.setShadowReceiver(false);
                                                videoRenderable = viewRenderable;
                                                // Attaching happens here, so playback starts only
                                                // after both the renderable and the material have
                                                // loaded.
                                                setViewRenderable(videoRenderable);
                                            })
                                    .exceptionally(
                                            throwable -> {
                                                throwable.printStackTrace();
                                                // On failure the error is printed and a centered
                                                // long Toast is shown; videoRenderable keeps its
                                                // earlier value.
                                                Toast toast = Toast.makeText(context, "Unable to load video renderable", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                return null;
                                            });
                        });
    }

    /**
     * 如果video正在播放着，就直接根据resource加载模型，如果没在播放，就等到播放的时候再设置模型
     */
    private void setViewRenderable(ViewRenderable renderable) {
        if (renderable == null)
            return;
        AnchorNode videoHolderNode = getAnchorNode();
        // Each call adds a new child node under the element's anchor node, in place of the node of
        // a video loaded before.
        if (videoAnchorNode != null)
            videoAnchorNode.setParent(null);
        videoAnchorNode = new AnchorNode();
        // The video node takes the element's scale from the anchor it hangs on.
        videoAnchorNode.setParent(videoHolderNode);
        // A paused or new player is started and the renderable waits for the first decoded frame;
        // the listener removes itself, so it runs once.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            externalTexture
                    .getSurfaceTexture()
                    .setOnFrameAvailableListener(
                            (SurfaceTexture surfaceTexture) -> {
                                videoAnchorNode.setRenderable(renderable);
                                externalTexture.getSurfaceTexture().setOnFrameAvailableListener(null);
                            });
        } else {
            // Already playing, so frames are arriving and the renderable is shown at once.
            videoAnchorNode.setRenderable(renderable);
        }
    }

    /**
     * 获取mediaPlayer
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 开始播放
     */
    public void start() {
        // Throws NullPointerException if no loadModel has run, as do pause and stop.
        this.mediaPlayer.start();
    }

    /**
     * 暂停
     */
    public void pause() {
        this.mediaPlayer.pause();
    }

    /**
     * 停止
     */
    public void stop() {
        // Paused at the start and kept prepared, so a later start plays again.
        this.mediaPlayer.pause();
        this.mediaPlayer.seekTo(0);
    }

    /**
     * 设置实体是否投下阴影
     */
    @Override
    public void setShadowCaster(boolean caster) {
        // Needs the renderable from a finished load; otherwise videoRenderable is null and this
        // throws.
        this.videoRenderable.setShadowCaster(caster);
    }

    /**
     * 设置实体是否接受阴影
     */
    @Override
    public void setShadowReceiver(boolean receiver) {
        this.videoRenderable.setShadowReceiver(receiver);
    }

    /**
     * 返回实体是否投下阴影
     */
    @Override
    public boolean isShadowCaster() {
        return this.videoRenderable.isShadowCaster();
    }

    /**
     * 返回实体是否接受阴影
     */
    @Override
    public boolean isShdowReceiver() {
        return this.videoRenderable.isShadowReceiver();
    }

    /**
     * 获取视频对象的renderable
     */
    public ViewRenderable getVideoRenderable() {
        return this.videoRenderable;
    }

    @Override
    public void select() {
        selectedStatus = true;
        // The visualizer is built once and reused; later calls only show it again.
        if (selectionVisualizer == null) {
            if (selectionVisualizerColor == null) {
                // Default color, with alpha 0.48, used when none was set.
                selectionVisualizerColor = new Color(0.21f, 0.52f, 0.95f, 0.48f);
            }
            switch (visualizerType) {
                case CUBE:
                    selectionVisualizer = ExShapeGenerator.getInstance().generateCircumscribedCube(this, selectionVisualizerColor);
                    break;
                case OUTLINE:
                    selectionVisualizer = ExShapeGenerator.getInstance().generateCircumscribedCubeOutLine(this, 0.0025f, selectionVisualizerColor);
                    break;
                // Other visualizer types create nothing, so nothing is shown.
                default:
                    break;
            }
        }
        if (selectionVisualizer != null) {
            // Visibility is set on the visualizer's parent element.
            selectionVisualizer.getParentElement().setVisiblity(true);
        }
    }
}
