/*
 * Shows a paged list of services for the user id passed in the fragment arguments, loading the
 * next page when the list is scrolled to its end and reloading from page 1 on pull-to-refresh.
 * getServiceList fetches page pageNum; on status 1 it takes the current and last page from the
 * response, clears serviceList for page 1 or appends to it otherwise, notifies the adapter, and
 * advances pageNum. The scroll listener, the refresh listener and onCreateView all go through that
 * one method and share pageNum, lastPage and serviceList. Tapping a service opens
 * ServiceOthersInfoFrag with its position and id.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.ServicesAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.ServicesListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class ServiceOthersFrag extends Fragment implements ServicesAdapter.OnMyServicesClickedHelper {

    private final String fragname = "Service Others";
    private View view;
    private Context ctx;
    private Communicator comm;
    private LinearLayout noDataLL;
    private RecyclerView rv;
    /**
     * Read from the "userId" argument; it stays 0 when no arguments are set.
     */
    private int userId;
    private ServicesAdapter adapter;
    private LinearLayoutManager llm;
    private SwipeRefreshLayout refreshLayout;
    /**
     * pageNum is the next page to request and lastPage the last one the server reported. For
     * example, after page 3 of 3 loads pageNum becomes 4, and since 4 <= 3 fails, further
     * scrolling loads nothing.
     */
    private int pageNum = 1, lastPage = 1;
    /**
     * The list is final and shared with the adapter, so the items stay in place across pages.
     */
    private final List<ServicesListModel.Payload.ServiceList.ServiceModel> serviceList = new ArrayList<>();


    public ServiceOthersFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        ctx = context;
        comm = (Communicator) ctx;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The scroll listener and the arguments are set up only on first inflation; the cached
        // view keeps them afterwards.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_service_others, container, false);

            initViews(view);

            Bundle args = getArguments();
            if (args != null) {
                userId = args.getInt("userId");
            }

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    int lastVisible = llm.findLastCompletelyVisibleItemPosition();
                    // The next page loads only after scrolling stops with the last item fully
                    // visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Index compare: with 20 items loaded, position 19 must be fully visible.
                        if (lastVisible == serviceList.size() - 1) {
                            if (pageNum <= lastPage)
                                getServiceList();
                        }
                    }
                }
            });
        }

        // Runs on every onCreateView, requesting page pageNum; after earlier loads that is the
        // next page, which is appended, not page 1.
        getServiceList();

        // Resetting pageNum to 1 makes the next response clear and replace the list rather than
        // append to it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                updateUI();
            }
        });

        // On creation this does nothing unless the refresh spinner is already showing.
        updateUI();

        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);

        return view;
    }

    private void initViews(View v) {
        noDataLL = v.findViewById(R.id.noDataLL);
        rv = v.findViewById(R.id.rv);
        refreshLayout = v.findViewById(R.id.refreshLayout);
    }

    /**
     * Only acts during a pull-to-refresh: it stops the spinner, refetches, and updates the
     * empty-state panel from the list's current size.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            getServiceList();

            noDataLL.setVisibility(serviceList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void getServiceList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();

        // The page number is added as a query parameter, so page 2 ends the URL with "&page=2".
        String url = APIs.getServicesListUrl(userId) + "&page=" + pageNum;
        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Method.GET)
                .setUrl(url)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        ServicesListModel model = new Gson().fromJson(response, ServicesListModel.class);
                        if (model.getStatus() == 1) {

                            // pageNum follows the page the server says it returned, not the one
                            // requested.
                            pageNum = model.getPayload().getServiceList().getCurrentPage();
                            lastPage = model.getPayload().getServiceList().getLastPage();
                            int posStart = 0;

                            // posStart becomes the index of the first new item: with 10 items
                            // already shown and 10 more on page 2, posStart is 10 and items 10 to
                            // 19 are reported as inserted.
                            if (pageNum == 1)
                                serviceList.clear();
                            else
                                posStart = serviceList.size();

                            serviceList.addAll(model.getPayload().getServiceList().getList());
                            // The first successful response creates the adapter over the shared
                            // list; later pages only notify it.
                            if (rv.getAdapter() == null) {
                                adapter = new ServicesAdapter(serviceList, ServiceOthersFrag.this);
                                rv.setAdapter(adapter);
                                // The layout manager is created once, with the adapter, and llm
                                // is assigned to it. The scroll listener reads llm, so it must
                                // always point to the manager attached to rv.
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(posStart, model.getPayload().getServiceList().getList().size());
                            }
                            // Moves pageNum past the page just loaded so the next scroll or fetch
                            // requests the following one.
                            pageNum = pageNum + 1;
                        } else
                            Constants.showToastShort(ctx, model.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build();
        helper.execute();
    }

    @Override
    public void onMyServicesClicked(int pos, int serviceId) {

        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putInt("serviceId", serviceId);

        Fragment fragment = new ServiceOthersInfoFrag();
        fragment.setArguments(bundle);
        comm.openFragment(fragment, "Service Information");
    }
}
