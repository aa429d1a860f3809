/*
 * Shows a help screen that loads a list of questions from the server when its view is first
 * inflated and shows them in a RecyclerView through FaqAdapter. The fragment passes itself to the
 * adapter as the click handler. The host activity must implement Communicator for the action bar
 * setup and the finishing check. Pulling to refresh only stops the refresh indicator and does not
 * request the list again.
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
import com.pelsalia.mobileapp.adapters.FaqAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.FaqModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class FAQ extends Fragment implements FaqAdapter.OnQusClickedHelper {
    private View view;
    private Context ctx;
    private Communicator comm;
    private final List<FaqModel.Payload.FAQModel> list = new ArrayList<>();
    private FaqAdapter adapter;

    private RecyclerView rv;
    private LinearLayout noDataLL;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its child lookups are cached, so the FAQ request is made only on first
        // inflation, not when the fragment returns from the back stack.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_faq, container, false);
            rv = view.findViewById(R.id.rv);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            noDataLL = view.findViewById(R.id.noDataLL);

            getFaqData();
        }
        // The no-data panel is hidden on every view creation, and no code in this class makes it
        // visible.
        noDataLL.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUI();
            }
        });

        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle("Help");
        comm.adjustActionBar("help");

        return view;
    }

    private void getFaqData() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();

        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getFaqListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();
                        FaqModel model = new Gson().fromJson(response, FaqModel.class);
                        if (model.getStatus() == 1) {
                            // Clearing first keeps a repeated load from duplicating questions; a
                            // status other than 1 leaves the list as it was and shows the server
                            // message instead.
                            list.clear();
                            list.addAll(model.getPayload().getList());

                            // A new adapter and layout manager are set on each successful load,
                            // with this fragment passed as the question-click handler.
                            adapter = new FaqAdapter(list, FAQ.this);
                            rv.setAdapter(adapter);
                            rv.setLayoutManager(new LinearLayoutManager(ctx));
                            adapter.notifyDataSetChanged();
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Only turns the refresh indicator off, so a pull ends at once with the list unchanged.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    public void onQussClicked(int pos) {
    }
}
