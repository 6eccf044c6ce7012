/*
 * Builds each of the app's custom views directly, with attributes from Robolectric's attribute set
 * builder and the app theme. Each test then measures and lays out the view, draws it into a bitmap
 * or feeds it events. Native graphics mode makes bitmap pixels real, which the scrim and divider
 * tests read. layout() does an exact measure and layout, and draw() paints the laid-out view into
 * a bitmap. Some tests read private fields through ReflectionHelpers, so those field names must
 * match the views.
 */
package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The app's own views, each built from its attributes as a layout would set them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private Activity context;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so that attributes referring to theme values resolve when
        // views are built with this context.
        controller.get().setTheme(R.style.AppTheme);
        context = controller.setup().get();
    }

    private static AttributeSet attrs(Object... pairs) {
        // Takes alternating attribute ids and string values, as in attrs(R.attr.adjust, "width");
        // no arguments gives an empty set.
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    private static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size no matter what layout params the view has.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must go through layout() first or
        // createBitmap gets a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static ShapeDrawable sized(int width, int height) {
        // A drawable with only an intrinsic size, which is what gives the image views their aspect
        // ratio.
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    @Test
    public void aspectRatioImageViewSizesByDrawableAndAncestor() {
        // A 100x50 drawable is 2:1; with 10 px padding on each side, 300 wide leaves 280 for the
        // image, so the height is 280 / 2 + 20 = 160.
        AspectRatioImageView both = new AspectRatioImageView(context, attrs(R.attr.adjust, "width|height",
                android.R.attr.padding, "10px"));
        both.setImageDrawable(sized(100, 50));
        layout(both, 300, 300);
        assertEquals(300, both.getMeasuredWidth());
        assertEquals(160, both.getMeasuredHeight());
        // In a vertical scroll container the height is unspecified: the width still decides.
        both.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(160, both.getMeasuredHeight());

        // Width only: the height follows the spec's width.
        AspectRatioImageView width = new AspectRatioImageView(context, attrs(R.attr.adjust, "width"));
        // A 200x100 drawable at 280 wide, with no padding, gives 280 / 2 = 140.
        width.setImageDrawable(sized(200, 100));
        layout(width, 280, 500);
        assertEquals(280, width.getMeasuredWidth());
        assertEquals(140, width.getMeasuredHeight());

        // A fixed 400 px ancestor at ratio 0.5 caps the width at 200 - 20 padding.
        AspectRatioImageView capped = new AspectRatioImageView(context, attrs(R.attr.adjust, "width|height",
                android.R.attr.padding, "10px", R.attr.targetView, "@id/toolbar", R.attr.targetWidthRatio, "0.5"));
        // Once the width is capped at 200, the 180 px left for the image gives 90 px of height,
        // plus 20 padding makes 110.
        capped.setImageDrawable(sized(100, 50));
        FrameLayout target = new FrameLayout(context);
        target.setId(R.id.toolbar);
        target.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        FrameLayout middle = new FrameLayout(context);
        target.addView(middle);
        middle.addView(capped);
        // The target is two levels up, not the direct parent, so the lookup has to climb past the
        // middle frame.
        layout(capped, 300, 300);
        assertEquals(200, capped.getMeasuredWidth());
        assertEquals(110, capped.getMeasuredHeight());

        // On a screen with no ancestor of that id, the walk ends at the window's root.
        middle.removeView(capped);
        context.setContentView(capped);
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever size the root gives, the content inside the 10 px padding keeps the 2:1 ratio.
        assertEquals(capped.getWidth() - 20, (capped.getHeight() - 20) * 2);
    }

    @Test
    public void scrimInsetsLayoutsPaintTheInsetBands() {
        // A red scrim; without this attribute no band is drawn, as the last check in this test
        // shows.
        AttributeSet set = attrs(R.attr.insetForeground, "#ffff0000");
        // Left 10, top 20, right 30, bottom 40.
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build();
        List<ViewGroup> layouts = new ArrayList<>();
        layouts.add(new ScrimInsetsFrameLayout(context, set));
        layouts.add(new ScrimInsetsLinearLayout(context, set));
        layouts.add(new ScrimInsetsRelativeLayout(context, set));
        for (ViewGroup view : layouts) {
            String name = view.getClass().getSimpleName();
            assertTrue(name, view.willNotDraw());
            // The framework hands the window's insets over through fitSystemWindows.
            assertTrue(name, view.dispatchApplyWindowInsets(insets).isConsumed());
            assertFalse(name, view.willNotDraw());
            // At 200x200 the bands are y below 20, y from 160, x below 10 and x from 170; (15,
            // 100) lies just past the left band and stays clear like the centre.
            layout(view, 200, 200);
            Bitmap bitmap = draw(view);
            assertEquals(name, Color.RED, bitmap.getPixel(100, 5));   // top
            assertEquals(name, Color.RED, bitmap.getPixel(100, 170)); // bottom
            assertEquals(name, Color.RED, bitmap.getPixel(5, 100));   // left
            assertEquals(name, Color.RED, bitmap.getPixel(180, 100)); // right
            assertEquals(name, 0, bitmap.getPixel(100, 100));
            assertEquals(name, 0, bitmap.getPixel(15, 100));
        }
        // Without a scrim the layout keeps not drawing.
        ScrimInsetsFrameLayout plain = new ScrimInsetsFrameLayout(context, attrs());
        plain.dispatchApplyWindowInsets(insets);
        assertTrue(plain.willNotDraw());
    }

    @Test
    public void slidingPanelReadsDurationAndLoadsFade() {
        SlidingPanel panel = new SlidingPanel(context, attrs(R.attr.duration, "500"));
        // duration comes from the attribute, while the loaded fade keeps its own 300 ms; a panel
        // without the attribute falls back to 300.
        assertEquals(500, (int) ReflectionHelpers.getField(panel, "duration"));
        Animation fade = ReflectionHelpers.getField(panel, "fadeAnimation");
        assertEquals(300, fade.getDuration());
        assertEquals(300, (int) ReflectionHelpers.getField(new SlidingPanel(context, attrs()), "duration"));
        // The panel leaves the layout once its animation ends.
        panel.animationListener.onAnimationEnd(fade);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void tintableImageViewTintsFromAttributeAndSetTint() {
        // A literal colour and a colour resource reference both become a SRC_IN filter of that
        // colour.
        TintableImageView view = new TintableImageView(context, attrs(R.attr.tint, "#ff00ff00"));
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        TintableImageView ref = new TintableImageView(context, attrs(R.attr.tint, "@android:color/white"));
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), ref.getColorFilter());

        ColorStateList pressable = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.RED, Color.BLUE});
        view.setTint(pressable, PorterDuff.Mode.MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        view.setPressed(true);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        view.setTint(null, PorterDuff.Mode.MULTIPLY);
        assertNull(view.getColorFilter());
    }

    @Test
    public void scrollingTextViewKeepsMarqueeWithoutFocus() {
        ScrollingTextView view = new ScrollingTextView(context, attrs(android.R.attr.ellipsize, "marquee",
                android.R.attr.singleLine, "true"));
        // The view reports focus without ever being asked for it.
        assertTrue(view.isFocused());
        view.setText("A track title far too long to fit in fifty pixels");
        // At 50 px wide the text overflows, so the marquee has something to scroll.
        context.setContentView(view, new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        view.onWindowFocusChanged(true);
        // Reads the framework TextView's private marquee object by reflection and asks it whether
        // it has stopped.
        Object marquee = ReflectionHelpers.getField(view, "mMarquee");
        assertNotNull(marquee);
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isStopped"));
        // Losing view focus and window focus leaves the marquee running and isFocused still true.
        view.onFocusChanged(false, View.FOCUS_DOWN, null);
        view.onWindowFocusChanged(false);
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isStopped"));
        assertTrue(view.isFocused());
    }

    @Test
    public void maxTextureSizeLinearLayoutRecordsOnAcceleratedDrawOnly() {
        // The limits are static and shared between tests, so they are reset first; 0 here means
        // nothing recorded.
        TextureLimits.maxBitmapWidth = 0;
        TextureLimits.maxBitmapHeight = 0;
        MaxTextureSizeLinearLayout view = new MaxTextureSizeLinearLayout(context, attrs());
        assertFalse(view.willNotDraw());
        layout(view, 10, 10);
        // A software draw records nothing, but it turns drawing off afterwards.
        draw(view);
        assertEquals(0, TextureLimits.maxBitmapWidth);
        assertTrue(view.willNotDraw());

        // A canvas that claims hardware acceleration; drawing is off by now, so onDraw is called
        // directly and copies this canvas's maximum bitmap size into TextureLimits.
        Canvas accelerated = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }
        };
        view.onDraw(accelerated);
        assertEquals(accelerated.getMaximumBitmapWidth(), TextureLimits.maxBitmapWidth);
        assertEquals(accelerated.getMaximumBitmapHeight(), TextureLimits.maxBitmapHeight);
    }

    /** A parent that takes vertical nested scrolls and consumes a quarter of each upward pre-scroll. */
    private static final class NestedParent extends FrameLayout {
        /**
         * Each callback is recorded in order, so the test can compare the exact sequence.
         */
        final List<String> calls = new ArrayList<>();

        NestedParent(Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            calls.add("start " + axes);
            // Returning true for vertical scrolls is what gives the web view a nested scrolling
            // parent.
            return (axes & SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            calls.add("pre " + dy);
            // An upward finger move gives a positive dy, of which a quarter is taken (40 / 4 =
            // 10); downward moves consume nothing.
            consumed[1] = dy > 0 ? dy / 4 : 0;
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            calls.add("scroll " + dyConsumed + " " + dyUnconsumed);
        }

        @Override
        public void onStopNestedScroll(View child) {
            calls.add("stop");
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 50 and only y varies; meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        // Straight to onTouchEvent: Robolectric's WebView leaves the down unhandled, on which
        // dispatchTouchEvent would end the nested scroll at once.
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void nestedScrollWebViewPassesVerticalDragToParent() {
        NestedParent parent = new NestedParent(context);
        NestedScrollWebView web = new NestedScrollWebView(context, attrs());
        // The web view has to be a child of the parent for its nested scroll to reach it.
        parent.addView(web);
        assertTrue(web.isNestedScrollingEnabled());
        touch(web, MotionEvent.ACTION_DOWN, 100);
        assertTrue(web.hasNestedScrollingParent());
        touch(web, MotionEvent.ACTION_MOVE, 60);  // finger up 40: parent takes 10, the page 30
        touch(web, MotionEvent.ACTION_MOVE, 100); // finger down 40 at the top: nothing consumed
        touch(web, MotionEvent.ACTION_UP, 100);
        // One start with the vertical axis, a pre-scroll and a scroll for each move, and stop on
        // up, after which the parent is released.
        assertEquals(List.of("start " + View.SCROLL_AXIS_VERTICAL, "pre 40", "scroll 30 0",
                "pre -40", "scroll 0 -40", "stop"), parent.calls);
        assertFalse(web.hasNestedScrollingParent());
    }

    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    /**
     * Only this holder type implements the check; a plain Holder gets no divider.
     */
    private static final class DividerHolder extends Holder implements SelectiveDividerItemDecoration.DividerCheck {
        DividerHolder(View view) {
            super(view);
        }

        @Override
        public boolean isDividerVisible() {
            return true;
        }
    }

    @Test
    public void selectiveDividerItemDecorationOffsetsAndDrawsPerHolder() {
        // A third argument of 2 throws IllegalArgumentException, while 1 is accepted below.
        assertThrows(IllegalArgumentException.class, () -> new SelectiveDividerItemDecoration(context, attrs(), 2));
        RecyclerView list = new RecyclerView(context, attrs());
        list.addItemDecoration(new SelectiveDividerItemDecoration(context, attrs(), 1));
        list.setAdapter(new RecyclerView.Adapter() {
            int created;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
                // Only the second holder created, which on the first layout is row 1, asks for a
                // divider.
                return created++ == 1 ? new DividerHolder(row) : new Holder(row);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        assertEquals(0, list.getChildAt(0).getTop());
        // Header, then the first item with spacing, padding and a divider; the last gets trailing spacing.
        int top1 = list.getChildAt(1).getTop();
        assertTrue(top1 > 20 + 2 * padding);
        // Row 2 follows row 1 with no gap, and the total height is row 2's 20 px plus trailing
        // padding past its top: top1 + 40 + padding.
        assertEquals(top1 + 20, list.getChildAt(2).getTop());
        assertEquals(top1 + 40 + padding, list.getMeasuredHeight());
        // Only the row whose holder asks for it gets a divider drawn within its slot.
        Bitmap bitmap = draw(list);
        int[] painted = new int[3];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Assigns each y to a row slot by the tops measured above, then counts pixels with any
            // alpha in column 50.
            int row = y < 20 ? 0 : y < top1 + 20 ? 1 : 2;
            painted[row] += Color.alpha(bitmap.getPixel(50, y)) != 0 ? 1 : 0;
        }
        assertEquals(0, painted[0]);
        assertTrue(painted[1] > 0);
        assertEquals(0, painted[2]);
    }

    @Test
    public void animationStarterSkipsGoneViews() {
        // Each visibility gets a fresh view and animation; run() sets the animation on visible and
        // invisible views and leaves gone ones without one.
        for (int visibility : new int[]{View.VISIBLE, View.INVISIBLE, View.GONE}) {
            View view = new View(context);
            view.setVisibility(visibility);
            Animation animation = new AlphaAnimation(1f, 0f);
            new AnimationStarter(view, animation).run();
            if (visibility == View.GONE) {
                assertNull(view.getAnimation());
            } else {
                assertSame(animation, view.getAnimation());
            }
        }
    }
}
