/*
 * Lists service providers page by page from the server, filtered by category, state, district,
 * pincode and a search key. onCreateView builds the layout once and loads the category and state
 * lists into spinners. Picking a state loads that state's districts. Either search icon resets to
 * page 1 and posts the filters. Each successful page response sets pageNum from the server's
 * current page and then increments it, and it also sets lastPage. The scroll listener compares
 * these two values to fetch the next page when scrolling stops at the last item. Tapping a
 * provider opens CommonProfileFrag with that provider's details in a bundle.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.pelsalia.mobileapp.R;
import com.pelsalia.mobileapp.adapters.serviceProviderAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.DistrictListModel;
import com.pelsalia.mobileapp.models.ProductsCategoryModel;
import com.pelsalia.mobileapp.models.ServiceProviderListModel;
import com.pelsalia.mobileapp.models.StateListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServiceProviderFrag extends Fragment implements AdapterView.OnItemSelectedListener, serviceProviderAdapter.OnCompanyClickedHelper, View.OnClickListener {
    private View view;
    private Context ctx;
    private Communicator comm;
    private LinearLayout noDataLL;
    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager llm;
    /**
     * Appended to the category list URL, passed to adjustActionBar, and sent as "userType" to the
     * profile screen.
     */
    private final String fragname = "SERVICE_PROVIDER";
    /**
     * pageNum is the next page to request, and lastPage is the server's last page. For example, a
     * response with currentPage 2 and lastPage 3 leaves pageNum at 3. Scrolling to the end then
     * requests page 3, because 3 <= 3. After that, pageNum is 4 and scrolling sends nothing more.
     */
    private int pageNum = 1;
    private int lastPage = 1;
    private Spinner productsCategorySp,stateSp,districtSp;
    /**
     * These hold the spinner texts and stay null until a selection is made. String.valueOf then
     * sends them as the text "null".
     */
    private String state,district;
    /**
     * Kept in the same order as the category spinner's items, so the selected position indexes
     * this list to find the category id.
     */
    private final List<ProductsCategoryModel.Payload.ProductCategory> list = new ArrayList<>();
    private serviceProviderAdapter adapter;
    /**
     * The same list object is handed to the adapter, so changes here are shown after the notify
     * calls.
     */
    private final List<ServiceProviderListModel.Payload.ServiceProviderList.ServiceProviderModel> serviceProviderList = new ArrayList<>();
    private EditText pincodeEt,keyEt;
    private ImageView searchIv,keySearchIv;
    private final List<StateListModel.Payload.StateModel> sList = new ArrayList<>();
    private final List<DistrictListModel.Payload.DistrictModel> dList = new ArrayList<>();


    public ServiceProviderFrag() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
        comm = (Communicator) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As with the other fragments, the cached view means the category and state lists are
        // fetched only on the first creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_service_provider, container, false);
            initViews(view);
            initClicks();
            getProductCategoryList();
            getStateList();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lastVisibleItem = llm.findLastCompletelyVisibleItemPosition();
                    // load the next page once scrolling stops at the last item
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // This fires only when the last fully visible row is the final item. For
                        // example, with 10 items, position 9 must be fully visible.
                        if (lastVisibleItem == serviceProviderList.size() - 1) {
                            if (pageNum <= lastPage)

                                getServiceProviderList();
                        }
                    }
                }

            });

        }
        // Set on every onCreateView, so it replaces the earlier listener.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets pageNum and then, through updateUI, reloads only the category
                // list. Providers are fetched again on the next search or scroll.
                pageNum = 1;
                updateUI();
            }
        });
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initViews(View v) {
        // Reads from the field view rather than v. onCreateView assigns the field just before
        // passing it in, so both refer to the same layout.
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

    private void initClicks() {
        productsCategorySp.setOnItemSelectedListener(this);
        stateSp.setOnItemSelectedListener(this);
        districtSp.setOnItemSelectedListener(this);
        searchIv.setOnClickListener(this);
        keySearchIv.setOnClickListener(this);
    }

    private void updateUI() {
        // The body runs only while the swipe indicator is shown.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            getProductCategoryList();
            // Shows the empty-state layout when no providers are held.
            noDataLL.setVisibility(serviceProviderList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void getProductCategoryList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();
        new VolleyHelper.Builder(ctx).setMethod(Request.Method.GET).setUrl(APIs.getProductCategoryListUrl()+fragname).setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
            @Override
            public void onSuccess(String response) {
                if (dialog.isShowing()) dialog.dismiss();
                ProductsCategoryModel model = new Gson().fromJson(response, ProductsCategoryModel.class);
                if (model.getStatus() == 1) {
                    list.clear();
                    list.addAll(model.getPayload().getList());
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        names.add(list.get(i).getCategoryName());
                    }
                    // A new adapter replaces the spinner's items, and the selection is reset to
                    // the new list.
                    ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    productsCategorySp.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else
                    Constants.showToastShort(ctx, model.getMsg());
            }

            @Override
            public void onFailure(String error) {
                if (dialog.isShowing()) dialog.dismiss();
                Constants.showToastShort(ctx, error);
            }
        }).build().execute();
    }

    private void getStateList() {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();
        new VolleyHelper.Builder(ctx).setMethod(Request.Method.GET).setUrl(APIs.getStateListUrl()).setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
            @Override
            public void onSuccess(String response) {
                if (dialog.isShowing()) dialog.dismiss();
                StateListModel model = new Gson().fromJson(response, StateListModel.class);
                // A status other than 1 leaves the state spinner as it was, with no message.
                if (model.getStatus() == 1) {
                    sList.clear();
                    sList.addAll(model.getPayload().getList());
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < sList.size(); i++) {
                        names.add(sList.get(i).getState());
                    }
                    ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    // Filling stateSp usually makes the spinner report its first item as selected,
                    // which calls onItemSelected and loads that state's districts.
                    stateSp.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(String error) {
                if (dialog.isShowing()) dialog.dismiss();
                Constants.showToastShort(ctx, error);

            }
        }).build().execute();
    }

    private void getDistrictList(String state) {
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();
        new VolleyHelper.Builder(ctx).setMethod(Request.Method.GET).setUrl(APIs.getStateWiseDistrictList(state)).setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
            @Override
            public void onSuccess(String response) {
                if (dialog.isShowing()) dialog.dismiss();
                DistrictListModel model = new Gson().fromJson(response, DistrictListModel.class);
                // dList and the district spinner are replaced on each state change. The district
                // field is updated only when the spinner reports a new selection.
                if (model.getStatus() == 1) {
                    dList.clear();
                    dList.addAll(model.getPayload().getList());
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < dList.size(); i++) {
                        names.add(dList.get(i).getDistrict());
                    }
                    ArrayAdapter adapter = new ArrayAdapter(ctx, R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    districtSp.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(String error) {
                if (dialog.isShowing()) dialog.dismiss();
                Constants.showToastShort(ctx, error);

            }
        }).build().execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // These are two separate checks. A category selection matches neither and is read only
        // when the list is requested.
        if(parent.equals(stateSp)){
            state = parent.getSelectedItem().toString();
            getDistrictList(state);
        }
        if(parent.equals(districtSp)){
            district = parent.getSelectedItem().toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the current filters as a JSON body to the page pageNum. With no category to select
     * (the category list not loaded, failed or empty) it asks for one and sends nothing.
     */
    private void getServiceProviderList() {
        if (productsCategorySp.getSelectedItemPosition() < 0) {
            Constants.showToastShort(ctx, "Select a category");
            return;
        }
        Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) dialog.show();
        // JSONObject.quote wraps each text in quotes and escapes it, so a key like He said "hi"
        // stays valid JSON. The category id is written without quotes.
        String data = "{\n" +
                "\"productCategoryId\":" +list.get(productsCategorySp.getSelectedItemPosition()).getProductCategoryId()+ ",\n" +
                "\"state\":"+JSONObject.quote(String.valueOf(state))+",\n" +
                "\"district\":"+JSONObject.quote(String.valueOf(district))+",\n" +
                "\"pincode\":"+JSONObject.quote(pincodeEt.getText().toString())+",\n" +
                "\"searchKey\":"+JSONObject.quote(keyEt.getText().toString())+"\n" +
                "}";
        // The filters go in the POST body, and the page number goes in the URL.
        new VolleyHelper.Builder(ctx).setMethod(Request.Method.POST).setDataString(data).setUrl(APIs.getServiceProviderListUrl(pageNum)).setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
            @Override
            public void onSuccess(String response) {
                if (dialog.isShowing()) dialog.dismiss();
                ServiceProviderListModel model = new Gson().fromJson(response, ServiceProviderListModel.class);
                if (model.getStatus() == 1) {
                    // The page comes from the server rather than from the requested pageNum.
                    pageNum = model.getPayload().getServiceProviderList().getCurrentPage();
                    lastPage = model.getPayload().getServiceProviderList().getLastPage();


                    int insertStart;

                    // Page 1 replaces the list, so a new search or a refresh does not add to the
                    // old results.
                    if (pageNum == 1) {
                        serviceProviderList.clear();
                        insertStart = 0;
                    } else {
                        // The insert starts at the old size. For example, 10 existing items give a
                        // start of 10.
                        insertStart = serviceProviderList.size();
                    }

                    serviceProviderList.addAll(model.getPayload().getServiceProviderList().getList());
                    // The adapter and layout manager are set with the first response only, so llm,
                    // which the scroll listener reads on each scroll, stays the attached one and
                    // later pages keep the scroll position.
                    if (rv.getAdapter() == null) {
                        adapter = new serviceProviderAdapter(serviceProviderList, ServiceProviderFrag.this);

                        rv.setAdapter(adapter);
                        rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                    } else if (pageNum == 1) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Only the new rows are announced. For example, 10 old items and 5 new
                        // ones give notifyItemRangeInserted(10, 5).
                        adapter.notifyItemRangeInserted(insertStart, model.getPayload().getServiceProviderList().getList().size());
                    }

                    // The increment makes pageNum the page after the one just received, which is
                    // the page the scroll listener requests next.
                    pageNum++;
                } else
                    Constants.showToastShort(ctx, model.getMsg());
            }

            @Override
            public void onFailure(String error) {
                if (dialog.isShowing()) dialog.dismiss();
                Constants.showToastShort(ctx, error);
            }
        }).build().execute();
    }

    @Override
    public void onCompanyClicked(int pos,int userId, String name, String profilePic, String rating, ServiceProviderListModel.Payload.ServiceProviderList.ServiceProviderModel.BusinessDetails businessDetails) {
        // Only the fields put into the bundle below are passed on.
        String businessName = businessDetails.getBusinessName();
        String address = businessDetails.getAddress();
        String phone = businessDetails.getPhone();
        String hidePhone = businessDetails.getHidePhone();
        String email = businessDetails.getEmail();
        String hideEmail = businessDetails.getHideEmail();
        String image = businessDetails.getImage();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", pos);
        bundle.putInt("userId", userId);
        bundle.putString("profilePic", profilePic);
        bundle.putString("name", name);
        bundle.putString("rating", rating);
        bundle.putString("businessImage", image);
        bundle.putString("businessName", businessName);
        bundle.putString("phone", phone);
        bundle.putString("hidePhone", hidePhone);
        bundle.putString("email", email);
        bundle.putString("hideEmail", hideEmail);
        bundle.putString("address", address);
        // The profile screen receives this fragment's fragname as the user type.
        bundle.putString("userType", fragname);
        Fragment fragment = new CommonProfileFrag();
        fragment.setArguments(bundle);
        // The profile fragment is opened through the host with "Profile Details" as its tag.
        comm.openFragment(fragment, "Profile Details");
    }

    @Override
    public void onClick(View v) {
        // Both search icons run the same query with every filter, starting again from page 1 so
        // the results replace the list.
        pageNum = 1;
        if(v.equals(searchIv)){
            getServiceProviderList();
        }
        if(v.equals(keySearchIv)){
            getServiceProviderList();
        }
    }
}
