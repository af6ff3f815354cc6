/*
 * Declares a generic key-value cache contract: store, fetch by key or package name, and update
 * entries.
 */
package com.evsalia.downloadlibrary.cache;

import java.util.List;

public interface ICache<T> {
    void setCache(String key, T bean);

    List<T> getCacheByPkgName(String packageName);

    T getCache(String key);

    int updateCache(String key, T data);
}
