/*
 * Builds a cloud of particles as child elements of this element. A caller sets the layout options
 * and loads a model with loadModel or loadView, then calls init. init takes a share of a particle
 * budget that every instance shares through static counters, then hands off to one of two
 * generators. Each generator creates activeParticleCount children that load this element's model
 * and sit at random offsets scaled per axis by the diffusivity values; children can also get
 * random rotations and, in the random-size generator, random uniform scales.
 * createDefaultAnimation then attaches one animation per child to a named group held by
 * ARAnimationManager, and only its first call has an effect.
 */
package com.torrerio.ar.areffect;

import android.content.Context;

import com.google.are.sceneform.AnchorNode;
import com.google.are.sceneform.math.Quaternion;
import com.torrerio.ar.Point3D;

import java.util.List;
import java.util.Random;

/**
 * 粒子效果
 */
public class ARParticleElement extends AREffectElement {
    /**
     * Kept so each generated child element can be built with the same context.
     */
    private Context context;
    /**
     * Per-axis spread of particle positions: the standard deviation of the Gaussian layout, or the
     * half-width of the uniform layout; all three default to 1.
     */
    private float diffusivityX = 1;
    private float diffusivityY = 1;
    private float diffusivityZ = 1;
    /**
     * Chooses between nextGaussian offsets (true) and uniform offsets in (-diffusivity,
     * diffusivity) (false) in both generators.
     */
    private boolean gaussian = true;// 默认设置为随机分布
    /**
     * How many children init actually created for this element; it can be lower than requested
     * when the shared budget runs out, and it bounds the loop in createDefaultAnimation.
     */
    private int activeParticleCount;
    /**
     * Static, so every instance in the process adds to the same count; each init call compares it
     * against maxParticleCount.
     */
    private static int totalParticleCount = 0;// 总的绘制粒子数目
    /**
     * Read only by init, so it must be set before init to select the random-size generator.
     */
    private boolean randomSize = false;
    /**
     * Set after the first createDefaultAnimation call, whether or not any animation was made, so
     * later calls return at once.
     */
    private boolean animationCreated = false;
    /**
     * Element type given to each generated child; only loadModel or loadView sets it, so it is
     * null if init runs before either.
     */
    private ElementType childElementType;

    /**
     * Cap on totalParticleCount across all instances; init trims activeParticleCount so the
     * created particles fit under it.
     */
    private static int maxParticleCount = 3000;
    /**
     * When true, both generators give each child a random world rotation built from four random
     * components.
     */
    private boolean initRandomDirection = false;

    public ARParticleElement(Context context) {
        super(context);
        this.context = context;

        // Marks the element as a particle cloud until loadModel or loadView replaces the type.
        elementType = ElementType.ARPARTICLE;
    }

    public boolean isRandomSize() {
        return randomSize;
    }

    /**
     * 设置粒子是否大小随机，需要在loadModel()和init()前调用
     *
     * @param randomSize 是否随机大小
     */
    public void setRandomSize(boolean randomSize) {
        this.randomSize = randomSize;
    }

    /**
     * Larger values spread particles further along x; the value is read only when particles are
     * generated, so changing it after init moves no existing particle.
     */
    public void setDiffusivityX(float diffusivityX) {
        this.diffusivityX = diffusivityX;
    }

    /**
     * Same rule as for x, for the y axis.
     */
    public void setDiffusivityY(float diffusivityY) {
        this.diffusivityY = diffusivityY;
    }

    /**
     * Same rule as for x, for the z axis.
     */
    public void setDiffusivityZ(float diffusivityZ) {
        this.diffusivityZ = diffusivityZ;
    }

    /**
     * 随机正负号
     *
     * @param scale  随机范围
     * @param random 随机数生成器
     * @return 取范围正负的随机值
     */
    private float randomSign(float scale, Random random) {
        // Picks the sign with a fair coin: with a scale from nextFloat in [0, 1) the result lies
        // in (-1, 1), e.g. 0.3 becomes -0.3 or 0.3. Callers multiply it by a diffusivity to get a
        // uniform offset, or use it directly as a quaternion component.
        return random.nextBoolean() ? -scale : scale;
    }

    /**
     * 设置粒子是否高斯分布
     *
     * @param gaussian 是否高斯分布
     */
    public void setGaussian(boolean gaussian) {
        this.gaussian = gaussian;
    }

    public boolean isGaussian() {
        return gaussian;
    }

