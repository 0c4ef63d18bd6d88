/*
 * Draws a text design as a layer over the image. A worker renders the design's text into a
 * canvas-backed GL texture, and the GL pass draws that texture as a transformed quad. In inverted
 * mode it first draws a colored background with the text cut out. Settings events either re-layout
 * and re-render the texture (refresh) or only request a redraw (render). Edit-mode touch gestures
 * move, scale, rotate or change the background padding, with snapping, and write the result back
 * into the settings, which every geometry helper reads. The texture size follows the on-screen or
 * export size and is re-rendered only when the pixel count changes enough; volatile flags are
 * shared between the main, GL and worker threads.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20.GL_CLAMP_TO_EDGE
import android.opengl.GLES20.GL_LINEAR
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.SnappingHelper
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.EventListenerInterface
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.backend.opengl.programs.GlProgramTextDesignColorCut
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.text_design.R
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.renderer.TextDesignRenderer
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.layer.EdgeUIElement
import ly.img.android.pesdk.ui.layer.ScaleBackgroundBoundingBoxUIElement
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ThreadUtils.ReplaceThreadRunnable
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.orthogonalDistanceTo

/**
 * Layer bound to one TextDesignLayerSettings instance. It reads position, size, rotation, flip,
 * padding, color and inversion from those settings on every draw and every gesture, so the
 * settings hold the layer's whole placement state.
 */
