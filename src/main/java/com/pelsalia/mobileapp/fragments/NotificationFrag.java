/*
 * Shows notifications from the server in a paged RecyclerView. It appends the next page when
 * scrolling stops at the last row and reloads from page 1 on swipe-to-refresh. The inflated view
 * is cached in a field, so the views, the scroll listener and the first request are set up once
 * per fragment instance. getNotficationList is the only loader. Its response handler sets pageNum
 * and lastPage from the server, clears or extends notiDataList, and tells the adapter which rows
 * changed.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.notiAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.NotificationListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationFrag extends Fragment implements notiAdapter.OnNotiClickedHelper {

    /**
     * Reused on later onCreateView calls so the loaded list is kept rather than fetched again.
     */
    private View view;
    private Context ctx;

    private notiAdapter adapter;
    private RecyclerView rv;
    /**
     * notiAdapter is constructed over this same list, so each change here is paired with a notify
     * call.
     */
    private final List<NotificationListModel.Payload.NotificationList.DataModel> notiDataList = new ArrayList<>();
    private LinearLayout noDataLL;
    private SwipeRefreshLayout refreshLayout;
    /**
     * pageNum is the page the next request asks for and lastPage the last one the server reported;
     * loading goes on while pageNum <= lastPage.
     */
    private int pageNum = 1, lastPage = 1;
    private LinearLayoutManager llm;
    private Communicator comm;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator or this cast throws ClassCastException.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notification, container, false);
            rv = view.findViewById(R.id.rv);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            noDataLL = view.findViewById(R.id.noDataLL);

            getNotficationList();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // llm is assigned when the first successful response creates the adapter and
                    // layout manager.
                    int pos = llm.findLastCompletelyVisibleItemPosition();
                    // A fetch starts only when scrolling settles with the last loaded row fully
                    // visible.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && pos == notiDataList.size() - 1) {
                        if (pageNum <= lastPage) {
                            getNotficationList();
                        }
                    }
                }
            });
        }
        // Hidden each time the view is shown; nothing in this class makes it visible again.
        noDataLL.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from page 1; the answer stops the spinner.
                pageNum = 1;
                getNotficationList();
            }
        });
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Notification");
        comm.adjustActionBar("notification");
        return view;
    }

    /**
     * Stops the pull-to-refresh spinner. Success and failure both call it, so the spinner stops
     * whatever the answer.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void getNotficationList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        // The activity is checked directly through getActivity() before the dialog is shown.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getNotificationListUrl() + "?page=" + pageNum)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The spinner stops before the status is checked, so it also stops when
                        // the status is not 1.
                        updateUI();
                        NotificationListModel listModel = new Gson().fromJson(response, NotificationListModel.class);
                        if (listModel.getStatus() == 1) {
                            int pos = 0;
                            // The server's page numbers replace the local ones and decide below
                            // whether the list is cleared or extended.
                            pageNum = listModel.getPayload().getNotificationList().getCurrent_page();
                            lastPage = listModel.getPayload().getNotificationList().getLast_page();
                            if (pageNum == 1) {
                                notiDataList.clear();
                            } else {
                                // Position of the first new row: the old size, e.g. 20 items
                                // gives 20.
                                pos = notiDataList.size();
                            }
                            notiDataList.addAll(listModel.getPayload().getNotificationList().getDataList());
                            // The first load attaches the adapter and layout manager; later loads
                            // keep them, so the list stays where it was scrolled.
                            if (rv.getAdapter() == null) {
                                adapter = new notiAdapter(notiDataList, NotificationFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(pos, listModel.getPayload().getNotificationList().getDataList().size());
                            }
                            // pageNum now names the next page to request; after page 1 it is 2.
                            pageNum++;
                        } else {
                            // A status other than 1 leaves the list and the page counters as they
                            // were.
                            Constants.showToastShort(ctx, listModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        updateUI();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onNotiClicked(int pos) {

    }
}
