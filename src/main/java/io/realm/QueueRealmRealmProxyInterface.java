/*
 * Declares paired get and set accessors for six values: id, order and level as long, data as
 * String, and played and removeafter as int.
 */
package io.realm;

public interface QueueRealmRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public long realmGet$order();
    public void realmSet$order(long value);
    public long realmGet$level();
    public void realmSet$level(long value);
    public int realmGet$played();
    public void realmSet$played(int value);
    public int realmGet$removeafter();
    public void realmSet$removeafter(int value);
}