    /**
     * 设置粒子是否随机状态
     *
     * @param initRandomDirection 是否初始随机方向
     */
    public void setInitRandomDirection(boolean initRandomDirection) {
        this.initRandomDirection = initRandomDirection;
    }

    public boolean isInitRandomDirection() {
        return initRandomDirection;
    }

    /**
     * 初始化粒子,指定粒子数目，并重新随机生成粒子位置
     *
     * @param Count 粒子数目
     */
    public void init(int Count) {
        // One less than the requested count is what gets charged to the shared budget and
        // generated, e.g. Count 101 adds 100.
        int totalCountDif = Count - 1;// 总的粒子数目改变数量
        // The count before this call is kept so that a request that overflows can be trimmed to
        // the room that was left.
        int tempTotalParticleCount = totalParticleCount;
        totalParticleCount += totalCountDif;

        // Over budget: only what fits is created. E.g. with 2950 already counted and Count 101,
        // the total becomes 3050 and activeParticleCount is 3000 - 2950 = 50; if no room was left,
        // none are created. The shared total still keeps the full increase here.
        if (totalParticleCount > maxParticleCount) {
            if (maxParticleCount - tempTotalParticleCount > 0) {
                activeParticleCount = maxParticleCount - tempTotalParticleCount;
            } else {
                activeParticleCount = 0;
            }
        } else if (totalCountDif < 0) {
            totalParticleCount -= totalCountDif;
            activeParticleCount = 0;
        } else {
            // Fits within the budget, so every requested particle is created; Count 1 gives 0
            // particles.
            activeParticleCount = totalCountDif;
        }
        // A second init call charges the budget again and runs a generator again.
        if (randomSize) {
            // 如果是随机大小的粒子，生成随机大小的粒子
            generateRandomSizeParticles();
        } else {
            generateParticles();
        }
    }

    public void createDefaultAnimation(ARAnimationParameter parameter, String name) {
        // Only the first call does anything; if it runs before init, activeParticleCount is 0, no
        // animation is made and the flag still blocks later calls.
        if (animationCreated)
            return;

        ARAnimationManager manager = ARAnimationManager.getInstance();
        // Groups are matched by name, so particles animated under an existing name join that group
        // instead of starting a new one; a null name throws on equals.
        List<ARAnimationGroup> groups = manager.getAnimationGroups();
        // 查看是否已经存在一个同组名的animation
        for (ARAnimationGroup group : groups) {
            String eName = group.getGroupName();
            if (name.equals(eName)) {
                // One model animation per generated child, indexed 0 to activeParticleCount - 1,
                // each created with 0 as its first argument and the shared parameter set.
                for (int i = 0; i < activeParticleCount; i++) {
                    AREffectElement element = getChild(i);
                    ARAnimationModel animation = new ARAnimationModel(element);
                    animation.getAnimationDataSize();
                    animation.creatAnimation(0, parameter);
                    group.addAnimation(animation);
                }
                animationCreated = true;
                return;
            }
        }
        // No group has this name, so a new one is registered and filled the same way.
        ARAnimationGroup group = ARAnimationManager.getInstance().addAnimationGroup(name);
        for (int i = 0; i < activeParticleCount; i++) {
            AREffectElement element = getChild(i);
            ARAnimationModel animation = new ARAnimationModel(element);
            animation.getAnimationDataSize();
            animation.creatAnimation(0, parameter);
            group.addAnimation(animation);
        }
        animationCreated = true;
    }

    /**
     * 创建移动动画
     *
     * @param parameter 动画参数集
     * @param name      groupname
     */
    @Deprecated
    public void createTranslatingAnimation(ARAnimationParameter parameter, String name) {
        // Unlike createDefaultAnimation, this animates the particle element itself, not each
        // child, and it has no guard, so each call adds another translation animation to the
        // group.
        ARAnimationManager manager = ARAnimationManager.getInstance();
        List<ARAnimationGroup> groups = manager.getAnimationGroups();
        // 查看是否已经存在一个同组名的animation
        for (ARAnimationGroup group : groups) {
            String eName = group.getGroupName();
            if (name.equals(eName)) {
                ARAnimationTranslation animation=new ARAnimationTranslation(this);
                long duration = parameter.getDuration();
                parameter.setDuration(duration);
                animation.creatAnimation(parameter);
                group.addAnimation(animation);
                return;
            }
        }
        ARAnimationGroup group=ARAnimationManager.getInstance().addAnimationGroup(name);
        ARAnimationTranslation animation=new ARAnimationTranslation(this);
        long duration = parameter.getDuration() ;
        parameter.setDuration(duration);
        animation.creatAnimation(parameter);
        group.addAnimation(animation);
    }

