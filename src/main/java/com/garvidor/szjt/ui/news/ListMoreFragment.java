/*
 * Turns a subclass's data source into a paged list screen, building its whole view tree in code: a
 * list inside a pull-to-refresh layout, a centered progress bar and a hidden message box. onCreate
 * takes the subclass's adapter, onCreateView builds and wires the views, and onActivityCreated
 * starts the first load. A pull refresh restarts loader 0, which replaces the adapter contents,
 * while the footer button restarts loader 1, which appends to them. The subclass's fetchFirst and
 * fetchMore run in AsyncTaskLoaders off the main thread. Each batch's size decides through
 * resetMoreBtnStatus whether the More button stays visible, and onPause drops both loaders.
 */
package com.garvidor.szjt.ui.news;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 加载大列表碎片类
 */
public abstract class ListMoreFragment<T> extends Fragment{

    /**
     * getClass() resolves to the concrete subclass at runtime, so log lines carry the subclass's
     * name rather than ListMoreFragment.
     */
    public final String TAG = getClass().getSimpleName();
    //数据适配器
    private ArrayAdapter<T> adapter;
    //更多按钮(在 Footer上)
    private Button moreButton;
    //加载图标
    private ProgressBar progress;
    //根容器(下拉刷新、加载图标和消息盒子)
    private RelativeLayout mContainer;
    //下拉刷新
    private SwipeRefreshLayout mSwipeRefreshLayout;
    //消息盒子
    private TextView mMessageBox;
    //最多加载10条(最多10条会显示更多)
    private int MAX_FETCH_NUMBER = 10;
    //列表
    private ListView mListView = null;

    /**
     * Runs once per fragment instance, so the same adapter and its loaded items survive a rebuild
     * of the view in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init adapter
        adapter = getAdapter();
        if (adapter == null) {
            // Failing here stops the fragment before any view or loader can touch a null adapter.
            throw new RuntimeException("Adapter can't be null, please check getAdapter() method.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All views are created in code with the activity as context; no layout resource is
        // inflated.
        mContainer = new RelativeLayout(getActivity());
        mSwipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        //init list view
        mListView = new ListView(getActivity());
        //init progress bar
        progress = new ProgressBar(getActivity());

        // put list view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mContainer.addView(mSwipeRefreshLayout, params);
        // The list is the swipe layout's only child, so dragging the list down past its top fires
        // the refresh listener.
        mSwipeRefreshLayout.addView(mListView);

        // put progress bar
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This centered params object is reused for the message box below, so the progress bar and
        // the message box overlap at the center.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContainer.addView(progress, params);

        //put message box
        mMessageBox = new TextView(getActivity());
        mMessageBox.setText("暂无数据");
        mMessageBox.setVisibility(View.GONE);
        mContainer.addView(mMessageBox, params);

        //set header view
        View headerView = getHeaderView();
        // The header and footer are added before setAdapter, an order that older ListView versions
        // require.
        if (headerView != null) {
            mListView.addHeaderView(headerView);
        }

        //set list footer
        if (this.hasMoreButton()) {
            // The footer is the More button, created GONE; only resetMoreBtnStatus makes it
            // visible.
            mListView.addFooterView(getFooterView());
        }

        //Set the data display
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions passed here count the header row when getHeaderView returned a view,
                // so position 0 is then the header, not the first item.
                ListMoreFragment.this.onItemClick(parent, view, position, id);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads the first page, which replaces every item in the adapter.
                doFetchFirst();
            }
        });
        // init runs after the list is wired but before the container is returned to the framework.
        this.init();

        return mContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "----onActivityCreated----");
        // The first page is requested here rather than in onCreateView, once the hosting activity
        // exists for the loader and its context.
        doFetchFirst();
    }

    //取得第一页的内容
    private void doFetchFirst() {
        // restartLoader drops any running load with id 0 and always calls onCreateLoader again, so
        // the before hook and spinner run on every refresh.
        getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<List<T>>() {
            @Override
            public Loader<List<T>> onCreateLoader(int i, Bundle bundle) {
                beforeFetchFirst();
                // During a pull refresh the swipe layout draws its own indicator, so the center
                // spinner is shown only for the initial load.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    progress.setVisibility(View.VISIBLE);
                }
                mMessageBox.setVisibility(View.GONE);
                return new FirstTask<>(getActivity(), ListMoreFragment.this);
            }

            @Override
            public void onLoadFinished(Loader<List<T>> task,
                                       List<T> data) {
                ListMoreFragment.this.afterFetchFirst(data);
                progress.setVisibility(View.GONE);
                // The button state depends only on this batch's size; a null result from a failed
                // fetch hides it.
                ListMoreFragment.this.resetMoreBtnStatus(data);
                if (data != null && data.size() == 0) {
                }
                //停止刷新
                mSwipeRefreshLayout.setRefreshing(false);
                // A null result leaves the old items in place; a non-null one, even empty, clears
                // the list before refilling it.
                if (data != null && adapter != null) {
                    adapter.clear();
                    for (T t : data) {
                        adapter.add(t);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoaderReset(Loader<List<T>> loader) {
            }
        });

    }

    //取得更多的内容
    private void doFetchMore() {
        // Id 1 keeps the "more" load apart from loader 0, so restarting one does not cancel the
        // other.
        getLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<List<T>>() {
            @Override
            public Loader<List<T>> onCreateLoader(int i, Bundle bundle) {
                beforeFetchMore();
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    progress.setVisibility(View.VISIBLE);
                }
                return new MoreTask<>(getActivity(), ListMoreFragment.this);
            }

            @Override
            public void onLoadFinished(Loader<List<T>> task,
                                       List<T> data) {
                ListMoreFragment.this.afterFetchMore(data);
                progress.setVisibility(View.GONE);
                ListMoreFragment.this.resetMoreBtnStatus(data);
                // Items are appended after the existing ones. With a fetch number of 10, a batch
                // of 10 keeps the More button and a batch of 7 hides it.
                if (data != null && adapter != null) {
                    for (T t : data) {
                        adapter.add(t);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoaderReset(Loader<List<T>> loader) {
            }
        });
    }

    /**
     * The loader's T is the whole list type delivered to the callbacks; it calls the fragment
     * through a raw reference, so the fetched List is cast to T.
     */
    static class FirstTask<T> extends AsyncTaskLoader<T> {

