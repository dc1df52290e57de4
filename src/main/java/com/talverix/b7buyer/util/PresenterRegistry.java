package com.talverix.b7buyer.util;

import java.util.HashMap;
import java.util.Map;

import com.talverix.b7buyer.presenter.BasePresenter;

/*************************************************
 *
 * 内存缓存persenter.
 *
 **************************************************
 */

public class PresenterRegistry implements ListContract {
    private static PresenterRegistry instance;
    private Map<String, BasePresenter> presenters = new HashMap<>();
    private PresenterHolder holder;

    private PresenterRegistry() {
    }

    /**
     * After clearAll() clears instance, the next call here builds a new, empty registry.
     */
    public static PresenterRegistry getInstance() {
        if (instance == null) {
            synchronized (PresenterRegistry.class) {
                if (instance == null) {
                    instance = new PresenterRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * After clearAll() the map is null. A reference still held to the old registry then drops puts
     * silently, and findItem returns null.
     */
    @Override
    public void updateItem(BasePresenter presenter, String id) {

        if (presenters != null) {
            presenters.put(id, presenter);
        }

    }

    @Override
    public BasePresenter findItem(String id) {
        return this.presenters != null ? this.presenters.get(id) : null;
    }

    /**
     * Removing any id also cancels the jobs of the one shared holder, including jobs posted for
     * other presenters.
     */
    @Override
    public void removeItem(String id) {

        if (presenters != null) {
            presenters.remove(id);
        }

        if (holder != null) {
            holder.clear();
        }
    }

    @Override
    public void clearAll() {
        if (presenters != null) {
            presenters.clear();
        }

        if (holder != null) {
            holder.clear();
        }

        presenters = null;
        instance =null;
        holder = null;
    }


    /**
     * Replaces the previous holder without clearing it. Only the most recent holder is cleared by
     * removeItem and clearAll.
     */
    @Override
    public PresenterHolder createAdapter(JobListener listener) {
        holder = new PresenterHolder(listener);
        return holder;
    }
}