    /**
     * 创建转动动画
     *
     * @param parameter 动画参数集
     * @param name      groupname
     */
    @Deprecated
    public void createRotatingAnimation(ARAnimationParameter parameter, String name) {
        // Same lookup as createTranslatingAnimation, with a rotation of the whole element;
        // repeated calls add more rotations.
        ARAnimationManager manager = ARAnimationManager.getInstance();
        List<ARAnimationGroup> groups = manager.getAnimationGroups();
        // 查看是否已经存在一个同组名的animation
        for (ARAnimationGroup group : groups) {
            String eName = group.getGroupName();
            if (name.equals(eName)) {
                ARAnimationRotation animation=new ARAnimationRotation(this);
                animation.creatAnimation(parameter);
                group.addAnimation(animation);
                return;
            }
        }
        ARAnimationGroup group=ARAnimationManager.getInstance().addAnimationGroup(name);
        ARAnimationRotation animation=new ARAnimationRotation(this);
        animation.creatAnimation(parameter);
        group.addAnimation(animation);
    }

    /**
     * 根据用户设置的参数，生成粒子的初始位置和姿态
     */
    private void generateParticles() {
        // A fresh generator on each call, so layouts differ between calls and cannot be repeated
        // from a seed.
        Random random = new Random();
        // Four layouts follow, chosen by gaussian and initRandomDirection. Each child loads
        // getModelResId(), takes childElementType, is parented to this element, gets its offset as
        // a local position and copies this element's scale factor.
        if (gaussian) {
            if (initRandomDirection) {
                for (int i = 0; i < activeParticleCount; i++) {
                    // nextGaussian has mean 0 and standard deviation 1, so with diffusivityX 2
                    // about two thirds of particles fall within x in [-2, 2].
                    float x = (float) random.nextGaussian() * diffusivityX;
                    float y = (float) random.nextGaussian() * diffusivityY;
                    float z = (float) random.nextGaussian() * diffusivityZ;
                    // Four independent components, each in (-1, 1), give each particle its own
                    // orientation.
                    float qx = randomSign(random.nextFloat(), random);
                    float qy = randomSign(random.nextFloat(), random);
                    float qz = randomSign(random.nextFloat(), random);
                    float qw = randomSign(random.nextFloat(), random);
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    // The offset is set with setLocalPosition, so it is relative to the node's
                    // parent, while the rotation below is set in world space and ignores the
                    // parent's rotation.
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    Quaternion quaternion = new Quaternion(qx, qy, qz, qw);
                    node.setWorldRotation(quaternion);
                    // Children start at this element's scale factor.
                    element.setScaleFactor(this.getScaleFactor());
                    this.addChild(element);
                }
            } else {
                for (int i = 0; i < activeParticleCount; i++) {
                    float x = (float) random.nextGaussian() * diffusivityX;
                    float y = (float) random.nextGaussian() * diffusivityY;
                    float z = (float) random.nextGaussian() * diffusivityZ;
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    element.setScaleFactor(this.getScaleFactor());
                    this.addChild(element);
                }
            }
        } else {
            if (initRandomDirection) {
                for (int i = 0; i < activeParticleCount; i++) {
                    float qx = randomSign(random.nextFloat(), random);
                    float qy = randomSign(random.nextFloat(), random);
                    float qz = randomSign(random.nextFloat(), random);
                    float qw = randomSign(random.nextFloat(), random);

                    // Uniform layout: randomSign on nextFloat gives a value in (-1, 1), so with
                    // diffusivityX 2 and a draw of 0.3 the offset is -0.6 or 0.6.
                    float x = randomSign(random.nextFloat(), random) * diffusivityX;
                    float y = randomSign(random.nextFloat(), random) * diffusivityY;
                    float z = randomSign(random.nextFloat(), random) * diffusivityZ;
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(new Point3D(x, y, z));
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    Quaternion quaternion = new Quaternion(qx, qy, qz, qw);
                    node.setWorldRotation(quaternion);
                    element.setScaleFactor(this.getScaleFactor());
                    this.addChild(element);
                }
            } else {
                for (int i = 0; i < activeParticleCount; i++) {
                    float x = randomSign(random.nextFloat(), random) * diffusivityX;
                    float y = randomSign(random.nextFloat(), random) * diffusivityY;
                    float z = randomSign(random.nextFloat(), random) * diffusivityZ;
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    element.setScaleFactor(this.getScaleFactor());
                    this.addChild(element);
                }
            }
        }
    }

