package plus.sbs.MtelRecharge;

/** Told by a paging adapter when the list is scrolled to its end. */
public interface LoadMoreListener {
    void onLoadMore();
}
