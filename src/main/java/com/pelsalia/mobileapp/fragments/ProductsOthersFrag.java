/*
 * Lists products for the userId passed in the arguments as a paged RecyclerView. It lets the user
 * open a product's details or add the product as a reseller product. getProductList loads the
 * first page, each further page when scrolling stops at the last row, and the refresh. Its
 * response handler sets pageNum and lastPage from the server and clears or extends productList.
 * The layout and scroll listener are set up once, because the inflated view is kept, but
 * getProductList is called on every onCreateView. The adapter calls back into onProductClicked,
 * which opens ProductsOthersInfoFrag, and onAddProductClicked, which posts a save request.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.productsOthersAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.ProductsOthersModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductsOthersFrag extends Fragment implements productsOthersAdapter.OnProductClickedHelper,
        productsOthersAdapter.OnAddProductClickedHelper {

    private View view;
    private Communicator comm;
    private Context ctx;
    private final String fragname = "Products Others";
    private FloatingActionButton fab;
    private Button addProductsBtn;
    private LinearLayout noDataLL;
    private RecyclerView rv;
    private productsOthersAdapter adapter;
    /**
     * userId stays 0 without arguments; pageNum is the next page to request and lastPage the last
     * page the server reported.
     */
    private int userId, pageNum = 1, lastPage = 1;
    private static final String TAG = "ProductsOthersFrag";
    private LinearLayoutManager llm;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built over this same list, so changes here are paired with notify calls.
     */
    private final List<ProductsOthersModel.Payload.ProductList.ProductModel> productList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // Inflated once; the views, arguments and scroll listener are only set up on this
            // first pass.
            view = inflater.inflate(R.layout.fragment_products_others, container, false);
            initViews(view);


            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Without arguments userId keeps its default of 0.
                userId = bundle.getInt("userId");
            }

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // llm is assigned when the first successful response attaches the layout
                    // manager.
                    int pos = llm.findLastCompletelyVisibleItemPosition();
                    // The next page is fetched only when scrolling settles with the last loaded
                    // row fully visible and pages remain.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && pos == productList.size() - 1) {
                        if (pageNum <= lastPage) {
                            getProductList();
                        }
                    }
                }
            });
        }

        // Runs each time the view is created, with whatever pageNum holds. On a reused view that
        // is the page after the last one loaded, so its rows are appended rather than the list
        // restarting.
        getProductList();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset first so the fetch inside updateUI asks for page 1 and its response clears
                // the list.
                pageNum = 1;
                updateUI();
            }
        });

        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);

        return view;
    }

    private void getProductList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        // A dialog is created on every call but is shown only while the host activity is not
        // finishing.
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductListUrl(userId, pageNum))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        ProductsOthersModel productsOthersModel = new Gson().fromJson(response, ProductsOthersModel.class);
                        if (productsOthersModel.getStatus() == 1) {
                            int pos = 0;
                            // The server's page numbers replace the local ones, so the answer
                            // decides whether the list is cleared or extended.
                            pageNum = productsOthersModel.getPayload().getProductList().getCurrentPage();
                            lastPage = productsOthersModel.getPayload().getProductList().getLastPage();
                            if (pageNum == 1) {
                                productList.clear();
                            } else {
                                // New rows go in at the old size, e.g. after 15 items at 15.
                                pos = productList.size();
                            }
                            productList.addAll(productsOthersModel.getPayload().getProductList().getList());
                            // The first response attaches the adapter and layout manager; later
                            // ones only notify, which keeps the scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new productsOthersAdapter(productList, ProductsOthersFrag.this, ProductsOthersFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(pos,productsOthersModel.getPayload().getProductList().getList().size());
                            }
                            // pageNum now names the next page to request; after page 2 it is 3.
                            pageNum++;
                        } else {
                            // A status other than 1 leaves the list and the page counters
                            // unchanged.
                            Constants.showToastShort(ctx, productsOthersModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onProductClicked(ProductsOthersModel.Payload.ProductList.ProductModel model) {

        Bundle bundle = new Bundle();
        // The details fragment receives only the product id under "productId" and is opened
        // through the host with its tag.
        bundle.putInt("productId", model.getProductId());
        Fragment fragment = new ProductsOthersInfoFrag();
        fragment.setArguments(bundle);
        comm.openFragment(fragment, "Products Others Info");
    }

    private void initViews(View v) {
        addProductsBtn = v.findViewById(R.id.addProductsBtn);
        noDataLL = v.findViewById(R.id.noDataLL);
        rv = v.findViewById(R.id.rv);
        refreshLayout = v.findViewById(R.id.refreshLayout);
    }

    /**
     * Acts only while the refresh spinner is on: it stops the spinner, starts a new fetch and sets
     * the empty view from the list as it stands before that fetch answers.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            getProductList();

            noDataLL.setVisibility(productList.isEmpty() ? View.VISIBLE:View.GONE);

        }
    }

    @Override
    public void onAddProductClicked(ProductsOthersModel.Payload.ProductList.ProductModel model) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // The body is built by string concatenation with isOwnProduct fixed at 0. Product id 42
        // gives {"isOwnProduct":0,"productId":42}, with line breaks.
        String dataString = "{\n" +
                "\"isOwnProduct\":0,\n" +
                "\"productId\":" + model.getProductId() + "\n" +
                "}";
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getSaveResellerProductUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonResponseModel cm = new Gson().fromJson(response, CommonResponseModel.class);
                        // Both outcomes toast the server's message; the product list is not
                        // reloaded after a save.
                        if (cm.getStatus() == 1) {
                            Constants.showToastShort(ctx, cm.getMsg());
                        } else {
                            Constants.showToastShort(ctx, cm.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A failed request only dismisses the dialog and toasts the error text.
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }


}