        ListMoreFragment fragment;

        public FirstTask(Context context, ListMoreFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Every start forces a fresh background load; no earlier result is kept or reused.
            forceLoad();
        }

        @SuppressWarnings("unchecked")
        @Override
        public T loadInBackground() {
            // Any exception from fetchFirst ends up as a null result, which the callbacks treat as
            // "keep the current items".
            List<T> list = null;
            try {
                list = fragment.fetchFirst();
            } catch (Exception e) {
            }
            return (T) list;
        }

    }

    /**
     * Same shape as FirstTask, calling fetchMore instead.
     */
    static class MoreTask<T> extends AsyncTaskLoader<T> {

        ListMoreFragment fragment;

        public MoreTask(Context context, ListMoreFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }

        @SuppressWarnings("unchecked")
        @Override
        public T loadInBackground() {
            List<T> list = null;
            try {
                list = fragment.fetchMore();
            } catch (Exception e) {
            }
            // As in FirstTask, an exception yields null, so nothing is appended and the More
            // button is hidden.
            return (T) list;
        }

    }

    //Pause will also cancel the more/first acquisition task
    @Override
    public void onPause() {
        // Destroying the loaders means a load still running is never delivered; on resume nothing
        // restarts automatically until a refresh or button press.
        super.onPause();
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    ////////////////// Abstract Method /////////////////////////

    public abstract ArrayAdapter<T> getAdapter();
    /**
     * Both fetch methods run on a loader worker thread. The fragment does not track pages, so
     * fetchMore must work out the next page itself, for example from getLast().
     */
    public abstract List<T> fetchFirst();
    public abstract List<T> fetchMore();

    /////////////////// User-defined ///////////////////////////

    /**
     * 在首次定向获取之前的动作
     */
    public void beforeFetchFirst() {
    }

    ;

    /**
     * 在首次获取成功之后的动作
     *
     * @param data
     */
    public void afterFetchFirst(List<T> data) {
    }

    ;

    /**
     * 获取更多定向之前
     */
    public void beforeFetchMore() {
    }

    ;

    /**
     * 获取更多定向后
     */
    public void afterFetchMore(List<T> data) {
    }

    ;

    /**
     * Default does nothing; subclasses override it to react to row taps.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * 用来获取头部内容
     *
     * @return
     */
    public View getHeaderView() {
        // Returning null means no header is added to the list.
        return null;
    }

    ;

    //Get the bottom page brush button
    private View getFooterView() {
        // Padding values are in pixels and the text size is 18sp; the button starts hidden until a
        // full batch arrives.
        moreButton = new Button(getActivity());
        moreButton.setText("更多");
        moreButton.setTextColor(Color.BLACK);
        moreButton.setBackgroundResource(android.R.drawable.list_selector_background);
        moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        moreButton.setPadding(10, 15, 10, 15);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts loader 1, so tapping again while a load runs replaces that
                // load.
                doFetchMore();
            }
        });
        return moreButton;
    }

    //The default fetch number is ten
    public int getFetchNumber() {
        return MAX_FETCH_NUMBER;
    }

    public void setFetchNumber(int number) {
        // The new threshold only affects batches that finish after this call.
        MAX_FETCH_NUMBER = number;
    }

    //The last loaded item, or null when the list is empty
    public T getLast() {
        // The adapter holds only data items, so the header and footer are never returned here.
        return adapter.isEmpty() ? null : adapter.getItem(adapter.getCount() - 1);
    }

    //Is there a "More" button at the bottom
    public boolean hasMoreButton() {
        // Overriding this to return false skips the footer, leaving moreButton null.
        return true;
    }

    /**
     * 本方法会在View初始化完成之前调用，初始化其他View时，你可在此处理相关逻辑。通常情况下，无事不必复写本方法
     */
    public void init() {
    }

    @SuppressWarnings("rawtypes")
    protected void resetMoreBtnStatus(List data) {
        // This guard is what keeps the null moreButton from being touched when hasMoreButton
        // returns false.
        if (hasMoreButton()) {
            // A batch at least as large as the fetch number is taken to mean more data may exist,
            // for example 10 of 10; a shorter or null batch ends paging.
            if (data != null && data.size() >= getFetchNumber()) {
                moreButton.setText("更多");
                moreButton.setClickable(true);
                moreButton.setVisibility(View.VISIBLE);
                mListView.setFooterDividersEnabled(true);
            } else {
                moreButton.setText("无更多内容");
                moreButton.setClickable(false);
                moreButton.setVisibility(View.GONE);
                mListView.setFooterDividersEnabled(false);
            }
        }
    }
}
