/*
 * Lists manufacturers page by page, filtered by product category, state, district, pincode and a
 * search key. On first creation it fetches the category and state lists into spinners, and
 * choosing a state fetches that state's districts. Tapping either search icon posts the current
 * filters for page 1. Scrolling to the last fully visible row while idle fetches the next page and
 * appends its rows until pageNum passes lastPage. Each spinner's backing list is kept in the same
 * order as its labels, so a selected position indexes straight into it, and tapping a row opens a
 * profile screen through the host's Communicator.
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
import com.pelsalia.mobileapp.adapters.manufacturerAdapter;
import com.pelsalia.mobileapp.interfaces.Communicator;
import com.pelsalia.mobileapp.models.DistrictListModel;
import com.pelsalia.mobileapp.models.ManufacturerListModel;
import com.pelsalia.mobileapp.models.ProductsCategoryModel;
import com.pelsalia.mobileapp.models.StateListModel;
import com.pelsalia.mobileapp.utils.APIs;
import com.pelsalia.mobileapp.utils.Constants;
import com.pelsalia.mobileapp.utils.VolleyHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own row-tap, spinner-selection and click listener, so each handler below tells its
 * source apart by comparing the view it receives with the stored fields.
 */
public class ManufracturarFrag extends Fragment implements manufacturerAdapter.OnCompanyClickedHelper,
        AdapterView.OnItemSelectedListener, View.OnClickListener {


    private View view;
    private Context ctx;
    private final String fragname = "MANUFACTURER";

    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayoutManager llm;
    private manufacturerAdapter adapter;

    private LinearLayout noDataLL;
    private Spinner productsCategorySp, stateSp, districtSp;
    private ImageView searchIv, keySearchIv;
    private EditText pincodeEt, keyEt;

    /**
     * Host activity, set in onAttach, used for navigation, action bar setup and the finishing
     * checks before showing dialogs.
     */
    private Communicator comm;
    /**
     * pageNum is the next page to request, not the last one shown: after a page loads it becomes
     * the server's current page plus one. lastPage is the server's page count, 1 until the first
     * response.
     */
    private int pageNum = 1;
    private int lastPage = 1;

    /**
     * Categories in the same order as the category spinner's labels; getManufacturerList reads the
     * selected id from here by spinner position.
     */
    private List<ProductsCategoryModel.Payload.ProductCategory> list = new ArrayList<>();
    private List<ManufacturerListModel.Payload.ManufacturerList.ManufacturerModel> manufacturerList = new ArrayList<>();
    /**
     * State and district models mirroring the state and district spinners, refilled on each
     * successful fetch.
     */
    private List<StateListModel.Payload.StateModel> sList = new ArrayList<>();
    private List<DistrictListModel.Payload.DistrictModel> dList = new ArrayList<>();

    /**
     * Names picked in the state and district spinners, null until the first selection, in which
     * case String.valueOf sends them as the text null.
     */
    private String state;
    private String district;

    public ManufracturarFrag() {
        // Required empty public constructor
    }

    /**
     * The host activity must implement Communicator, otherwise the cast throws ClassCastException
     * on attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        comm = (Communicator) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so spinners, initial fetches and the
        // scroll listener are set up once; returning to this screen shows the earlier results
        // without refetching.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_manufracturar, container, false);
            initViews();
            initClicks();

            getProductCategoryList();
            getStateList();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads more only when scrolling has stopped with the last row fully in view
                    // and pages remain; e.g. with lastPage 3, after page 3 loads pageNum is 4, so
                    // 4 <= 3 fails and no further request is sent.
                    int lastItem = llm.findLastCompletelyVisibleItemPosition();

                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastItem == manufacturerList.size() - 1
                            && pageNum <= lastPage) {
                        getManufacturerList();
                    }
                }
            });
        }

        // Set on every view creation, unlike the setup above. A pull resets paging to page 1 and
        // calls updateUI, which reloads categories but leaves the manufacturer rows as they are.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                updateUI();
            }
        });
        // Action bar state is pushed to the host on every view creation, including when the cached
        // view is reused.
        Constants.CURRENT_FRAG = Constants.COMMON_FRAG;
        comm.setActionbarType(Constants.AB_NO_MENU_BACK);
        comm.setPageTitle(getTag());
        comm.adjustActionBar(fragname);
        return view;
    }

    private void initClicks() {
        // All three spinners and both search icons route to this fragment's onItemSelected and
        // onClick.
        productsCategorySp.setOnItemSelectedListener(this);
        stateSp.setOnItemSelectedListener(this);
        districtSp.setOnItemSelectedListener(this);

        searchIv.setOnClickListener(this);
        keySearchIv.setOnClickListener(this);
    }

    private void initViews() {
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
     * Acts only while the refresh spinner is showing: stops it, refetches categories (which
     * rebuilds the category spinner and its adapter) and shows the no-data panel when no
     * manufacturers are held.
     */
    private void updateUI() {
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
            getProductCategoryList();
            noDataLL.setVisibility(manufacturerList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the tapped row's business details and user fields into a Bundle under fixed keys,
     * with userType fixed to MANUFACTURER, and hands it to a new CommonProfileFrag via the host.
     */
    @Override
    public void onCompanyClicked(int pos, int userId,
                                 String fullname, String profilePic,
                                 String bRating, ManufacturerListModel.Payload.ManufacturerList.ManufacturerModel.BusinessDetails bd) {
        String businessName = bd.getBusinessName();
        String address = bd.getAddress();
        String phone = bd.getPhone();
        String hidePhone = bd.getHidePhone();
        String email = bd.getEmail();
        String hideEmail = bd.getHideEmail();
        String image = bd.getImage();

        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putInt("userId", userId);
        b.putString("profilePic", profilePic);
        b.putString("name", fullname);
        b.putString("rating", bRating);
        b.putString("businessImage", image);
        b.putString("businessName", businessName);
        b.putString("phone", phone);
        b.putString("hidePhone", hidePhone);
        b.putString("email", email);
        b.putString("hideEmail", hideEmail);
        b.putString("address", address);
        b.putString("userType", "MANUFACTURER");

        CommonProfileFrag f = new CommonProfileFrag();
        f.setArguments(b);

        comm.openFragment(f, "Profile Details");
    }

    /**
     * The progress dialog is shown only when the activity is not finishing and is dismissed on
     * either outcome only if showing. On status 1 the list and the spinner labels are rebuilt
     * together, keeping spinner position i on list element i; any other status shows the server's
     * message.
     */
    private void getProductCategoryList() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        // The URL is the category endpoint with the literal user type MANUFACTURER appended.
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getProductCategoryListUrl() + "MANUFACTURER")
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();

                        Gson gson = new Gson();
                        ProductsCategoryModel pcm = gson.fromJson(response, ProductsCategoryModel.class);
                        if (pcm.getStatus() == 1) {
                            list.clear();
                            list.addAll(pcm.getPayload().getList());

                            List<String> spList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                spList.add(list.get(i).getCategoryName());
                            }
                            ArrayAdapter adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, spList);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                            productsCategorySp.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else {
                            Constants.showToastShort(ctx, pcm.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Network errors appear as a toast; the spinner keeps whatever contents it
                        // had.
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }

    /**
     * Same flow as the category fetch, but a status other than 1 leaves the state spinner
     * unchanged and shows no message.
     */
    private void getStateList() {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateListUrl())
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();

                        Gson gson = new Gson();
                        StateListModel slm = gson.fromJson(response, StateListModel.class);
                        if (slm.getStatus() == 1) {
                            sList.clear();
                            sList.addAll(slm.getPayload().getList());

                            List<String> spList = new ArrayList<>();
                            for (int i = 0; i < sList.size(); i++) {
                                spList.add(sList.get(i).getState());
                            }
                            ArrayAdapter adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, spList);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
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

    /**
     * Fetches districts for the named state and replaces the district spinner's adapter, so its
     * choices come from the state whose response arrived last.
     */
    private void getDistrictList(String state) {
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.GET)
                .setUrl(APIs.getStateWiseDistrictList(state))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();

                        Gson gson = new Gson();
                        DistrictListModel dlm = gson.fromJson(response, DistrictListModel.class);
                        if (dlm.getStatus() == 1) {
                            dList.clear();
                            dList.addAll(dlm.getPayload().getList());

                            List<String> dpList = new ArrayList<>();
                            for (int i = 0; i < dList.size(); i++) {
                                dpList.add(dList.get(i).getDistrict());
                            }
                            ArrayAdapter adapter = new ArrayAdapter<>(ctx,
                                    R.layout.simple_spinner_item, dpList);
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
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A state pick stores its name and loads its districts; a district pick only stores the
        // name. Category picks fall through both checks and change nothing until a search runs.
        if (adapterView.equals(stateSp)) {
            state = adapterView.getSelectedItem().toString();
            getDistrictList(state);
        }
        if (adapterView.equals(districtSp)) {
            district = adapterView.getSelectedItem().toString();
        }
    }

    /**
     * Clearing a spinner's selection keeps the last stored state and district.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Posts the current filters for page pageNum. The category is read by spinner position, so
     * with no category to select (the list not loaded, failed or empty) it asks for one and sends
     * nothing.
     */
    private void getManufacturerList() {
        if (productsCategorySp.getSelectedItemPosition() < 0) {
            Constants.showToastShort(ctx, "Select a category");
            return;
        }
        final Dialog dialog = Constants.getProgressDialog(ctx);
        if (!comm.isActivityFinishing()) {
            dialog.show();
        }

        // String values are JSON-escaped so user input cannot break the request body
        String s = "{\n" +
                "\"productCategoryId\":" + list.get(productsCategorySp.getSelectedItemPosition()).getProductCategoryId() + ",\n" +
                "\"state\":" + JSONObject.quote(String.valueOf(state)) + ",\n" +
                "\"district\":" + JSONObject.quote(String.valueOf(district)) + ",\n" +
                "\"pincode\":" + JSONObject.quote(pincodeEt.getText().toString()) + ",\n" +
                "\"searchKey\":" + JSONObject.quote(keyEt.getText().toString()) + "\n" +
                "}";

        // The filters go in the POST body while the page number goes in the URL.
        new VolleyHelper.Builder(ctx)
                .setMethod(Request.Method.POST)
                .setDataString(s)
                .setUrl(APIs.getManufacturerListUrl(pageNum))
                .setOnResponseHelper(new VolleyHelper.OnResponseHelper() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) dialog.dismiss();

                        Gson gson = new Gson();
                        ManufacturerListModel mlm = gson.fromJson(response, ManufacturerListModel.class);
                        if (mlm.getStatus() == 1) {
                            // The server's page number replaces the local one, so paging follows
                            // what the server reports. Page 1 clears old rows; later pages append.
                            pageNum = mlm.getPayload().getManufacturerList().getCurrentPage();
                            lastPage = mlm.getPayload().getManufacturerList().getLastPage();
                            int position = 0;
                            if (pageNum == 1) {
                                manufacturerList.clear();
                            } else {
                                // Insert position for the new rows: just after the previous last
                                // row.
                                position = manufacturerList.size();
                            }
                            manufacturerList.addAll(mlm.getPayload().getManufacturerList().getList());

                            // The adapter and layout manager are attached with the first page
                            // only, so llm stays the one the scroll listener reads and later
                            // pages keep the scroll position.
                            if (rv.getAdapter() == null) {
                                adapter = new manufacturerAdapter(manufacturerList, ManufracturarFrag.this);
                                rv.setAdapter(adapter);
                                rv.setLayoutManager(llm = new LinearLayoutManager(ctx));
                            } else if (pageNum == 1) {
                                // A fresh first page replaces all rows, so the whole list is
                                // redrawn.
                                adapter.notifyDataSetChanged();
                            } else {
                                // Example: 10 rows held and page 2 brings 10 more, so they land at
                                // positions 10 to 19 and only that range is announced.
                                adapter.notifyItemRangeInserted(position,
                                        mlm.getPayload().getManufacturerList().getList().size());
                            }

                            // Advance to the next page to request; e.g. server page 2 leaves
                            // pageNum at 3.
                            pageNum++;
                        } else {
                            Constants.showToastShort(ctx, mlm.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (dialog.isShowing()) dialog.dismiss();
                        Constants.showToastShort(ctx, error);
                    }
                }).build().execute();
    }

    /**
     * Both search icons run the same request with every filter field, starting again from page 1.
     */
    @Override
    public void onClick(View view) {
        // Reset before dispatch so the success handler treats the response as page 1 and clears
        // earlier results instead of appending.
        pageNum = 1;
        if (view.equals(searchIv)) {
            getManufacturerList();
        }
        if (view.equals(keySearchIv)) {
            getManufacturerList();
        }
    }
}
