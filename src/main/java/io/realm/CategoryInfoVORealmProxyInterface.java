package io.realm;

/**
 * Realm proxy accessors for CategoryInfoVO: each field has a matching realmGet$ and realmSet$
 * pair.
 */
public abstract interface CategoryInfoVORealmProxyInterface {
    public abstract int realmGet$categoryId();

    public abstract int realmGet$color();

    public abstract boolean realmGet$enabled();

    public abstract String realmGet$label();

    public abstract int realmGet$order();

    public abstract void realmSet$categoryId(int value);

    public abstract void realmSet$color(int value);

    public abstract void realmSet$enabled(boolean value);

    public abstract void realmSet$label(String value);

    public abstract void realmSet$order(int value);
}