@SuppressLint("ViewConstructor")
open class TextDesignGlLayer(stateHandler: StateHandler, private val settings: TextDesignLayerSettings)
    : GlLayer(stateHandler), EventListenerInterface {

    /**
     * Task id for LoadPictureCacheTask, made unique per layer instance by the identity hash so
     * that two layers never share one id.
     */
    private val renderTaskID = "StickerRenderer${System.identityHashCode(this)}"
    private var uiPaint = Paint()
    /**
     * Factor applied to loadCachePixelSize in renderTexture before the texture dimensions are
     * derived; at 1.0 the pixel count passes through unchanged.
     */
    private val memoryScaleDown = 1.0f

    // used in loadBitmapCache
    private var screenWidth = 0
    /**
     * Screen size from the display metrics, set in init; loadBitmapCache caps the cache at width ×
     * height pixels.
     */
    private var screenHeight = 0
    /**
     * Pixel count of the last cache load started; -1 means no cache yet and forces the next
     * loadBitmapCache call to load, as set by onRebound and refresh.
     */
    private var cachePixelSize = -1L
    /**
     * Target pixel count handed to LoadPictureCacheTask; it is written before the task is started.
     */
    private var loadCachePixelSize = -1L
    /**
     * Upper cap for the cache pixel count, applied after the screen-size cap.
     */
    private val maxCachePixelSize = Long.MAX_VALUE
    /**
     * Image bounds from setImageRect, used as the reference size whenever a TransformedVector
     * converts relative sticker values to pixels.
     */
    private val imageRect = Rect()
    /**
     * Pixel size of the last rendered texture, set in setSourceSize; the rect helpers use it for
     * the sprite's proportions.
     */
    private var spriteWidth = 0
    private var spriteHeight = 0

    /**
     * Display metrics, read once in init for the screen size.
     */
    private var dm = resources.displayMetrics

    /**
     * Set by refresh and cleared by renderTexture after createLayout runs, so the text layout is
     * rebuilt only after a content change.
     */
    @Volatile
    private var needLayouting = false

    /**
     * Set when refresh is asked for without sync while a load is running.
     */
    @Volatile
    private var wantRefresh = false

    /**
     * True from the start of a cache load until onPostExecute. While it is set, further loads and
     * non-sync refreshes are skipped.
     */
    @Volatile
    private var isCacheLoading = false

    /**
     * False until a texture has been rendered; onDrawLayer only flags the layer incomplete while
     * it is false. It is reset by onRebound and by a failed texture upload.
     */
    @Volatile
    private var isInitialTextureRendered = false
    /**
     * Gesture state kept between motion events. The start vectors hold the values at the last
     * checkpoint, and each later move is applied to them, not to the previous move.
     */
    private var startMotionWithFixedCenterPoint = false
    private var isPaddingAdjustmentMotion = false
    private var startPos = TransformedVector()
    private var formatPos = TransformedVector()
    private var startPadding = TransformedVector()
    /**
     * One task instance is reused for every load, which it makes possible to run it synchronously
     * or schedule it.
     */
    private val loadPictureCacheTask = LoadPictureCacheTask()
    /**
     * Snapping uses the companion's defaults, read once when the layer is built, so later changes
     * to them only reach layers built afterwards.
     */
    private val snappingHelper = SnappingHelper(
            SNAP_RANGE_IN_DP,
            SNAP_PADDING_LEFT, SNAP_PADDING_TOP, SNAP_PADDING_RIGHT, SNAP_PADDING_BOTTOM,
            SNAP_TO_HORIZONTAL_CENTER, SNAP_TO_VERTICAL_CENTER,
            SORTED_ROTATION_SNAP_POINTS,
            stateHandler)

    /**
     * GL objects created in glSetup. loadBitmapCache checks glTexture.isInitialized so that it
     * does nothing before setup.
     */
    private lateinit var glClearScissor: GlClearScissor
    private lateinit var glLayerRect: GlLayerRect
    private lateinit var glInvertCutRect: GlLayerRect
    private lateinit var glTexture: GlCanvasTexture
    private lateinit var glProgramSticker: GlProgramStickerDraw
    private lateinit var glProgramInvertCut: GlProgramTextDesignColorCut

    /**
     * Edit-mode frame. Its background-adjust thumbs are shown only in inverted mode.
     */
    private val boundingBoxUIElement = ScaleBackgroundBoundingBoxUIElement(R.drawable.imgly_icon_text_design_padding_thumb)
    /**
     * Divisor between the stored padding and the distance of the padding thumb. It stays 2 until
     * setImageRect derives it from the image edges.
     */
    private var paddingThumbShorteningFactor = 2f

    private val textDesignRenderer = TextDesignRenderer(stateHandler)
    /**
     * Image transform settings, read for the image flip and for the fit rect in onDrawLayer.
     */
    private val transformSettings = settings.getSettingsModel(TransformSettings::class.java)

    /**
     * Screen position of the sprite center, captured at a checkpoint and set on every later move
     * so that scaling and rotating pivot around it.
     */
    private var fixedCenterPointX = 0f
    private var fixedCenterPointY = 0f

    init {
        // The layer draws UI, so onDrawUI is called for the edit frame and the snapping guides.
        setWillDrawUi(true)
    }

    /**
     * Runs from setImageRect once the image bounds are known. It places the sticker only if the
     * settings have no position yet, so a restored position is kept.
     */
    @MainThread
    private fun init() {
        uiPaint.alpha = 255
        uiPaint.isFilterBitmap = true
        uiPaint.isAntiAlias = true

        // The screen size captured here caps the cache size in loadBitmapCache.
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        if (!settings.hasInitialPosition()) {
            setInitialPosition()
        }

        render()
    }

    /**
     * Redraws on activation and on deactivation because the edit frame and the guides depend on
     * the active state.
     */
    @MainThread
    override fun onActivated() {
        super.onActivated()
        render()
    }

    @MainThread
    override fun onDeactivated() {
        super.onDeactivated()
        render()
    }

    /**
     * Adds nothing to the base behavior.
     */
    @MainThread
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Places a new sticker at the center of the visible image region with rotation 0. Its size is
     * 75% of that region's shorter side; for a 1000×600 region that gives 450.
     */
    @MainThread
    open protected fun setInitialPosition() {
        // Each obtained object is chained onto pool.last, so the single pool.recycle() at the end
        // recycles all of them.
        val pool = RecyclerMark.obtain()
        val sprite = obtainSpriteVector(imageToScreenUITransformation)
        pool.last.setAlsoRecyclable(sprite)
        pool.last = sprite

        val visibleRect = showState.obtainVisibleImageRegion()
        pool.last.setAlsoRecyclable(visibleRect)
        pool.last = visibleRect

        val rectCenterX = visibleRect.centerX()
        val rectCenterY = visibleRect.centerY()
        val visibleWidth = visibleRect.width()
        val visibleHeight = visibleRect.height()
        val spriteSize = min(visibleWidth, visibleHeight) * 0.75F

        sprite.setDestination(
                rectCenterX, rectCenterY, spriteSize, 0F)

        // The vector converts the screen placement back into values relative to the image, which
        // is the form the settings store.
        settings.setPosition(sprite.relativeSourcePositionX, sprite.relativeSourcePositionY,
                sprite.sourceRotation, sprite.relativeSourceRadiusShortSide)
        // Matches the sticker's flip to the image's flip so that new text is not mirrored on an
        // already flipped image.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
            settings.flipHorizontal()
        }
        pool.recycle()
    }

    /**
     * Keeps the sticker's flip equal to the image's horizontal flip; it toggles only when the two
     * differ, so calling it twice is harmless.
     */
    fun onFlipImage(transformSettings: TransformSettings) {
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalFlipped) {
            settings.flipHorizontal()
        }
    }

    /**
     * Called from renderTexture while the texture canvas is locked, on the worker thread. It
     * records the texture size, and for width-constrained stickers with aspect < 1 it enlarges the
     * stored size. For example, aspect 0.5 turns stickerSize 0.2 into 0.4.
     */
    private fun setSourceSize(w: Int, h: Int) {
        spriteWidth = w
        spriteHeight = h
        val textAspect = textDesignRenderer.calculateAspect()

        if (settings.hasStickerConstraintWidth() && textAspect < 1f) {
            settings.stickerSize /= textAspect
        }
        // Stores the aspect alongside the settings.
        settings.setSerializeAspect(textAspect)

        render()
    }


    /**
     * Copies the current placement into the bounding-box element before drawing or hit testing.
     * The padding shown is padding / paddingThumbShorteningFactor, the inverse of the mapping
     * applied in onMotionEvent.
     */
    private fun updateUIElements() {
        val sprite = TransformedVector.obtain()
        sprite.updateTransformation(
                imageToScreenUITransformation,
                imageRect.width(),
                imageRect.height())
        sprite.setRelativeSource(
                settings.stickerX, settings.stickerY,
                settings.stickerSize,
                settings.stickerRotation)

        boundingBoxUIElement.setWorldTransformation(imageToScreenUITransformation)
        boundingBoxUIElement.setPos(sprite.sourcePositionX, sprite.sourcePositionY)
        boundingBoxUIElement.setRotation(sprite.sourceRotation)
        boundingBoxUIElement.setEnableBackgroundAdjustThumbs(settings.isInverted)
        // With the default factor of 2, a padding of 0.2 puts the thumbs at a relative size of
        // 0.1.
        boundingBoxUIElement.setRelativeBackgroundSize(settings.padding.toFloat() / paddingThumbShorteningFactor)
        if (settings.isInverted) {
            // When inverted, the frame is contrasted against the background color, because the
            // background is drawn filled in that color.
            boundingBoxUIElement.makeContrastTo(settings.color)
        } else {
            boundingBoxUIElement.resetContrast();
        }
        val spriteRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        boundingBoxUIElement.setSize(spriteRect.width(), spriteRect.height())
        spriteRect.recycle()
        sprite.recycle()
    }

    /**
     * Draws the snapping guides and the frame only in edit mode. The guides need both the
     * unrotated and the rotated screen bounds, plus the visible image region.
     */
    @MainThread
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (settings.isInEditMode) {
            val pool = RecyclerMark.obtain()

            val screenRect = obtainSpriteScreenBounds(false)
            pool.last.setAlsoRecyclable(screenRect)
            pool.last = screenRect

            val sprite = obtainSpriteVector(imageToScreenUITransformation)
            pool.last.setAlsoRecyclable(sprite)
            pool.last = sprite

            val spriteScreenRectWithRotation = obtainSpriteScreenBounds()
            pool.last.setAlsoRecyclable(spriteScreenRectWithRotation)
            pool.last = spriteScreenRectWithRotation

            val visibleImageRegion = showState.getVisibleImageRegion(
                    imageToScreenUITransformation, MultiRect.obtainIn(pool))

            snappingHelper.drawSnappingGuides(canvas, sprite, screenRect, spriteScreenRectWithRotation, visibleImageRegion)
            pool.recycle()

            // Refreshes the frame from the settings right before it is drawn, so it matches the
            // position that the latest gesture wrote.
            updateUIElements()
            boundingBoxUIElement.draw(canvas)
        }
    }

    /**
     * Returns a pooled vector that the caller must recycle. It holds the sticker's relative
     * position, size and rotation, scaled to imageRect and mapped through the given
     * transformation, which may be null for raw source coordinates.
     */
    protected fun obtainSpriteVector(transformation: Transformation?): TransformedVector {
        val temp = TransformedVector.obtain()
        temp.updateTransformation(transformation, imageRect.width(), imageRect.height())
        temp.setRelativeSource(
                settings.stickerX, settings.stickerY,
                settings.stickerSize,
                settings.stickerRotation)
        return temp
    }

    /**
     * Returns a rect shaped by the texture's width and height and sized by the sticker's source
     * radius, re-centered on the origin. It is in the sticker's local frame, ready to be placed by
     * obtainSpriteMatrix. The caller recycles it.
     */
    @AnyThread
    protected fun obtainSpriteDestinationRect(transformation: Transformation): MultiRect {
        val layoutTransformedVector = obtainSpriteVector(transformation)

        val rect = MultiRect.generateCenteredRect(
                spriteWidth.toFloat(), spriteHeight.toFloat(),
                layoutTransformedVector.sourceRadius, layoutTransformedVector.sourceRadius)

        rect.offset(-rect.centerX(), -rect.centerY())

        layoutTransformedVector.recycle()
        return rect
    }

    /**
     * Same rect as obtainSpriteDestinationRect, grown by padding × source radius. For example,
     * padding 0.1 and radius 200 add a margin of 20.
     */
    protected fun obtainSpriteBackgroundDestinationRect(transformation: Transformation): MultiRect {
        val layoutTransformedVector = obtainSpriteVector(transformation)

        val rect = MultiRect.generateCenteredRect(
                spriteWidth.toFloat(), spriteHeight.toFloat(),
                layoutTransformedVector.sourceRadius, layoutTransformedVector.sourceRadius)

        rect.offset(-rect.centerX(), -rect.centerY())

        rect.addMargin((settings.padding * layoutTransformedVector.sourceRadius).toFloat())

        layoutTransformedVector.recycle()
        return rect
    }

    /**
     * Gives the sprite rect in screen pixels, using the destination radius, position and rotation.
     * Without rotation it is the unrotated box used as the snapping reference.
     */
    @AnyThread
    protected fun obtainSpriteScreenBounds(withRotation: Boolean = true): MultiRect {
        val sprite = obtainSpriteVector(imageToScreenUITransformation)
        val rect = MultiRect.generateCenteredRect(
                spriteWidth.toFloat(), spriteHeight.toFloat(),
                sprite.destinationRadius, sprite.destinationRadius)
        rect.offset(-rect.centerX(), -rect.centerY())

        val edgeCorrections = Transformation.obtain()
        edgeCorrections.postTranslate(sprite.destinationPositionX, sprite.destinationPositionY)
        // The mirror is applied around the sprite center after the translation, so a flip never
        // moves the center.
        if (settings.isHorizontalFlipped) {
            edgeCorrections.postScale(-1f, 1f, sprite.destinationPositionX, sprite.destinationPositionY)
        }

        if (withRotation) {
            edgeCorrections.postRotate(sprite.destinationRotation, sprite.destinationPositionX, sprite.destinationPositionY)
        }

        edgeCorrections.mapRect(rect)
        edgeCorrections.recycle()
        sprite.recycle()
        return rect
    }

    /**
     * Maps sticker-local coordinates into image coordinates: translate to the center, mirror if
     * flipped, then rotate around the center. onDrawLayer appends the requested transformation;
     * isInBitmap uses the inverse.
     */
    @AnyThread
    protected fun obtainSpriteMatrix(): Transformation {
        val sprite = obtainSpriteVector(null)
        val matrix = Transformation.obtain()
        matrix.postTranslate(sprite.sourcePositionX, sprite.sourcePositionY)
        if (settings.isHorizontalFlipped) {
            matrix.postScale(-1f, 1f, sprite.sourcePositionX, sprite.sourcePositionY)
        }
        matrix.postRotate(sprite.sourceRotation, sprite.sourcePositionX, sprite.sourcePositionY)
        sprite.recycle()

        return matrix
    }

    /**
     * After a rebind the GL texture content must be rebuilt. Clearing these flags makes
     * onDrawLayer flag the layer incomplete, and the -1 forces the next cache load.
     */
    override fun onRebound() {
        super.onRebound()
        isInitialTextureRendered = false
        isCacheLoading = false
        cachePixelSize = -1
        render()
    }

    /**
     * Registers for settings events while attached, so onStateChangeEvent receives them.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * Gesture handling, in edit mode only. A checkpoint captures the start state and chooses the
     * mode: a padding thumb adjusts padding, an edge element scales and rotates around a fixed
     * center, any other touch transforms freely. Each move rebuilds the placement from the start
     * state plus the total touch difference. The result goes into the settings, and a render
     * follows every event.
     */
    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
        val pool = RecyclerMark.obtain()
        if (settings.isInEditMode) {
            updateUIElements()

            // The three vectors are refreshed for the current screen transform on every event,
            // because that transform may have changed since the checkpoint.
            startPos.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
            formatPos.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())
            startPadding.updateTransformation(imageToScreenUITransformation, imageRect.width(), imageRect.height())

            val borderRectWithRotation = obtainSpriteScreenBounds()
            pool.last.setAlsoRecyclable(borderRectWithRotation)
            pool.last = borderRectWithRotation

            val cropRegion = showState.getVisibleImageRegion(
                    imageToScreenUITransformation, MultiRect.obtainIn(pool))


            // A checkpoint is the start of a gesture step; every value captured here becomes the
            // base for the moves that follow.
            if (event.isCheckpoint) {
                // Grab everything on the first touch
                startPos.setRelativeSource(
                        settings.stickerX,
                        settings.stickerY,
                        settings.stickerSize,
                        settings.stickerRotation)

                val hitTouchElement = boundingBoxUIElement.getTouchedElement(event.screenEvent.getPosition(0))
                // The padding-adjust thumb pins the center, and the distance from the touch to the
                // thumb's axis defines the new padding.
                if (hitTouchElement?.id == ScaleBackgroundBoundingBoxUIElement.ELEMENT_ADJUST_BACKGROUND) {
                    isPaddingAdjustmentMotion = true
                    startMotionWithFixedCenterPoint = true
                    val localToWorldTransformedVector = boundingBoxUIElement.obtainLocalToWorldTransformedVector()
                    localToWorldTransformedVector.setSource(
                            hitTouchElement.worldX,
                            hitTouchElement.worldY)

                    startPadding.setDestination(
                            localToWorldTransformedVector.destinationPositionX,
                            localToWorldTransformedVector.destinationPositionY)
                    localToWorldTransformedVector.recycle()
                    // The start radius is the thumb distance from the sticker edge (padding /
                    // factor) plus the sticker radius, so it measures from the center.
                    startPadding.setRelativeSourceRadiusShortSide(
                            settings.paddingRelativeToImageSmallerSide / paddingThumbShorteningFactor
                    )
                    startPadding.destinationRadius = startPadding.destinationRadius + startPos.destinationRadius
                } else {
                    isPaddingAdjustmentMotion = false
                    // Edge elements scale and rotate around the fixed center; a touch on the body
                    // moves the sticker freely.
                    startMotionWithFixedCenterPoint = hitTouchElement is EdgeUIElement
                }

                if (startMotionWithFixedCenterPoint) {
                    fixedCenterPointX = startPos.destinationPositionX
                    fixedCenterPointY = startPos.destinationPositionY
                    event.screenEvent.setFixedCenterPoint(
                            fixedCenterPointX,
                            fixedCenterPointY
                    )
                }

                val touchDiff = event.screenEvent.obtainTransformDifference()
                pool.last.setAlsoRecyclable(touchDiff)
                pool.last = touchDiff
                val touchDistance = touchDiff.distance


                /**
                 * # Check snapping on Checkpoint. This will reset some states internally.
                 */
                startPos.setDestination(
                        snappingHelper.mapXToSnapSystem(startPos.destinationPositionX, cropRegion, borderRectWithRotation),
                        snappingHelper.mapYToSnapSystem(startPos.destinationPositionY, cropRegion, borderRectWithRotation),
                        rotation = snappingHelper.mapRotationToSnapSystem(startPos.destinationRotation, touchDistance)
                )
                // Snapping state is cleared after the start has been mapped, so the new gesture
                // begins without leftover snap offsets.
                snappingHelper.reset()
            } else if (event.isRelease) {
                // Reset all snapping states

                snappingHelper.reset()
            } else {

                if (startMotionWithFixedCenterPoint) {
                    event.screenEvent.setFixedCenterPoint(
                            fixedCenterPointX,
                            fixedCenterPointY
                    )
                }

                if (isPaddingAdjustmentMotion) {
                    val touchPadding = event.screenEvent.obtainTransformDifference()
                    // The orthogonal distance from the touch to the thumb start, plus the start
                    // radius, gives the new distance of the thumb from the center.
                    val paddingFromCenter = orthogonalDistanceTo(
                            touchPadding,
                            startPadding.destinationPositionX,
                            startPadding.destinationPositionY
                    ) + startPadding.destinationRadius
                    // Subtracting the sticker radius leaves only the padding part, and it never
                    // goes below 0.
                    formatPos.destinationRadius = (paddingFromCenter - startPos.destinationRadius).butMin(0f)

                    // Multiplying by the factor undoes the division from the checkpoint. With
                    // factor 2, a relative thumb radius of 0.05 stores a padding of 0.1.
                    settings.paddingRelativeToImageSmallerSide = formatPos.relativeSourceRadiusShortSide * paddingThumbShorteningFactor
                    touchPadding.recycle()
                } else {
                    /**
                     * Do a Transformation by touch event
                     */
                    formatPos.setDestination(
                            startPos.destinationPositionX,
                            startPos.destinationPositionY,
                            startPos.destinationRadius,
                            startPos.destinationRotation)
                    val touchDiff = event.screenEvent.obtainTransformDifference()
                    pool.last.setAlsoRecyclable(touchDiff)
                    pool.last = touchDiff

                    formatPos.setDestinationPositionOffset(touchDiff.xDiff, touchDiff.yDiff)
                    // The radius scales with the pinch ratio. For example, a start radius of 100
                    // and a scale of 1.5 give 150.
                    formatPos.destinationRadius = formatPos.destinationRadius * touchDiff.scale

                    // Rotation snaps only in multi-touch or fixed-center gestures, the ones where
                    // rotation changes.
                    formatPos.destinationRotation = snappingHelper.mapRotationFromSnapSystem(
                            formatPos.destinationRotation + touchDiff.angleDiff,
                            touchDiff.distance,
                            event.pointerCount > 1 || startMotionWithFixedCenterPoint)

                    formatPos.setDestinationPosition(
                            snappingHelper.mapXFromSnapSystem(formatPos.destinationPositionX, cropRegion, borderRectWithRotation),
                            snappingHelper.mapYFromSnapSystem(formatPos.destinationPositionY, cropRegion, borderRectWithRotation))
                    // After snapping, the center is clamped into the visible crop region, so the
                    // sticker center cannot leave the visible image.
                    formatPos.setDestinationPosition(
                            MathUtils.clamp(formatPos.destinationPositionX, cropRegion.left, cropRegion.right),
                            MathUtils.clamp(formatPos.destinationPositionY, cropRegion.top, cropRegion.bottom))

                    settings.setPosition(
                            formatPos.relativeSourcePositionX, formatPos.relativeSourcePositionY,
                            formatPos.sourceRotation, formatPos.relativeSourceRadiusShortSide)

                    // When snapping moved the sprite, the same offset is applied to the start
                    // position, which then serves as the base for the next move.
                    if (snappingHelper.hasOffset()) {
                        startPos.setDestinationPositionOffset(snappingHelper.appliedOffsetX, snappingHelper.appliedOffsetY)
                    }
                }
            }
        }
        pool.recycle()

        render()
    }


    /**
     * A click hits this layer when it falls inside the sprite, including a touch margin.
     */
    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        return isInBitmap(event)
    }


    /**
     * The sticker is positioned relative to the whole image, not to the crop.
     */
    override val isRelativeToCrop: Boolean
        get() {
            return false
        }

    /**
     * Maps the first pointer through the inverse sprite matrix into the sticker's local frame. It
     * then tests that point against the destination rect grown by 10 × uiDensity, so the test
     * works at any rotation and flip.
     */
    protected fun isInBitmap(event: TransformedMotionEvent): Boolean {
        val desRect = obtainSpriteDestinationRect(imageToScreenUITransformation)
        desRect.addMargin(uiDensity * 10)
        val touch = event.getPosition(0)
        val stickerUiMatrix = obtainSpriteMatrix()
        val inverse = stickerUiMatrix.obtainInverted()

        inverse.mapPoints(touch)
        inverse.recycle()
        val containStickerCut = desRect.contains(touch[0], touch[1])
        desRect.recycle()
        return containStickerCut
    }

    /**
     * Creates the GL objects with a 1×1 texture that is resized on the first render. It then runs
     * a synchronous refresh and returns whether a load was started; it returns false while
     * imageRect is still empty.
     */
    override fun glSetup(): Boolean {
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()
        glTexture = GlCanvasTexture(1, 1)
        glTexture.setBehave(GL_LINEAR, GL_CLAMP_TO_EDGE)
        glProgramSticker = GlProgramStickerDraw()
        glProgramSticker.setUseDynamicInput(true);
        glProgramInvertCut = GlProgramTextDesignColorCut()
        glClearScissor = GlClearScissor()
        return refresh(true)
    }

    /**
     * Draws the sticker into the requested region. If the texture has not been rendered yet it
     * only flags the layer incomplete. In inverted mode it first draws the background color with
     * the text cut out, then draws the texture quad. Export requests re-render the texture
     * synchronously at the target size, and preview requests schedule a load after drawing.
     */
    override fun onDrawLayer(requested: Requested) {
        val pool = RecyclerMark.obtain()
        if (!isInitialTextureRendered) {
            flagAsIncomplete()
        } else {
            val stickerGlMatrix = obtainSpriteMatrix()
            // The sprite's local-to-image matrix followed by the request's image-to-output
            // transformation.
            stickerGlMatrix.postConcat(requested.transformation)

            val stickerRectFit = requested.region

            val fitRect = transformSettings.obtainFitRect(requested.transformation)
            pool.last.setAlsoRecyclable(fitRect)
            pool.last = fitRect

            val cutOutRect = obtainSpriteDestinationRect(requested.transformation)
            pool.last.setAlsoRecyclable(cutOutRect)
            pool.last = cutOutRect
            // The cut-out is shrunk by 1 pixel per side.
            cutOutRect.addMargin(-1f)

            val backgroundRect = obtainSpriteBackgroundDestinationRect(requested.transformation)
            pool.last.setAlsoRecyclable(backgroundRect)
            pool.last = backgroundRect

            val spriteDestinationRect = obtainSpriteDestinationRect(requested.transformation)
            pool.last.setAlsoRecyclable(spriteDestinationRect)
            pool.last = spriteDestinationRect

            glLayerRect.setShape(spriteDestinationRect, stickerGlMatrix, requested.region)
            glLayerRect.setBackgroundTexture(spriteDestinationRect, stickerGlMatrix, fitRect)

            glInvertCutRect.setShape(backgroundRect, stickerGlMatrix, requested.region)
            glInvertCutRect.setBackgroundTexture(backgroundRect, null, cutOutRect)

            // Fit rect center and size as fractions of the requested region. The program uses them
            // to color what lies outside the fit rect with OUTSIDE_COLOR_RGBA.
            val outsideRangeRectX = (fitRect.centerX() / stickerRectFit.width())
            val outsideRangeRectY = (fitRect.centerY() / stickerRectFit.height())
            val outsideRangeRectW = (fitRect.width() / stickerRectFit.width())
            val outsideRangeRectH = (fitRect.height() / stickerRectFit.height())

            val scaleH = requested.region.width() / requested.region.height()

            if (settings.isInverted) {
                // The scissor confines the background fill to the fit rect inside the requested
                // region.
                glClearScissor.set(fitRect, stickerRectFit).enable()
                val backgroundColor = settings.color
                glInvertCutRect.enable(glProgram = glProgramInvertCut)
                // The program takes color channels in the range 0..1, hence the division by 255.
                glProgramInvertCut.setUniformBackground_color(
                        Color.red(backgroundColor) / 255f,
                        Color.green(backgroundColor) / 255f,
                        Color.blue(backgroundColor) / 255f,
                        Color.alpha(backgroundColor) / 255f)

                glInvertCutRect.draw()
                glInvertCutRect.disable()
                glClearScissor.disable()
            }

            // Outside preview, the texture is re-rendered synchronously at the requested
            // destination size before upload, so an export uses a resolution matched to its
            // output.
            if (!requested.isPreviewMode) {
                val rect = obtainSpriteDestinationRect(requested.transformation)
                loadBitmapCache((rect.width() * rect.height()).roundToLong(), true)

                rect.recycle()
            }

            // A failed upload clears isInitialTextureRendered, so the following frames only flag
            // the layer incomplete until a render succeeds.
            if (!glTexture.updateTexture()) {
                flagAsIncomplete()
                isInitialTextureRendered = false
            } else {
                glLayerRect.enable(glProgram = glProgramSticker)
                glProgramSticker.setUniformImage(glTexture)
                glProgramSticker.setAndroidColorMatrix(settings.colorMatrix)
                glProgramSticker.setUniformOutsideLineColor(OUTSIDE_COLOR_RGBA)
                glProgramSticker.setUniformOutsideLineAspect(scaleH)
                glProgramSticker.setUniformOutsideRangeRect(outsideRangeRectX, outsideRangeRectY, outsideRangeRectW, outsideRangeRectH)
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }
        pool.recycle()

        // Preview loads run after drawing, so the current texture is shown while a better-sized
        // one may be produced.
        if (requested.isPreviewMode) {
            loadBitmapCache()
        }
    }


    /**
     * Sets the target image boundaries for this sticker.
     * Meaning the rect of the image inside the camera preview.
     *
     * This should always be called, before the regular initialisation.
     *
     * @param rect the rectangle of the image
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        // Integer division, then conversion: for a 1000×800 image, 2000 / 800 truncates to 2,
        // giving a factor of 2f.
        val maxEdge = 2 * max(imageRect.width(), imageRect.height())
        val minEdge = min(imageRect.width(), imageRect.height())
        paddingThumbShorteningFactor = (maxEdge / minEdge).toFloat();
        // init needs imageRect, so it runs only after the bounds are set.
        init()
    }

    /**
     * Checks is bitmap cache needs to be created, if so the [LoadPictureCacheTask] starts to create it.
     */
    @AnyThread
    protected fun loadBitmapCache(sync: Boolean = false): Boolean {
        // Returns false when a load is already running or the image bounds are empty. Otherwise it
        // sizes the cache to the on-screen background rect, padding included, and returns true
        // even if the size check skips the load.
        if (isCacheLoading || imageRect.width() <= 0 || imageRect.height() <= 0) return false

        val rect = obtainSpriteBackgroundDestinationRect(imageToScreenUITransformation)
        loadBitmapCache((rect.width() * rect.height()).roundToLong(), sync)
        rect.recycle()
        return true
    }

    /**
     * Checks is bitmap cache needs to be created, if so the [LoadPictureCacheTask] starts to create it.
     *
     * Loading only starts, if the difference between the current cache and the new target size is big enough.
     *
     * @param pixelSize target pixel size
     * @see CACHE_THRESHOLD
     * @see cachePixelSize
     */
    @AnyThread
    protected fun loadBitmapCache(pixelSize: Long, sync: Boolean = false) {
        // Clamps the target to the range from CACHE_THRESHOLD up to the screen's pixel count and
        // maxCachePixelSize. The screen cap comes after the floor, so on a screen with fewer than
        // 16384 pixels the cap wins.
        var targetPixelSize = pixelSize

        if (targetPixelSize < CACHE_THRESHOLD) {
            targetPixelSize = CACHE_THRESHOLD.toLong()
        }

        // the cache never gets more pixels than the screen has
        val maxScreenPixelSize = (screenHeight * screenWidth).toLong()
        if (targetPixelSize > maxScreenPixelSize) {
            targetPixelSize = maxScreenPixelSize
        }

        if (targetPixelSize > maxCachePixelSize) {
            targetPixelSize = maxCachePixelSize
        }

        if (isCacheLoading || !::glTexture.isInitialized) {
            return
        }
        // (w+2)(h+2) − wh equals 2w + 2h + 4. For a 1000×500 texture that is 3004, so the
        // threshold stays at 16384.
        val cacheThreshold = max(
                CACHE_THRESHOLD,
                (glTexture.textureWidth + 2) * (glTexture.textureHeight + 2)
                        - glTexture.textureWidth * glTexture.textureHeight
        )

        // check if needed
        if (cachePixelSize >= 0 && abs(targetPixelSize - cachePixelSize) < cacheThreshold) {
            return
        }
        // The flag and the sizes are set before the task starts, so repeated calls during the load
        // return early.
        isCacheLoading = true
        loadCachePixelSize = targetPixelSize
        cachePixelSize = loadCachePixelSize

        // sync runs the task on the calling thread (the GL thread in onDrawLayer and glSetup);
        // otherwise the task is scheduled under renderTaskID.
        if (sync) {
            loadPictureCacheTask.run()
        }
        else {
            loadPictureCacheTask.invoke()
        }
    }


    /**
     * Draws the full design into the canvas with its origin at fullRange's top-left and
     * fullRange's width, restoring the canvas state afterwards.
     */
    @WorkerThread
    fun drawStickerSlice(canvas: Canvas, region: RectF, fullRange: RectF) {

        canvas.save()
        canvas.translate(fullRange.left, fullRange.top)

        textDesignRenderer.drawToCanvas(
                canvas, fullRange.width(), settings.color, settings.isInverted)

        canvas.restore()
    }

    /**
     * Events that change text, layout config, seed, inversion or color need a new texture.
     * Padding, filter, placement, edit mode and position changes only need a redraw.
     */
    override fun onStateChangeEvent(event: String) {
        when (event) {
            "TextDesignLayerSettings.TEXT",
            "TextDesignLayerSettings.CONFIG",
            "TextDesignLayerSettings.SEED",
            "TextDesignLayerSettings.INVERT",
            "TextDesignLayerSettings.COLOR" -> {
                refresh()
            }
            "TextDesignLayerSettings.PADDING",
            "TextDesignLayerSettings.COLOR_FILTER",
            "TextDesignLayerSettings.PLACEMENT_INVALID",
            "TextDesignLayerSettings.EDIT_MODE",
            "TextDesignLayerSettings.POSITION" -> {
                render()
            }
            "TextDesignLayerSettings.STATE_REVERTED" -> {
                refresh()
                render()
            }
        }
    }

    /**
     * A synchronous refresh forces a re-layout and a cache reload: needLayouting makes the task
     * rebuild the layout, and the -1 size bypasses the size check. It returns the result of
     * loadBitmapCache, which is false while a load is running.
     */
    protected fun refresh(sync: Boolean = true): Boolean {
        if (isCacheLoading && !sync) {
            wantRefresh = true
            return false
        }
        needLayouting = true
        cachePixelSize = -1
        return loadBitmapCache(true)
    }

    /**
     * Renders the settings' text into glTexture. Every run ends in onPostExecute, even after an
     * exception, so isCacheLoading is always cleared and a redraw follows.
     */
    private inner class LoadPictureCacheTask : ReplaceThreadRunnable(renderTaskID) {
        private val lock = ReentrantLock()
        private lateinit var text: String
        private lateinit var textDesign: TextDesign;
        @WorkerThread
        @Synchronized
        override fun run() {
            lock.lock()
            try {
                // Text and config are read at run time, so a run picks up the latest settings, not
                // the ones current when it was scheduled.
                text = settings.getText()
                textDesign = settings.getStickerConfig()
                renderTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                onPostExecute()
            }
            lock.unlock()
        }

        /**
         * Sizes the texture so that width × height is about the target pixel count at the layout's
         * aspect (width / height), then caps each side at MAXIMUM_TEXTURE_SIZE. For example,
         * 1000000 pixels at aspect 2 gives 1414×707.
         */
        private fun renderTexture() {
            val potentialBitMapPixSize: Double = round(loadCachePixelSize * memoryScaleDown).toDouble()

            // The layout is rebuilt only after a content refresh or when none exists yet, so
            // resize-only loads reuse it.
            if(needLayouting || !textDesignRenderer.hasLayout) {
                textDesignRenderer.createLayout(textDesign, text, settings.getSeed());
                needLayouting = false
            }
            val aspect = textDesignRenderer.calculateAspect()

            var textureWidth = (sqrt(potentialBitMapPixSize * aspect)).roundToInt().butMin(1);

            var textureHeight = (textureWidth / aspect).roundToInt();

            // For example, 8000000 pixels at aspect 4 gives a width of 5657, which is capped to
            // 2048×512 while the aspect is kept.
            if(textureWidth > MAXIMUM_TEXTURE_SIZE) {
                textureWidth = MAXIMUM_TEXTURE_SIZE;
                textureHeight = (textureWidth / aspect).roundToInt();
            }

            // For example, aspect 0.25 gives 1414×5657, which is capped to 512×2048.
            if(textureHeight > MAXIMUM_TEXTURE_SIZE) {
                textureHeight = MAXIMUM_TEXTURE_SIZE;
                textureWidth = (textureHeight * aspect).roundToInt();
            }

            // A very wide aspect can round the height to 0; such a size is not rendered.
            if(textureWidth < 1 || textureHeight < 1) {
                flagAsIncomplete()
                return;
            }
            glTexture.setSize(textureWidth, textureHeight)
            val canvas = glTexture.lockCanvas()
            var isComplete = false
            if (null != canvas) {
                try {
                    // The canvas is cleared to transparent so that pixels from the previous text
                    // do not remain.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    setSourceSize(textureWidth, textureHeight)
                    textDesignRenderer.drawToCanvas(canvas, textureWidth.toFloat(), settings.color, settings.isInverted)
                    isComplete = true;
                } finally {
                    // The canvas is always unlocked, even if drawing throws, so the texture is not
                    // left locked.
                    glTexture.unlock()
                }
            }
            if(!isComplete) {
                flagAsIncomplete()
            }
            // Set even when the canvas could not be locked; the layer was flagged incomplete above
            // in that case.
            isInitialTextureRendered = true;
        }

        /**
         * Runs in the task's finally block. It releases the loading flag and requests a redraw,
         * which shows the new texture or starts the next load.
         */
        internal fun onPostExecute() {
            isCacheLoading = false
            render()
        }
    }


    companion object {
        /**
         * Opaque dark gray, in the 0..1 channel range, for the area outside the fit rect.
         */
        @JvmField var OUTSIDE_COLOR_RGBA = floatArrayOf(
                24 / 255f, 24 / 255f, 24 / 255f, 1f
        )

        @JvmField var PADDING_THUMB_OFFSET_IN_DP = 5f

        // Snapping config defaults
        @JvmField var SNAP_RANGE_IN_DP = 10f
        @JvmStatic var SNAP_PADDING_TOP = 0.05f
        @JvmStatic var SNAP_PADDING_LEFT = 0.05f
        @JvmStatic var SNAP_PADDING_RIGHT = 0.05f
        @JvmStatic var SNAP_PADDING_BOTTOM = 0.05f
        @JvmStatic var SNAP_TO_VERTICAL_CENTER = true
        @JvmStatic var SNAP_TO_HORIZONTAL_CENTER = true

        /**
         * Rotation snap angles in ascending order. Both lists end at 360 as well as starting at 0,
         * so angles near a full turn snap too.
         */
        @JvmField var SORTED_ROTATION_SNAP_POINTS_90 = floatArrayOf(0f, 90f, 180f, 270f, 360f)
        @JvmStatic var SORTED_ROTATION_SNAP_POINTS_45 = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
        @JvmStatic var SORTED_ROTATION_SNAP_POINTS = SORTED_ROTATION_SNAP_POINTS_45

        /**
         * Cap on each texture side in pixels.
         */
        private const val MAXIMUM_TEXTURE_SIZE = 2048;
        /**
         * Smallest cache size in pixels, and also the smallest size change that triggers a reload.
         */
        private const val CACHE_THRESHOLD = 16384
    }
}
