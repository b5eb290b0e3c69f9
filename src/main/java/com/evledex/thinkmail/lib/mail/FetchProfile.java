/*
 * Is a list of fetch items and parts that Folder.fetch consults through contains. The three Item
 * constants are shared singletons across the process. contains hides any Item marked invisible, so
 * it can stay in the profile without being fetched.
 */
package com.evledex.thinkmail.lib.mail;

import java.util.ArrayList;

/**
 * What Folder.fetch() should load for each message: items (envelope, flags, structure, body) and
 * single parts.
 */
public class FetchProfile extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public static class Item {
        /** Subject, addresses, dates, size. */
        public static final Item ENVELOPE = new Item("ENVELOPE", true);
        /** The flags. */
        public static final Item FLAGS = new Item("FLAGS", true);
        /** The whole body, parts included. */
        public static final Item BODY = new Item("BODY", true);

        private final String mName;
        /**
         * Mutable on shared static constants, so calling setVisible on FetchProfile.Item.BODY
         * changes it for every profile at once.
         */
        private boolean mVisible;

        private Item(String name, boolean visible) {
            mName = name;
            mVisible = visible;
        }

        /**
         * An invisible item is in the profile but not fetched.
         */
        public void setVisible(boolean visible) {
            mVisible = visible;
        }

        public boolean isVisible() {
            return mVisible;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    public boolean contains(Object o) {
        // Only contains is filtered. Iteration, size and indexOf still see a hidden item.
        if (o instanceof Item && !((Item) o).isVisible()) {
            return false;
        }
        return super.contains(o);
    }
}
