/*
 * Shows a paged, filterable list of farmer profiles and opens a profile screen when a row is
 * tapped. On first inflation it wires the views and listeners, then loads product categories and
 * states into spinners, and picking a state loads that state's districts. A search icon, or
 * scrolling to the last fully visible row, posts the category, state, district, pincode and key
 * text to the farmer-list endpoint, with pageNum and lastPage tracking which page to ask for next.
 * The host activity, cast to Communicator in onAttach, supplies the finishing check, action bar,
 * titles and fragment navigation, so onAttach must run before onCreateView.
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
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.farmerAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.DistrictListModel;
import com.pelsalia.mobileapp.models.FarmerListModel;
import com.pelsalia.mobileapp.models.ProductsCategoryModel;
import com.pelsalia.mobileapp.models.StateListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FarmerFrag extends Fragment implements farmerAdapter.OnCompanyClickedHelper,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Cached inflated layout: when the fragment's view is created again, the same tree is returned
     * and wiring and the category and state requests are skipped; only the refresh listener and
     * action bar setup run each time.
     */
    private View view;
    private Context ctx;
    /**
     * Host activity cast in onAttach; a host that does not implement Communicator throws
     * ClassCastException there.
     */
    private Communicator comm;
    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;
    private farmerAdapter adapter;
    private Spinner productsCategorySp, stateSp, districtSp;
    private EditText keyEt, pincodeEt;
    private ImageView searchIv, keySearchIv;
    private LinearLayoutManager llm;
    /**
     * Next page to request. After a successful load it becomes the server's current page plus one,
     * and a click or a refresh sets it back to 1.
     */
    private int pageNum = 1;
    /**
     * Last page reported by the server; scroll loading asks for more only while pageNum <=
     * lastPage, e.g. after page 2 of 3 pageNum is 3 and loading goes on, after page 3 it is 4 and
     * stops.
     */
    private int lastPage = 1;

    /**
     * Kept in the same order as the category spinner's names, so spinner position i is
     * list.get(i), which getFarmerList uses to read the category id.
     */
    private final List<ProductsCategoryModel.Payload.ProductCategory> list = new ArrayList<>();
    /**
     * The adapter is built on this same list, so it is cleared and appended in place rather than
     * replaced.
     */
    private final List<FarmerListModel.Payload.FarmerList.FarmerModel> farmerList = new ArrayList<>();
    /**
     * State and district models from the server; their spinners show only the name strings.
     */
    private final List<StateListModel.Payload.StateModel> sList = new ArrayList<>();
    private final List<DistrictListModel.Payload.DistrictModel> dList = new ArrayList<>();
    /**
     * Spinner text last selected, sent as-is in the search body; null until the matching spinner
     * reports a selection.
     */
    private String state, district;
    /**
     * Passed to adjustActionBar and sent as userType to the profile screen.
     */
    private final String fragname = "FARMER";

    public FarmerFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Everything in this block runs once per fragment instance, because view stays set
            // after the first inflation.
            view = inflater.inflate(R.layout.fragment_farmer, container, false);

            initViews();
            initClicks();
            getProductCategoryList();
            getStateList();

            // Loads the next page when scrolling stops with the last row fully visible, e.g. with
            // 20 rows loaded it fires when position 19 is the last completely visible item.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lpos = llm.findLastCompletelyVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lpos == farmerList.size() - 1) {
                        if (pageNum <= lastPage) {
                            getFarmerList();
                        }
                    }
                }
            });
        }

        // Set on every onCreateView. It resets the page to 1 and stops the refresh indicator but
        // sends no request; the next search or scroll load then starts from page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                updateUI();
            }
        });

        // Registers this screen as COMMON_FRAG, not "FARMER", in the shared current-fragment marker.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        // The action bar and title are set each time the view is shown; the title is the tag this
        // fragment was added with.
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(this.getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    /**
     * Needs initViews to have run first. The fragment itself listens to all three spinners and
     * both icons and tells them apart in onItemSelected and onClick by comparing the source view.
     */
    private void initClicks() {
        productsCategorySp.setOnItemSelectedListener(this);
        stateSp.setOnItemSelectedListener(this);
        districtSp.setOnItemSelectedListener(this);
        searchIv.setOnClickListener(this);
        keySearchIv.setOnClickListener(this);
    }

    private void initViews() {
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
     * Only turns off the swipe-refresh indicator if it is showing.
     */
    private void updateUI() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Copies the tapped row's user fields and business details into a Bundle under string keys,
     * adds userType set to fragname, and asks the host to open a profile fragment titled "Profile
     * Details".
     */
    @Override
    public void onCompanyClicked(int pos, int userId, String userName, String userProfilePic,
                                 String userRating,
                                 FarmerListModel.Payload.FarmerList.FarmerModel.BusinessDetails model) {
        String businessName = model.getBusinessName();
        String address = model.getAddress();
        String companyPhone = model.getPhone();
        String hidePhone = model.getHidePhone();
        String email = model.getEmail();
        String hideEmail = model.getHideEmail();
        String companyImage = model.getImage();

        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putInt("userId", userId);
        args.putString("profilePic", userProfilePic);
        args.putString("name", userName);
        args.putString("rating", userRating);
        args.putString("businessImage", companyImage);
        args.putString("businessName", businessName);
        args.putString("phone", companyPhone);
        args.putString("hidePhone", hidePhone);
        args.putString("email", email);
        args.putString("hideEmail", hideEmail);
        args.putString("address", address);
        args.putString("userType", fragname);
        Fragment frag = new CommonProfileFrag();
        frag.setArguments(args);
        comm.openFragment(frag, "Profile Details");
    }

    /**
     * Fetches the farmer-type categories by appending "FARMER" to the category URL. The progress
     * dialog is shown only while the activity is not finishing and is dismissed in both callbacks.
     */
    private void getProductCategoryList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductCategoryListUrl() + "FARMER")
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Status 1 marks success; any other status shows the server's message and
                        // leaves the spinner as it was.
                        ProductsCategoryModel model = new Gson().fromJson(response,
                                ProductsCategoryModel.class);
                        if (model.getStatus() == 1) {
                            list.clear();
                            list.addAll(model.getPayload().getList());
                            // Names are collected in list order so the spinner positions line up
                            // with list.
                            List<String> lis = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                lis.add(list.get(i).getCategoryName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, lis);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            productsCategorySp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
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
        helper.execute();
    }

    /**
     * Same request pattern as the category list; on a status other than 1 nothing is shown and the
     * state spinner keeps its earlier contents.
     */
    private void getStateList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        StateListModel model = new Gson().fromJson(response, StateListModel.class);
                        if (model.getStatus() == 1) {
                            sList.clear();
                            sList.addAll(model.getPayload().getList());
                            List<String> lis = new ArrayList<>();
                            for (int i = 0; i < sList.size(); i++) {
                                lis.add(sList.get(i).getState());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, lis);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            stateSp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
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
        helper.execute();
    }

    /**
     * Called on each real state selection; replaces dList and gives the district spinner a new
     * adapter built from the returned names.
     */
    private void getDistrictList(String state) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateWiseDistrictList(state))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DistrictListModel model = new Gson().fromJson(response,
                                DistrictListModel.class);
                        if (model.getStatus() == 1) {
                            dList.clear();
                            dList.addAll(model.getPayload().getList());
                            List<String> lis = new ArrayList<>();
                            for (int i = 0; i < dList.size(); i++) {
                                lis.add(dList.get(i).getDistrict());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, lis);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            districtSp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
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
        helper.execute();
    }

    /**
     * Shared by all three spinners; only the state and district spinners are handled, the category
     * spinner's choice is read later by position when a search is sent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(stateSp)) {
            // The text is stored before the placeholder check, so "SELECT A STATE" itself is kept
            // and sent if a search follows.
            state = parent.getSelectedItem().toString();
            if (!state.equals("SELECT A STATE")) {
                getDistrictList(state);
            }
        }
        if (parent.equals(districtSp)) {
            // Stored the same way, placeholder included; choosing a district sends no request, the
            // value is only read when a search is posted.
            district = parent.getSelectedItem().toString();
            if (!district.equals("SELECT A DISTRICT")) {
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts the current filters and appends the returned page to the list. It needs a category
     * selected, because the category id is read by spinner position; with none (the category list
     * not loaded, failed or empty) it asks for one and sends nothing.
     */
    private void getFarmerList() {
        // getSelectedItemPosition returns -1 when the spinner has no adapter or no items.
        if (productsCategorySp.getSelectedItemPosition() < 0) {
            Constants.showToastShort(ctx, "Select a category");
            return;
        }
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // The category id goes in unquoted as a number; pincode and key text pass through
        // JSONObject.quote, so e.g. pincode 560001 and key rice become "pincode":"560001" and
        // "searchKey":"rice".
        String data = "{\n" +
                "\"productCategoryId\":" + list.get(productsCategorySp.getSelectedItemPosition()).getProductCategoryId() + ",\n" +
                "\"state\":\"" + state + "\",\n" +
                "\"district\":\"" + district + "\",\n" +
                "\"pincode\":" + JSONObject.quote(pincodeEt.getText().toString()) + ",\n" +
                "\"searchKey\":" + JSONObject.quote(keyEt.getText().toString()) + "\n" +
                "}";
        VolleyHelper helper = new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(data)
                .setUrl(APIs.getFarmerListUrl(pageNum))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        FarmerListModel model = new Gson().fromJson(response, FarmerListModel.class);
                        if (model.getStatus() == 1) {
                            // The server's page numbers replace the local ones. Example: a reply
                            // with current page 1 and last page 3 leaves pageNum at 2 after the
                            // increment below.
                            pageNum = model.getPayload().getFarmerList().getCurrentPage();
                            lastPage = model.getPayload().getFarmerList().getLastPage();

                            int pos = 0;
                            // Page 1 starts a fresh result set and drops earlier rows; later pages
                            // append after the rows already shown.
                            if (pageNum == 1) {
                                farmerList.clear();
                            } else {
                                // Start of the appended block, e.g. 10 rows shown and a page of 10
                                // arriving makes positions 10 to 19 the inserted range.
                                pos = farmerList.size();
                            }
                            farmerList.addAll(model.getPayload().getFarmerList().getList());
                            // The adapter and layout manager are attached with the first page
                            // only, so llm stays the one the scroll listener reads and later
                            // pages keep the scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new farmerAdapter(farmerList, FarmerFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                // A fresh page 1 replaces every row, so the whole list is redrawn.
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRangeInserted(pos,
                                        model.getPayload().getFarmerList().getList().size());
                            }
                            // Moves past the page just shown so the next scroll load asks for the
                            // following one.
                            pageNum += 1;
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
        helper.execute();
    }

    /**
     * Both search icons run the same query with all filters, starting again from page 1.
     */
    @Override
    public void onClick(View v) {
        // Reset before either branch, so both icons search from the first page with the current
        // filters.
        pageNum = 1;
        if (v.equals(searchIv)) {
            getFarmerList();
        }
        if (v.equals(keySearchIv)) {
            getFarmerList();
        }
    }
}
