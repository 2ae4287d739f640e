// Stand-in for androidx.recyclerview's LinearLayoutManager: places items one after another from an anchor item and a pixel offset.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import java.util.HashMap;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL, VERTICAL = RecyclerView.VERTICAL;

    private int orientation, anchor, anchorOff, pending = RecyclerView.NO_POSITION, ext, cross;
    private final HashMap<Integer, Integer> sizes = new HashMap<>();

    public LinearLayoutManager(Context context) { this(context, VERTICAL, false); }
    /**
     * The reverseLayout argument is ignored, so items always run from the start edge, unlike the
     * library, which lays them out from the end when it is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public int getOrientation() { return orientation; }
    /**
     * Any value is stored, unlike the library, which throws IllegalArgumentException for anything
     * but HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation) { this.orientation = orientation; requestLayout(); }
    @Override public boolean canScrollVertically() { return orientation == VERTICAL; }
    @Override public boolean canScrollHorizontally() { return orientation == HORIZONTAL; }
    @Override boolean vertical() { return orientation == VERTICAL; }
    int span() { return 1; }
    /**
     * The default adds no extra space, unlike the library, which adds one screen in the scroll
     * direction while a smooth scroll is running.
     */
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {}

    @Override public void scrollToPosition(int position) {
        pending = position;
        requestLayout();
    }

    @Override public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
        // A far target is reached by jumping to within three screens of it and then animating, and
        // the item always ends at the start edge; the library scrolls through every item and stops
        // a forward scroll with the item at the end edge.
        int f = findFirstVisibleItemPosition(), l = findLastVisibleItemPosition(), w = 3 * (l - f + 1);
        if (f >= 0 && (position < f - w || position > l + w)) {
            anchor = position > l ? position - w : position + w;
            anchorOff = 0;
            view.layoutNow();
        }
        view.settleTo(position);
    }

    public int findFirstVisibleItemPosition() { return find(false, false); }
    public int findLastVisibleItemPosition() { return find(true, false); }
    public int findFirstCompletelyVisibleItemPosition() { return find(false, true); }

    private int find(boolean last, boolean whole) {
        if (rv == null) return RecyclerView.NO_POSITION;
        int n = rv.attached.size();
        for (int i = 0; i < n; i++) {
            RecyclerView.ViewHolder h = rv.attached.get(last ? n - 1 - i : i);
            if (whole ? h.start >= 0 && h.start + h.size <= ext : h.start < ext && h.start + h.size > 0) return h.position;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override void offset(int d) { anchorOff -= d; }

    // Keeps the items on screen in view when items are inserted before them.
    @Override void itemsInserted(int start, int count) {
        if (anchor >= start) anchor += count;
    }

    @Override int distanceTo(int position) {
        int n = getItemCount();
        if (n == 0 || rv.attached.isEmpty()) return 0;
        int row = Math.min(position, n - 1) / span();
        for (RecyclerView.ViewHolder h : rv.attached) if (h.position / span() == row) return h.start;
        return row < rv.attached.get(0).position / span() ? -ext / 2 : ext / 2;
    }

    private void axes(int crossSize, int limit) {
        boolean v = vertical();
        ext = limit;
        cross = crossSize - (v ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom());
        sizes.clear();
    }

    @Override int contentSize(int crossSize, int limit) {
        axes(crossSize, limit);
        int n = getItemCount(), rows = n == 0 ? 0 : (n - 1) / span() + 1, sum = 0;
        for (int r = 0; r < rows && sum < limit; r++) sum += size(r);
        return sum;
    }

    @Override void layoutChildren() {
        boolean v = vertical();
        axes(v ? rv.getWidth() : rv.getHeight(), v ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight());
        if (pending >= 0) {
            anchor = pending;
            anchorOff = 0;
            pending = RecyclerView.NO_POSITION;
        }
        int n = getItemCount(), span = span();
        if (n == 0 || ext <= 0) return;
        int rows = (n - 1) / span + 1, r = Math.max(0, Math.min(anchor / span, rows - 1)), off = anchorOff, end = off;
        for (int q = r; end < ext && q < rows; q++) end += size(q);
        if (end < ext) off += ext - end;
        while (off > 0 && r > 0) off -= size(--r);
        if (r == 0 && off > 0) off = 0;
        for (int s; r < rows - 1 && off + (s = size(r)) <= 0; r++) off += s;
        anchor = r * span;
        anchorOff = off;
        int[] extra = new int[2];
        calculateExtraLayoutSpace(rv.state, extra);
        int y = off;
        while (r > 0 && y > -extra[0]) y -= size(--r);
        for (; r < rows && y < ext + extra[1]; r++) {
            int s = size(r);
            for (int pos = r * span; pos < Math.min(n, r * span + span); pos++) place(rv.obtain(pos), pos % span, y, s);
            y += s;
        }
    }

    // Main-axis size of a row: its tallest (or widest) item with margins and decorations.
    private int size(int row) {
        Integer known = sizes.get(row);
        if (known != null) return known;
        int max = 0, span = span(), n = getItemCount();
        boolean v = vertical();
        for (int pos = row * span; pos < Math.min(n, row * span + span); pos++) {
            View c = rv.obtain(pos).itemView;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) c.getLayoutParams();
            Rect d = rv.decor(c);
            int hu = d.left + d.right + lp.leftMargin + lp.rightMargin, vu = d.top + d.bottom + lp.topMargin + lp.bottomMargin;
            int crossSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(cross / span, View.MeasureSpec.EXACTLY),
                    v ? hu : vu, v ? lp.width : lp.height);
            int dim = v ? lp.height : lp.width;
            int mainSpec = dim == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    : ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(ext, View.MeasureSpec.EXACTLY), v ? vu : hu, dim);
            if (v) c.measure(crossSpec, mainSpec); else c.measure(mainSpec, crossSpec);
            max = Math.max(max, v ? c.getMeasuredHeight() + vu : c.getMeasuredWidth() + hu);
        }
        sizes.put(row, max);
        return max;
    }

    private void place(RecyclerView.ViewHolder h, int column, int y, int s) {
        rv.attach(h);
        h.start = y;
        h.size = s;
        View c = h.itemView;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) c.getLayoutParams();
        Rect d = lp.decor;
        int x = column * (cross / span());
        int left = rv.getPaddingLeft() + d.left + lp.leftMargin + (vertical() ? x : y);
        int top = rv.getPaddingTop() + d.top + lp.topMargin + (vertical() ? y : x);
        c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
    }
}
