/*
 * Custom View that lays adapter items out in a grid of columnCount columns and lineHeight-high
 * rows, painting each cell by calling the adapter's drawItem instead of creating child views.
 * Whenever it has an adapter or runs in the layout editor, onMeasure forces an exact height from
 * the row count, so a scroll parent can scroll the full content. With usingRecycler on, and a
 * ScrollView or NestedScrollView as parent (directly or through one LinearLayout), only rows
 * visible at the container's scroll offset are drawn, and scroll listeners redraw when the first
 * visible row changes. Touch events record the touch point and the press state, and onClick maps
 * that point to a cell for the item listener. In the layout editor it paints translucent circles
 * for previewCount placeholder cells.
 */
package com.haibin.calendarviewproject.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.haibin.calendarviewproject.R;

/**
 * View for performance-sensitive scenarios, with customization abilities
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class RecyclerCanvasView extends View implements View.OnClickListener {

    private OnItemClickListener onItemClickListener;

    // Receives the adapter position of a tapped cell; only positions below the adapter's count are
    // reported.
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // Scroll parent found by setUsingRecycler; its scrollY decides which rows drawScrolledItems
    // paints.
    private ViewGroup scrollContainer;

    /** 是否处于按下状态 */
    private boolean pressing;

    //基于触摸信息的判定不准确,有可能是滑动事件而不是单击事件了,在触摸View的时候如果上下位移大于此值则判定是滑动事件
    private final static float RATE_OF_SCROLL_TO_CLICK = 50f;

    /** 按下时的坐标 */
    private float downX, downY;
    // Cleared once a drag moves vertically beyond RATE_OF_SCROLL_TO_CLICK, so the click that
    // follows is ignored.
    private boolean clickable = true;

    /** 每个表项所占的宽/高/一行的个数 */
    private int columnWidth = 0, lineHeight = 0, columnCount = 4;

    /** used in {@link #drawMarker} ... */
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Set on the UI thread by bindAdapter, which setAdapter posts.
    private RecyclerCanvasAdapter adapter;

    /** 是否只绘制滚动容器中可见的表项 */
    private boolean usingRecycler;

    /** 上次滚动位置对应的首个表项位置 */
    private int lastRowStart = -1;

    /** Whether the first visible row was cut at the last scroll position */
    private boolean lastRowCut;

    /** 预览模式下的绘制数量 <br> Preview */
    private int previewCount;

    /** 行间距 、 列间距 */
    private int verticalSpacing, horizontalSpacing;

    // When true, all items share one row: columnCount becomes the item count, and the width
    // becomes the item count times columnWidth.
    private boolean singleRowMode;

    // A view created in code keeps the field defaults, including a line height of 0, until the
    // setters are called.
    public RecyclerCanvasView(Context context) {
        super(context);
    }

    /**
     * 获取 点击位置对应的角标<br>
     * <p>
     * 1. (downX - pl)/(columnWidth + horizontalSpacing) 得到所在列<br>
     * 2. position= rowOrientation *columnCount + columnOrientation<br>
     *
     * @return 对应的角标，-1代表未找到
     */
    private int getTouchedPosition(boolean showToast) {
        // Touches on or above the top padding hit no cell.
        int pt = getPaddingTop();
        if (getPaddingTop() >= downY) {
            return -1;
        }
        // While drawing (showToast false), a cell is highlighted only during a press; the click
        // path passes true to skip this check.
        if (!pressing && !showToast) {
            return -1;
        }

        // Cells without size match nothing, which also keeps the divisions below away from zero.
        if (columnWidth == 0 || lineHeight == 0) {
            return -1;
        }
        //行标
        int startIndex = (int) ((downY - pt) / (lineHeight + verticalSpacing));
        //落在行间距内则无效
        int fraction = (int) ((downY - pt) % (lineHeight + verticalSpacing)) - lineHeight;
        // fraction is the offset past the cell's bottom within its row pitch. With lineHeight 100,
        // spacing 20 and downY - pt = 230, the row is 1 and 230 % 120 - 100 = 10, which falls in
        // the gap, so no item is hit.
        if (fraction > 0 && fraction <= verticalSpacing) {
            if (showToast) {
                Toast.makeText(getContext(), "点击了 space", Toast.LENGTH_SHORT).show();
            }
            return -1;
        }
        //列标
        int columnOrientation = (int) (downX - getPaddingLeft()) / (columnWidth + horizontalSpacing);
        // Horizontal gaps are not rejected: a touch in a gap maps to the column on its left, and
        // anything past the last column is clamped to it.
        columnOrientation = columnOrientation >= columnCount ? columnCount - 1 : columnOrientation;
        // Row-major index. For example, row 2 and column 1 with 4 columns give 2 * 4 + 1 = 9.
        int position = startIndex * columnCount + columnOrientation;
        // Empty cells of the last row give -1. A missing listener also gives -1, so no pressed
        // highlight is drawn without a listener.
        if (position < 0 || position >= adapter.getCount() || onItemClickListener == null) {
            return -1;
        }
        return position;
    }

    private void bindAdapter(final RecyclerCanvasAdapter adapter) {
        this.adapter = adapter;
        // Runs from the posted task, so measuring now sees the adapter's count; this re-measures
        // the height and then repaints.
        requestLayout();
        invalidateIfAttached();
    }

    private void drawMarker(Canvas canvas, int index,
                            String strNumber, int l, int t, int w, int h) {
        int centerX = l + w / 2;
        int centerY = t + h / 2;
        // The radius is two fifths of the cell height, with the integer division done first. For
        // example, h 160 gives 32 * 2 = 64.
        int markRadius = h / 5 * 2;
        canvas.drawCircle(centerX, centerY, markRadius, markPaint);
    }

    private void drawPreview(Canvas canvas) {
        if (previewCount <= 0) {
            return;
        }
        int pt = getPaddingTop(), position = 0;
        // Derived only when no width is set: the view width minus paddings and column gaps, split
        // evenly. For example, 1000 px, 4 columns, spacing 20 and no padding give (1000 - 60) / 4
        // = 235.
        if (columnWidth == 0) {
            columnWidth = (getWidth() - (columnCount - 1) * horizontalSpacing - getPaddingLeft() - getPaddingRight()) / columnCount;
        }
        int remain = previewCount % columnCount;
        // Rows are rounded up, so 7 placeholders in 4 columns make 2 rows.
        int rowCount = previewCount / columnCount + (remain > 0 ? 1 : 0);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Stops at previewCount and leaves the rest of the last row empty.
                if (position >= previewCount) {
                    return;
                }
                String strNumber = "数据" + position;
                int l = getPaddingLeft() + j * columnWidth + j * horizontalSpacing;
                int t = pt + i * lineHeight + i * verticalSpacing;
                int w = columnWidth;
                int h = lineHeight;
                drawMarker(canvas, position, strNumber, l, t, w, h);
                ++position;
            }
        }
    }

    /**
     * 实时更新滑动位置
     */
    private void updateScrollPosition() {
        // Without recycling, every row is drawn on each pass, so scroll offsets need no tracking.
        if (!usingRecycler) {
            return;
        }
        int scrollY = scrollContainer.getScrollY();
        int lineH = lineHeight + verticalSpacing;
        // startIndex is the first visible row, and startByStartIndex is how many pixels of it are
        // scrolled off the top.
        int startIndex = scrollY / lineH;
        int startByStartIndex = (scrollY % lineH);
        int startPosEdit = startIndex * columnCount;
        // drawScrolledItems depends on the first visible row and on whether it is cut, which adds
        // a row at the bottom. Otherwise a scroll just clears the press and skips the redraw when
        // nothing is pressed.
        if (startPosEdit == lastRowStart && (startByStartIndex > 0) == lastRowCut) {
            if (pressing) {
                pressing = false;
                invalidate();
            }
            return;
        }
        pressing = false;
        invalidate();
        // Remembered so the next scroll event can skip the redraw while the visible range stays
        // the same.
        lastRowStart = startPosEdit;
        lastRowCut = startByStartIndex > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // Standard drawing such as the background happens first, and cells are painted over it.
        super.draw(canvas);
        if (isInEditMode()) {
            //预览配置
            columnCount = singleRowMode ? 6 : columnCount;
            drawPreview(canvas);
            return;
        }
        if (adapter == null) {
            return;
        }
        // Single-row mode resets columnCount to the item count on every draw, so one row holds all
        // items.
        columnCount = singleRowMode ? adapter.getCount() : columnCount;
        // The overlay is painted before any cell, so cells are drawn on top of it.
        adapter.onDrawOverlay(canvas, getWidth(), getHeight());
        // Partial drawing needs a scroll container found by setUsingRecycler; single-row mode
        // always draws every cell.
        if (scrollContainer != null && usingRecycler && !singleRowMode) {
            drawScrolledItems(canvas);
            return;
        }
        int count = adapter.getCount();
        if (count <= 0) {
            return;
        }

        // The pressed cell from the last touch point, or -1 when nothing is pressed; the matching
        // cell is drawn in the pressed state.
        int positionTouched = getTouchedPosition(false);
        int position = 0;
        //计算列宽,注意padding
        if (columnWidth == 0) {
            // Cached after the first draw; setColumnCount sets it back to 0 in grid mode to force
            // a new split.
            columnWidth = (getWidth() - (columnCount - 1) * horizontalSpacing - getPaddingLeft() - getPaddingRight()) / columnCount;
        }
        //计算行数
        int remain = count % columnCount;
        int rowCount = count / columnCount + (remain > 0 ? 1 : 0);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (position >= count) {
                    return;
                }
                // A cell's left edge is the padding plus j widths and j gaps; its top is the
                // padding plus i heights and i gaps.
                adapter.drawItem(canvas, positionTouched == position, position,
                        getPaddingLeft() + j * columnWidth + j * horizontalSpacing,
                        getPaddingTop() + i * lineHeight + i * verticalSpacing,
                        columnWidth, lineHeight);
                ++position;
            }
        }
    }

    void invalidateIfAttached() {
        // Before bindAdapter has run there is nothing to draw, so invalidation is skipped.
        if (adapter == null) {
            return;
        }
        invalidate();
    }

    /**
     * 仅绘制滚动容器中可见范围内的表项
     *
     * @see NestedScrollView
     */
    protected void drawScrolledItems(Canvas canvas) {
        int position = 0;
        int pt = getPaddingTop();
        int positionTouched = getTouchedPosition(false);


        int scrollY = scrollContainer.getScrollY();
        int lineH = lineHeight + verticalSpacing;
        int startIndex = scrollY / lineH;
        int startByStartIndex = (scrollY % lineH);
        position += startIndex * columnCount;

        //多绘制一行,保证滑动时显示完整
        int endIndex = scrollContainer.getHeight() / (lineHeight + verticalSpacing) + ((scrollY % (lineHeight + verticalSpacing)) > 0 ? 1 : 0) + 1;
        // endIndex counts the rows that fit in the container, plus one when the first row is cut,
        // plus one spare. For example, container 500, pitch 120 and scroll 130 give 4 + 1 + 1 = 6
        // rows; with 4 columns that draws positions 4 up to 28, not including 28.
        int endPosEdit = position + (endIndex) * columnCount;
        // A non-positive end leaves nothing to paint, so another pass is scheduled instead.
        if (endPosEdit <= 0) {
            invalidate();
            return;
        }

        //首个可见行的Y偏移
        int translateY = startIndex * lineHeight + startIndex * verticalSpacing + pt;
        if (columnWidth == 0) {
            columnWidth = (getWidth() - (columnCount - 1) * horizontalSpacing - getPaddingLeft() - getPaddingRight()) / columnCount;
        }

        // The loop bound counts rows up to endPosEdit from zero; the position checks below stop it
        // after the visible range.
        int remain = endPosEdit % columnCount;
        int rowCount = endPosEdit / columnCount + (remain > 0 ? 1 : 0);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Stops at the end of the visible range or at the last item, whichever comes
                // first.
                if (position >= endPosEdit || position >= adapter.getCount()) {
                    return;
                }
                // Rows are placed from translateY, the top of the first visible row in the view's
                // own coordinates, because the whole view scrolls inside the container.
                adapter.drawItem(canvas, positionTouched == position, position,
                        getPaddingLeft() + j * columnWidth + j * horizontalSpacing,
                        translateY + i * lineHeight + i * verticalSpacing,
                        columnWidth, lineHeight);
                ++position;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is known only once the view is attached, so the container lookup and the
        // listener setup for the attribute value are done here.
        setUsingRecycler(usingRecycler);
    }

    @Override
    public void onClick(View v) {
        if (!clickable) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (columnWidth == 0 || lineHeight == 0) {
            return;
        }
        //忽略边缘的事件
        if (downX <= getPaddingLeft() || downX >= getWidth() - getPaddingRight()) {
            return;
        }
        // Passing true skips the pressing check, because ACTION_UP has already cleared pressing
        // before View dispatches the click.
        int index = getTouchedPosition(true);
        if (index >= 0 && index < adapter.getCount() && onItemClickListener != null) {
            onItemClickListener.onItemClick(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        // Without an adapter and outside the layout editor, the incoming specs pass through
        // unchanged.
        int rowCount = 0;
        if (adapter != null) {
            if (singleRowMode) {
                rowCount = 1;
            } else {
                int remain = adapter.getCount() % columnCount;
                rowCount = adapter.getCount() / columnCount + (remain > 0 ? 1 : 0);
            }
            //只有一行时无间隔
            int height = rowCount * lineHeight;
            // Gaps lie only between rows. For example, 3 rows of 160 with spacing 20 give 480 + 40
            // = 520, before the top and bottom padding are added.
            height = rowCount > 1 ? height + verticalSpacing * (rowCount - 1) : height;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + pt + pb, MeasureSpec.EXACTLY);
            if (singleRowMode) {
                // Single-row width is the item count times columnWidth, so this mode needs
                // columnWidth set to a non-zero value.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(adapter.getCount() * columnWidth, MeasureSpec.EXACTLY);
            }
        }
        // In the layout editor, previewCount replaces the adapter count, with the same height
        // rule.
        if (isInEditMode()) {
            if (singleRowMode) {
                rowCount = 1;
            } else {
                int remain = previewCount % columnCount;
                rowCount = previewCount / columnCount + (remain > 0 ? 1 : 0);
            }
            int height = rowCount * lineHeight;
            height = rowCount > 1 ? height + verticalSpacing * (rowCount - 1) : height;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + pt + pb, MeasureSpec.EXACTLY);
            if (singleRowMode) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth * 6, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //不处理多点触控
        if (event.getPointerCount() > 1) {
            // Multi-touch events are not consumed and get no press handling.
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Every new touch starts as a possible click with a pressed cell.
                clickable = true;
                pressing = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The release point overwrites the down point, so onClick resolves the cell under
                // the finger at release.
                downX = event.getX();
                downY = event.getY();
                pressing = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (clickable) {
                    // Once a vertical move goes more than 50 px from the down point, the gesture
                    // stays a scroll until the next ACTION_DOWN.
                    clickable = Math.abs(event.getY() - downY) <= RATE_OF_SCROLL_TO_CLICK;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressing = false;
                invalidate();
                break;
        }
        // Passing the event on keeps View's click detection, which calls onClick after ACTION_UP.
        return super.onTouchEvent(event);
    }

    /**
     * 配置数据源
     */
    public void setAdapter(final RecyclerCanvasAdapter adapter) {
        if (adapter == null) {
            return;
        }
        // attachView runs at once so adapter refreshes reach this view, while the binding itself
        // is posted to the view's message queue.
        adapter.attachView(this);
        post(() -> bindAdapter(adapter));
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // A grid derives its column width again for the new count (single-row mode keeps its
        // own), and the row count drives the measured height.
        if (!singleRowMode) {
            columnWidth = 0;
        }
        requestLayout();
        invalidateIfAttached();
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        // Re-measures, since the row height sets the view height.
        requestLayout();
    }

    public void setUsingRecycler(boolean usingRecycler) {
        this.usingRecycler = usingRecycler;
        ViewParent parent = getParent();
        // Before attachment there is no parent, so only the flag is kept; onAttachedToWindow calls
        // this again.
        if (parent == null) {
            return;
        }
        if (parent instanceof LinearLayout) {
            // One LinearLayout wrapper is skipped, so the view can sit inside a scroll view's
            // single child.
            parent = parent.getParent();
        }
        if (parent instanceof NestedScrollView) {
            scrollContainer = (NestedScrollView) parent;
            // Turning recycling off clears the container's scroll listener but keeps
            // scrollContainer set.
            if (!this.usingRecycler) {
                ((NestedScrollView) scrollContainer).setOnScrollChangeListener((View.OnScrollChangeListener) null);
                return;
            }
            ((NestedScrollView) scrollContainer).setOnScrollChangeListener((View.OnScrollChangeListener) this::onNestedScroll);
            return;
        }
        if (parent instanceof ScrollView) {
            scrollContainer = (ScrollView) parent;
            if (!this.usingRecycler) {
                ((ScrollView) scrollContainer).setOnScrollChangeListener(null);
                return;
            }
            ((ScrollView) scrollContainer).setOnScrollChangeListener(this::onScrollViewScroll);
        }
    }

    @SuppressWarnings("WrongThread")
    public RecyclerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerCanvasView);
        // Defaults are 7 preview cells, 4 columns, a column width derived from the view width,
        // rows of 160 px and no spacing.
        previewCount = typedArray.getInt(R.styleable.RecyclerCanvasView_rcv_previewCount, 7);
        columnCount = typedArray.getInt(R.styleable.RecyclerCanvasView_rcv_columnCount, 4);
        columnWidth = typedArray.getDimensionPixelSize(R.styleable.RecyclerCanvasView_rcv_columnWidth, 0);
        lineHeight = typedArray.getDimensionPixelSize(R.styleable.RecyclerCanvasView_rcv_lineHeight, 160);
        verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.RecyclerCanvasView_rcv_verticalSpacing, 0);
        horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.RecyclerCanvasView_rcv_horizontalSpacing, 0);
        // Translucent red fill for the preview circles.
        markPaint.setColor(0x30FF0000);
        markPaint.setStyle(Paint.Style.FILL);
        usingRecycler = typedArray.getBoolean(R.styleable.RecyclerCanvasView_rcv_usingRecycler, false);
        singleRowMode = typedArray.getBoolean(R.styleable.RecyclerCanvasView_rcv_singleRowMode, false);
        // The TypedArray must be recycled once all values are read.
        typedArray.recycle();
        // The view is its own click listener, so taps reach onClick through View's click handling.
        setOnClickListener(this);
    }

    //NestedScrollView 的滚动监听
    private void onNestedScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Both scroll listeners ignore their arguments; updateScrollPosition reads scrollY from
        // the container itself.
        updateScrollPosition();
    }

    //ScrollView 的滚动监听
    private void onScrollViewScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateScrollPosition();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
