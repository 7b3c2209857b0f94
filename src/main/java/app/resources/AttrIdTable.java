package app.resources;

import com.haibin.calendarviewproject.R;

/**
 * The attribute arrays that the app's views read, from values/attrs.xml.
 */
public final class AttrIdTable {
    public static final int[] recyclerCanvasViewAttrs = R.styleable.RecyclerCanvasView;
    public static final int[] radiusLinearLayoutAttrs = R.styleable.RadiusLinearLayout;
    public static final int[] richTextViewAttrs = R.styleable.RichTextView;
    public static final int[] roundAngleFrameLayoutAttrs = R.styleable.RoundAngleFrameLayout;
    public static final int[] switchViewAttrs = R.styleable.SwitchView;

    private AttrIdTable() {
    }
}
