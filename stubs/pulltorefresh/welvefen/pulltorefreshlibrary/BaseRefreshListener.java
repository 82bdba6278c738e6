// Stand-in for the pull-to-refresh library that the app ships renamed as welvefen.pulltorefreshlibrary
// (a PullToRefreshLayout with a BaseRefreshListener; not served): told when the user pulls to refresh or to
// load more.
package welvefen.pulltorefreshlibrary;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
