/*
 * Declares the basic write operations a data service offers for one record type.
 */
package org.jz.virtual.data.dao;

public interface DataService<T> {

    long insert(T object);

    int delete(T object);

    int update(T object);

    void deleteAll();
}
