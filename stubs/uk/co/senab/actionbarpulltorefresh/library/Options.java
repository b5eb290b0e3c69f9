/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.Options (ActionBar-PullToRefresh, not
 * served by any registry; own-written): settings of a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

/**
 * Holds only the header transformer; the library's Options also sets refresh distance, header
 * layout and more.
 */
public final class Options {

    HeaderTransformer headerTransformer;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Options mOptions = new Options();

        public Builder headerTransformer(HeaderTransformer headerTransformer) {
            mOptions.headerTransformer = headerTransformer;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
