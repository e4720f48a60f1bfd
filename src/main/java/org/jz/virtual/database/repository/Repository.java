/*
 * Declares the read and write operations each record repository provides.
 */
package org.jz.virtual.database.repository;

import java.util.List;

public interface Repository<T> {

    long insert(T object);

    int delete(T object);

    int update(T object);

    void deleteAll();

    List<T> getAll();
}
