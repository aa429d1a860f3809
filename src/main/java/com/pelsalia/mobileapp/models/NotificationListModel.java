/*
 * Holds one page of a paged list of notifications, each with a title, a date and a message, all
 * kept as text. Defaults make a new instance return 0, empty strings and an empty list rather than
 * null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationListModel implements Serializable {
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
        private NotificationList notificationList = new NotificationList();

        public NotificationList getNotificationList() {
            return notificationList;
        }

        public static class NotificationList implements Serializable {
            /**
             * Uses underscore names, unlike the camelCase page fields of the other paged models,
             * so the getters are getCurrent_page() and getLast_page(); both values start at 0.
             */
            private int current_page = 0;
            private int last_page = 0;
            private List<DataModel> dataList = new ArrayList<>();

            public int getCurrent_page() {
                return current_page;
            }

            public int getLast_page() {
                return last_page;
            }

            public List<DataModel> getDataList() {
                return dataList;
            }

            public static class DataModel implements Serializable {
                private String title = "";
                /**
                 * The date is text with no format fixed in this class, so ordering by it needs a
                 * parse.
                 */
                private String date = "";
                private String msg = "";

                public String getTitle() {
                    return title;
                }

                public String getDate() {
                    return date;
                }

                public String getMsg() {
                    return msg;
                }
            }
        }
    }
}
