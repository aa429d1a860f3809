/*
 * Holds one page of a paged list of services: the payload carries the current and last page
 * numbers and the service entries, each with an id plus name, description and image text. Defaults
 * make a new instance return 0, empty strings and an empty list rather than null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyServicesListModel implements Serializable {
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
        private MyServiceList myServiceList = new MyServiceList();

        public MyServiceList getMyServiceList() {
            return myServiceList;
        }

        public static class MyServiceList implements Serializable {
            /**
             * Both start at 0, so currentPage equals lastPage on a new instance.
             */
            private int currentPage = 0;
            private int lastPage = 0;
            /**
             * Holds services but is named productList, the same name the products page uses, so
             * its getter is getProductList() and not a service-named method.
             */
            private List<ServiceModel> productList = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            public List<ServiceModel> getProductList() {
                return productList;
            }

            public static class ServiceModel implements Serializable {
                /**
                 * Is 0 on a new instance, the same value as an unset id.
                 */
                private int serviceId = 0;
                private String serviceName = "";
                private String serviceDescription = "";
                private String image = "";

                public int getServiceId() {
                    return serviceId;
                }

                public String getServiceName() {
                    return serviceName;
                }

                public String getServiceDescription() {
                    return serviceDescription;
                }

                public String getImage() {
                    return image;
                }
            }
        }
    }
}
