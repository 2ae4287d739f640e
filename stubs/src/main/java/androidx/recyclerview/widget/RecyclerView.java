// Stand-in for androidx.recyclerview's RecyclerView: lays out, binds and recycles item views, scrolls by drag (see README).
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0, VERTICAL = 1, NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SETTLING = 2;

    Adapter adapter;
    LayoutManager layout;
    PagerSnapHelper snap;
    final State state = new State();
    final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener intercepting;
    private ItemAnimator animator;
    private boolean inLayout, dirty, posted, dragging;
    private int scrollState, cacheSize = 2, target = NO_POSITION, dragged;
    private float downX, downY, lastX, lastY;
    private final int slop;
    // Holders: attached (children, in order), scrap (detached during a pass), cache (bound, off screen), pool (by type).
    ArrayList<ViewHolder> attached = new ArrayList<>();
    private ArrayList<ViewHolder> scrap = new ArrayList<>();
    private final ArrayList<ViewHolder> cache = new ArrayList<>();
    private final SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<>();
    private final HashMap<Integer, ViewHolder> pass = new HashMap<>();
    private int passNo;
    private final Runnable layoutTask = () -> {
        posted = false;
        if (dirty && getWidth() > 0 && getHeight() > 0) layoutNow();
    };
    private final Runnable stepper = this::step;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override public void onChanged() {
            forHolders(h -> h.invalid = true);
            layoutSoon();
        }
        @Override public void onItemRangeChanged(int start, int count, Object payload) {
            forHolders(h -> {
                if (h.position >= start && h.position < start + count) {
                    if (payload == null) h.invalid = true; else h.payloads.add(payload);
                }
            });
            layoutSoon();
        }
        @Override public void onItemRangeInserted(int start, int count) {
            // Holders' positions shift as soon as the adapter notifies, so getLayoutPosition
            // changes before the next layout, unlike the library, where layout positions change
            // only when the layout runs.
            forHolders(h -> { if (h.position >= start) h.position += count; });
            if (layout != null && !attached.isEmpty()) layout.itemsInserted(start, count);
            layoutSoon();
        }
    };

    public RecyclerView(Context context) { this(context, null); }
    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter gets no onDetachedFromRecyclerView call, since this stub's Adapter has
        // none, unlike the library.
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        dropViews();
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        layoutSoon();
    }
    public Adapter getAdapter() { return adapter; }

    public void setLayoutManager(LayoutManager lm) {
        if (lm == layout) return;
        dropViews();
        if (layout != null) layout.rv = null;
        // Changing the layout manager also drops any PagerSnapHelper, so one must be attached
        // again afterwards, unlike the library, where the snap helper stays on the RecyclerView.
        snap = null;
        layout = lm;
        if (lm != null) {
            lm.rv = this;
            lm.onAttachedToWindow(this);
        }
        layoutSoon();
    }
    public LayoutManager getLayoutManager() { return layout; }

    private void dropViews() {
        stopScroll();
        removeAllViews();
        attached.clear();
        cache.clear();
        pass.clear();
    }

    /**
     * The flag is discarded and changes no behaviour, unlike the library, which stores it and
     * reports it through hasFixedSize.
     */
    public void setHasFixedSize(boolean fixed) {}
    public void setItemViewCacheSize(int size) { cacheSize = size; }
    /**
     * The animator is only stored, so no item change ever animates, and getItemAnimator gives null
     * until one is set, where the library starts with a DefaultItemAnimator.
     */
    public void setItemAnimator(ItemAnimator a) { animator = a; }
    public ItemAnimator getItemAnimator() { return animator; }
    public void addItemDecoration(ItemDecoration d) { decorations.add(d); layoutSoon(); }
    /**
     * There is no removeOnScrollListener or removeOnItemTouchListener, so listeners stay for the
     * view's life, unlike the library, which can remove them.
     */
    public void addOnScrollListener(OnScrollListener l) { scrollListeners.add(l); }
    public void addOnItemTouchListener(OnItemTouchListener l) { touchListeners.add(l); }
    public int getScrollState() { return scrollState; }

    public void scrollToPosition(int position) {
        stopScroll();
        if (layout != null) layout.scrollToPosition(position);
    }
    public void smoothScrollToPosition(int position) {
        if (layout != null) layout.smoothScrollToPosition(this, state, position);
    }
    @Override public void scrollBy(int x, int y) {
        if (layout == null) return;
        int d = layout.canScrollVertically() ? y : layout.canScrollHorizontally() ? x : 0;
        if (d != 0) scrollByInternal(d);
    }
    public void stopScroll() {
        removeCallbacks(stepper);
        target = NO_POSITION;
        if (scrollState == SCROLL_STATE_SETTLING) setScrollState(SCROLL_STATE_IDLE);
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (ViewHolder h : attached) if (h.position == position) return h;
        return null;
    }
    public ViewHolder getChildViewHolder(View child) {
        // Any view carrying these LayoutParams gives its holder, even one under another parent,
        // where the library throws IllegalArgumentException for a view that is not its direct
        // child.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).holder : null;
    }
    public int getChildAdapterPosition(View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? NO_POSITION : h.position;
    }

    void layoutSoon() {
        dirty = true;
        requestLayout();
        if (!posted) {
            posted = true;
            post(layoutTask);
        }
    }

    @Override protected void onMeasure(int ws, int hs) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), ws), h = getDefaultSize(getSuggestedMinimumHeight(), hs);
        if (layout != null && adapter != null) {
            boolean v = layout.vertical();
            int spec = v ? hs : ws, mode = MeasureSpec.getMode(spec);
            if (mode != MeasureSpec.EXACTLY) {
                int pads = v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
                int lim = mode == MeasureSpec.AT_MOST ? MeasureSpec.getSize(spec) : Integer.MAX_VALUE / 4;
                int c = Math.min(lim, layout.contentSize(v ? w : h, lim - pads) + pads);
                if (v) h = c; else w = c;
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) { layoutNow(); }

    void layoutNow() {
        if (inLayout || layout == null) return;
        inLayout = true;
        dirty = false;
        passNo++;
        detachAllViewsFromParent();
        for (ViewHolder h : attached) h.detached = true;
        scrap = attached;
        attached = new ArrayList<>();
        if (adapter != null) layout.layoutChildren();
        for (ViewHolder h : pass.values()) if (h.laid != passNo && !h.detached) recycle(h);
        for (ViewHolder h : scrap) if (h.detached) {
            h.detached = false;
            removeDetachedView(h.itemView, false);
            recycle(h);
        }
        pass.clear();
        scrap.clear();
        inLayout = false;
        invalidate();
        layout.onLayoutCompleted(state);
    }

    // The holder for position, bound and current: reused from this pass, the old children, the cache, the pool, or new.
    ViewHolder obtain(int pos) {
        ViewHolder h = pass.get(pos);
        if (h != null) return h;
        int type = adapter.getItemViewType(pos);
        h = find(scrap, pos, type, false);
        if (h == null) h = find(attached, pos, type, false);
        if (h == null) h = find(cache, pos, type, true);
        if (h == null) {
            ArrayList<ViewHolder> list = pool.get(type);
            h = list != null && !list.isEmpty() ? list.remove(list.size() - 1) : create(type);
            h.invalid = true;
        }
        if (h.invalid || !h.payloads.isEmpty()) {
            List<Object> p = h.invalid ? Collections.emptyList() : new ArrayList<>(h.payloads);
            h.position = pos;
            h.invalid = false;
            h.payloads.clear();
            adapter.onBindViewHolder(h, pos, p);
        }
        h.position = pos;
        pass.put(pos, h);
        return h;
    }

    private static ViewHolder find(ArrayList<ViewHolder> list, int pos, int type, boolean take) {
        for (int i = 0; i < list.size(); i++) {
            ViewHolder h = list.get(i);
            if (h.position == pos && h.type == type) return take ? list.remove(i) : h;
        }
        return null;
    }

    private ViewHolder create(int type) {
        ViewHolder h = adapter.onCreateViewHolder(this, type);
        h.type = type;
        ViewGroup.LayoutParams p = h.itemView.getLayoutParams();
        LayoutParams lp = p == null ? generateDefaultLayoutParams() : (LayoutParams) generateLayoutParams(p);
        lp.holder = h;
        h.itemView.setLayoutParams(lp);
        return h;
    }

    // Sums the decorations' offsets for child into its LayoutParams.
    Rect decor(View child) {
        Rect d = ((LayoutParams) child.getLayoutParams()).decor;
        d.setEmpty();
        Rect tmp = new Rect();
        for (ItemDecoration i : decorations) {
            tmp.setEmpty();
            i.getItemOffsets(tmp, child, this, state);
            d.left += tmp.left; d.top += tmp.top; d.right += tmp.right; d.bottom += tmp.bottom;
        }
        return d;
    }

    void attach(ViewHolder h) {
        h.laid = passNo;
        if (h.detached) {
            h.detached = false;
            attachViewToParent(h.itemView, -1, h.itemView.getLayoutParams());
        } else {
            addViewInLayout(h.itemView, -1, h.itemView.getLayoutParams(), true);
        }
        attached.add(h);
    }

    private void recycle(ViewHolder h) {
        if (h.position >= 0 && !h.invalid && cacheSize > 0) {
            cache.add(h);
            if (cache.size() > cacheSize) toPool(cache.remove(0));
        } else toPool(h);
    }

    private void toPool(ViewHolder h) {
        if (adapter != null) adapter.onViewRecycled(h);
        h.position = NO_POSITION;
        h.payloads.clear();
        ArrayList<ViewHolder> list = pool.get(h.type);
        if (list == null) pool.put(h.type, list = new ArrayList<>());
        if (list.size() < 5) list.add(h);
    }

    private void forHolders(Consumer<ViewHolder> f) {
        for (ViewHolder h : attached) f.accept(h);
        for (ViewHolder h : scrap) f.accept(h);
        for (ViewHolder h : cache) f.accept(h);
    }

    int scrollByInternal(int d) {
        if (layout == null || adapter == null || getWidth() == 0) return 0;
        ViewHolder ref = attached.isEmpty() ? null : attached.get(0);
        int s = ref == null ? 0 : ref.start;
        layout.offset(d);
        layoutNow();
        int consumed = ref != null && attached.contains(ref) ? s - ref.start : d;
        // Listeners hear only scrolls that moved the list, unlike the library, which also calls
        // onScrolled with 0 and 0 after a layout changes the visible range.
        if (consumed != 0) {
            boolean v = layout.vertical();
            for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, v ? 0 : consumed, v ? consumed : 0);
        }
        return consumed;
    }

    // Animates until the row of position starts at the top (or left) edge, or the list can move no further.
    void settleTo(int position) {
        removeCallbacks(stepper);
        target = position;
        setScrollState(SCROLL_STATE_SETTLING);
        post(stepper);
    }

    private void step() {
        if (target < 0 || layout == null) return;
        int d = layout.distanceTo(target);
        if (d != 0 && scrollByInternal(Math.abs(d) > 30 ? d / 2 : d) != 0) {
            postDelayed(stepper, 16);
            return;
        }
        target = NO_POSITION;
        setScrollState(SCROLL_STATE_IDLE);
    }

    void setScrollState(int s) {
        if (s == scrollState) return;
        scrollState = s;
        if (layout != null) layout.onScrollStateChanged(s);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, s);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent e) {
        if (layout == null) return false;
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN) intercepting = null;
        if (findInterceptor(e, a)) return true;
        return drag(e, a);
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        if (layout == null) return false;
        int a = e.getActionMasked();
        if (intercepting != null) {
            intercepting.onTouchEvent(this, e);
            if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) intercepting = null;
            return true;
        }
        if (a != MotionEvent.ACTION_DOWN && findInterceptor(e, a)) return true;
        if (!layout.canScrollVertically() && !layout.canScrollHorizontally()) return false;
        drag(e, a);
        return true;
    }

    private boolean findInterceptor(MotionEvent e, int a) {
        for (OnItemTouchListener l : touchListeners) {
            if (l.onInterceptTouchEvent(this, e) && a != MotionEvent.ACTION_CANCEL) {
                intercepting = l;
                if (dragging) endDrag(0);
                return true;
            }
        }
        return false;
    }

    @Override public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener l : touchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    private boolean drag(MotionEvent e, int a) {
        boolean v = layout.canScrollVertically(), h = layout.canScrollHorizontally();
        // Only pointer index 0 is read, so a second finger is not tracked, unlike the library,
        // which follows an active pointer id across ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        float x = e.getX(), y = e.getY();
        if (a == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = lastY = y;
            dragged = 0;
            dragging = scrollState == SCROLL_STATE_SETTLING;
            if (dragging) {
                removeCallbacks(stepper);
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (a == MotionEvent.ACTION_MOVE) {
            if (!dragging && (v && Math.abs(y - downY) > slop || h && Math.abs(x - downX) > slop)) {
                dragging = true;
                lastX = x;
                lastY = y;
                ViewParent p = getParent();
                if (p != null) p.requestDisallowInterceptTouchEvent(true);
                setScrollState(SCROLL_STATE_DRAGGING);
            }
            int d = Math.round(v ? lastY - y : lastX - x);
            if (dragging && (v || h) && d != 0) {
                if (v) lastY -= d; else lastX -= d;
                dragged += d;
                scrollByInternal(d);
            }
        } else if ((a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) && dragging) {
            endDrag(dragged);
        }
        return dragging;
    }

    /**
     * Releasing never flings: without a snap helper the list stops where the finger left it, while
     * the library keeps scrolling with the release velocity.
     */
    private void endDrag(int direction) {
        dragging = false;
        int t = snap == null ? NO_POSITION : snap.target(this, direction);
        if (t >= 0) settleTo(t); else setScrollState(SCROLL_STATE_IDLE);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    @Override protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) d.onDraw(c, this, state);
    }

    @Override protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }
    @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams ? p : p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }
    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;
        final Rect decor = new Rect();
        public LayoutParams(Context c, AttributeSet attrs) { super(c, attrs); }
        public LayoutParams(int width, int height) { super(width, height); }
        public LayoutParams(MarginLayoutParams source) { super(source); }
        public LayoutParams(ViewGroup.LayoutParams source) { super(source); }
    }

    /**
     * State carries nothing here, where the library exposes the item count, the smooth scroll
     * target and other layout data.
     */
    public static class State {}

    public abstract static class ItemAnimator {}

    /**
     * There is no onDrawOver, which the library calls to draw decorations above the children.
     */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {}
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) { outRect.set(0, 0, 0, 0); }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);
        void onTouchEvent(RecyclerView rv, MotionEvent e);
        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {}
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {}
        public void onItemRangeInserted(int positionStart, int itemCount) {}
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION, type, laid, start, size;
        boolean invalid = true, detached;
        final ArrayList<Object> payloads = new ArrayList<>();

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
        public final int getLayoutPosition() { return position; }
    }

    /**
     * The adapter reports only whole-set changes, range changes and range insertions:
     * notifyItemRemoved, notifyItemRangeRemoved, notifyItemMoved and the single-item notify calls
     * are absent, though the library provides them all.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public void onBindViewHolder(VH holder, int position, List<Object> payloads) { onBindViewHolder(holder, position); }
        public abstract int getItemCount();
        public int getItemViewType(int position) { return 0; }
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {}
        public void onViewRecycled(VH holder) {}

        public void registerAdapterDataObserver(AdapterDataObserver o) { observers.add(o); }
        public void unregisterAdapterDataObserver(AdapterDataObserver o) { observers.remove(o); }
        public final void notifyDataSetChanged() { for (AdapterDataObserver o : observers) o.onChanged(); }
        public final void notifyItemRangeChanged(int start, int count) { notifyItemRangeChanged(start, count, null); }
        public final void notifyItemRangeChanged(int start, int count, Object payload) {
            for (AdapterDataObserver o : observers) o.onItemRangeChanged(start, count, payload);
        }
        public final void notifyItemRangeInserted(int start, int count) {
            for (AdapterDataObserver o : observers) o.onItemRangeInserted(start, count);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView rv;

        public void onAttachedToWindow(RecyclerView view) {}
        public void onLayoutCompleted(State state) {}
        public void onScrollStateChanged(int state) {}
        public boolean canScrollHorizontally() { return false; }
        public boolean canScrollVertically() { return false; }
        public void scrollToPosition(int position) {}
        public void smoothScrollToPosition(RecyclerView view, State state, int position) {}
        public void requestLayout() { if (rv != null) rv.layoutSoon(); }
        public int getItemCount() { return rv == null || rv.adapter == null ? 0 : rv.adapter.getItemCount(); }

        boolean vertical() { return true; }
        void layoutChildren() {}
        int contentSize(int cross, int limit) { return 0; }
        void offset(int d) {}
        int distanceTo(int position) { return 0; }
        void itemsInserted(int start, int count) {}
    }
}
