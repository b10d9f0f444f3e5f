/*
 * Declares getter and setter pairs, prefixed realmGet$ and realmSet$, for the category id, color,
 * enabled flag, label and order fields.
 */
package io.realm;

public interface CategoryInfoVORealmProxyInterface {
    public int realmGet$categoryId();

    public int realmGet$color();

    public boolean realmGet$enabled();

    public String realmGet$label();

    public int realmGet$order();

    public void realmSet$categoryId(int value);

    public void realmSet$color(int value);

    public void realmSet$enabled(boolean value);

    public void realmSet$label(String value);

    public void realmSet$order(int value);
}
