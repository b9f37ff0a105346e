/*
 * Gson fills this from the Group reply by field name. items stays null when the key is absent,
 * which GroupFragment treats as nothing to show.
 */
package com.melsarel.twnt.model;

import java.util.List;

/**
 * The Group reply: one item per member who joined on the user's referral code.
 */
public class GroupResponse {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String number;
        private String name;
        /**
         * The count is kept as text, as the server sends it.
         */
        private String count;
        private String id;

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }

        public String getId() {
            return id;
        }
    }
}
