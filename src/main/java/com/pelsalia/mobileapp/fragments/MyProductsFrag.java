/*
 * Shows the user's own products as a paged, scrollable list backed by a server API.
 * getProductsList fetches one page at a time; the list, pageNum and lastPage fields carry the
 * paging state between calls. Each call is started by the first view creation, by
 * swipe-to-refresh, or by scrolling to the end. The first successful response installs the
 * adapter, later pages are appended to the same list, and page 1 replaces it. Tapping a row opens
 * the product's detail screen, and the floating button opens the add-product screen.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.myProductsAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.MyProductsListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class MyProductsFrag extends Fragment implements
        myProductsAdapter.OnMyProductsClickedHelper,
        View.OnClickListener {


    private static final String TAG = "MyProductsFrag";
    private final String fragname = "My Products";
    private View view;
    private Context ctx;
    private Communicator comm;

    private myProductsAdapter adapter;
    private LinearLayoutManager llm;
    /**
     * Single list shared with the adapter; it is cleared and refilled in place, never reassigned,
     * so the adapter always sees the current rows.
     */
    private final List<MyProductsListModel.Payload.MyProductList.ProductModel> list = new ArrayList<>();

    /**
     * After each successful load this holds the next page to request: the page the server reports
     * plus one.
     */
    private int pageNum = 1;
    private int lastPage = 1;

    private LinearLayout noDataLL;
    private RecyclerView rv;
    private FloatingActionButton fab;
    private SwipeRefreshLayout refreshLayout;

    public MyProductsFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx=context;
        // The host activity must implement Communicator, or this cast throws ClassCastException.
        comm=(Communicator)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_my_products, container, false);
            initViews();
            initClicks();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // This is read through the llm field, which the first successful load sets
                    // together with the adapter, so it asks the layout manager that is attached.
                    int lastItemPosition = llm.findLastCompletelyVisibleItemPosition();
                    // The next page is fetched only when the scroll
                    // has stopped with the last row fully visible. The check pageNum<=lastPage
                    // stops paging: with lastPage 3, the load of page 3 sets pageNum to 4 and no
                    // more requests follow.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemPosition == (list.size() - 1)
                            && pageNum<=lastPage)
                        getProductsList();
                }
            });

            // A refresh restarts paging at page 1; the success handler then clears the list before
            // adding the new rows.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pageNum = 1;
                    getProductsList();
                }
            });

        }

        // This runs on every view creation, so coming back to this screen reloads page 1 and
        // resets the list.
        updateUI();
        // Resellers cannot add products, so the add button is hidden for them.
        if (Constants.getPrefs().getUserModel().getUserType().equals("RESELLER")) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(
                fragname
        );
        return view;
    }

    /**
     * Each call sends one GET for pageNum; the response, not the request, decides the new pageNum
     * and lastPage.
     */
    private void getProductsList() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        // The progress dialog is skipped during a swipe refresh, because the refresh spinner is
        // already showing.
        if (!comm.isActivityFinishing() && !refreshLayout.isRefreshing())
            dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getMyProductListUrl(pageNum))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        refreshLayout.setRefreshing(false);
                        if (dialog.isShowing()) dialog.dismiss();
                        int position;
                        MyProductsListModel model = new Gson().fromJson(response, MyProductsListModel.class);
                        if (model.getStatus() == 1) {
                            Log.e(TAG, model.getPayload().getMyProductsList().toString());
                            // The server's current page overwrites the local value. If it is 1,
                            // the list is replaced; otherwise the rows are appended.
                            pageNum = model.getPayload().getMyProductsList().getCurrentPage();
                            lastPage = model.getPayload().getMyProductsList().getLastPage();
                            if (pageNum == 1) {
                                position = 0;
                                list.clear();
                            } else {
                                // This is the index of the first new row: with 10 rows and 5
                                // added it is 10.
                                position = list.size();
                            }
                            list.addAll(model.getPayload().getMyProductsList().getProductList());
                            // The adapter and layout manager are installed on the first load only;
                            // later pages are notified to the same adapter, so the list keeps its
                            // scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new myProductsAdapter(list,  MyProductsFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(position, model.getPayload().getMyProductsList().getProductList().size());
                            }
                            // Stores the next page to fetch. For example, a response for page 2
                            // with lastPage 3 leaves pageNum at 3, so one more scroll load is
                            // allowed.
                            pageNum++;
                            // The empty-state layout is shown only when no rows are held. On a
                            // non-1 status it is left unchanged.
                            noDataLL.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        refreshLayout.setRefreshing(false);
                        if (dialog.isShowing()) dialog.dismiss();
                        // A failed load keeps the rows already shown; the empty state appears only
                        // if nothing was loaded before.
                        noDataLL.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }

    @Override
    public void onMyProductsClicked(int pos, int productId) {
        Bundle bundle = new Bundle();
        // The keys "pos" and "productId" are the ones MyProductsInfoFrag reads from its arguments.
        bundle.putInt("pos", pos);
        bundle.putInt("productId", productId);
        Fragment fragment = new MyProductsInfoFrag();
        fragment.setArguments(bundle);
        comm.openFragment(fragment, "Products Information");
    }

    private void initViews() {
        noDataLL = view.findViewById(R.id.noDataLL);
        fab = view.findViewById(R.id.fab);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    private void initClicks() {
        fab.setOnClickListener(this);
    }

    private void updateUI() {
        // Always restarts from page 1, whatever page scrolling had reached.
        pageNum = 1;
        getProductsList();
    }

    private void floatingActionBtnClicked() {
        comm.openFragment(new MyProductsEditFrag(), "Add Products");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            floatingActionBtnClicked();
        }
    }
}
