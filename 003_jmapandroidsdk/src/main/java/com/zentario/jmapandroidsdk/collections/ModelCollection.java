package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of models, read by Gson from a JSON array, that finds its elements by id.
 * @param <T> The model type.
 */
public class ModelCollection<T extends BaseModel> extends ArrayList<T> {

    public int getCount() {
        return size();
    }

    public List<T> getAll() {
        return this;
    }

    /**
     * Returns the element with the given id, or null when there is none.
     * @param id
     */
    public T getById(int id) {
        for (T item : this) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }
}
