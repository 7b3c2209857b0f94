/*
 * Renders the app's custom views off screen under Robolectric's native graphics and checks their
 * output pixel by pixel, their measured sizes, the spans on their text and their callbacks. Views
 * are built from code or from attribute sets made by `attributes`. `draw` gives each view an exact
 * size before rendering it, so pixel positions in the asserts follow from the sizes passed in.
 * `inked` counts painted pixels and `green` counts label pixels. Together they check that
 * something was drawn in an area without fixing its exact shape.
 */
package com.haibin.calendarviewproject.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.haibin.calendarviewproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's drawn widgets, built as their constructors allow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * One plain activity per test instance; it supplies the context, the resources and, for the
     * switch, a window to attach views to.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Measures with EXACTLY specs and lays the view out at the origin, so it fills the whole
     * bitmap; pixels the view leaves unpainted stay fully transparent (0).
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts pixels with any alpha in the half-open box [left,right)×[top,bottom); a nonzero count
     * only shows that something was painted there.
     */
    private static int inked(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Takes name/value pairs in turn, so an odd count fails on pairs[i + 1]; "text" is a framework
     * attribute and the rest are looked up by name among this app's attr resources.
     */
    private AttributeSetBuilder attributes(String... pairs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            int id = pairs[i].equals("text") ? android.R.attr.text
                    : activity.getResources().getIdentifier(pairs[i], "attr", activity.getPackageName());
            builder.addAttribute(id, pairs[i + 1]);
        }
        return builder;
    }

    @Test
    public void codeBuiltShapesDraw() {
        View bars = new BarChartView(activity);
        bars.setPadding(120, 40, 40, 120);
        Bitmap chart = draw(bars, 1080, 600);
        // With padding left 120 and bottom 120 on a 1080×600 view, the plot ends at y 480, so
        // these boxes are the left and bottom padding strips where the axes and labels are
        // expected.
        assertTrue(inked(chart, 0, 0, 120, 480) > 0);
        assertTrue(inked(chart, 120, 480, 1080, 600) > 0);
        // The first bar, at 0.9 of the 440px plot, stands over its track.
        assertEquals(0xff489dff, chart.getPixel(124, 470));
        // A bar of 0.9 × 440 = 396px rises from y 480 to 84, so y 50 lies above the bar but inside
        // the plot and must show the track colour.
        assertEquals(0xffeeeeee, chart.getPixel(124, 50));

        CircleView circle = new CircleView(activity);
        circle.setColor(Color.RED);
        Bitmap dot = draw(circle, 100, 100);
        // The dot fills its 100×100 box, so the centre is red and the corner outside the circle
        // stays transparent.
        assertEquals(Color.RED, dot.getPixel(50, 50));
        assertEquals(0, dot.getPixel(2, 2));
        circle.setStroke(Color.BLUE);
        // At 160×100 the height limits the circle, so (80, 0) is the top of the circle and must
        // carry the blue stroke while the centre keeps the red fill.
        Bitmap ringed = draw(circle, 160, 100);
        assertTrue(Color.blue(ringed.getPixel(80, 0)) > 200 && Color.red(ringed.getPixel(80, 0)) < 50);
        assertEquals(Color.RED, ringed.getPixel(80, 50));

        // With no image set, the circle is expected to be filled black.
        Bitmap image = draw(new CircleImageView(activity), 100, 100);
        assertEquals(Color.BLACK, image.getPixel(50, 50));
        assertEquals(0, image.getPixel(2, 2));
        CircleImageView camera = new CircleImageView(activity);
        camera.setImageResource(android.R.drawable.ic_menu_camera);
        // The resource's grey camera is drawn over the black circle.
        assertNotEquals(Color.BLACK, draw(camera, 100, 100).getPixel(50, 50));
    }

    /**
     * Builds either rounded layout from the same attributes with a full-size green child, so a
     * clipped corner reads as a transparent pixel and an unclipped one reads as green.
     */
    private ViewGroup rounded(boolean frame, String... pairs) {
        ViewGroup layout = frame ? new RoundAngleFrameLayout(activity, attributes(pairs).build())
                : new RadiusLinearLayout(activity, attributes(pairs).build());
        View child = new View(activity);
        child.setBackgroundColor(Color.GREEN);
        layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Test
    public void roundedLayoutsCutTheirCornersAndKeepTheirRatio() {
        for (boolean frame : new boolean[]{false, true}) {
            Bitmap all = draw(rounded(frame, "rc_radius", "20px"), 200, 100);
            // The four pixels next to the corners of a 200×100 view all lie outside a 20px arc.
            assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(all.getPixel(1, 1), all.getPixel(198, 1), all.getPixel(1, 98), all.getPixel(198, 98)));
            assertEquals(Color.GREEN, all.getPixel(100, 50));
            // Only the top-left corner is cut, so the other corners keep the child's green.
            Bitmap one = draw(rounded(frame, "rc_topLeftRadius", "20px"), 200, 100);
            assertEquals(Arrays.asList(0, Color.GREEN, Color.GREEN), Arrays.asList(one.getPixel(1, 1), one.getPixel(198, 1), one.getPixel(198, 98)));

            ViewGroup byWidth = rounded(frame, "rc_ratioMode", "1", "rc_ratio", "2");
            byWidth.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
            // Ratio mode 1 takes the exact width of 300 and divides it by 2, giving 150 even
            // though up to 900 was allowed.
            assertEquals(150, byWidth.getMeasuredHeight());
            ViewGroup byHeight = rounded(frame, "rc_ratioMode", "2", "rc_ratio", "1.5");
            byHeight.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            // Ratio mode 2 takes the exact height of 200 and multiplies it by 1.5, giving 300.
            assertEquals(300, byHeight.getMeasuredWidth());
        }
    }

    @Test
    public void richTextAppliesItsRangesAfterTheIndent() {
        RichTextView view = new RichTextView(activity, attributes("text", "一二三四五六",
                "rtv_boldRange", "0,2", "rtv_colorRange", "2,4,#FF0000", "rtv_clickRange", "4,6,#00FF00",
                "rtv_indentFirstLine", "true").build());
        Spanned text = (Spanned) view.getText();
        // The first-line indent prepends two ideographic spaces, so every configured range below
        // appears shifted right by 2.
        assertEquals("\u3000\u3000一二三四五六", text.toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        // Bold range 0,2 lands on 2,4 after the shift.
        assertEquals(Arrays.asList(Typeface.BOLD, 2, 4), Arrays.asList(bold.getStyle(), text.getSpanStart(bold), text.getSpanEnd(bold)));
        ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Arrays.asList(Color.RED, 4, 6), Arrays.asList(color.getForegroundColor(), text.getSpanStart(color), text.getSpanEnd(color)));
        ClickableSpan click = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(Arrays.asList(6, 8), Arrays.asList(text.getSpanStart(click), text.getSpanEnd(click)));
        List<String> clicked = new ArrayList<>();
        view.setClickSpanListener((index, span) -> clicked.add(index + span));
        click.onClick(view);
        // The listener receives 0 and the clicked span's characters "五六", which are joined here to
        // "0五六".
        assertEquals(Arrays.asList("0五六"), clicked);
    }

    @Test
    public void richTextRefusesMalformedRanges() {
        RichTextView view = new RichTextView(activity);
        view.setText("一二三");
        // Ranges are parsed only when refreshSpans runs, so each bad value is checked by calling
        // it.
        view.setBoldRange("a,1");
        assertThrows(NumberFormatException.class, view::refreshSpans);
        // End 9 runs past the 3-character text.
        view.setBoldRange("0,9");
        assertThrows(IndexOutOfBoundsException.class, view::refreshSpans);
        // The bold range is cleared first so that only the malformed colour can make the next
        // refresh fail.
        view.setBoldRange(null);
        view.setColorRange("0,1,#XYZ");
        assertThrows(IllegalArgumentException.class, view::refreshSpans);
    }

    private SwitchView switchView(String animation) {
        SwitchView view = new SwitchView(activity, attributes("sv_animationEnabled", animation,
                "sv_checkedThumbColor", "#FF0000", "sv_uncheckedThumbColor", "#0000FF", "sv_thumbRadius", "20px",
                "sv_margin", "10px", "sv_spacing", "20px", "sv_leftText", "开", "sv_leftTextColor", "#00FF00",
                "sv_leftTextSize", "30px", "sv_rightText", "关", "sv_rightTextColor", "#00FF00",
                "sv_rightTextSize", "30px").build());
        // Attaching the view at 200×60 and idling the main looper lets the pending layout run
        // before the test clicks the view.
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 60));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Counts pixels across the full height that are strongly green with little red, which matches
     * the #00FF00 label colour and not the red or blue thumb.
     */
    private static int green(Bitmap bitmap, int left, int right) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += Color.green(bitmap.getPixel(x, y)) > 200 && Color.red(bitmap.getPixel(x, y)) < 50 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void switchTogglesOnClickUnlessVetoedWithOrWithoutAnimation() {
        // Animation is off, so a click should move the thumb right away.
        SwitchView view = switchView("false");
        List<Boolean> changes = new ArrayList<>();
        boolean[] allow = {true};
        view.setOnSwitchViewCheckChangeListener(new SwitchView.SwitchCheckListener() {
            @Override
            public boolean canChange() {
                return allow[0];
            }

            @Override
            public void onChanged(boolean isChecked) {
                changes.add(isChecked);
            }
        });
        Bitmap off = draw(view, 200, 60);
        // With a 10px margin and 20px radius the unchecked thumb spans x 10–50, so x 12 is inside
        // it, and the right label sits in the last 60px.
        assertEquals(Color.BLUE, off.getPixel(12, 30));
        assertTrue(green(off, 140, 200) > 0);

        view.performClick();
        Bitmap on = draw(view, 200, 60);
        // Checked, the thumb spans x 150–190, so x 188 is red, and the label moves to the left
        // side.
        assertEquals(Color.RED, on.getPixel(188, 30));
        assertTrue(green(on, 0, 60) > 0);
        assertEquals(Arrays.asList(true), changes);

        // When canChange returns false the click must neither move the thumb nor call onChanged.
        allow[0] = false;
        view.performClick();
        assertEquals(Color.RED, draw(view, 200, 60).getPixel(188, 30));
        assertEquals(Arrays.asList(true), changes);

        SwitchView animated = switchView("true");
        animated.performClick();
        // Right after the click the animated thumb has not yet reached the right end; one second
        // of looper time lets the animation finish.
        assertNotEquals(Color.RED, draw(animated, 200, 60).getPixel(188, 30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, draw(animated, 200, 60).getPixel(188, 30));
    }
}
