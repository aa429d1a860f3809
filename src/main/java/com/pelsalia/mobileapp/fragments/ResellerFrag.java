/*
 * Shows a paged list of resellers that the user filters by product category, state, district,
 * pincode and a search key. The first view creation fills the category and state spinners from the
 * server, and picking a state fetches its districts into the third spinner. A search icon tap
 * resets the page to 1 and posts every current filter; the reply replaces or extends resellerList,
 * whose adapter is created with the first results. Scrolling to the last row fetches the next page
 * while pageNum has not passed lastPage, and tapping a row opens a profile fragment through the
 * Communicator host.
 */
package com.pelsalia.mobileapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.resellerAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.DistrictListModel;
import com.pelsalia.mobileapp.models.ProductsCategoryModel;
import com.pelsalia.mobileapp.models.ResellerListModel;
import com.pelsalia.mobileapp.models.StateListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own row-click, spinner-selection and click listener, so each callback tells its
 * source apart by comparing the view it receives with the stored fields.
 */
public class ResellerFrag extends Fragment implements resellerAdapter.OnCompanyClickedHelper,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Context ctx;
    /**
     * Host activity, cast in onAttach; used to open fragments, set the action bar and title, and
     * check whether the activity is finishing before a dialog is shown.
     */
    private Communicator comm;
    /**
     * Kept across onCreateView calls so a returning fragment reuses its inflated view and does not
     * refetch categories and states.
     */
    private View view;
    private LinearLayout noDataLL;
    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first reseller page sets it in getResellerList; the scroll listener reads it
     * to find the last visible row.
     */
    private LinearLayoutManager llm;
    private resellerAdapter adapter;
    private final String fragname = "RESELLER";
    private Spinner productsCategorySp, stateSp, districtSp;
    private ImageView searchIv, keySearchIv;
    private EditText pincodeEt, keyEt;
    /**
     * pageNum is the next page to request and lastPage the last one the server reported; both
     * start at 1 so the first search asks for page 1.
     */
    private int pageNum = 1, lastPage=1;
    /**
     * Category models in the same order as the category spinner's entries, so a spinner position
     * indexes straight into this list.
     */
    private final List<ProductsCategoryModel.Payload.ProductCategory> list = new ArrayList<>();
    /**
     * Backing list handed to the adapter; being final, it is cleared and refilled in place and
     * never replaced, so the adapter keeps seeing the same list.
     */
    private final List<ResellerListModel.Payload.ResellerList.ResellerModel> resellerList = new ArrayList<>();
    /**
     * State and district models for their spinners; selections read the shown name from the
     * spinner rather than these models.
     */
    private final List<StateListModel.Payload.StateModel> sList = new ArrayList<>();
    private final List<DistrictListModel.Payload.DistrictModel> dList = new ArrayList<>();
    /**
     * Names last picked in the state and district spinners; null until a selection is reported.
     */
    private String state, district;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        // Throws ClassCastException when the host activity does not implement Communicator.
        this.comm = (Communicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view, wires listeners and starts the category and state
        // requests; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_reseller, container, false);
            initViews(view);
            initClicks();
            getProductCategoryList();
            getStateList();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lastVisiblePos = llm.findLastCompletelyVisibleItemPosition();
                    // load the next page once the list has been scrolled to its end
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePos == resellerList.size() - 1) {
                        // After page 2 of 3 is added pageNum becomes 3, so 3 <= 3 loads again;
                        // after page 3 pageNum is 4 and loading stops.
                        if (pageNum <= lastPage)
                        {
                            getResellerList();
                        }

                    }
                }
            });
        }
        // Set on every call, outside the first-time block; the listener only hides the refresh
        // indicator and does not refetch.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateUI();
            }
        });
        // These run each time the view is returned, so the host's action bar and title match this
        // fragment again after coming back from another one; the title is the tag this fragment
        // was added with.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        return view;
    }

    private void initViews(View view) {
        noDataLL = view.findViewById(R.id.noDataLL);
        rv = view.findViewById(R.id.rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        productsCategorySp = view.findViewById(R.id.productsCategorySp);
        stateSp = view.findViewById(R.id.stateSp);
        districtSp = view.findViewById(R.id.districtSp);
        searchIv = view.findViewById(R.id.searchIv);
        keySearchIv = view.findViewById(R.id.keySearchIv);
        pincodeEt = view.findViewById(R.id.pincodeEt);
        keyEt = view.findViewById(R.id.keyEt);

    }

    /**
     * One listener object for all three spinners and both icons; onItemSelected and onClick sort
     * the events by source.
     */
    private void initClicks() {
        productsCategorySp.setOnItemSelectedListener(this);
        stateSp.setOnItemSelectedListener(this);
        districtSp.setOnItemSelectedListener(this);
        searchIv.setOnClickListener(this);
        keySearchIv.setOnClickListener(this);
    }

    /**
     * Only stops the swipe indicator so the pull gesture ends; the list itself is left as it is.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Callback of resellerAdapter.OnCompanyClickedHelper, handed to the adapter as
     * ResellerFrag.this; copies the reseller's id, images, name, rating and business details into
     * a Bundle under string keys, marks userType as RESELLER, and opens CommonProfileFrag with it
     * through the host.
     */
    @Override
    public void onCompanyClicked(ResellerListModel.Payload.ResellerList.ResellerModel model) {
        String businessName = model.getBusinessDetails().getBusinessName();
        String address = model.getBusinessDetails().getAddress();
        String phone = model.getBusinessDetails().getPhone();
        // hidePhone and hideEmail are passed on as the model gives them, as strings.
        String hidePhone = model.getBusinessDetails().getHidePhone();
        String email = model.getBusinessDetails().getEmail();
        String hideEmail = model.getBusinessDetails().getHideEmail();
        String businessImage = model.getBusinessDetails().getImage();

        Bundle bundle = new Bundle();
        bundle.putInt("userId", model.getUserId());
        bundle.putString("profilePic", model.getImage());
        bundle.putString("name", model.getName());
        bundle.putString("rating", model.getAvgRating());
        bundle.putString("businessImage", businessImage);
        bundle.putString("businessName", businessName);
        bundle.putString("phone", phone);
        bundle.putString("hidePhone", hidePhone);
        bundle.putString("email", email);
        bundle.putString("hideEmail", hideEmail);
        bundle.putString("address", address);
        bundle.putString("userType", "RESELLER");

        Fragment fragment = new CommonProfileFrag();
        fragment.setArguments(bundle);
        comm.openFragment(fragment, "Profile Details");
    }


    /**
     * Fetches the reseller product categories and shows their names in productsCategorySp; list
     * keeps the models at matching positions, which getResellerList uses to find the selected id.
     */
    private void getProductCategoryList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        // The progress dialog is shown only while the host is not finishing; both callbacks
        // dismiss it only if it is showing. The state, district and reseller requests follow the
        // same pattern.
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        VolleyHelper apiCall = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductCategoryListUrl() + "RESELLER")
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        final Gson gson = new Gson();
                        final ProductsCategoryModel model = gson.fromJson(response, ProductsCategoryModel.class);
                        // A status of 1 means success; any other status shows the server's message
                        // and leaves the spinner unchanged.
                        if (model.getStatus() == 1) {
                            // Cleared before adding so a repeated call does not duplicate
                            // categories and positions still match the spinner.
                            list.clear();
                            list.addAll(model.getPayload().getList());
                            List<String> strList = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                strList.add(list.get(i).getCategoryName());
                            }

                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, strList);
                            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            // A new non-empty adapter makes position 0 the selection, so the first
                            // category is what a search sends until the user picks another.
                            productsCategorySp.setAdapter(spinnerAdapter);
                            spinnerAdapter.notifyDataSetChanged();
                        } else {
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                }).build();
        apiCall.execute();
    }


    /**
     * Same pattern for states: sList is refilled and the state names fill stateSp; a status other
     * than 1 is dropped without a message.
     */
    private void getStateList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        VolleyHelper apiCall = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        final Gson gson = new Gson();
                        final StateListModel model = gson.fromJson(response, StateListModel.class);
                        if (model.getStatus() == 1) {
                            sList.clear();

                            sList.addAll(model.getPayload().getList());
                            List<String> strList = new ArrayList<>();

                            for (int i = 0; i < sList.size(); i++) {
                                strList.add(sList.get(i).getState());
                            }

                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, strList);
                            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            // Once the adapter is set the spinner reports its selected state
                            // through onItemSelected, which starts the district request for it.
                            stateSp.setAdapter(spinnerAdapter);
                            spinnerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                }).build();
        apiCall.execute();
    }

    /**
     * Loads districts for the given state name and replaces districtSp's entries; each new state
     * selection calls it again, so dList holds whichever reply arrived last.
     */
    private void getDistrictList(String state) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        VolleyHelper apiCall = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateWiseDistrictList(state))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        final Gson gson = new Gson();
                        final DistrictListModel model = gson.fromJson(response, DistrictListModel.class);
                        if (model.getStatus() == 1) {
                            dList.clear();

                            dList.addAll(model.getPayload().getList());
                            List<String> strList = new ArrayList<>();

                            for (int i = 0; i < dList.size(); i++) {
                                strList.add(dList.get(i).getDistrict());
                            }

                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_item, strList);
                            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            districtSp.setAdapter(spinnerAdapter);
                            spinnerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                }).build();
        apiCall.execute();
    }

    /**
     * Handles selections from all three spinners; the category spinner needs nothing here because
     * getResellerList reads its position directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(stateSp)) {
            // The shown text of the selection is stored, not a model, so the search request sends
            // names.
            state = parent.getSelectedItem().toString();
            // A new state does not clear district; the previous name stays until the new district
            // spinner reports a selection.
            getDistrictList(state);
        }

        if (parent.equals(districtSp)) {
            district = parent.getSelectedItem().toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Posts the current filters for page pageNum and merges the reply into resellerList; called by
     * both search icons with pageNum reset to 1 and by the scroll listener for later pages.
     */
    private void getResellerList() {
        // Position is -1 while the category spinner has no entries, as before the category request
        // returns, so this guard keeps list.get from being asked for index -1.
        if (productsCategorySp.getSelectedItemPosition() < 0) {
            Constants.showToastShort(ctx, "Select a category");
            return;
        }
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // Built by hand: JSONObject.quote wraps each text value in quotes and escapes it, while
        // the category id is written unquoted as it is.
        String dataString = "{\n" +
                "\"productCategoryId\":" + list.get(productsCategorySp.getSelectedItemPosition()).getProductCategoryId() + ",\n" +
                "\"state\":" + JSONObject.quote(String.valueOf(state)) + ",\n" +
                "\"district\":" + JSONObject.quote(String.valueOf(district)) + ",\n" +
                "\"pincode\":" + JSONObject.quote(pincodeEt.getText().toString()) + ",\n" +
                "\"searchKey\":" + JSONObject.quote(keyEt.getText().toString()) + "\n" +
                "}";

        VolleyHelper apiCall = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(dataString)
                .setUrl(APIs.getResellerListUrl(pageNum))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        final Gson gson = new Gson();
                        final ResellerListModel model = gson.fromJson(response, ResellerListModel.class);
                        if (model.getStatus() == 1) {
                            // The page numbers come from the server, so pageNum is the page just
                            // received until the increment below.
                            pageNum = model.getPayload().getResellerList().getCurrentPage();
                            lastPage = model.getPayload().getResellerList().getLastPage();
                            int lastSize = 0;
                            // Page 1 means a new search, so the old rows are removed; later pages
                            // are appended.
                            if (pageNum == 1) {
                                resellerList.clear();
                            } else {
                                // This is the count of the existing rows: with 20 rows already
                                // shown, lastSize is 20 and the insert is announced from position
                                // 20.
                                lastSize = resellerList.size();
                            }
                            resellerList.addAll(model.getPayload().getResellerList().getList());
                            // The adapter and layout manager are set with the first page only, so
                            // the scroll listener's llm stays the manager the RecyclerView uses
                            // and later pages keep the scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new resellerAdapter(resellerList, ResellerFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(lastSize, model.getPayload().getResellerList().getList().size());
                            }
                            // Advances to the next page for the scroll listener; a reply with
                            // currentPage 2 leaves pageNum at 3.
                            pageNum++;
                        } else {
                            // On a status other than 1 the counters stay as they were, so the same
                            // page is asked for on the next scroll to the end.
                            Constants.showToastShort(ctx, model.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Constants.showToastShort(ctx, error);
                    }
                }).build();
        apiCall.execute();
    }


    @Override
    public void onClick(View v) {
        // Both search icons send the same request using every filter at once, starting again from
        // page 1 so the results replace the list.
        pageNum = 1;
        // Both branches call the same method; the checks only limit it to the two search icons.
        if (v.equals(searchIv)) {
            getResellerList();
        }
        if (v.equals(keySearchIv)) {
            getResellerList();
        }
    }
}
