/*
 * Gson fills status and items from the Notification reply by field name, and a field absent from
 * the JSON stays null.
 */
package com.melsarel.twnt.model;

import java.util.List;

/**
 * The Notification reply: a status only when the service is closed, else the news items.
 */
public class NotificationResponse {

    private String status;
    private List<Item> items;

    public String getStatus() {
        return status;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Only items has a setter; status comes from the reply alone.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String news;

        public String getNews() {
            return news;
        }
    }
}