    /**
     * 生成随机大小的粒子
     */
    private void generateRandomSizeParticles() {
        // Same four layouts as generateParticles, but each child ends with a random uniform scale
        // instead of this element's scale factor.
        Random random = new Random();
        if (gaussian) {
            if (initRandomDirection) {
                for (int i = 0; i < activeParticleCount; i++) {
                    float x = (float) random.nextGaussian() * diffusivityX;
                    float y = (float) random.nextGaussian() * diffusivityY;
                    float z = (float) random.nextGaussian() * diffusivityZ;
                    float qx = randomSign(random.nextFloat(), random);
                    float qy = randomSign(random.nextFloat(), random);
                    float qz = randomSign(random.nextFloat(), random);
                    float qw = randomSign(random.nextFloat(), random);
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    Quaternion quaternion = new Quaternion(qx, qy, qz, qw);
                    node.setWorldRotation(quaternion);
                    // nextFloat is in [0, 1), so each particle is at most full size and can be
                    // close to zero; all three axes share the value, which keeps the model's
                    // proportions.
                    float scale = random.nextFloat();
                    float[] scaleFactor = new float[]{scale, scale, scale};
                    element.setScaleFactor(scaleFactor);
                    this.addChild(element);
                }
            } else {
                for (int i = 0; i < activeParticleCount; i++) {
                    float x = (float) random.nextGaussian() * diffusivityX;
                    float y = (float) random.nextGaussian() * diffusivityY;
                    float z = (float) random.nextGaussian() * diffusivityZ;
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    // Overwritten two lines later by the random scale.
                    element.setScaleFactor(this.getScaleFactor());
                    float scale = random.nextFloat();
                    float[] scaleFactor = new float[]{scale, scale, scale};
                    element.setScaleFactor(scaleFactor);
                    this.addChild(element);
                }
            }
        } else {
            if (initRandomDirection) {
                for (int i = 0; i < activeParticleCount; i++) {
                    float qx = randomSign(random.nextFloat(), random);
                    float qy = randomSign(random.nextFloat(), random);
                    float qz = randomSign(random.nextFloat(), random);
                    float qw = randomSign(random.nextFloat(), random);

                    float x = randomSign(random.nextFloat(), random) * diffusivityX;
                    float y = randomSign(random.nextFloat(), random) * diffusivityY;
                    float z = randomSign(random.nextFloat(), random) * diffusivityZ;
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    Quaternion quaternion = new Quaternion(qx, qy, qz, qw);
                    node.setWorldRotation(quaternion);
                    element.setScaleFactor(this.getScaleFactor());
                    float scale = random.nextFloat();
                    float[] scaleFactor = new float[]{scale, scale, scale};
                    element.setScaleFactor(scaleFactor);
                    this.addChild(element);
                }
            } else {
                for (int i = 0; i < activeParticleCount; i++) {
                    float x = randomSign(random.nextFloat(), random) * diffusivityX;
                    float y = randomSign(random.nextFloat(), random) * diffusivityY;
                    float z = randomSign(random.nextFloat(), random) * diffusivityZ;
                    AREffectElement element = new AREffectElement(context);
                    element.elementType = this.childElementType;
                    element.loadModel(getModelResId());
                    element.setParentNode(this);
                    AnchorNode node = element.getAnchorNode();
                    Point3D position = new Point3D(x, y, z);
                    node.setLocalPosition(PointConvertTool.convertToVector3(position));
                    element.setScaleFactor(this.getScaleFactor());
                    float scale = random.nextFloat();
                    float[] scaleFactor = new float[]{scale, scale, scale};
                    element.setScaleFactor(scaleFactor);
                    this.addChild(element);
                }
            }
        }
    }

    @Override
    public void loadModel(int ResId) {
        // Sets this element, and every child generated later, to AREFFCT, replacing the ARPARTICLE
        // type set in the constructor; it must run before init so that children get a type and a
        // model id.
        this.elementType = ElementType.AREFFCT;
        childElementType = elementType;
        super.loadModel(ResId);
    }

    public void loadView(int ResId) {
        // Same as loadModel but with ARVIEW as the type; it still loads through the base class's
        // loadModel.
        this.elementType = ElementType.ARVIEW;
        childElementType = elementType;
        super.loadModel(ResId);
    }
}
