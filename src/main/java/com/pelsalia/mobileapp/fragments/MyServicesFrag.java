/*
 * Lists the user's services in a paged RecyclerView. getServicesList requests the page in pageNum
 * and reads the server's current and last page from the response. It then sets pageNum to one past
 * the current page, ready for the next request. Every onCreateView and every swipe refresh reload
 * from page 1. Scrolling idle with the last item fully visible fetches the next page while pageNum
 * <= lastPage. Tapping an item opens MyServiceInfoFrag for that service, and the floating button
 * opens MyServicesEditFrag with no arguments.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.myServicesAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.MyServicesListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class MyServicesFrag extends Fragment implements View.OnClickListener, myServicesAdapter.OnMyServicesClickedHelper {
    private final String fragname = "My Services";

    private View view;
    private Context ctx;
    private Communicator comm;
    private LinearLayout noDataLL;
    private FloatingActionButton fab;
    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;

    private myServicesAdapter adapter;
    private LinearLayoutManager llm;
    /**
     * A single list is shared with the adapter and changed only in place, so the adapter always
     * sees the current contents.
     */
    private final List<MyServicesListModel.Payload.MyServiceList.ServiceModel> list = new ArrayList<>();

    /**
     * pageNum is the next page to request, and lastPage is the last page reported by the server.
     * Both start at 1 until a response arrives.
     */
    private int pageNum = 1;
    private int lastPage = 1;

    public MyServicesFrag() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, the scroll listener and the refresh listener are set up once, because the
        // view is reused on later onCreateView calls.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_services, container, false);
            initViews(view);
            initClicks();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lastCompletelyItemPosition = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // When the list is empty, list.size() - 1 is -1.
                        // findLastCompletelyVisibleItemPosition also returns -1 when nothing is
                        // visible, so the next page is requested.
                        if (lastCompletelyItemPosition == list.size() - 1) {
                            // With lastPage 3, loading page 3 leaves pageNum at 4, so further
                            // scrolls make no requests.
                            if (pageNum <= lastPage) {
                                getServicesList();
                            }
                        }
                    }
                }
            });
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting to page 1 makes the response clear the list instead of appending
                    // to it.
                    pageNum = 1;
                    getServicesList();
                }
            });
        }
        // Every onCreateView reloads from page 1 and replaces the list.
        updateUI();
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initClicks() {
        fab.setOnClickListener(this);
    }

    private void initViews(View view) {
        noDataLL = view.findViewById(R.id.noDataLL);
        fab = view.findViewById(R.id.fab);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }


    private void updateUI() {
        pageNum = 1;
        getServicesList();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            floatingActionBtnClicked();
        }
    }

    private void floatingActionBtnClicked() {
        Fragment fragment = new MyServicesEditFrag();
        comm.openFragment(fragment, "Add Services");
    }


    private void getServicesList() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        // During a swipe refresh, the layout's own spinner shows progress, so the dialog is
        // skipped.
        if (!comm.isActivityFinishing() && !refreshLayout.isRefreshing())
            dialog.show();
        VolleyHelper vh = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getMyServicesListUrl() + "?page=" + pageNum)
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        refreshLayout.setRefreshing(false);
                        if (dialog.isShowing())
                            dialog.dismiss();
                        MyServicesListModel model = new Gson().fromJson(response, MyServicesListModel.class);
                        if (model.getStatus() == 1) {
                            int position = 0;
                            // pageNum is taken from the response, so the clear-or-append choice
                            // below follows the page the server actually returned.
                            pageNum = model.getPayload().getMyServiceList().getCurrentPage();
                            lastPage = model.getPayload().getMyServiceList().getLastPage();
                            // Page 1 replaces the list; later pages append starting at the index
                            // of the first new item.
                            if (pageNum == 1)
                                list.clear();
                            else
                                position = list.size();
                            list.addAll(model.getPayload().getMyServiceList().getProductList());
                            // The adapter and layout manager are set on the first response only,
                            // and llm with them, which the scroll listener reads. Later pages are
                            // notified to the same adapter, so the list keeps its scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new myServicesAdapter(list, MyServicesFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // For example, with 10 items already present and a page of 10,
                                // position is 10 and rows 10 to 19 are inserted.
                                adapter.notifyItemRangeInserted(position, model.getPayload().getMyServiceList().getProductList().size());
                            }
                            // After page 2 loads, pageNum becomes 3, the page the next scroll
                            // requests.
                            pageNum++;
                            noDataLL.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        } else
                            Constants.showToastShort(ctx, model.getMsg());
                    }

                    @Override
                    public void onFailure(String error) {
                        refreshLayout.setRefreshing(false);
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // On failure the list is left unchanged, and the empty-state layout shows
                        // only if the list is empty.
                        noDataLL.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build();
        vh.execute();
    }

    @Override
    public void onMyServicesClicked(int pos, int serciceId) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putInt("serciceId", serciceId);
        Fragment fragment = new MyServiceInfoFrag();
        fragment.setArguments(b);
        comm.openFragment(fragment, "Service Information");
    }
}
