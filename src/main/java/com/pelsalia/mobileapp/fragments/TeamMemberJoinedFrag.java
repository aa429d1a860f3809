/*
 * Shows the teams the user has joined and posts a leave request for a row chosen in the adapter.
 * getTeamJoinedList fetches the list, then clears or appends according to the page the server
 * reports, and installs a fresh adapter and layout manager. bttnClicked posts the leave and
 * reloads the list whatever the outcome. The request URL carries no page number, so pageNum and
 * lastPage record what the server last returned without changing the next request.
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
import com.pelsalia.mobileapp.adapters.TeamMemberJoinedAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.CommonResponseModel;
import com.pelsalia.mobileapp.models.TeamMemberJoinedModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberJoinedFrag extends Fragment implements TeamMemberJoinedAdapter.OnBttnClickedHelper {
    private Context ctx;
    private Communicator comm;
    private final String fragname = "Team Joined";
    /**
     * Kept across onCreateView calls, so inflation and the first load happen once per fragment
     * instance.
     */
    private View view;

    private LinearLayout noDataLL;
    private RecyclerView rv;
    private LinearLayoutManager llm;
    private TeamMemberJoinedAdapter adapter;
    /**
     * Rows shown by the adapter; cleared when the server reports page 1 and appended to for any
     * other page.
     */
    private final List<TeamMemberJoinedModel.Payload.TeamJoinedList.TeamJoinModel> teamJoinedList = new ArrayList<>();
    private int pageNum = 1;
    private int lastPage = 1;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_team_member_joined, container, false);
            initViews();
            // Starts the only automatic load; after that, the list is fetched again only after a
            // leave attempt.
            getTeamJoinedList();
        }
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

    private void getTeamJoinedList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getTeamJoinedListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        TeamMemberJoinedModel model = new Gson().fromJson(response, TeamMemberJoinedModel.class);
                        // Status 1 is success; any other status, like a network failure, shows the
                        // no-data view and toasts the message.
                        if (model.getStatus() == 1) {
                            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                            // Page numbers come from the reply. A reply for page 1 empties the
                            // list first, so a reload after leaving replaces rows instead of
                            // duplicating them.
                            pageNum = model.getPayload().getTeamJoinedList().getCurrentPage();
                            lastPage = model.getPayload().getTeamJoinedList().getLastPage();
                            int lastPos = 0;
                            if (pageNum == 1) teamJoinedList.clear();
                            else lastPos = teamJoinedList.size() - 1;
                            teamJoinedList.addAll(model.getPayload().getTeamJoinedList().getList());
                            // A new adapter and layout manager are installed on each successful
                            // load, so the whole list is bound again and the scroll position
                            // starts over; the range notification that follows goes to this new
                            // adapter.
                            adapter = new TeamMemberJoinedAdapter(teamJoinedList, TeamMemberJoinedFrag.this);
                            rv.setAdapter(adapter);
                            rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            adapter.notifyItemRangeInserted(lastPos, model.getPayload().getTeamJoinedList().getList().size());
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
    public void bttnClicked(int id, int pos) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing())
            dialog.show();
        String dataString = "{\n" +
                "\"teamMemberRequestId\":" + id + "\n" +
                "}";
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getLeaveTeamUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        CommonResponseModel model = new Gson().fromJson(response, CommonResponseModel.class);
                        // Both statuses toast the server message and reload, so the row disappears
                        // only if the server's list no longer contains it.
                        if (model.getStatus() == 1) {
                            Constants.showToastShort(ctx, model.getMsg());
                            getTeamJoinedList();
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                            getTeamJoinedList();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // The list is also reloaded after a network failure, before the error
                        // toast.
                        getTeamJoinedList();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build().execute();
    }
}
