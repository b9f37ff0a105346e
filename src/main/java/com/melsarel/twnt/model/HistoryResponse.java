/*
 * Gson fills this from the History reply by field name. All item fields are text, so amount and
 * date are shown as the server formats them.
 */
package com.melsarel.twnt.model;

import java.util.List;

/**
 * The History reply: one item per recharge request.
 */
public class HistoryResponse {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    /**
     * HistoryFragment uses this to give each list entry the whole item list.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String status;
        private String amount;
        private String number;
        private String date;

        public String getStatus() {
            return status;
        }

        public String getAmount() {
            return amount;
        }

        public String getNumber() {
            return number;
        }

        public String getDate() {
            return date;
        }
    }
}
