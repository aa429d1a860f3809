/*
 * Lists the requests sent by the logged-in member, one page at a time, in a RecyclerView.
 * getRequestStatus fetches the page in pageNum; each success stores the server's current and last
 * page, then clears or extends the shared list and advances pageNum. A scroll listener asks for
 * the next page when the last item is fully shown and scrolling stops, and pull to refresh resets
 * pageNum to 1. The no-data layout is hidden on success and shown on a failure or a non-1 status.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.RequestStatusAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.RequestStatusModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestStatusFrag extends Fragment {

    private final String fragname = "Request Status";
    private Communicator comm;
    private Context ctx;
    private View view;
    private LinearLayout noDataLL;
    private RecyclerView rv;
    private RequestStatusAdapter adapter;
    private LinearLayoutManager llm;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The same list instance is handed to the adapter, so the notify calls in the response
     * callback reflect changes made to it here.
     */
    private final List<RequestStatusModel.Payload.AllRequestList.RequestModel> reqStatusList = new ArrayList<>();
    /**
     * pageNum is the page the next request asks for; after each success it is one past the
     * server's current page, and paging stops once it passes lastPage.
     */
    private int pageNum = 1;
    private int lastPage = 1;

    public RequestStatusFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list, scroll listener and first request are set up once; a cached view from the back
        // stack keeps its loaded pages.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_request_status, container, false);
            initViews();
            getRequestStatus();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The listener uses the layout manager created by the first successful
                    // response, and the check runs only when scrolling stops with the final list
                    // item fully in view.
                    int position = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && position == reqStatusList.size() - 1) {
                        // With lastPage 3, loads go 1, 2 and 3 and leave pageNum at 4, so further
                        // scrolls to the bottom request nothing.
                        if (pageNum <= lastPage) {
                            getRequestStatus();
                        }
                    }
                }
            });
        }
        // Pull to refresh starts again from page 1; its response clears the list and stops the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getRequestStatus();
            }
        });

        // Action bar setup runs each time the view is returned; the page title is this fragment's
        // transaction tag.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initViews() {
        noDataLL = view.findViewById(R.id.noDataLL);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    /**
     * Each call shows its own progress dialog and requests the page in pageNum, so pageNum must be
     * set before calling.
     */
    private void getRequestStatus() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getAllRequestListSendByMemberUrl(Constants.getPrefs().getUserModel().getUserId()) + "&page=" + pageNum)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        RequestStatusModel requestStatusModel = new Gson().fromJson(response, RequestStatusModel.class);
                        if (requestStatusModel.getStatus() == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            // The page numbers come from the server's reply rather than from
                            // pageNum, so the list follows the page the server actually returned.
                            pageNum = requestStatusModel.getPayload().getAllRequestList().getCurrentPage();
                            lastPage = requestStatusModel.getPayload().getAllRequestList().getLastPage();
                            int pos = 0;
                            // Page 1 replaces the list; later pages append, with pos set to the
                            // old size, the index of the first new item.
                            if (pageNum == 1) {
                                reqStatusList.clear();
                            } else {
                                pos = reqStatusList.size();
                            }
                            reqStatusList.addAll(requestStatusModel.getPayload().getAllRequestList().getList());
                            // The adapter and layout manager are set on the first page only; a
                            // refresh rebinds the list and a later page is inserted, so the list
                            // keeps its scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new RequestStatusAdapter(reqStatusList);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // Only the new rows are announced, from pos, the old list size,
                                // for the length of the page just added.
                                adapter.notifyItemRangeInserted(pos, requestStatusModel.getPayload().getAllRequestList().getList().size());
                            }
                            // pageNum is advanced after the list is updated, so the comparisons
                            // with 1 above use the page just received.
                            pageNum++;
                            noDataLL.setVisibility(View.GONE);
                        } else {
                            // A non-1 status shows the no-data layout and the server message, even
                            // when earlier pages are still in the list.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            noDataLL.setVisibility(View.VISIBLE);
                            Constants.showToastShort(ctx, requestStatusModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // On a request failure the dialog and spinner are stopped, and the no-data
                        // layout and error text are shown; pageNum is unchanged, so the same page
                        // is asked for again next time.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        noDataLL.setVisibility(View.VISIBLE);
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }
}
