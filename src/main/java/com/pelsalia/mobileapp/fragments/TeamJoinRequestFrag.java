/*
 * Shows a paged list of team join requests and sends the accept or reject decision chosen on a
 * row. getTeamJoinRequest fetches the page held in pageNum, clears or appends to teamJoinReqList
 * according to the page the server reports, and then installs or notifies the adapter. A scroll
 * listener at the bottom of the list and pull-to-refresh both call it again. btnClicked, called by
 * the adapter, posts a decision and then reloads from page 1, so pageNum, lastPage and the list
 * are state that every request reads and rewrites.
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
import com.pelsalia.mobileapp.adapters.TeamJoinRequestAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.TeamJoinRequestModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists pending join requests one page at a time and posts accept or reject decisions for them;
 * the adapter reports button taps back through btnClicked.
 */
public class TeamJoinRequestFrag extends Fragment implements TeamJoinRequestAdapter.OnBtnClickedHelper {
    /**
     * Set in onAttach; the network helper, dialogs and toasts all use this context.
     */
    private Context ctx;
    private Communicator comm;
    private final String fragname = "Join Request";
    /**
     * Inflated view kept across onCreateView calls, so the layout lookups, first load and scroll
     * listener are set up once per fragment instance; later calls return the same view with its
     * rows.
     */
    private View view;

    private LinearLayout noDataLL;
    private RecyclerView rv;
    private LinearLayoutManager llm;
    private TeamJoinRequestAdapter adapter;
    /**
     * Page to request next; it is reset to 1 on pull-to-refresh and after an accept or reject, and
     * set to the server's current page plus one after each successful load.
     */
    private int pageNum = 1;
    /**
     * Last page number reported by the server; the scroll listener loads more only while pageNum
     * <= lastPage. With 3 pages, loading page 3 leaves pageNum at 4, and 4 <= 3 stops further
     * requests.
     */
    private int lastPage = 1;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Rows of every loaded page in order; given to the adapter when it is created, cleared when
     * page 1 arrives and extended for later pages.
     */
    private final List<TeamJoinRequestModel.Payload.TeamMemberRequestList.TeamRequestModel> teamJoinReqList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The cast throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_team_join_request, container, false);
            initViews();
            // The first page is requested before the scroll listener is added; llm, which the
            // listener reads, is assigned when that first load succeeds.
            getTeamJoinRequest();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The next page is requested only when scrolling comes to rest with the last
                    // row fully visible, e.g. 20 rows and last fully visible position 19, and the
                    // server still has pages left.
                    int pos = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (pos == teamJoinReqList.size() - 1) {
                            if (pageNum <= lastPage) getTeamJoinRequest();
                        }
                    }
                }
            });
        }
        // Set outside the view check, so each onCreateView replaces the listener; a refresh
        // restarts from page 1, and the page-1 branch of the load clears the list before adding
        // rows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getTeamJoinRequest();
            }
        });
        // Action bar mode, title and name are applied on every onCreateView, including when the
        // cached view is returned on coming back to this screen.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(this.getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initViews() {
        noDataLL = view.findViewById(R.id.noDataLL);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    private void getTeamJoinRequest() {
        // A new dialog is created for each request; it is shown only if the host is not finishing,
        // and each callback dismisses it only if it is showing.
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getTeamMemberRequestListUrl() + "?page=" + pageNum)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        TeamJoinRequestModel model = new Gson().fromJson(response, TeamJoinRequestModel.class);
                        // Status 1 is treated as success; any other status, like a network
                        // failure, stops the spinner, shows the no-data view and toasts the
                        // message, leaving rows already in the list in place.
                        if (model.getStatus() == 1) {
                            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                            // pageNum is overwritten with the page the server actually returned,
                            // so clearing and the later increment follow the reply rather than the
                            // request: a reply for page 2 leads to appending and then pageNum 3.
                            pageNum = model.getPayload().getTeamMemberRequestList().getCurrentPage();
                            lastPage = model.getPayload().getTeamMemberRequestList().getLastPage();

                            // Start index for the insert notification: 0 on a first page, else the
                            // old size, e.g. 20 rows loaded gives lastPos 20.
                            int lastPos = 0;
                            if (pageNum == 1) teamJoinReqList.clear();
                            else lastPos = teamJoinReqList.size();
                            teamJoinReqList.addAll(model.getPayload().getTeamMemberRequestList().getList());
                            // The adapter and layout manager (llm, read by the scroll listener) are
                            // installed on the first load only; later loads notify the same
                            // adapter, so the list keeps its scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new TeamJoinRequestAdapter(teamJoinReqList, TeamJoinRequestFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(lastPos, model.getPayload().getTeamMemberRequestList().getList().size());
                            }
                            pageNum++;
                            noDataLL.setVisibility(View.GONE);
                        } else {
                            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                            noDataLL.setVisibility(View.VISIBLE);
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                        noDataLL.setVisibility(View.VISIBLE);
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }

    @Override
    public void btnClicked(int id, String status, int pos) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        String dataString = "{\n" +
                "\"teamMemberRequestId\":" + id + ",\n" +
                "\"status\":\"" + status + "\"\n" +
                "}";
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getAcceptRejectTeamMemberRequestUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        // The list is reloaded from page 1 after every outcome, including
                        // failure, so the screen reflects the server state.
                        pageNum = 1;
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                            getTeamJoinRequest();
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                            getTeamJoinRequest();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // A failed post also resets to page 1 and reloads before the error toast,
                        // so the rows reflect the server rather than the tap.
                        pageNum = 1;
                        getTeamJoinRequest();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }
}
