/*
 * Hands out ads in rotation from a synchronized list: addItem skips items already present by
 * equals, removeItem drops one, and next returns the item at the cursor and advances it, wrapping
 * to the start. An empty list makes next return null.
 */
package com.ak.torch.core.cache;

import com.ak.torch.model.TorchAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * title：轮训列表
 */
public final class RoundRobinList {
    private List<TorchAd> items;
    /**
     * Index of the next item to return; it can point past the end after removals, which next
     * corrects by resetting to 0.
     */
    private int cursor;

    public RoundRobinList() {
        items = Collections.synchronizedList(new ArrayList<TorchAd>());
        cursor = 0;
    }

    public final List<TorchAd> getItems() {
        if (items == null) {
            items = Collections.synchronizedList(new ArrayList<TorchAd>());
        }
        return items;
    }

    public final void addItem(TorchAd item) {
        if (items == null) {
            items = Collections.synchronizedList(new ArrayList<TorchAd>());
        }
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public final void removeItem(TorchAd item) {
        if (items!=null && items.size()>0) {
            items.remove(item);
        }
    }

    public final TorchAd next() {
        TorchAd item=null;
        try {
            if(items!=null && items.size()>0) {
                // With three items and cursor 3, the cursor resets to 0, item 0 is returned and
                // the cursor becomes 1.
                if (cursor < 0 || cursor >= items.size()) {
                    cursor = 0;
                }

                int current = cursor;
                cursor++;

                // The else branch and the catch cover the list shrinking between the size check
                // and the get; an emptied list ends in null.
                if (current < items.size()) {
                    item = items.get(current);
                } else {
                    cursor = 0;
                    item = items.get(cursor);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
        return item;
    }
}
