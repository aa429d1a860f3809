/*
 * Shows a paged, filterable list of job seekers fetched by POST and opens a profile screen for a
 * tapped row. The search icon, pull-to-refresh and scrolling to the last row all call
 * getJobSeekerList with the trimmed qualification and skill text. That call requests the page held
 * in pageNum. On success the server's current and last page are copied into pageNum and lastPage;
 * page 1 replaces the list and later pages are appended. pageNum is then advanced so the next call
 * fetches the following page. The host activity must implement Communicator, which is used for the
 * action bar, toasts and navigation.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.jobSeekerAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.JobSeekerListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the search icon and as the adapter's row-click callback.
 */
public class JobSeekerFrag extends Fragment implements View.OnClickListener, jobSeekerAdapter.OnJobSeekerClickedHelper {

    private View view;
    private Context ctx;
    private Communicator comm;
    private RecyclerView rv;
    /**
     * The adapter is built on this same list instance, so every clear or addAll here must be
     * followed by a notify call on the adapter.
     */
    private final List<JobSeekerListModel.Payload.JobSeekerList.JobSeekerModel> jobSeekerList = new ArrayList<>();
    private jobSeekerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful response attaches the adapter and creates the layout
     * manager.
     */
    private LinearLayoutManager llm;
    /**
     * pageNum is the next page to request and lastPage is the server's last page. For example,
     * after page 3 of 3 arrives, pageNum becomes 4, which exceeds lastPage, so scrolling stops
     * loading.
     */
    private int pageNum = 1, lastPage = 1;
    private final String fragname = "Job Seeker";
    private EditText qualificationEt, skillEt;
    private ImageView searchIv;
    private LinearLayout noDataLL;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.ctx = context;
        // The cast throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the views are looked up and the scroll
        // listener is added only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_job_seeker, container, false);

            initViews();
            initClicks();
            noDataLL.setVisibility(View.GONE);
            // Load the next page once the list is scrolled to its last item
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lastItemPosition = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // With an empty list both sides are -1 (no visible item), so an idle
                        // scroll also triggers a request.
                        if (lastItemPosition == jobSeekerList.size() - 1) {
                            if (pageNum <= lastPage) {
                                getJobSeekerList(qualificationEt.getText().toString().trim(), skillEt.getText().toString().trim());
                            }
                        }
                    }
                }
            });
        }
        // This runs on every onCreateView, including when the kept view is reused, and requests
        // whatever page pageNum currently holds.
        getJobSeekerList(qualificationEt.getText().toString().trim(), skillEt.getText().toString().trim());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response clear the list instead of appending to
                // it.
                pageNum = 1;
                updateUI();
            }
        });
        // Records in a shared static field of Constants which kind of fragment is on screen.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.adjustActionBar(fragname);
        comm.setPageTitle(getTag());
        return view;
    }

    private void initClicks() {
        searchIv.setOnClickListener(this);
    }

    private void initViews() {
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        qualificationEt = view.findViewById(R.id.qualificationEt);
        skillEt = view.findViewById(R.id.skillEt);
        searchIv = view.findViewById(R.id.searchIv);
        noDataLL = view.findViewById(R.id.noDataLL);
    }

    private void updateUI() {
        // The spinner is stopped at once because getJobSeekerList shows its own progress dialog.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        getJobSeekerList(qualificationEt.getText().toString().trim(), skillEt.getText().toString().trim());

        // The request is asynchronous, so this check reflects the list as it stood before the
        // response arrives.
        if (jobSeekerList.isEmpty()) {
            noDataLL.setVisibility(View.VISIBLE);
        } else {
            noDataLL.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.equals(searchIv)) {
            // A new search restarts at page 1 so the filtered results replace the current list.
            pageNum = 1;
            getJobSeekerList(qualificationEt.getText().toString().trim(), skillEt.getText().toString().trim());
        }
    }

    private void getJobSeekerList(String qualification, String skill) {
        // Each call creates its own dialog. It is shown only while the activity is not finishing
        // and is dismissed in both callbacks.
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // The filters travel as a JSON body with keys keySkills and qualification; the page number
        // goes in the URL instead.
        JsonObject body = new JsonObject();
        body.addProperty("keySkills", skill);
        body.addProperty("qualification", qualification);
        String dataString = body.toString();
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getJobSeekerListUrl(pageNum))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        JobSeekerListModel model = new Gson().fromJson(response, JobSeekerListModel.class);
                        // A status of 1 means success. Any other status only shows the server's
                        // message, leaving the list and the page counters unchanged.
                        if (model.getStatus() == 1) {
                            // The server's reported page overwrites the local counter, so the
                            // decisions below use the page that actually arrived.
                            pageNum = model.getPayload().getJobSeekerList().getCurrentPage();
                            lastPage = model.getPayload().getJobSeekerList().getLastPage();
                            int oldSize = 0;
                            if (pageNum == 1) {
                                jobSeekerList.clear();
                            } else {
                                // Example: with 10 items already shown, oldSize is 10 and the new
                                // rows are announced starting at position 10.
                                oldSize = jobSeekerList.size();
                            }
                            jobSeekerList.addAll(model.getPayload().getJobSeekerList().getList());
                            // The adapter and layout manager are attached with the first page
                            // only, so llm stays the manager the scroll listener reads and later
                            // pages keep the scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new jobSeekerAdapter(jobSeekerList, JobSeekerFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                // On page 1 the list was cleared and refilled, so the whole data
                                // set is redrawn.
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(oldSize, model.getPayload().getJobSeekerList().getList().size());
                            }
                            // For example, if the server reports currentPage 2 and lastPage 5,
                            // pageNum becomes 3.
                            pageNum++;
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A failure leaves pageNum unchanged, so the next trigger retries the same
                        // page.
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }

    /**
     * Copies the tapped row's fields into string arguments under fixed keys. It then asks the host
     * to open ProfileJobSeekerOthersFrag, passing "Job Seekers".
     */
    @Override
    public void onClicked(JobSeekerListModel.Payload.JobSeekerList.JobSeekerModel model) {
        Bundle bundle = new Bundle();
        bundle.putString("name", model.getName());
        bundle.putString("userType", model.getUserType());
        bundle.putString("membership", model.getMembershipLevel());
        bundle.putString("membershipNo", model.getMembershipNo());
        bundle.putString("helper", model.getAdminHelper());
        bundle.putString("aadhaarNo", model.getAadhaarCardNo());
        bundle.putString("gender", model.getGender());
        bundle.putString("dob", model.getDob());
        bundle.putString("address", model.getAddress());
        bundle.putString("qualification", model.getQualification());
        bundle.putString("passYear", model.getPassingYear());
        bundle.putString("skills", model.getKeySkills());
        bundle.putString("resumeUrl", model.getResumeUrl());

        Fragment fragment = new ProfileJobSeekerOthersFrag();
        fragment.setArguments(bundle);
        comm.openFragment(fragment, "Job Seekers");
    }
}
