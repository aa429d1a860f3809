/*
 * Shows the members introduced by the logged-in user as a paged list. Pages are loaded from the
 * server with Volley and appended when the user scrolls to the end. pageNum and lastPage are
 * shared by the scroll listener, the swipe-to-refresh listener and the response handler: refresh
 * resets pageNum to 1, and each response sets both values from the server's paging data, then
 * advances pageNum to the next page to request. Profile-button taps come back from the adapter
 * through profileBtnClicked, which opens a profile screen with the tapped member as an argument.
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
import com.pelsalia.mobileapp.adapters.IntroducedMemberAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.IntroducedMemberModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class IntroduceMemberFrag extends Fragment implements IntroducedMemberAdapter.OnProfileBtnClickedHelper {
    private final String fragname = "Introduced Member";
    private Context ctx;
    private Communicator comm;
    private View view;
    private RecyclerView rv;
    private LinearLayout noDataLL;
    private SwipeRefreshLayout refreshLayout;
    private IntroducedMemberAdapter adapter;
    private LinearLayoutManager llm;
    /**
     * The adapter receives this same list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<IntroducedMemberModel.Payload.IntroducedUserList.MemberModel> introducedMemberList = new ArrayList<>();
    /**
     * pageNum is the next page to request and lastPage is the last page the server reported. Both
     * start at 1, so the first request asks for page 1.
     */
    private int pageNum = 1, lastPage = 1;

    public IntroduceMemberFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The kept view means the first page is fetched and the scroll listener attached only once
        // per fragment instance.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_introduce_member, container, false);
            initViews();
            getIntroducedMemberList();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A new page loads only when scrolling stops with the final item fully visible
                    // and pageNum has not passed lastPage. For example, with lastPage 3, loading
                    // page 3 sets pageNum to 4, and 4 <= 3 fails, so no further requests are made.
                    int position = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (position == introducedMemberList.size() - 1 && pageNum <= lastPage) {
                            getIntroducedMemberList();
                        }
                    }
                }
            });
        }
        // Set on each onCreateView. Each call replaces the previous listener on the same layout.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asking for page 1 makes the response clear the list and call
                // notifyDataSetChanged, instead of appending.
                pageNum = 1;
                getIntroducedMemberList();
            }
        });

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

    private void getIntroducedMemberList() {
        // Each request gets its own dialog. It is shown only while the host activity is not
        // finishing and is dismissed in both callbacks only if it is showing.
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // The URL uses the user id from preferences, with the page number added as a query
        // parameter.
        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getIntroducedUserListUrl(Constants.getPrefs().getUserModel().getUserId()) + "&page=" + pageNum)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(@NonNull String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A status of 1 means success; any other status keeps the current list,
                        // shows the placeholder and toasts the server message.
                        IntroducedMemberModel model = new Gson().fromJson(response, IntroducedMemberModel.class);
                        if (model.getStatus() == 1) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            int position = 0;
                            // pageNum is replaced by the page the server says it returned, and
                            // lastPage by the server's last page.
                            pageNum = model.getPayload().getIntroducedUserList().getCurrentPage();
                            lastPage = model.getPayload().getIntroducedUserList().getLastPage();
                            if (pageNum == 1) {
                                introducedMemberList.clear();
                            } else {
                                // Insertion start is the old size. For example, with 10 items
                                // already loaded and 5 more arriving, this notifies from index 10.
                                position = introducedMemberList.size();
                            }
                            introducedMemberList.addAll(model.getPayload().getIntroducedUserList().getList());
                            // The adapter and layout manager are made on the first load only; later
                            // pages notify the same adapter, so the list keeps its scroll position.
                            // The scroll listener reads llm, the manager set here.
                            if (rv.getAdapter() == null) {
                                adapter = new IntroducedMemberAdapter(introducedMemberList, IntroduceMemberFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(position, model.getPayload().getIntroducedUserList().getList().size());
                            }
                            // Moves to the page the next scroll should request: after page 2
                            // arrives, pageNum becomes 3.
                            pageNum += 1;
                            // The placeholder follows the whole list, not just the page that just
                            // arrived.
                            if (!introducedMemberList.isEmpty()) {
                                noDataLL.setVisibility(View.GONE);
                            } else {
                                noDataLL.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            noDataLL.setVisibility(View.VISIBLE);
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    // On a request failure, the list keeps its items, but the placeholder is shown
                    // and the error text is toasted.
                    @Override
                    public void onFailure(@NonNull String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        noDataLL.setVisibility(View.VISIBLE);
                        Constants.showToastShort(ctx, error);
                    }
                }).build();
        helper.execute();
    }

    /**
     * Puts the member in the Bundle under the key "model", which IntroducedMemberProfileFrag reads
     * back with the same key. putSerializable needs the model to be Serializable.
     */
    @Override
    public void profileBtnClicked(IntroducedMemberModel.Payload.IntroducedUserList.MemberModel model) {
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        Fragment fragment = new IntroducedMemberProfileFrag();
        fragment.setArguments(args);
        comm.openFragment(fragment, "Member Profile");
    }
}
