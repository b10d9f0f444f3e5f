/*
 * Holds one category's label, color, enabled flag, display order and id as a Realm RealmObject.
 * These are exposed through plain getters and setters, plus a toString that lists every field.
 */
package com.cylavik.model.vo;

import io.realm.RealmObject;

public class CategoryInfoVO extends RealmObject {
    private String label;
    private int color;
    private boolean enabled;
    private int order;

    private int categoryId;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getOrder() {
        return order;
    }

    /**
     * An order of 0 marks the no-category entry, so any category given order 0 through setOrder
     * reports true here.
     */
    public boolean isNoCategory() {
        return order == 0;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        return "CategoryInfoVO{" +
                "categoryId=" + categoryId +
                ", order=" + order +
                ", label='" + label + '\'' +
                ", color=" + color +
                ", enabled=" + enabled +
                '}';
    }
}
