/*
 * Holds a list of items and paints them onto a bound RecyclerCanvasView through the subclass's
 * drawItem, and offers helpers for wrapped text and Glide-loaded bitmaps. Adding items requests a
 * layout and then a redraw on the bound view, because the item count sets the view's measured
 * height. The image helpers draw a cached bitmap when one is present. Otherwise they start an
 * asynchronous Glide load, store the result keyed by the resource id string or the URL, and post a
 * redraw to the main thread so the next draw finds it. Refreshes have no effect until attachView
 * has bound a view.
 */
package com.haibin.calendarviewproject.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 画布显示布局的适配器<br>
 * 如果想要只绘制可见范围来优化显示效果,需配合 {@link RecyclerCanvasView#setUsingRecycler(boolean)} 使用
 * <p><strong>注意点：</strong></p><p>
 * {@link #onDrawOverlay} 此方法在绘制各表项之前被调用<br>
 * <p>
 * 支持资源及Url图片的显示:{@link #drawResourceImage} {@link #drawUrlImage} <br>
 * </p>
 */
@SuppressWarnings({"unused", "WeakerAccess", "ResultOfMethodCallIgnored"})
public abstract class RecyclerCanvasAdapter<T> {
    // Main-looper handler that image-load callbacks use to schedule redraws on the UI thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 全局共用的 Paint */
    protected final static Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 数据源结合 */
    protected final List<T> items = new ArrayList<>();
    /** 绑定的View */
    protected RecyclerCanvasView canvasView;
    /** Bitmap缓存 */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    /** 请求图片使用的 上下文 */
    protected final Context context;
    /** 请求图片使用的 Manager */
    protected RequestManager requestManager;

    // The RequestManager is created once from the context and reused by every image request below.
    public RecyclerCanvasAdapter(Context context) {
        this.context = context;
        requestManager = Glide.with(context);
    }

    /** 数据源改变造成View尺寸的改变需重新布局 */
    private void requestLayoutOnView() {
        if (canvasView == null) {
            return;
        }
        canvasView.requestLayout();
    }

    /** 添加数据 */
    public void addItems(List<T> list) {
        // Null or empty lists are ignored, so no layout or redraw is triggered.
        if (list == null || list.size() <= 0) {
            return;
        }
        this.items.addAll(list);
        // Layout is requested before the redraw because the view's measured height depends on the
        // item count.
        requestLayoutOnView();
        refreshView();
    }

    /** 添加数据 */
    public final void addItem(T item) {
        // Null items are skipped, so items added here are never null.
        if (item == null) {
            return;
        }
        this.items.add(item);
        requestLayoutOnView();
        refreshView();
    }

    /**
     * 将一段文字绘制到指定范围
     *
     * @param clipWidth 剪切宽度
     * @param maxLines  最大行数
     * @param lineSpace 行间距
     * @return 最底部的 Y坐标
     */
    @SuppressWarnings("UnusedReturnValue")
    protected int drawWrappedText(Canvas canvas, String text, Paint paint, int startX, int startY,
                                  int clipWidth, int maxLines, int lineSpace) {
        if (TextUtils.isEmpty(text)) {
            return startY;
        }
        int len = text.length();
        // Width of the whole text, used below to count lines by rounding up against clipWidth.
        float textWidth = measureTextWidth(text, paint);
        // Width of one CJK sample character, taken as the assumed per-character width when slicing
        // the text into lines.
        float textWidth2 = measureTextWidth("测", paint);

        // Lines are the text width divided by clipWidth, rounded up. For example, text 250 px wide
        // in a 100 px clip gives 2 + 1 = 3 lines.
        int lines = (int) (textWidth / clipWidth + (textWidth % clipWidth > 0 ? 1 : 0));
        // Characters per line are estimated from the sample width. A clipWidth of 100 with a
        // sample width of 24 gives 4 characters.
        int charCounts = (int) (clipWidth / textWidth2);
        int startPos = 0;
        float lineHeight = getTextLineHeight(paint);
        // The ellipsis is needed only when the text would need more lines than allowed; the next
        // line then caps lines at maxLines.
        boolean needOmit = lines > maxLines;
        lines = lines < maxLines ? lines : maxLines;
        for (int i = 0; i < lines; i++) {
            int end = startPos + charCounts;
            end = end > len ? len : end;
            String temp = text.substring(startPos, end);
            // Pixels left over after the estimated slice. Narrower glyphs leave room here, which
            // the block below fills with more characters.
            int directionalSpace = clipWidth - (int) measureTextWidth(temp, paint);
            // Only lines before the last are widened; the last line keeps its estimated slice.
            if (i != lines - 1 && directionalSpace > textWidth2) {
                //剩余空间还能容纳的字数
                int vc = (int) (directionalSpace / textWidth2);
                // For example, 30 px of leftover space with a sample width of 24 adds one
                // character.
                end += vc;
                end = end > len ? len : end;
                temp = text.substring(startPos, end);
            }
            // The next line starts right where this one ended.
            startPos += (end - startPos);
            String value = (temp + (needOmit && i == lines - 1 ? "..." : ""));
            // startY is the first baseline; each following baseline moves down by lineHeight plus
            // lineSpace.
            float baseLine = startY + i * lineHeight + i * lineSpace;
            canvas.drawText(value, startX, baseLine, paint);
            if (i == lines - 1) {
                // Returns the bottom of the last line, which is its baseline plus one line height.
                return (int) (baseLine + lineHeight);
            }
        }
        // Reached only when no line is drawn, that is when lines is 0, as with a maxLines of 0.
        return startY;
    }

    /**
     * 返回文字垂直居中时基线的偏移量
     */
    @SuppressWarnings("unused")
    public float getCenterBaselineOffset(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Computed as the descent minus half of the font's full top-to-bottom height.
        return metrics.descent - (metrics.bottom - metrics.top) / 2;
    }

    /**
     * 根据指定的 position 获取对应数据
     */
    public final T getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 返回每一行文字的高度<br>
     */
    protected float getTextLineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // FontMetrics ascent is negative, so descent minus ascent is the positive height of one
        // line.
        return metrics.descent - metrics.ascent;
    }

    /**
     * 绘制资源图片,未缓存时先异步加载,加载完成后刷新
     */
    protected void drawResourceImage(Canvas canvas, Paint paint,
                                     final int resId, int x, int y, int w, int h) {
        // The resource id is turned into a string key so it shares one cache map with URL keys.
        final Bitmap bitmap = bitmapCache.get(resId + "");
        // A missing or recycled bitmap starts a load and skips drawing for this frame; the image
        // appears on the redraw that follows a finished load.
        if (bitmap == null || bitmap.isRecycled()) {
            RequestOptions options = new RequestOptions().centerCrop();
            // submit(w, h) asks for a center-cropped bitmap at the cell size, and the listener
            // places it in the cache instead of into a view target.
            requestManager.asBitmap().load(resId).apply(options).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Bitmap bitmap1 = bitmapCache.get(resId + "");
                    // Repeated draws before a load finishes can start several requests for one
                    // key; only the first result to arrive is stored and triggers a redraw.
                    if (bitmap1 == null || bitmap1.isRecycled()) {
                        bitmapCache.put(resId + "", resource);
                        refreshViewOnMainThread();
                    }
                    // Returning false lets Glide carry on with its normal handling of the result.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Failures are ignored, and the key stays uncached, so the next draw of this
                    // image starts the load again.
                    return false;
                }
            }).submit(w, h);
            return;
        }
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    /**
     * 绘制网络图片,未缓存时先异步加载,加载完成后刷新
     */
    protected void drawUrlImage(Canvas canvas, Paint paint,
                                final String url, int x, int y, int w, int h) {
        // Same flow as drawResourceImage, keyed by the URL string itself.
        final Bitmap bitmap = bitmapCache.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            RequestOptions options = new RequestOptions().centerCrop();
            requestManager.asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    Bitmap bitmap1 = bitmapCache.get(url);
                    if (bitmap1 == null || bitmap1.isRecycled()) {
                        bitmapCache.put(url, resource);
                        refreshViewOnMainThread();
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }).submit(w, h);
            return;
        }
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    /**
     * 刷新显示
     */
    public void refreshView() {
        if (canvasView == null) {
            return;
        }
        // This does nothing until the view has bound an adapter in bindAdapter.
        canvasView.invalidateIfAttached();
    }

    /**
     * 在主线程刷新显示
     */
    private void refreshViewOnMainThread() {
        // Posted to the main looper so that invalidate runs on the UI thread, whichever thread
        // delivers the Glide callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    /** 绑定显示用的View */
    void attachView(RecyclerCanvasView canvasView) {
        // Called by RecyclerCanvasView.setAdapter, and package-private so that only the view binds
        // itself.
        this.canvasView = canvasView;
    }

    /**
     * 开始绘制该项,需显示的内容<br>
     * 如果传递进来的 x 或 y 再加上 w 或 h 超过父组件,将不可能显示.
     */
    protected abstract void drawItem(Canvas canvas, boolean pressing, int position,
                                     int x, int y, int width, int height);

    /**
     * 获取数据源大小
     */
    public final int getCount() {
        return items.size();
    }

    /**
     * 返回指定文字的宽度
     */
    protected float measureTextWidth(String text, Paint paint) {
        // The single measuring hook; drawWrappedText measures both the whole text and each slice
        // through it.
        return paint.measureText(text);
    }

    /** 在绘制各表项之前调用,可用于绘制背景等内容 */
    protected void onDrawOverlay(Canvas canvas, int w, int h) {
    }
}
