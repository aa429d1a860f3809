/*
 * Holds one page of service providers. Status and message sit beside a payload that wraps a
 * ServiceProviderList with currentPage, lastPage and the page's entries; each entry pairs its own
 * id, name, address, image and rating with a nested BusinessDetails record. Every object in the
 * chain is built at construction, so a new instance reads as page 0 of 0 with an empty list and no
 * null along the way. ResellerListModel has the same fields, yet its nested classes are different
 * types, so data from one cannot be assigned to the other without copying.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceProviderListModel implements Serializable {
    private int status = 0;
    private String msg = "";
    private Payload payload = new Payload();

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload implements Serializable {
        private ServiceProviderList serviceProviderList = new ServiceProviderList();

        public ServiceProviderList getServiceProviderList() {
            return serviceProviderList;
        }

        public static class ServiceProviderList implements Serializable {
            /**
             * With both defaults at 0, a load-more check of currentPage < lastPage evaluates 0 <
             * 0, which is false, so a default instance asks for no further page.
             */
            private int currentPage = 0;
            private int lastPage = 0;
            private List<ServiceProviderModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            /**
             * Returns the backing list, so callers that modify it change this model too.
             */
            public List<ServiceProviderModel> getList() {
                return list;
            }

            public static class ServiceProviderModel implements Serializable {
                private int userId = 0;
                private String name = "";
                private String address = "";
                private String image = "";
                /**
                 * The rating text defaults to "0"; Float.parseFloat("0") yields 0.0, while an
                 * empty value would throw NumberFormatException.
                 */
                private String avgRating = "0";
                /**
                 * The business record is created along with the entry, so getBusinessDetails()
                 * returns an object even before any business data is set.
                 */
                private BusinessDetails businessDetails = new BusinessDetails();

                public int getUserId() {
                    return userId;
                }

                public String getName() {
                    return name;
                }

                public String getAddress() {
                    return address;
                }

                public String getImage() {
                    return image;
                }

                public String getAvgRating() {
                    return avgRating;
                }

                public BusinessDetails getBusinessDetails() {
                    return businessDetails;
                }

                public static class BusinessDetails implements Serializable {
                    private int businessDetailsId = 0;
                    private String businessName = "";
                    private String address = "";
                    private String district = "";
                    private String state = "";
                    private String pincode = "";
                    private String phone = "";
                    /**
                     * Both hide flags are strings defaulting to "0", so they are compared as text.
                     */
                    private String hidePhone = "0";
                    private String email = "";
                    private String hideEmail = "0";
                    private String image = "";

                    public int getBusinessDetailsId() {
                        return businessDetailsId;
                    }

                    public String getBusinessName() {
                        return businessName;
                    }

                    public String getAddress() {
                        return address;
                    }

                    public String getDistrict() {
                        return district;
                    }

                    public String getState() {
                        return state;
                    }

                    public String getPincode() {
                        return pincode;
                    }

                    public String getPhone() {
                        return phone;
                    }

                    public String getHidePhone() {
                        return hidePhone;
                    }

                    public String getEmail() {
                        return email;
                    }

                    public String getHideEmail() {
                        return hideEmail;
                    }

                    public String getImage() {
                        return image;
                    }
                }
            }
        }
    }
}
