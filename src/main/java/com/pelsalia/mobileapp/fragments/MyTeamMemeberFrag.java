/*
 * Loads a user's team members from the server one page at a time into a RecyclerView. It adds the
 * next page when scrolling stops at the last row, and it starts again from page 1 on
 * swipe-to-refresh. The layout is inflated and the first request sent only once per fragment
 * instance, because the inflated view is kept in a field and reused on later onCreateView calls.
 * getTeamMemberList is the single loader: the first load, the scroll listener and the refresh
 * listener all call it. Its response handler keeps pageNum, lastPage and teamMemberList in step
 * with what the server returned.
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

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.TeamMemberAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.MyTeamModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class MyTeamMemeberFrag extends Fragment {

    /**
     * Kept after the first inflate so a later onCreateView returns the same view, list and adapter
     * instead of inflating and fetching again.
     */
    private View view;
    private Communicator comm;
    private Context ctx;
    private TeamMemberAdapter adapter;
    private LinearLayout noDataLL;
    private RecyclerView rv;
    private final String fragname = "Team Memeber";
    private LinearLayoutManager llm;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built over this same list, so each change to it is followed by a notify call
     * in getTeamMemberList.
     */
    private final List<MyTeamModel.Payload.MyTeamMemberList.TeamMemberModel> teamMemberList = new ArrayList<>();
    /**
     * Stays 0 until onCreateView reads it from the arguments or from the stored user.
     */
    private int userId = 0;
    /**
     * The page the next request asks for; each success sets it to the server's current page plus
     * one.
     */
    private int pageNum = 1;
    /**
     * The server's last page; more pages are fetched only while pageNum <= lastPage. With lastPage
     * 3, loading page 3 leaves pageNum at 4, so scrolling to the end fetches nothing more.
     */
    private int lastPage = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        // The host activity must implement Communicator or this cast throws ClassCastException.
        comm = (Communicator) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_team_memeber, container, false);

            initViews();

            Bundle bundle = this.getArguments();
            // An argument userId selects whose team is listed; with no arguments the stored user's
            // own id is used. A bundle without the "userId" key gives 0.
            if (bundle != null) {
                userId = bundle.getInt("userId");
            } else {
                userId = Constants.getPrefs().getUserModel().getUserId();
            }

            getTeamMemberList();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Index of the last fully shown row; when it equals size - 1, the bottom of
                    // the loaded list is on screen.
                    int pos = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && pos == teamMemberList.size() - 1) {
                        if (pageNum <= lastPage) {
                            getTeamMemberList();
                        }
                    }
                }
            });
        }


        // Set on every onCreateView; resetting pageNum to 1 makes the response handler clear the
        // list instead of appending.
        refreshLayout.setOnRefreshListener(() -> {
            pageNum = 1;
            getTeamMemberList();
        });

        // Action bar setup runs each time the view is shown, including when the cached view is
        // returned.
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

    private void getTeamMemberList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        // A dialog is created on every call but is shown only while the host activity is not
        // finishing.
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        // The page is added with "&" after the URL built for userId, so page 2 adds "&page=2".
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getTeamMemberListUrl(userId) + "&page=" + pageNum)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        MyTeamModel teamModel = new Gson().fromJson(response, MyTeamModel.class);
                        // Status 1 is success. Any other status stops the spinner, shows the empty
                        // view and toasts the server's message.
                        if (teamModel.getStatus() == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            int pos = 0;
                            // The server's page numbers replace the local ones, so the answer, not
                            // the request, decides whether the list is cleared or extended.
                            pageNum = teamModel.getPayload().getMyTeamMemberList().getCurrentPage();
                            lastPage = teamModel.getPayload().getMyTeamMemberList().getLastPage();
                            if (pageNum == 1) {
                                teamMemberList.clear();
                            } else {
                                // Insert position for the notify call; for example with 10 items
                                // it is 10, the index where the new items start.
                                pos = teamMemberList.size();
                            }
                            teamMemberList.addAll(teamModel.getPayload().getMyTeamMemberList().getList());
                            // The adapter and layout manager are set on the first response only
                            // (llm is the manager the scroll listener reads); a refresh rebinds
                            // the list and a later page is inserted, keeping the scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new TeamMemberAdapter(teamMemberList);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(pos, teamModel.getPayload().getMyTeamMemberList().getList().size());
                            }
                            // pageNum now names the next page to ask for; after page 2 it is 3.
                            pageNum++;
                            if (!teamMemberList.isEmpty()) {
                                noDataLL.setVisibility(View.GONE);
                            } else {
                                noDataLL.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            noDataLL.setVisibility(View.VISIBLE);
                            Constants.showToastShort(ctx, teamModel.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // On an error the empty view is shown even if earlier pages are still
                        // listed.
                        noDataLL.setVisibility(View.VISIBLE);
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }
}
