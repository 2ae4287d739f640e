// Stand-in for androidx.recyclerview's PagerSnapHelper: after a drag the list settles on one whole page.
package androidx.recyclerview.widget;

/**
 * Settled pages line up their start edge with the list's start edge, where the library's
 * PagerSnapHelper centres them.
 */
public class PagerSnapHelper {
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) recyclerView.snap = this;
    }

    // The page to settle on: past a quarter page in the drag direction goes on, else back; no direction takes the nearest.
    int target(RecyclerView rv, int direction) {
        for (RecyclerView.ViewHolder f : rv.attached) {
            if (f.start + f.size <= 0) continue;
            int hidden = -f.start, t;
            if (direction > 0) t = hidden > f.size / 4 ? f.position + 1 : f.position;
            else if (direction < 0) t = f.size - hidden > f.size / 4 ? f.position : f.position + 1;
            else t = hidden > f.size / 2 ? f.position + 1 : f.position;
            return Math.min(t, rv.layout.getItemCount() - 1);
        }
        return RecyclerView.NO_POSITION;
    }
}
