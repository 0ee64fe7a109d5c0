// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache's local caching proxy): holds its limits, serves nothing.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private final long maxCacheSize;
    private final int maxCacheFilesCount;

    private HttpProxyCacheServer(long maxCacheSize, int maxCacheFilesCount) {
        this.maxCacheSize = maxCacheSize;
        this.maxCacheFilesCount = maxCacheFilesCount;
    }

    public static final class Builder {
        private long maxCacheSize;
        private int maxCacheFilesCount;

        /**
         * Ignores the context, which AndroidVideoCache uses for its default cache folder.
         */
        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        /**
         * Starts no local proxy, unlike AndroidVideoCache.
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(maxCacheSize, maxCacheFilesCount);
        }
    }
}
